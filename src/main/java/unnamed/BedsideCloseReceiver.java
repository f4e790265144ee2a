package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import clock.alarm.digitalclock.R;

/**
 * The close button of the "return to bedside" notification. Its broadcast is implicit, so the
 * receiver is added at run time, once per process, by register().
 */
public class BedsideCloseReceiver extends BroadcastReceiver {
    public static final String ACTION_CLOSE_BEDSIDE = "action_cm_notification_close_bedside";

    private static BedsideCloseReceiver registered;

    public static synchronized void register(Context context) {
        if (registered == null) {
            registered = new BedsideCloseReceiver();
            context.getApplicationContext().registerReceiver(registered, new IntentFilter(ACTION_CLOSE_BEDSIDE));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CLOSE_BEDSIDE.equals(intent.getAction())) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(R.id.notifi_bedside);
        }
    }
}
