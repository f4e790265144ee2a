/*
 * Decides which fired alarm rings, starts the ringing screen and delayed ringtone playback, and
 * posts or cancels the alarm and flashlight notifications. showAlarm passes a new alarm to
 * handleAlarm, which weighs it against the static lastAlarm and either rings it through
 * startReminderAlarm or reschedules one of the two and records it with MissedEventsManager.
 * startReminderAlarm opens ReminderActivity and posts a playback Runnable held in alarmRunnable;
 * cleanup, also run by stopAlarm, cancels that task, the sound, vibration, the ringing
 * notification and the screen. The ringing notification uses id 4096, each alarm's ongoing one
 * uses that alarm's hashCode, and the flashlight one uses R.id.notifi_flashlight.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.ReminderActivity;

import java.lang.reflect.Field;
import java.util.Calendar;

public final class AlarmNotifier {
    /**
     * Alarm that handleAlarm last let ring; it is re-read from AlarmProvider by id at the start of
     * each handleAlarm call so its state and time are current before being compared with the new
     * alarm.
     */
    public static Alarm lastAlarm;
    /**
     * Pending delayed playback task; startReminderAlarm removes the old one before posting a new
     * one and cleanup removes and clears it, so a newer alarm's playback replaces an older one
     * that has not started yet.
     */
    private static Runnable alarmRunnable;

    /**
     * Posts an ongoing, non-auto-cancelling notification with a custom layout; its id and its
     * pending intents' request codes are all alarm.hashCode(), so cancelNotification with the same
     * alarm removes it, and FLAG_UPDATE_CURRENT refreshes the extras of a pending intent already
     * held.
     */
    public static void showOngoingAlarm(Context context, Alarm alarm) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Resources resources = context.getResources();
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.cj);
        contentView.setTextViewText(R.id.notifi_title, alarm.getTitle(context));
        EventType alarmType = alarm.type;
        // Types are compared by id, not by reference: a GETUP alarm shows string dq before the
        // time, every other type string dh, each followed by a colon, spaces and the formatted
        // time of day.
        if (alarmType.getId() == EventType.GETUP.getId()) {
            contentView.setTextViewText(R.id.notifi_descr, resources.getString(R.string.dq)
                    + ":    " + AlarmUtils.formatTimeOfDay(context, alarm.getTime()));
        } else {
            contentView.setTextViewText(R.id.notifi_descr, resources.getString(R.string.dh)
                    + ":    " + AlarmUtils.formatTimeOfDay(context, alarm.getTime()));
        }
        contentView.setImageViewResource(R.id.notifi_icon, alarmType.getIconRes());

        Intent dismissIntent = IntentFactory.create(context, "tag_dismiss", alarm.id, 9);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, alarm.hashCode(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notifi_button, dismissPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.createSnoozedChannel(context))
                .setSmallIcon(alarmType.getIconRes())
                .setContent(contentView)
                .setOngoing(true)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);

        }

        // A null sourceId is replaced by -1 rather than unboxed, so alarms without a source still
        // get a MainActivity intent.
        long sourceId = alarm.sourceId == null ? -1 : alarm.sourceId;
        Intent intent = IntentFactory.createActivityIntent(context, MainActivity.class, sourceId, alarm.kind);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, alarm.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notifi_body, pendingIntent);

        notificationManager.cancel(alarm.hashCode());
        Notification notification = builder.build();
        notificationManager.notify(alarm.hashCode(), notification);
    }

    /**
     * Hands the alarm to the MissedEventsManager singleton; handleAlarm calls it for whichever of
     * two colliding alarms it pushes back.
     */
    public static void dispatchAlarm(Context context, Alarm alarm) {
        MissedEventsManager.getInstance().add(alarm, context);
    }

    public static void showAlarm(final Context context, final Alarm alarm) {
        handleAlarm(context, alarm);
    }

    public static void sendTimerHint(Context context) {
        context.sendBroadcast(new Intent("action_timer_hint"));
    }

    private static void handleAlarm(final Context context, Alarm alarm) {
        // Refreshes lastAlarm from the provider; if the lookup gives null, the checks below treat
        // the new alarm as having no competitor.
        if (lastAlarm != null) {
            lastAlarm = AlarmProvider.getAlarm(context.getContentResolver(), lastAlarm.id);
        }

        if (lastAlarm == null) {
            startReminderAlarm(context, alarm);
            lastAlarm = alarm;
            return;
        }

        if (lastAlarm == null) {
            startReminderAlarm(context, alarm);
            lastAlarm = alarm;
            return;
        }

        if (lastAlarm.id.equals(alarm.id) && lastAlarm.type == alarm.type) {
            startReminderAlarm(context, alarm);
            lastAlarm = alarm;
            return;
        }

        // When the earlier alarm is in state 9, 4 (snoozed, as stopAlarm treats it) or 8, the new
        // alarm rings without any comparison.
        if (lastAlarm.state == 9 || lastAlarm.state == 4 || lastAlarm.state == 8) {
            startReminderAlarm(context, alarm);
            lastAlarm = alarm;
            return;
        }

        // dT is the earlier alarm's time minus the new one's, in milliseconds, and overDueDate
        // compares it in whole seconds with the snooze length. Example: lastAlarm at 07:10, new at
        // 07:00, snooze 5 minutes gives dT 600000 and 600 >= 300, so true; a lastAlarm earlier
        // than the new alarm gives a negative dT and false.
        long dT = lastAlarm.getTime().getTimeInMillis() - alarm.getTime().getTimeInMillis();
        int interval = lastAlarm.getSnoozeMinutes(context);
        boolean overDueDate = dT / 1000 >= interval * 60;

        // When EventType.compareOrder ranks the earlier alarm above the new one and overDueDate is
        // false, the new alarm is cancelled, its row deleted, it is rescheduled and recorded as
        // missed; lastAlarm keeps its place and nothing new rings.
        if (EventType.compareOrder(lastAlarm.type.getId(), alarm.type.getId()) > 0 && !overDueDate) {
            AlarmStateManager.cancelAlarm(context, alarm); // schedule current alarm
            AlarmProvider.deleteAlarm(context.getContentResolver(), alarm.id);
            AlarmStateManager.rescheduleAlarm(context, alarm);
            dispatchAlarm(context, alarm);
        }
    else {
            // Otherwise the new alarm wins: if overDueDate is false the earlier alarm is pushed
            // back the same way, and in both cases the new alarm is launched through AlarmHelper,
            // rings and becomes lastAlarm.
            if (!overDueDate) {
                AlarmStateManager.cancelAlarm(context, lastAlarm); // schedule last alarm
                AlarmProvider.deleteAlarm(context.getContentResolver(), lastAlarm.id);
                AlarmStateManager.rescheduleAlarm(context, lastAlarm);
                dispatchAlarm(context, lastAlarm);
            }

            AlarmHelper.launchAlarm(context, alarm);
            startReminderAlarm(context, alarm);
            lastAlarm = alarm;
        }
    }

    /**
     * Removes only the ongoing notification that showOngoingAlarm posted under alarm.hashCode();
     * the ringing notification 4096 is left alone.
     */
    public static void cancelNotification(Context context, Alarm alarm) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(alarm.hashCode());
    }

    /**
     * Cancels the ringing notification 4096, starts ReminderActivity with isFromNotification
     * false, and posts playback to run 500 ms later, a window in which cleanup or a later alarm
     * can still call it off.
     */
    public static void startReminderAlarm(final Context context, final Alarm alarm) {
        Activity lastActiveActivity = AlarmHelper.activeActivity;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(4096);

        // An already open ReminderActivity is finished and forgotten only for alarms of kind 2;
        // for other kinds it stays open and the new intent is still started.
        if (lastActiveActivity != null && alarm.kind == 2 && lastActiveActivity instanceof ReminderActivity) {
            lastActiveActivity.finish();
            AlarmHelper.activeActivity = null;
        }

        Intent intent = buildReminderIntent(context, alarm, false);
        context.startActivity(intent);

        // The previous alarm's playback task is removed first, so only the newest alarm's sound
        // starts if both were waiting.
        if (alarmRunnable != null) {
            ThreadUtils.removeCallbacks(alarmRunnable);
        }

        alarmRunnable = new Runnable() {
            @Override
            public void run() {
                // Alarms whose type id is 1 never fade in; every other type follows the ring
                // fade-in setting.
                boolean fadeIn = alarm.type.getId() == 1 ? false : AppSettings.getInstance(context).isRingFadeIn();

                int durationMs = 0;

                // ringtoneLengthMode 1, 2 and 3 map to 1, 3 and 5 minutes in milliseconds. Any
                // other value gives 0.
                switch (alarm.ringtoneLengthMode) {
                    case 1:
                        durationMs = 60000;
                        break;
                    case 2:
                        durationMs = 60000 * 3;
                        break;
                    case 3:
                        durationMs = 60000 * 5;
                        break;
                }

                // onStart vibrates in the pattern 500 ms pause, 500 ms on, repeated from index 0
                // until cancelled, when the vibration setting is on, and otherwise stops
                // vibration; onStop stops vibration, sends alarm_audio_stop only while AlarmHelper
                // records an active activity, and clears AlarmCache.
                AlarmPlayer.PlaybackCallback playbackCallback = new AlarmPlayer.PlaybackCallback() {
                    @Override
                    public void onStart() {
                        if (AppSettings.getInstance(context).isRingVibration()) {
                            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{500, 500}, 0);
                        }
                        else {
                            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
                        }
                    }
                    @Override
                    public void onStop() {
                        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
                        if (AlarmHelper.activeActivity != null) {
                            context.sendBroadcast(new Intent("alarm_audio_stop"));
                        }
                        AlarmCache.getInstance().clear();
                    }
                };

                // If playing the alarm's own ringtone reports failure, the default ringtone URI
                // from AlarmUtils is played instead with the same length, fade-in and callback;
                // the second call's result is not used.
                boolean isPlaying = AlarmPlayer.getInstance(context).play(alarm.ringtone, durationMs, fadeIn, true, playbackCallback);

                if (!isPlaying) {
                    Uri uri = AlarmUtils.getDefaultRingtoneUri(context, 99);
                    AlarmPlayer.getInstance(context).play(uri, durationMs, fadeIn, true, playbackCallback);
                }
            }
        };

        ThreadUtils.postDelayed(alarmRunnable, 500L);
    }

    /**
     * Ends what the notifier started: the pending playback, sound and vibration, the ringing
     * notification and the ringing screen.
     */
    public static void cleanup(Context context) {
        if (alarmRunnable != null) {
            ThreadUtils.removeCallbacks(alarmRunnable);
            alarmRunnable = null;
        }
        AlarmPlayer.getInstance(context).stop();
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(4096);
        // Only a ReminderActivity is finished and cleared from AlarmHelper; any other active
        // activity is left as it is.
        Activity activity = AlarmHelper.activeActivity;
        if (activity instanceof ReminderActivity) {
            activity.finish();
            AlarmHelper.activeActivity = null;
        }
    }

    /**
     * Stops the ringing; a snoozed alarm (state 4) then gets its ongoing "snoozed" notification.
     */
    public static void stopAlarm(Context context, Alarm alarm) {
        cleanup(context);
        if (alarm.state == 4) {
            showOngoingAlarm(context, alarm);
        }
    }

    public static void showAlarmNotification(Context context, Alarm alarm) {
        postAlarmNotification(context, alarm);
    }

    /**
     * Serves both the direct start of the ringing screen and the ringing notification's tap
     * action. setFlags replaces any flags createActivityIntent set, and is_screen_on is read when
     * the intent is built, so for the notification it holds the screen state at posting time, not
     * at tap time.
     */
    public static Intent buildReminderIntent(Context context, Alarm alarm, boolean isFromNotification) {
        Intent intent = IntentFactory.createActivityIntent(context, ReminderActivity.class, alarm.id);
        intent.setAction("cm_notify_reminder");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("id", alarm.id);
        intent.putExtra("is_from_notification", isFromNotification);
        intent.putExtra("is_screen_on", MainActivity.isScreenOn());
        return intent;
    }

    @SuppressWarnings("deprecation")
    private static void postAlarmNotification(Context context, Alarm alarm) {
        int iconRes = alarm.type.getIconRes();
        String itemName = alarm.getTitle(context);
        Calendar calendar = alarm.getTime();
        String timeStr = AlarmUtils.formatClockTime(calendar, context)
                + AlarmUtils.getAmPmMarker(context, calendar);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // Dismiss and snooze share the action cm.notification.action.CLICK_ACTION, are told apart
        // by intent_button_id 1002 or 1001, and are limited to this app's package. Their request
        // codes are fixed rather than per alarm and extras do not make pending intents differ, so
        // FLAG_UPDATE_CURRENT gives every holder the id of the most recently posted alarm.
        Intent dismissCurrentAlarmIntent = new Intent("cm.notification.action.CLICK_ACTION");
        dismissCurrentAlarmIntent.putExtra("intent_button_id", 1002);
        dismissCurrentAlarmIntent.putExtra("intent_instance_id", alarm.id);
        dismissCurrentAlarmIntent.setPackage(context.getPackageName());
        PendingIntent dismissCurrentAlarmPI = PendingIntent.getBroadcast(
                context, 1002, dismissCurrentAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent contentIntent = buildReminderIntent(context, alarm, true);
        PendingIntent openPI = PendingIntent.getActivity(context, alarm.hashCode(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(context, NotificationChannels.createFiringChannel(context))
                .setSmallIcon(R.drawable.fc)
                .setOngoing(true)
                .setAutoCancel(true);

        Notification n;
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.ch);
        notificationView.setImageViewResource(R.id.alarm_noti_icon, iconRes);
        notificationView.setTextViewText(R.id.alarm_noti_name, itemName);
        notificationView.setTextViewText(R.id.alarm_noti_time, timeStr);
        notificationView.setViewVisibility(R.id.alarm_noti_snooze, View.VISIBLE);

        Intent snoozeCurrent = new Intent("cm.notification.action.CLICK_ACTION");
        snoozeCurrent.putExtra("intent_button_id", 1001);
        snoozeCurrent.putExtra("intent_instance_id", alarm.id);
        snoozeCurrent.setPackage(context.getPackageName());
        PendingIntent snoozePI = PendingIntent.getBroadcast(
                context, 1001, snoozeCurrent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationView.setOnClickPendingIntent(R.id.alarm_noti_snooze, snoozePI);
        notificationView.setOnClickPendingIntent(R.id.alarm_noti_close, dismissCurrentAlarmPI);
        builder.setContentIntent(openPI);
        builder.setDeleteIntent(dismissCurrentAlarmPI);

        // With priorityEnabled the notification gets high priority and the custom view as its
        // expanded view, and expandedEnabled adds public lock-screen visibility and the heads-up
        // view; without it the deprecated getNotification builds it. Both paths then set the view
        // as the collapsed content.
        if (FeatureFlags.priorityEnabled) {
            builder.setPriority(Notification.PRIORITY_HIGH);
            if (FeatureFlags.expandedEnabled) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            n = builder.build();
            n.bigContentView = notificationView;
            if (FeatureFlags.expandedEnabled) {
                n.headsUpContentView = notificationView;
            }

        }
        else {
            n = builder.getNotification();
        }
        n.contentView = notificationView;

        notificationManager.notify(4096, n);
    }

    /**
     * Takes its Context from the MainApp singleton, so callers need none, and reuses the ongoing
     * alarm layout cj with the type icon hidden and a background image set instead.
     */
    public static void showFlashlightNotification() {
        Context context = MainApp.getInstance().getApplicationContext();
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.cj);
        contentView.setTextViewText(R.id.notifi_title, context.getResources().getString(R.string.e3));
        contentView.setTextViewText(R.id.notifi_descr, context.getResources().getString(R.string.e4));
        contentView.setImageViewResource(R.id.notifi_icon_bg, R.drawable.at);
        contentView.setViewVisibility(R.id.notifi_icon, View.GONE);

        Intent dismissIntent = new Intent("action_cm_notification_close_flashlight");
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, dismissIntent.hashCode(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.createFlashChannel(context));
        builder.setOngoing(false)
                .setContent(contentView)
                .setSmallIcon(R.drawable.fd)
                .setAutoCancel(true);

        contentView.setOnClickPendingIntent(
                R.id.notifi_button,
                dismissPendingIntent);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The public "priority" field is set to PRIORITY_MAX through reflection.
        // A failure is only printed, and the notification is still posted.
        try {
            Field field = notification.getClass().getField("priority");
            field.setInt(notification, Notification.PRIORITY_MAX);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationManager.cancel(R.id.notifi_flashlight);
        notificationManager.notify(R.id.notifi_flashlight, notification);
    }

    public static void cancelFlashlightNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.id.notifi_flashlight);
    }
}
