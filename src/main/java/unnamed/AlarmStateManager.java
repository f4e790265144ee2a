/*
 * Drives each stored alarm instance through numeric states (0 reset, 1 skipped, 2 silenced, 3
 * missed, 4 snoozed, 5 completed, 6 fired, 8 triggered, with 9 handled as deletion) by saving the
 * new state through AlarmProvider and arming one AlarmManager broadcast for the following step.
 * refreshAlarm is the central dispatcher: it compares the current time with the alarm's start,
 * miss, alarm, fire and delete times and calls the matching transition. Each scheduled broadcast
 * carries a code equal to the state that the next step in this class sets. The static nextAlarm
 * holds the earliest upcoming alarm found by findNextAlarm, and many transitions end with
 * refreshNextAlarm so that value and the notifier are rescanned.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.Toast;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.framework.core.ClockProvider;

import java.util.Calendar;
import java.util.List;

public class AlarmStateManager {
    /**
     * Cached result of the latest findNextAlarm scan; null until a scan runs, or when the scan
     * finds no candidate.
     */
    private static Alarm nextAlarm;

    /**
     * Returns the cached value without scanning; findNextAlarm or refreshNextAlarm brings it up to
     * date.
     */
    public static Alarm getNextAlarm() {
        return nextAlarm;
    }

    /**
     * Rescans on a background thread, which also updates nextAlarm, then passes the notifier the
     * found id, or -1 when no alarm qualifies.
     */
    public static void refreshNextAlarm(final Context context) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Alarm alarm = findNextAlarm(context);
                NotifierHolder.get().showNext(context, alarm == null ? -1 : alarm.id);
            }
        });
    }

    /**
     * Linear scan over alarms in states 0 through 5 for the earliest one that is not in the past
     * and passes hasAlarmItem. Equal times are settled by EventType.compareOrder, and that branch
     * checks neither now nor hasAlarmItem. Example: future candidates at 07:00 and 06:30 give
     * 06:30 in either list order.
     */
    public static Alarm findNextAlarm(Context context) {
        Alarm alarm = null;
        List<Alarm> alarms = AlarmProvider.queryAlarms(context.getContentResolver(),
                "alarm_state<" + 6, new String[0]);
        for (Alarm newAlarm : alarms) {
            if (alarm == null &&
                    newAlarm.getTime().getTimeInMillis() >= Calendar.getInstance().getTimeInMillis()) {
                // hasAlarmItem can delete a calendar alarm's row as a side effect when it rejects
                // it.
                if(hasAlarmItem(newAlarm)){
                    alarm = newAlarm;
                }
            } else if (alarm != null &&
                    newAlarm.getTime().before(alarm.getTime()) &&
                    newAlarm.getTime().getTimeInMillis() >= Calendar.getInstance().getTimeInMillis()) {
                if(hasAlarmItem(newAlarm)) {
                    alarm = newAlarm;
                }
            } else if (alarm != null &&
                    newAlarm.getTime().getTimeInMillis() == alarm.getTime().getTimeInMillis() &&
                    EventType.compareOrder(newAlarm.type.getId(), alarm.type.getId()) > 0) {
                // same time: prefer the type that compares higher
                alarm = newAlarm;
            }
        }

        // Stored even when null, so getNextAlarm then reports that nothing is pending.
        nextAlarm = alarm;

        return alarm;
    }

    /**
     * Resets the alarm and schedules a refresh at its start time.
     */
    public static void resetAlarm(Context context, Alarm alarm) {
        // State 0 is the starting point; the step armed below uses code 1 at the start time, the
        // state skipAlarm sets.
        alarm.state = 0;
        AlarmProvider.saveAlarm(context.getContentResolver(), alarm);

        // cancel any alarms or notifications
        AlarmNotifier.cancelNotification(context, alarm);

        // schedule a new event to trigger
        scheduleAlarmIntent(context, alarm.getStartTime(), alarm, 1);
    }

    /**
     * A completed alarm stays at state 5 until its alarm time, when code 6 arrives; fireAlarm then
     * flags it dismissed instead of overwriting state 5.
     */
    public static void completeAlarm(Context context, Alarm alarm) {
        alarm.state = 5;
        AlarmProvider.saveAlarm(context.getContentResolver(), alarm);

        // cancel any alarms or notifications
        AlarmNotifier.cancelNotification(context, alarm);

        // schedule a new event to trigger
        scheduleAlarmIntent(context, alarm.getTime(), alarm, 6);
    }

    /**
     * Unlike resetAlarm and silenceAlarm this leaves notifications in place, and arms the miss
     * step (code 3) at the miss time.
     */
    public static void skipAlarm(Context context, Alarm alarm) {
        alarm.state = 1;
        AlarmProvider.saveAlarm(context.getContentResolver(), alarm);

        // schedule a new event to trigger
        scheduleAlarmIntent(context, alarm.getMissTime(), alarm, 3);
    }

    /**
     * Same schedule as skipAlarm, but with state 2 and notifications cancelled; refreshAlarm calls
     * this again after the start time so a silenced alarm stays silenced.
     */
    public static void silenceAlarm(Context context, Alarm alarm) {
        alarm.state = 2;
        AlarmProvider.saveAlarm(context.getContentResolver(), alarm);

        // cancel any alarms or notifications
        AlarmNotifier.cancelNotification(context, alarm);

        // schedule a new event to trigger
        scheduleAlarmIntent(context, alarm.getMissTime(), alarm, 3);
    }

    /**
     * Code 6 is armed at the alarm time whether or not the state changed, so a completed alarm
     * still reaches fireAlarm.
     */
    public static void missAlarm(Context context, Alarm alarm) {
        // don't override complete state
        if (alarm.state != 5) {
            alarm.state = 3;
        }

        AlarmProvider.saveAlarm(context.getContentResolver(), alarm);
        // schedule a new event to trigger
        scheduleAlarmIntent(context, alarm.getTime(), alarm, 6);
    }

    /**
     * Marks the alarm as fired and triggers it now, or schedules the trigger at its fire time.
     */
    public static void fireAlarm(Context context, Alarm alarm) {
        // A completed alarm keeps state 5 and only gains the dismissed flag, which updateAlarm
        // reads to reset snoozes instead of advancing the setting.
        if (alarm.state == 5) {
            alarm.dismissed = true;
        } else {
            alarm.state = 6;
        }

        AlarmProvider.saveAlarm(context.getContentResolver(), alarm);

        Calendar fireTime = alarm.getFireTime(context);

        // With no fire time nothing is triggered or scheduled and the next-alarm rescan is
        // skipped, but the saved state change remains.
        if (fireTime == null) {
            return;
        }

        // Already past the fire time: trigger at once instead of arming a broadcast in the past.
        if (java.util.Calendar.getInstance().after(fireTime)) {
            triggerAlarm(context, alarm);
        } else {
            // Code 8 is the state triggerAlarm sets when the fire time is reached; the alarm UI is
            // shown until then.
            scheduleAlarmIntent(context, fireTime, alarm, 8);
            AlarmHelper.showAlarmUi(context, alarm);
        }
        refreshNextAlarm(context);
    }

    /**
     * Moves the alarm to now plus a snooze length in minutes, sets state 4 and arms code 6 at the
     * new time. The length comes from the alarm's settings column; the shared preference (default
     * "10") is used only for non-GETUP types when the settings query throws. Example: a setting of
     * 5 snoozed at 08:00 gives 08:05.
     */
    public static void snoozeAlarm(Context context, final Alarm alarm) {
        AlarmHelper.dismissAlarmUi(context, alarm);
        // The preference is stored as a string, so it is parsed here.
        final int snooze = Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("key_alarm_snooze", "10"));

        Calendar now = java.util.Calendar.getInstance();
        int snoozeTime = snooze;

        if (alarm.type.getId() == EventType.GETUP.getId()) {
            snoozeTime = AlarmProvider.queryColumnInt(context, alarm.alarmId, ActivityAlarmColumns.SNOOZE_PROJECTION, ActivityAlarmColumns.CONTENT_URI);
            now.add(java.util.Calendar.MINUTE, snoozeTime);

            // Clears the notifier's reference when it points to this alarm.
            if (AlarmNotifier.lastAlarm != null && AlarmNotifier.lastAlarm.id.equals(alarm.id)) {
                AlarmNotifier.lastAlarm = null;
            }
        } else {
            try {
                snoozeTime = AlarmProvider.queryColumnInt(context, alarm.alarmId, ClockProvider.getProjection(alarm.type.getId()), ClockProvider.getSettingsUri(alarm.type.getId()));
            } catch (Exception e) {
                snoozeTime = snooze;
            }

            now.add(java.util.Calendar.MINUTE, snoozeTime);
        }

        alarm.setTime(now);
        alarm.state = 4;

        AlarmProvider.saveAlarm(context.getContentResolver(), alarm);
        // stop the current alarm on the UI thread
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                AlarmNotifier.stopAlarm(context, alarm);
            }
        });

        // schedule a new event to trigger
        scheduleAlarmIntent(context, alarm.getTime(), alarm, 6);

        final Resources r = context.getResources();
        // The toast uses a quantity string so the minute count picks the plural form, e.g. 1
        // versus 10.
        if (alarm.type.getId() == EventType.GETUP.getId()) {
            final String text = String.format(r.getQuantityText(R.plurals.d,
                    snoozeTime).toString(), snoozeTime);

            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            final String txt = String.format(r.getQuantityText(R.plurals.a,
                    snoozeTime).toString(), snoozeTime);

            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
                }
            });
        }

        // The cache entry gets the new time and state before the rescan.
        AlarmCache.getInstance().update(alarm);
        refreshNextAlarm(context);
    }

    /**
     * Runs when the fire time is reached. A GETUP alarm snoozed fewer than 3 times according to
     * AlarmCache, not completed and still worth showing is pushed back by its snooze setting with
     * code 6 rearmed. Every other case ends at state 8: repeating alarms get their next instance,
     * the notification is dispatched and deletion (code 9) is armed at the delete time.
     */
    public static void triggerAlarm(Context context, Alarm alarm) {
        AlarmHelper.dismissAlarmUi(context, alarm);
        Calendar now = java.util.Calendar.getInstance();
        Calendar fireTime = alarm.getFireTime(context);
        boolean isWorthShowing;

        if (fireTime == null) {
            isWorthShowing = true;
        } else {
            // not worth showing once overdue by more than 1.5 times its duration
            double overdue = alarm.getRingingMinutes() * 1.5;
            // Minutes late are truncated by integer division. Example: 10 ringing minutes give a
            // limit of 15; 15 minutes 59 seconds late counts as 15 and is shown, 16 minutes late
            // is not.
            isWorthShowing = ((int) ((now.getTimeInMillis() - fireTime.getTimeInMillis()) / 1000 / 60)) <= overdue;
        }

        if (alarm.type.getId() == EventType.GETUP.getId() && AlarmCache.getInstance().getSnoozeCount(alarm) < 3 && isWorthShowing && alarm.state != 5) {
            if(alarm.type.getId() == EventType.GETUP.getId()){
                // The new time counts from now, not from the old alarm time.
                now.add(java.util.Calendar.MINUTE, AlarmProvider.queryColumnInt(context, alarm.alarmId, ActivityAlarmColumns.SNOOZE_PROJECTION, ActivityAlarmColumns.CONTENT_URI));
                alarm.setTime(now);

                // schedule a new event to trigger
                AlarmProvider.saveAlarm(context.getContentResolver(), alarm);
                scheduleAlarmIntent(context, now, alarm, 6);
            } else {
                alarm.setTime(now);
                AlarmProvider.saveAlarm(context.getContentResolver(), alarm);
                fireAlarm(context, alarm);
            }

            AlarmCache.getInstance().update(alarm);
        } else {


            // Needs a non-null positive alarmId; the next occurrence is set up before this
            // instance is marked 8.
            if (alarm.alarmId != null && alarm.isRepeating() && alarm.alarmId > 0) {
                rescheduleAlarm(context, alarm);
            }

            alarm.state = 8;
            AlarmProvider.saveAlarm(context.getContentResolver(), alarm);

            // trigger notification
            AlarmNotifier.dispatchAlarm(context, alarm);

            // schedule a delete to trigger
            scheduleAlarmIntent(context, alarm.getDeleteTime(), alarm, 9);

            // Only GETUP alarms stop the shared player here.
            if(alarm.type.getId() == EventType.GETUP.getId()) AlarmPlayer.getInstance(context).stop();

            refreshNextAlarm(context);
        }
    }

    /**
     * Cancels the pending broadcast, UI and notification first, then, for a positive alarmId, sets
     * up the next instance through rescheduleAlarm before the row is removed. The snooze counter
     * stored under snooze_times_key_ plus the id is reset to 0.
     */
    public static void deleteAlarm(Context context, Alarm alarm) {
        // remove any current notifications
        cancelAlarm(context, alarm);
        if (alarm.alarmId != null && alarm.alarmId > 0) {
            rescheduleAlarm(context, alarm);
        }

        if (AlarmNotifier.lastAlarm != null && AlarmNotifier.lastAlarm.id.equals(alarm.id)) {
            AlarmNotifier.lastAlarm = null;
        }

        AlarmProvider.deleteAlarm(context.getContentResolver(), alarm.id);
        context.getSharedPreferences("key_alarm_snooze_times", Context
        .MODE_PRIVATE).edit().putInt("snooze_times_key_" + alarm.id, 0)
                .apply();
        refreshNextAlarm(context);
    }

    /**
     * @param context A context.
     * @param alarm   A selected alarm.
     */
    public static void cancelAlarm(Context context, Alarm alarm) {
        // Removes the UI, the notification and the pending broadcast, but leaves the stored row
        // and state unchanged.
        AlarmHelper.dismissAlarmUi(context, alarm);
        AlarmNotifier.cancelNotification(context, alarm);
        cancelPendingIntent(context, alarm);

    }

   /**
    * Calendar types take their next occurrence from findCalendarAlarm; every other type is
    * advanced from its stored settings.
    */
   public static void rescheduleAlarm(Context context, Alarm alarm) {
        if (alarm.type.getId() == EventType.ITEM_CALENDAR.getId() || alarm.type.getId() == EventType.CALENDAR.getId()) {
            scheduleNextInstance(context, alarm);
        } else {
            updateAlarm(context, alarm);
        }
    }

    /**
     * Refreshes an alarm according to its state and time, and refreshes the next alarm if recursive.
     */
    public static void refreshAlarm(Context context, Alarm alarm,
                                    boolean recursive) {
        // All boundary times are derived from the alarm time through DayNames.
        Calendar now = java.util.Calendar.getInstance();
        Calendar alarmTime = alarm.getTime();
        Calendar fireTime = DayNames.getFireTime(alarm.getTime(), alarm
                .getRingingMinutes());
        Calendar startTime = DayNames.getStartTime(alarm.getTime());
        Calendar missTime = DayNames.getMissTime(alarm.getTime());
        Calendar deleteTime = DayNames.getDeleteTime(alarm.getTime());

        // Checks run in a fixed order and the first match wins: state 9 deletes, state 6 refires
        // unless its fire time has passed, state 8 with a time still ahead re-enables its
        // settings, and then the time checks below choose a transition.
        if (alarm.state == 9) {
            deleteAlarm(context, alarm);
            return;
        } else if (alarm.state == 6) {
            // A null fireTime never counts as past. A past one falls through to the time
            // checks below.
            boolean past = (fireTime != null && now.after(fireTime));

            if (!past) {
                fireAlarm(context, alarm);
                return;
            }
        } else if (alarm.state == 8 && now.before(alarmTime)) {
            // Without an alarmId there are no settings to look up, so the instance is deleted
            // instead.
            if (alarm.alarmId == null) {
                deleteAlarm(context, alarm);
                return;
            }

            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = ClockProvider.getProjection(alarm.type.getId());
            AlarmEntry alarmEntry = AlarmProvider.querySettings(contentResolver, alarm.alarmId, projection, alarm.getSettingsUri());
            if (alarmEntry != null) {
                alarmEntry.settings.setEnabled(true);
                AlarmProvider.saveAlarm(contentResolver, alarmEntry);
            }
        }


        // The alarm-time check comes before missTime and startTime, so those two apply only to an
        // alarm whose time is still ahead.
        if (now.after(deleteTime)) {
            deleteAlarm(context, alarm);
        } else if (now.after(alarmTime)) {
            // fire if the alarm time passed only moments ago
            Calendar gracePeriodEnd = java.util.Calendar.getInstance();

            gracePeriodEnd.setTime(alarmTime.getTime());
            // Six-second grace window. Example: alarm at 07:00:00, now 07:00:04 fires; now
            // 07:00:10 goes straight to triggerAlarm.
            gracePeriodEnd.add(java.util.Calendar.SECOND, 6);

            if (now.before(gracePeriodEnd)) {
                fireAlarm(context, alarm);
            } else {
                triggerAlarm(context, alarm);
            }
        } else if (alarm.state == 4) {
            // A snoozed alarm whose new time is still ahead keeps state 4; only its sound is
            // stopped and code 6 rearmed.
            AlarmNotifier.stopAlarm(context, alarm);
            scheduleAlarmIntent(context, alarm.getTime(), alarm, 6);
        } else if (now.after(missTime)) {
            missAlarm(context, alarm);
        } else if (now.after(startTime)) {

            // A silenced alarm stays silenced once the start time has passed.
            if (alarm.state == 2) {
                silenceAlarm(context, alarm);
            } else {
                skipAlarm(context, alarm);
            }
        } else if (alarm.state == 5) {
            completeAlarm(context, alarm);
        } else {
            resetAlarm(context, alarm);
        }

        // Early returns above skip this, but deleteAlarm rescans itself and fireAlarm does too
        // when a fire time exists.
        if (recursive) {
            refreshNextAlarm(context);
        }
    }

    /**
     * A state change without a state: stores the alarm's settings as enabled or disabled, then
     * re-arms the instance or cancels and removes it.
     */
    public static void setEnabled(Context context, Alarm alarm, boolean enabled) {
        ContentResolver contentResolver = context.getContentResolver();
        // When no settings entry is found the save is skipped, but the instance is still refreshed
        // or removed below.
        AlarmEntry alarmEntry = AlarmProvider.querySettings(contentResolver, alarm.alarmId,
                ClockProvider.getProjection(alarm.type.getId()), alarm.getSettingsUri());
        if (alarmEntry != null) {
            alarmEntry.settings.setEnabled(enabled);
            AlarmProvider.saveAlarm(contentResolver, alarmEntry);
        }
        if (enabled) {
            // Enabling recomputes the state from the current time and rescans for the next alarm.
            refreshAlarm(context, alarm, true);
        } else {
            cancelAlarm(context, alarm);
            AlarmProvider.deleteAlarm(contentResolver, alarm.id);
            refreshNextAlarm(context);
        }
    }

    /**
     * Cancels and deletes all the alarms of the given group and event type.
     */
    public static void cancelAlarmsForType(Context context,long groupId, int eventId) {
        // Each row is cancelled and deleted in turn; the next-alarm scan runs once after the loop.
        List<Alarm> alarms = AlarmProvider.queryAlarmsByGroup(context.getContentResolver(), groupId, eventId);

        for (Alarm alarm : alarms) {
            cancelAlarm(context, alarm);
            AlarmProvider.deleteAlarm(context.getContentResolver(), alarm.id);
        }

        refreshNextAlarm(context);
    }

    public static void refreshAllAlarms(Context context) {
        // refresh every stored alarm
        List<Alarm> alarms = AlarmProvider.queryAlarms(context
                .getContentResolver(), null, new String[]{});

        for (Alarm alarm : alarms) {
            // Non-recursive so refreshAlarm adds no scan of its own at the end; transitions it
            // calls, such as deleteAlarm, may still rescan.
            refreshAlarm(context, alarm, false);
        }

        refreshNextAlarm(context);
    }

    /**
     * Schedule an intent with the alarm manager.
     */
    public static void scheduleAlarmIntent(Context context,
                                           java.util.Calendar time, Alarm alarm, int type) {
        long millis = time.getTimeInMillis();
        Intent intent = IntentFactory.create(context,
                "clock.alarm.digitalclock.ALARM_MANAGER", alarm.id, type);
        // alarm.hashCode() is the request code, so a later schedule for an alarm with the same
        // hash and an equal intent reuses the PendingIntent, FLAG_UPDATE_CURRENT replaces its
        // extras, and AlarmManager replaces the earlier trigger instead of adding one.
        PendingIntent generatedIntent = PendingIntent.getBroadcast(context,
                alarm.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set may be deferred and
        // batched by the system, setExact is not.
        if (FeatureFlags.EXACT_ALARMS) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis,
                    generatedIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, generatedIntent);
        }
    }

    /**
     * Non-calendar alarms always pass. Calendar alarms pass when the item cache is null or some
     * set item's settings id equals alarmId; otherwise the alarm's row is deleted and false is
     * returned.
     */
    private static boolean hasAlarmItem(Alarm alarm){
        boolean hasAlarmItem = true;
       if (alarm.type.getId() == EventType.ITEM_CALENDAR.getId() || alarm.type.getId() == EventType.CALENDAR.getId()) {
            List<AlarmItem> items = AlarmCache.getInstance().getItems();
            if(items == null) return true;
            hasAlarmItem = false;
            for(AlarmItem item : items){
                if(item.isSet() && item.getAlarm().settings.getId() == alarm.alarmId){
                    hasAlarmItem = true;
                    break;
                }
            }

            // The application's resolver is used because no context is passed in.
            if(!hasAlarmItem) AlarmProvider.deleteAlarm(MainApp.getInstance().getContentResolver(), alarm.id);
        }

        return hasAlarmItem;
    }

    /**
     * Advances a non-calendar alarm from its stored settings and returns without change when the
     * settings URI or entry is absent. A dismissed alarm is not advanced. A one-shot setting
     * yields a next instance only when it lies more than 3000 ms after the search start, else it
     * is disabled; a repeating one takes whatever instance toAlarm returns.
     */
    private static void updateAlarm(Context context, Alarm alarm) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = ClockProvider.getProjection(alarm.type.getId());
        if (alarm.getSettingsUri() == null) return;

        AlarmEntry alarmEntry = AlarmProvider.querySettings(contentResolver, alarm.alarmId, projection, alarm.getSettingsUri());
        if (alarmEntry == null) return;

        if (alarm.dismissed) {
            // A dismissed alarm of group 2 has its snooze count reset, and its instance is
            // refreshed instead of advanced.
            if (alarm.type.getGroup() == 2) {
                alarmEntry.settings.setSnoozeTimes(0);
                alarmEntry.refreshInstance(context);
            }
        } else if (!alarmEntry.settings.getDaysOfWeek().isRepeating()) {
            Calendar now = java.util.Calendar.getInstance();
            Calendar thisAlarmTime = alarm.getTime();
            // The search starts at the later of now and the alarm time. Example: alarm 07:00, now
            // 07:05 searches from 07:05; alarm 07:00, now 06:50 searches from 07:00.
            Calendar from = now.after(thisAlarmTime) ? now : thisAlarmTime;

            Alarm next = alarmEntry.toAlarm(from);
            Calendar nextAlarmTime = from;
            // Given the first clause, this holds only when the next occurrence is more than 3000
            // ms after from. Otherwise the disabled setting is saved as disabled.
            if (next != null && next.getTime().after(nextAlarmTime) && (!next.getTime().after(nextAlarmTime) || next.getTime().getTimeInMillis() - nextAlarmTime.getTimeInMillis() > 3000)) {
                // The reloaded row is refreshed recursively, which arms it and rescans the next
                // alarm.
                Alarm reload = AlarmProvider.reloadAlarm(contentResolver, next);
                refreshAlarm(context, reload, true);
            } else {
                alarmEntry.settings.setEnabled(false);
                AlarmProvider.saveAlarm(contentResolver, alarmEntry);
            }
        } else {
            Calendar now = java.util.Calendar.getInstance();
            Calendar thisAlarmTime = alarm.getTime();
            Calendar from = now.after(thisAlarmTime) ? now : thisAlarmTime;

            Alarm next = alarmEntry.toAlarm(from);

            if (next != null) {
                Alarm reload = AlarmProvider.reloadAlarm(contentResolver, next);
                refreshAlarm(context, reload, true);
            }
        }
    }

    /**
     * Calendar counterpart of updateAlarm: the entry comes from findCalendarAlarm, nothing happens
     * when it is absent, and an instance earlier than the search start is ignored.
     */
    private static void scheduleNextInstance(Context context, Alarm alarm) {
        final ContentResolver contentResolver = context.getContentResolver();

        AlarmEntry originalEntry = AlarmProvider.findCalendarAlarm(alarm.alarmId);

        if (originalEntry == null) {
            return;
        }

        Calendar now = java.util.Calendar.getInstance();
        Calendar thisAlarmTime = alarm.getTime();
        Calendar from = now.after(thisAlarmTime) ? now : thisAlarmTime;
        Alarm next = originalEntry.toAlarm(from);

        if (next != null) {
            if (next.getTime().before(from)) {
                return;
            }

            Alarm reload = AlarmProvider.reloadAlarm(contentResolver, next);
            refreshAlarm(context, reload, true);
        }
    }

    private static void cancelPendingIntent(Context context, Alarm alarm) {
        // Rebuilds the scheduling intent with a null type and the same request code;
        // AlarmManager.cancel finds the alarm only when this intent matches the scheduled one
        // under Intent.filterEquals.
        Intent intent = IntentFactory.create(context,
                "clock.alarm.digitalclock.ALARM_MANAGER", alarm.id, null);
        PendingIntent generatedIntent = PendingIntent
                .getBroadcast(context, alarm.hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(generatedIntent);
    }
}
