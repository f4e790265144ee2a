/*
 * Keeps one shared instance whose showNext either posts or withdraws the next-alarm notice under
 * the single id R.id.notifi_next_alarm, so each call replaces whatever an earlier call showed.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.module.activity.MainActivity;

/**
 * The next-alarm notice: an ongoing notification naming the next alarm and its time, shown while
 * the notification setting is on (notify mode 0) and there is a next alarm.
 */
public class NotifierHolder {
    private static final NotifierHolder INSTANCE = new NotifierHolder();

    public static NotifierHolder get() {
        return INSTANCE;
    }

    public void showNext(Context context, long id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Alarm alarm = null;
        // An id of -1, or any notify mode other than 0, skips the lookup and leaves alarm null,
        // which falls through to the cancel below.
        if (id != -1 && AppSettings.getInstance(context).getNotifyMode() == 0) {
            alarm = AlarmProvider.getAlarm(context.getContentResolver(), id);
        }
        // Also reached when the provider finds no alarm for the id.
        if (alarm == null) {
            manager.cancel(R.id.notifi_next_alarm);
            return;
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code; FLAG_UPDATE_CURRENT reuses a matching
        // pending intent and only refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, R.id.notifi_next_alarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing and only alerting once, so re-posting for a changed alarm updates the text
        // without alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.createSnoozedChannel(context))
                .setSmallIcon(alarm.type.getIconRes())
                .setContentTitle(context.getString(R.string.next_alarm_title) + "  " + AlarmUtils.formatAlarmDate(alarm.getTime()))
                .setContentText(alarm.getTitle(context))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        manager.notify(R.id.notifi_next_alarm, builder.build());
    }
}
