/*
 * Tracks one service binding keyed by serviceInfo and passes its connect and disconnect callbacks
 * on to a set of registered ServiceConnections. bindService sets state to 3 and asks the manager's
 * tracker to bind. On success it posts a delayed message 1 on the manager's handler, which
 * onServiceConnected, onServiceDisconnected and unbindService remove again. State is 2 when not
 * connected, 3 while binding and 1 once connected. Both callbacks run under the manager's lock and
 * cache the last binder and component name for the getters.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import com.google.android.gms.common.internal.zzag;

import java.util.HashSet;
import java.util.Set;

final class ConnectionRecord implements ServiceConnection {
    private boolean bound;
    private IBinder binder;
    private ComponentName componentName;
    private ServiceBinder manager;
    private final Set<ServiceConnection> connections;
    private int state;
    private final zzag serviceInfo;

    public ConnectionRecord(ServiceBinder manager, zzag serviceInfo) {
        this.manager = manager;
        this.serviceInfo = serviceInfo;
        this.connections = new HashSet<>();
        // Starts at 2, the same value that disconnect and unbind set, so a new record reads as not
        // connected.
        this.state = 2;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (this.manager.lock) {
            // The service answered, so the delayed message posted by bindService for this
            // serviceInfo is removed before it can fire.
            this.manager.handler.removeMessages(1, this.serviceInfo);
            this.binder = binder;
            this.componentName = name;
            for (ServiceConnection connection : this.connections) {
                connection.onServiceConnected(name, binder);
            }
            // State turns to 1 only after every registered connection has been told, all inside
            // the same lock.
            this.state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (this.manager.lock) {
            this.manager.handler.removeMessages(1, this.serviceInfo);
            // The binder is cleared so getBinder returns null after a disconnect, while the
            // component name is still updated.
            this.binder = null;
            this.componentName = name;
            for (ServiceConnection connection : this.connections) {
                connection.onServiceDisconnected(name);
            }
            this.state = 2;
        }
    }

    public final void addConnection(ServiceConnection connection, String str) {
        this.serviceInfo.zzakh();
        this.connections.add(connection);
    }

    public final void bindService(String str) {
        // Set before the bind call, so getState reports 3 while the attempt is under way.
        this.state = 3;
        this.bound = this.manager.connectionTracker.zza(this.manager.context, str, this.serviceInfo.zzakh(), this, this.serviceInfo.zzakg());
        if (this.bound) {
            // Schedule a timeout message in case the connection never arrives
            Message obtainMessage = this.manager.handler.obtainMessage(1, this.serviceInfo);
            this.manager.handler.sendMessageDelayed(obtainMessage, this.manager.bindTimeout);
            return;
        }
        // On a failed bind the state goes back to 2 and unbind is still tried. The
        // IllegalArgumentException the platform throws for a connection it never registered is
        // ignored.
        this.state = 2;
        try {
            this.manager.context.unbindService(this);
        } catch (IllegalArgumentException e) {
        }
    }

    public final boolean isBound() {
        return this.bound;
    }

    public final boolean hasConnection(ServiceConnection connection) {
        return this.connections.contains(connection);
    }

    public final int getState() {
        return this.state;
    }

    public final void removeConnection(ServiceConnection connection, String str) {
        this.connections.remove(connection);
    }

    public final void unbindService(String str) {
        // The pending delayed message is removed first, so it cannot fire for a binding that is
        // already gone.
        this.manager.handler.removeMessages(1, this.serviceInfo);
        this.manager.context.unbindService(this);
        this.bound = false;
        this.state = 2;
    }

    public final boolean noConnections() {
        return this.connections.isEmpty();
    }

    public final IBinder getBinder() {
        return this.binder;
    }

    public final ComponentName getComponentName() {
        return this.componentName;
    }
}
