/*
 * Robolectric tests of a fired alarm. Helpers taken from AlarmSchedulingTest create and store
 * alarm instances, run the service and read back the scheduled trigger and its state. send
 * broadcasts a state change made by IntentFactory and runs the service; ring sends state 6 and
 * builds the ReminderActivity from the intent that was started. Results are read through the
 * provider, the shadow NotificationManager, AlarmPlayer's MediaPlayer, toasts and
 * MissedEventsManager. Before each test, sounds registers the four raw sounds with the shadow
 * MediaPlayer and clears AlarmNotifier.lastAlarm and the missed list, both of which outlive a
 * test.
 */
package com.elmevik.alarmclock.framework.core;

import static com.elmevik.alarmclock.framework.core.AlarmSchedulingTest.armed;
import static com.elmevik.alarmclock.framework.core.AlarmSchedulingTest.armedState;
import static com.elmevik.alarmclock.framework.core.AlarmSchedulingTest.instanceAt;
import static com.elmevik.alarmclock.framework.core.AlarmSchedulingTest.instanceOf;
import static com.elmevik.alarmclock.framework.core.AlarmSchedulingTest.runService;
import static com.elmevik.alarmclock.framework.core.AlarmSchedulingTest.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.module.activity.MissedEventsActivity;
import com.elmevik.alarmclock.module.activity.ReminderActivity;

import unnamed.Alarm;
import unnamed.AlarmEntry;
import unnamed.AlarmCache;
import unnamed.AlarmItem;
import unnamed.AlarmNotifier;
import unnamed.AlarmPlayer;
import unnamed.AlarmProvider;
import unnamed.AlarmStateManager;
import unnamed.AlarmUtils;
import unnamed.AppSettings;
import unnamed.BaseEntity;
import unnamed.EventType;
import unnamed.IntentFactory;
import unnamed.MissedEventsManager;

/**
 * A fired alarm as the user meets it: the ringing screen, sound and notification, snooze, dismiss
 * and the missed list.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final ContentResolver cr = app.getContentResolver();

    @Before
    public void sounds() {
        for (String ring : new String[] {"ring_getup", "ring_reminder", "ring_quiet", "ring_exercise"}) {
            // Each sound gets a 60,000 ms duration and no prepare delay, so playback can start at
            // once.
            ShadowMediaPlayer.addMediaInfo(sound(ring), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        AlarmNotifier.lastAlarm = null;
        MissedEventsManager.getInstance().clearAll();
    }

    private DataSource sound(String ring) {
        // Must equal the data source the player sets, as compared in
        // firedAlarmRingsWithScreenSoundAndNotification.
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + ring));
    }

    private void send(Alarm alarm, int state) {
        app.sendBroadcast(IntentFactory.create(app, "test", alarm.id, state));
        // The broadcast alone is not enough; runService performs the state change the tests assert
        // on.
        runService(app);
    }

    private int state(Alarm alarm) {
        Alarm stored = AlarmProvider.getAlarm(cr, alarm.id);
        // -1 means the instance no longer exists in the provider; tests use it to prove a delete.
        return stored == null ? -1 : stored.state;
    }

    /** Asserts the instance is armed to ring the given minutes after start (or that minute's start). */
    private void assertRingsAgainAfter(int minutes, long start, Alarm alarm) {
        // The lower bound is start plus the minutes, floored to the minute; the upper bound is now
        // plus the minutes. With start at 10:00:30.5 and 10 minutes the window is 10:10:00.0 up to
        // now plus 10 minutes.
        long at = armed(app, alarm).triggerAtTime;
        long from = start + minutes * 60000L;
        long to = System.currentTimeMillis() + minutes * 60000L;
        assertTrue(at >= from - from % 60000 && at <= to);
        assertEquals(6, armedState(app, alarm));
    }

    private ReminderActivity ring(Alarm alarm) {
        send(alarm, 6);
        // The ringing screen must be the next activity started, or the class check fails.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), screen.getComponent().getClassName());
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class, screen).setup().get();
        // One second lets the screen start its sound and notification before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void firedAlarmRingsWithScreenSoundAndNotification() {
        Alarm alarm = instanceAt(app, EventType.GETUP, 0, 3);
        ReminderActivity activity = ring(alarm);

        assertEquals(app.getString(R.string.gj), ((TextView) activity.findViewById(R.id.tv_reminder_title)).getText().toString());
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());
        assertEquals(sound("ring_getup"), shadowOf(AlarmPlayer.getInstance(app).getMediaPlayer()).getDataSource());
        // The ringing notification is posted with id 4096.
        assertEquals(R.layout.ch, shadowOf(notifications).getNotification(4096).contentView.getLayoutId());
        assertEquals(6, state(alarm));
        // a get-up alarm rings for 5 minutes before it times out
        assertEquals(alarm.getTime().getTimeInMillis() + 5 * 60000L, armed(app, alarm).triggerAtTime);
        // Besides the screen, the scheduled next step for this instance is state 8.
        assertEquals(8, armedState(app, alarm));
    }

    @Test
    public void snoozeFromScreenOrNotificationRingsAgainAfterTheSnoozeMinutes() throws Exception {
        Alarm alarm = instanceAt(app, EventType.GETUP, 0, 3);
        ReminderActivity activity = ring(alarm);
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.btn_reminder_snooze).performClick();
        // Snoozing stores state 4, closes the screen, stops the player and removes notification
        // 4096.
        assertEquals(4, state(alarm));
        assertRingsAgainAfter(10, start, alarm);
        assertEquals("Wake-up alarm again in 10 minutes", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(AlarmPlayer.getInstance(app).isPlaying());
        assertNull(shadowOf(notifications).getNotification(4096));

        // the ringing notification's snooze button
        ring(alarm);
        start = System.currentTimeMillis();
        // Sends the same broadcast as the notification's snooze button, with button 1001 and the
        // instance id. The receiver runs on the main looper, hence idle.
        app.sendBroadcast(new Intent("cm.notification.action.CLICK_ACTION").setPackage(app.getPackageName())
                .putExtra("intent_button_id", 1001).putExtra("intent_instance_id", alarm.id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, state(alarm));
        assertRingsAgainAfter(10, start, alarm);

        // the snoozed alarm's ongoing notice and its dismiss button
        Alarm snoozed = AlarmProvider.getAlarm(cr, alarm.id);
        // The snoozed notice is posted under the stored instance's hashCode, so the instance is
        // reloaded to get that id.
        assertEquals(R.layout.cj, shadowOf(notifications).getNotification(snoozed.hashCode()).contentView.getLayoutId());
        // FLAG_NO_CREATE returns only a PendingIntent already registered with this request code
        // and an equal intent; otherwise it returns null and send throws. This proves the notice
        // holds this exact dismiss intent.
        PendingIntent.getBroadcast(app, snoozed.hashCode(), IntentFactory.create(app, "tag_dismiss", snoozed.id, 9),
                PendingIntent.FLAG_NO_CREATE).send();
        runService(app);
        assertEquals(-1, state(alarm));
        assertNull(shadowOf(notifications).getNotification(snoozed.hashCode()));
    }

    @Test
    public void snoozeMinutesFollowTheTypeAndTheSetting() {
        // The snooze setting is stored as a String, and commit writes it synchronously before the
        // alarms are built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_alarm_snooze", "30").commit();
        AlarmEntry ownMinutes = save(app, EventType.GETUP, 7 * 60);
        ownMinutes.settings.setSnoozeTimes(5);
        // Saved back so that instanceOf reads the five minutes from the stored entry.
        AlarmProvider.saveAlarm(cr, ownMinutes);
        // {alarm, minutes}: a get-up alarm uses its own minutes, a drink reminder the setting
        Object[][] cases = {{instanceOf(app, ownMinutes), 5}, {instanceAt(app, EventType.DRINK, 0, 6), 30}};
        for (Object[] c : cases) {
            long start = System.currentTimeMillis();
            // Snoozed directly through AlarmStateManager, with no screen or notification.
            AlarmStateManager.snoozeAlarm(app, (Alarm) c[0]);
            assertRingsAgainAfter((Integer) c[1], start, (Alarm) c[0]);
        }
    }

    @Test
    public void dismissDeletesTheInstanceAndArmsTheNextOccurrence() throws Exception {
        Alarm alarm = instanceAt(app, EventType.GETUP, 0, 3);
        ReminderActivity activity = ring(alarm);
        // the notification's close button (also sent when it is swiped away)
        shadowOf(notifications).getNotification(4096).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, state(alarm));
        assertTrue(activity.isFinishing());
        assertFalse(AlarmPlayer.getInstance(app).isPlaying());
        assertNull(shadowOf(notifications).getNotification(4096));
        assertMovedToNextTime(alarm);
        // The one instance left in the group is scheduled with state 1.
        assertEquals(1, armedState(app, AlarmProvider.queryAlarmsByGroup(cr, alarm.alarmId, EventType.GETUP.getId()).get(0)));
    }

    @Test
    public void timedOutAlarmIsListedAsMissed() {
        Alarm alarm = instanceAt(app, EventType.EXERCISE, -1, 6);
        // Sending state 8 stores it and schedules state 9 twelve hours after the alarm time, while
        // the group then holds two instances.
        send(alarm, 8);
        assertEquals(8, state(alarm));
        assertEquals(9, armedState(app, alarm));
        assertEquals(alarm.getTime().getTimeInMillis() + 12 * 3600000L, armed(app, alarm).triggerAtTime);
        assertEquals(2, AlarmProvider.queryAlarmsByGroup(cr, alarm.alarmId, EventType.EXERCISE.getId()).size());

        // The missed notice is posted under id 763892, with a count of 1 formatted into its text.
        Notification missed = shadowOf(notifications).getNotification(763892);
        assertEquals(String.format(app.getString(R.string.fi), 1), shadowOf(missed).getContentText().toString());
        ActivityController<MissedEventsActivity> screen = Robolectric.buildActivity(MissedEventsActivity.class,
                shadowOf(missed.contentIntent).getSavedIntent()).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_missed_events);
        assertEquals(1, list.getAdapter().getItemCount());
        // Clearing empties the list and cancels the notice; the controller is destroyed so the
        // activity does not outlive the test.
        screen.get().findViewById(R.id.btn_missed_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(shadowOf(notifications).getNotification(763892));
        screen.destroy();
    }

    @Test
    public void getUpAlarmAutoSnoozesThreeTimesWhileNotTooOverdue() {
        // rang 11 minutes ago for 5 minutes: 6 minutes overdue, within 1.5 times the ringing
        Alarm alarm = instanceAt(app, EventType.GETUP, -11, 6);
        // Each of the first three timeouts snoozes for 10 minutes with nothing missed, and the
        // fourth stores state 8 and counts one missed.
        for (int i = 0; i < 3; i++) {
            long start = System.currentTimeMillis();
            send(alarm, 8);
            assertRingsAgainAfter(10, start, alarm);
            assertEquals(0, MissedEventsManager.getInstance().getMissedCount());
        }
        send(alarm, 8);
        assertEquals(8, state(alarm));
        assertEquals(1, MissedEventsManager.getInstance().getMissedCount());

        // 14 minutes ago minus 5 minutes of ringing is 9 minutes overdue, past 7.5, so it is
        // missed at once.
        Alarm late = instanceAt(app, EventType.GETUP, -14, 6);
        send(late, 8);
        assertEquals(8, state(late));
        assertEquals(2, MissedEventsManager.getInstance().getMissedCount());
    }

    @Test
    public void twoAlarmsAtOnceRingByTypeOrder() {
        Alarm getUp = instanceAt(app, EventType.GETUP, 0, 3);
        Alarm drink = instanceAt(app, EventType.DRINK, 1, 3);
        send(getUp, 6);
        // The drink reminder fires while the get-up alarm is ringing.
        send(drink, 6);
        // the get-up alarm keeps ringing; the drink reminder goes to the missed list and waits
        // for its next time
        assertEquals(getUp.id, AlarmNotifier.lastAlarm.id);
        assertEquals(1, MissedEventsManager.getInstance().getMissedCount());
        assertMovedToNextTime(drink);
        // State 9 ends the first ringing before the second round.
        send(getUp, 9);

        Alarm drink2 = instanceAt(app, EventType.DRINK, 1, 3);
        Alarm getUp2 = instanceAt(app, EventType.GETUP, 0, 3);
        // In reverse order the get-up alarm still wins, so the choice follows type and not
        // arrival.
        send(drink2, 6);
        send(getUp2, 6);
        assertEquals(getUp2.id, AlarmNotifier.lastAlarm.id);
        assertEquals(6, state(getUp2));
        assertMovedToNextTime(drink2);
    }

    private void assertMovedToNextTime(Alarm alarm) {
        List<Alarm> left = AlarmProvider.queryAlarmsByGroup(cr, alarm.alarmId, alarm.type.getId());
        assertEquals(1, left.size());
        // More than six hours ahead rules out the instance that just fired, since it was created
        // within minutes of now.
        assertTrue(left.get(0).getTime().getTimeInMillis() > System.currentTimeMillis() + 6 * 3600000L);
    }

    @Test
    public void missedListKeepsTheLatestPerReminderTypeInTimeOrder() {
        // {type, id, hour}: drink and eye reminders collapse to their latest, exercise alarms do not
        int[][] missed = {{0, 1, 8}, {0, 2, 9}, {1, 3, 7}, {31, 4, 6}, {31, 5, 10}, {31, 5, 5}};
        for (int[] m : missed) {
            // The group instance is made from the type, and setType then stores the type itself.
            BaseEntity settings = AlarmUtils.createTimeInstance(EventType.groupOf(m[0]));
            settings.setType(m[0]);
            Calendar at = Calendar.getInstance();
            // Only the hour is set, and the other fields come from now, so the hours alone decide
            // the order.
            at.set(Calendar.HOUR_OF_DAY, m[2]);
            Alarm alarm = new Alarm(at, settings);
            alarm.id = (long) m[1];
            MissedEventsManager.getInstance().add(alarm, app);
        }
        List<MissedEventsManager.MissedEvent> list = MissedEventsManager.getInstance().getMissedEvents();
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).id;
        }
        // id 5 keeps its later time (10:00)
        assertArrayEquals(new long[] {4, 3, 2, 5}, ids);
        // a title holding the separator reads back whole from its stored form
        MissedEventsManager.MissedEvent stored = MissedEventsManager.getInstance().new MissedEvent(4, "Tea #2#", 31, 60000L);
        MissedEventsManager.MissedEvent loaded = MissedEventsManager.getInstance().new MissedEvent(stored.toString());
        // Joining the four fields checks them in one assertion with a readable failure.
        assertEquals("4|Tea #2#|31|60000", loaded.id + "|" + loaded.title + "|" + loaded.type + "|" + loaded.time);
    }

    @Test
    public void nextAlarmNoticeNamesTheEarliestAlarm() throws Exception {
        AppSettings.getInstance(app).setNotifyMode(0);
        // The drink entry is alone, so the notice shows the first expected text; adding an earlier
        // exercise entry changes it, and deleting that entry brings it back.
        save(app, EventType.DRINK, 9 * 60);
        assertEquals(app.getString(R.string.gg), awaitNextAlarmText(app.getString(R.string.gg)));
        AlarmEntry sooner = save(app, EventType.EXERCISE, 8 * 60);
        assertEquals(app.getString(R.string.gh), awaitNextAlarmText(app.getString(R.string.gh)));

        AlarmCache.getInstance().delete(new AlarmItem(sooner), app);
        assertEquals(app.getString(R.string.gg), awaitNextAlarmText(app.getString(R.string.gg)));
    }

    /** The next-alarm notice is written off the main thread: waits up to 5 s for the text. */
    private String awaitNextAlarmText(String expected) throws InterruptedException {
        String text = null;
        // Fifty tries 100 ms apart, five seconds at most. The last text read, possibly null, is
        // returned so that assertEquals shows it.
        for (int i = 0; i < 50 && !expected.equals(text); i++) {
            Thread.sleep(100);
            Notification notice = shadowOf(notifications).getNotification(R.id.notifi_next_alarm);
            // String.valueOf turns a null content text into "null", which never matches the
            // expected text.
            text = notice == null ? null : String.valueOf(shadowOf(notice).getContentText());
        }
        return text;
    }
}
