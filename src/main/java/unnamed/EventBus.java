package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers app-wide setting and time events (3000 tick, 3001 time set, 3002 zone, 3003 notify mode,
 * 3004 week start, 3005 skin) to the registered listeners on the main thread.
 */
public class EventBus {
    private static EventBus instance;

    private final List<SettingsListener> listeners = new ArrayList<>();
    private long timestamp = System.currentTimeMillis();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Object[] data = (Object[]) msg.obj;
            dispatch(data[0], msg.arg1, msg.arg2, (Object[]) data[1]);
        }
    };

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /** The time of the last posted event, or of the bus's creation. */
    public long getTimestamp() {
        return timestamp;
    }

    public synchronized void addListener(SettingsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    public void post(Object sender, int event, int sub, Object... args) {
        post(0, sender, event, sub, args);
    }

    /**
     * A non-zero token replaces a pending post with the same token, so quick repeated changes of
     * one setting are delivered once.
     */
    public void post(int token, Object sender, int event, int sub, Object... args) {
        timestamp = System.currentTimeMillis();
        if (token != 0) {
            handler.removeMessages(token);
        }
        handler.sendMessage(handler.obtainMessage(token, event, sub, new Object[]{sender, args}));
    }

    /** Every listener gets the event; returns whether any of them handled it. */
    boolean dispatch(Object sender, int event, int sub, Object... args) {
        List<SettingsListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        boolean handled = false;
        for (SettingsListener listener : copy) {
            handled |= listener.onEvent(sender, event, sub, args);
        }
        return handled;
    }

    public interface SettingsListener {
        boolean onEvent(Object sender, int event, int sub, Object... args);

        /** When the listener last took the bus's timestamp. */
        long getLastTimestamp();

        long getEventId();
    }
}
