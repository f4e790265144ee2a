/*
 * Tests the alarm store and scheduler under Robolectric, end to end. The helpers save an alarm the
 * way the editor does and find its stored instance row. They also pick out the state-change
 * broadcast armed for that instance in the shadow AlarmManager, fire it, and run the services
 * AlarmReceiver starts through AlarmIntentService. The tests cover stored defaults, the order of
 * armed stages, re-arming at boot, dismissing a weekday repeat, picking a stage from the time
 * left, next-time arithmetic and recurrence rules. The AlarmCache singleton and the content
 * resolver are shared by every helper.
 */
package com.elmevik.alarmclock.framework.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.ReminderActivity;
import com.elmevik.alarmclock.utils.EventRecurrence;

import unnamed.Alarm;
import unnamed.AlarmEntry;
import unnamed.AlarmCache;
import unnamed.AlarmItem;
import unnamed.AlarmProvider;
import unnamed.AlarmStateManager;
import unnamed.AlarmSetting;
import unnamed.AlarmUtils;
import unnamed.BaseEntity;
import unnamed.EventType;
import unnamed.EventsContract;
import unnamed.RecurrenceFormatter;
import unnamed.RecurrenceModel;
import unnamed.RepeatDays;

/**
 * Alarm storage and scheduling as Android drives them: alarms saved through AlarmCache, their
 * AlarmManager broadcasts delivered to AlarmReceiver and run by AlarmIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {
    /**
     * One minute in milliseconds, used to turn the minute offsets in the stage table into trigger
     * times.
     */
    private static final long MINUTE = 60000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    /** A new alarm of the type, as the add button makes it, at now plus the given minutes, saved as the editor saves it. */
    static AlarmEntry save(Application app, EventType type, int minutesAhead) {
        // Only hour and minute are copied from now plus the offset, so the alarm code chooses the
        // day. For example, at 22:30 with 7 * 60 the alarm is set for 05:30.
        AlarmItem item = BaseEntity.createAlarmItem(Robolectric.buildActivity(Activity.class).get(), type);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesAhead);
        item.getSettings().setHour(at.get(Calendar.HOUR_OF_DAY));
        item.getSettings().setMinute(at.get(Calendar.MINUTE));
        // Saving through the cache is what the other helpers rely on to create the instance row
        // that instanceOf reads back.
        AlarmCache.getInstance().cacheAlarm(item, app);
        return item.getAlarm();
    }

    /**
     * Returns the first instance in the alarm's group, looked up by settings id and type id; the
     * get(0) throws if saving created no instance.
     */
    static Alarm instanceOf(Application app, AlarmEntry alarm) {
        return AlarmProvider.queryAlarmsByGroup(app.getContentResolver(), alarm.settings.getId(), alarm.settings.getType().getId()).get(0);
    }

    /** The instance of a new alarm of the type, moved to the given minutes from now and state. */
    static Alarm instanceAt(Application app, EventType type, int minutes, int state) {
        // Saves a real alarm first so that a stored row exists. It then overwrites that row's time
        // and state directly, without going through the state machine.
        Alarm alarm = instanceOf(app, save(app, type, 7 * 60));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        alarm.setTime(at);
        alarm.state = state;
        return AlarmProvider.saveAlarm(app.getContentResolver(), alarm);
    }

    /** The state change armed for the instance, null when none is. */
    static ShadowAlarmManager.ScheduledAlarm armed(Application app, Alarm alarm) {
        // Scans every pending alarm in the shadow manager and returns the first whose intent has
        // the state-change action and this instance's URI, so alarms of other instances are
        // skipped.
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(s.operation).getSavedIntent();
            if ("clock.alarm.digitalclock.change_state".equals(intent.getAction()) && intent.getData().equals(EventsContract.buildUri(alarm.id))) {
                return s;
            }
        }
        return null;
    }

    static int armedState(Application app, Alarm alarm) {
        // Reads the target state the armed intent carries: -1 if the extra is absent, and a
        // NullPointerException if nothing is armed.
        return shadowOf(armed(app, alarm).operation).getSavedIntent().getIntExtra("intent.extra.alarm.state", -1);
    }

    /** Runs the intents AlarmReceiver handed to AlarmIntentService, as Android would. */
    static void runService(Application app) {
        // Idling first lets broadcasts sent just before reach AlarmReceiver, so the services it
        // starts are already queued. Each queued AlarmIntentService intent is handled
        // synchronously on a freshly created service; services of other classes are popped and
        // ignored.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(AlarmIntentService.class.getName())) {
                Robolectric.buildService(AlarmIntentService.class, started).create().get().onHandleIntent(started);
            }
        }
    }

    /**
     * Fires only the pending alarm armed for this instance and then rereads the row, so callers
     * see the stored state. The result is null if handling deleted the row.
     */
    private Alarm deliver(Alarm alarm) {
        ShadowAlarmManager.ScheduledAlarm next = armed(app, alarm);
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(next);
        runService(app);
        return AlarmProvider.getAlarm(cr, alarm.id);
    }

    @Test
    public void savedAlarmIsStoredAndStepsThroughItsStagesToRinging() {
        // Seven hours ahead keeps every stage, the earliest being six hours before, still in the
        // future.
        AlarmEntry saved = save(app, EventType.GETUP, 7 * 60);

        // Rereads the stored settings to check the defaults: 127 sets all seven day bits, then
        // come 10 snoozes, ringtone length mode 3 and the type's default ringtone.
        AlarmEntry row = AlarmProvider.querySettings(cr, saved.settings.getId(), ClockProvider.getProjection(EventType.GETUP.getId()), saved.instance.getSettingsUri());
        assertEquals(saved.settings.getHour(), row.settings.getHour());
        assertEquals(saved.settings.getMinute(), row.settings.getMinute());
        assertEquals(EventType.GETUP, row.settings.getEventType());
        assertEquals(127, row.settings.getDaysOfWeek().getDays());
        assertEquals(10, row.settings.getSnoozeTimes());
        assertEquals(3, row.settings.getRingtoneLengthMode());
        assertEquals(AlarmUtils.getDefaultRingtoneUri(app, EventType.GETUP.getId()), row.settings.getRingtone());

        // reset → skip 6 h before, → miss 3 h before, → fire at the time, → time out after 5 minutes
        Alarm alarm = instanceOf(app, saved);
        long time = alarm.getTime().getTimeInMillis();
        assertEquals(0, alarm.state);
        // Offsets are minutes relative to the alarm time. Each round expects the armed trigger and
        // target state, fires it, then checks the stored state: 1, 3 and 6 are stored as
        // delivered. On the fourth round the armed state is 8, but the stored state is expected to
        // stay 6.
        long[] offsets = {-6 * 60, -3 * 60, 0, 5};
        int[] states = {1, 3, 6, 8};
        for (int i = 0; i < states.length; i++) {
            assertEquals(time + offsets[i] * MINUTE, armed(app, alarm).triggerAtTime);
            assertEquals(states[i], armedState(app, alarm));
            alarm = deliver(alarm);
            assertEquals(i < 3 ? states[i] : 6, alarm.state);
        }
        // Firing the alarm is expected to have started ReminderActivity as the next activity in
        // the queue.
        assertEquals(ReminderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootRearmsStoredAlarmsAndDropsIntentsArmedBeforeIt() {
        Alarm alarm = instanceOf(app, save(app, EventType.GETUP, 7 * 60));
        ShadowAlarmManager.ScheduledAlarm before = armed(app, alarm);
        // The armed intent is copied before it is cancelled so that it can be replayed later.
        // Because of the cancel, the alarm found after boot can only have come from the re-arm.
        Intent stale = new Intent(shadowOf(before.operation).getSavedIntent());
        app.getSystemService(AlarmManager.class).cancel(before.operation);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runService(app);
        ShadowAlarmManager.ScheduledAlarm after = armed(app, alarm);
        assertEquals(before.triggerAtTime, after.triggerAtTime);
        // The re-armed intent carries the cache's current global id, which the stale copy made
        // earlier does not match.
        assertEquals(AlarmCache.getInstance().getGlobalId(),
                shadowOf(after.operation).getSavedIntent().getIntExtra("intent.extra.alarm.global.id", -1));

        // an intent armed before the boot carries the old global id and changes nothing
        app.sendBroadcast(stale);
        runService(app);
        assertEquals(0, AlarmProvider.getAlarm(cr, alarm.id).state);

        // show_and_dismiss_alarm opens the main screen on the alarm and removes that instance
        app.sendBroadcast(new Intent("show_and_dismiss_alarm", EventsContract.buildUri(alarm.id)).setClass(app, AlarmReceiver.class));
        runService(app);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen receives the instance id as a long extra named "id".
        assertEquals((long) alarm.id, main.getLongExtra("id", -1));
        assertNull(AlarmProvider.getAlarm(cr, alarm.id));
    }

    @Test
    public void dismissingAnUpcomingWeekdayInstanceSchedulesTheNextWeekday() {
        // Only the hour and minute of now plus one hour are used.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        AlarmEntry weekdays = new AlarmEntry(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        weekdays.settings.setType(EventType.GETUP.getId());
        // The loop below skips Saturday and Sunday, so the test treats 31, the five low bits, as
        // Monday to Friday.
        weekdays.settings.setDaysOfWeek(new RepeatDays(31));
        AlarmCache.getInstance().cacheAlarm(new AlarmItem(weekdays), app);
        Alarm upcoming = instanceOf(app, weekdays);

        app.sendBroadcast(new Intent("show_and_dismiss_alarm", EventsContract.buildUri(upcoming.id)).setClass(app, AlarmReceiver.class));
        runService(app);
        Calendar expected = upcoming.getTime();
        // Starts one day after the dismissed instance and steps past the weekend, so a Friday
        // instance expects the following Monday at the same time.
        do {
            expected.add(Calendar.DAY_OF_YEAR, 1);
        } while (expected.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || expected.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        List<Alarm> left = AlarmProvider.queryAlarmsByGroup(cr, weekdays.settings.getId(), EventType.GETUP.getId());
        // The dismissed instance is removed, leaving exactly one, which must also be armed.
        assertEquals(1, left.size());
        assertEquals(expected.getTimeInMillis(), left.get(0).getTime().getTimeInMillis());
        assertNotNull(armed(app, left.get(0)));
    }

    @Test
    public void refreshPicksTheStageFromTheTimeLeft() {
        // {minutes from now, state before, state after, state armed next}
        int[][] cases = {{7 * 60, 0, 0, 1}, {4 * 60, 0, 1, 3}, {4 * 60, 2, 2, 3}, {2 * 60, 0, 3, 6},
                {10, 4, 4, 6}, {0, 6, 6, 8}, {-60, 6, 8, 9}};
        for (int[] c : cases) {
            // Each case creates its own alarm, so the cases share no rows.
            Alarm alarm = instanceAt(app, EventType.GETUP, c[0], c[1]);
            AlarmStateManager.refreshAlarm(app, alarm, false);
            assertEquals(c[2], AlarmProvider.getAlarm(cr, alarm.id).state);
            assertEquals(c[3], armedState(app, alarm));
        }
        // Thirteen hours past its time with state 8, the instance is expected to be deleted rather
        // than kept.
        Alarm old = instanceAt(app, EventType.GETUP, -13 * 60, 8);
        AlarmStateManager.refreshAlarm(app, old, false);
        assertNull(AlarmProvider.getAlarm(cr, old.id));
    }

    @Test
    public void nextTimeFollowsRepeatDaysAndAheadReminders() {
        Calendar now = Calendar.getInstance();
        Calendar inTwoDays = (Calendar) now.clone();
        inTwoDays.add(Calendar.DAY_OF_YEAR, 2);
        AlarmEntry weekly = new AlarmEntry(12, 0);
        // The bit index is (DAY_OF_WEEK + 5) % 7, so Monday (2) maps to bit 0 and Sunday (1) to
        // bit 6. If two days from now is a Wednesday (4), the mask is 1 << 2 = 4.
        weekly.settings.setDaysOfWeek(new RepeatDays(1 << (inTwoDays.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar next = weekly.toAlarm(now).getTime();
        assertEquals(inTwoDays.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(12, next.get(Calendar.HOUR_OF_DAY));

        // Ten days ahead at exactly 09:00:00.000, so the expected times compare to the
        // millisecond.
        Calendar date = (Calendar) now.clone();
        date.add(Calendar.DAY_OF_YEAR, 10);
        date.set(Calendar.HOUR_OF_DAY, 9);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        AlarmSetting birthday = new AlarmSetting();
        birthday.setType(EventType.BIRTHDAY.getId());
        birthday.setYear(date.get(Calendar.YEAR));
        // The setting stores the month 1-based, whereas Calendar months start at 0.
        birthday.setMonth(date.get(Calendar.MONTH) + 1);
        birthday.setDay(date.get(Calendar.DAY_OF_MONTH));
        birthday.setHour(9);
        // {mode, field, amount}: none, 30 minutes before, a day before
        int[][] modes = {{0, Calendar.MINUTE, 0}, {2, Calendar.MINUTE, -30}, {5, Calendar.DAY_OF_YEAR, -1}};
        for (int[] m : modes) {
            birthday.setAheadReminderMode(m[0]);
            Alarm alarm = new AlarmEntry(birthday).toAlarm(now);
            Calendar expected = (Calendar) date.clone();
            expected.add(m[1], m[2]);
            assertEquals(expected.getTimeInMillis(), alarm.getTime().getTimeInMillis());
            // Kind 2 is expected with no ahead reminder, and kind 5 with one.
            assertEquals(m[0] == 0 ? 2 : 5, alarm.kind);
        }

        // A monthly repeat counts whole days across the change to summer time.
        TimeZone zone = TimeZone.getDefault();
        try {
            int month = Calendar.getInstance().get(Calendar.MONTH);
            // Summer time from the first of last month to the first of the month three ahead.
            TimeZone.setDefault(new SimpleTimeZone(0, "Summer", (month + 11) % 12, 1, 0, 3600000, (month + 3) % 12, 1, 0, 3600000, 3600000));
            Calendar start = Calendar.getInstance();
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            // The start is midnight on the first of the month three back, before summer time
            // begins. Four months later falls inside summer time, so that wall-clock midnight is
            // one hour fewer in millis. Adding 3600000 makes the gap an exact multiple of
            // 86400000.
            start.add(Calendar.MONTH, -3);
            Calendar nextMonth = (Calendar) start.clone();
            nextMonth.add(Calendar.MONTH, 4);
            long days = (nextMonth.getTimeInMillis() + 3600000 - start.getTimeInMillis()) / 86400000L;
            assertEquals(days, new RepeatDays(128).daysUntilNext(start));
        } finally {
            // Restores the default zone so that later tests see the real one even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void recurrenceRuleRoundTripsThroughTheModel() throws Exception {
        EventRecurrence parsed = new EventRecurrence();
        parsed.parse("FREQ=WEEKLY;COUNT=5;INTERVAL=2;BYDAY=MO,WE");
        RecurrenceModel model = new RecurrenceModel();
        AlarmUtils.toRecurrenceModel(parsed, model);
        // In the model, frequency 1 is weekly and endType 2 ends after a count.
        assertEquals(1, model.frequency);
        assertEquals(2, model.interval);
        assertEquals(2, model.endType);
        assertEquals(5, model.endCount);
        // Index 0 is Sunday, so Monday and Wednesday land at indexes 1 and 3.
        assertArrayEquals(new boolean[] {false, true, false, true, false, false, false}, model.days);

        EventRecurrence written = new EventRecurrence();
        AlarmUtils.toEventRecurrence(model, written);
        // Writing the model back must reproduce the rule string with its parts in the same order.
        assertEquals("FREQ=WEEKLY;COUNT=5;INTERVAL=2;BYDAY=MO,WE", written.toString());
        assertEquals("Every 2 weeks on Mon, Wed, 5 times", RecurrenceFormatter.format(app, app.getResources(), written, true));
    }
}
