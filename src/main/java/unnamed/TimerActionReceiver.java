package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Acts on the timer notification's Start, Pause and Stop buttons (and its swipe-away, which sends
 * Stop). Registered while TimerManager shows the notification.
 */
public class TimerActionReceiver extends BroadcastReceiver {
    private static TimerActionReceiver registered;

    public static void register(Context context) {
        if (registered == null) {
            registered = new TimerActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cm_action_timer_start");
            filter.addAction("cm_action_timer_pause");
            filter.addAction("cm_action_timer_stop");
            context.registerReceiver(registered, filter);
        }
    }

    public static void unregister(Context context) {
        if (registered != null) {
            context.unregisterReceiver(registered);
            registered = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TimerManager manager = TimerManager.getInstance();
        if ("cm_action_timer_stop".equals(intent.getAction())) {
            manager.reset();
        } else {
            manager.setPaused("cm_action_timer_pause".equals(intent.getAction()));
            // Posted again so the toggle button shows the other action.
            manager.showNotification();
        }
    }
}
