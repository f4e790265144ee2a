package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.internal.zzag;
import com.google.android.gms.common.stats.zza;

import java.util.HashMap;

/**
 * Shares one binding per service among its connections. A bind that does not connect within
 * bindTimeout is reported to the connections as a disconnect.
 */
public final class ServiceBinder implements Handler.Callback {
    final Object lock = new Object();
    final Handler handler;
    final zza connectionTracker = new zza();
    final Context context;
    final long bindTimeout;
    private final HashMap<zzag, ConnectionRecord> records = new HashMap<>();

    public ServiceBinder(Context context, long bindTimeout) {
        this.context = context.getApplicationContext();
        this.bindTimeout = bindTimeout;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /** Adds connection to the service's binding, binding it first if it is not bound. */
    public boolean bindService(zzag serviceInfo, ServiceConnection connection, String tag) {
        synchronized (lock) {
            ConnectionRecord record = records.get(serviceInfo);
            if (record == null) {
                record = new ConnectionRecord(this, serviceInfo);
                record.addConnection(connection, tag);
                record.bindService(tag);
                records.put(serviceInfo, record);
            } else {
                record.addConnection(connection, tag);
                if (record.getState() == 1) {
                    connection.onServiceConnected(record.getComponentName(), record.getBinder());
                } else if (record.getState() == 2) {
                    record.bindService(tag);
                }
            }
            return record.isBound();
        }
    }

    /** Removes connection; the service is unbound once no connection is left. */
    public void unbindService(zzag serviceInfo, ServiceConnection connection, String tag) {
        synchronized (lock) {
            ConnectionRecord record = records.get(serviceInfo);
            if (record == null || !record.hasConnection(connection)) {
                throw new IllegalStateException("Connection is not bound to " + serviceInfo.zzakh());
            }
            record.removeConnection(connection, tag);
            if (record.noConnections()) {
                record.unbindService(tag);
                records.remove(serviceInfo);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            return false;
        }
        synchronized (lock) {
            ConnectionRecord record = records.get(msg.obj);
            if (record != null && record.getState() == 3) {
                ComponentName name = record.getComponentName();
                if (name == null) {
                    name = ((zzag) msg.obj).zzakh().getComponent();
                }
                record.onServiceDisconnected(name);
            }
        }
        return true;
    }
}
