/*
 * Tests the stopwatch and countdown timer both through MainActivity, driven by clicks and
 * Robolectric's paused main looper, and directly against StopwatchManager and TimerManager. Before
 * each test, the manager singletons and the receiver's registration flag are reset by reflection,
 * so each test starts as a new process would. The stopwatch is timed by looper time advanced with
 * idle. The timer counts down on a sleeping thread, so its waits use await, which sleeps in real
 * time and drains the looper. Notifications are checked by inflating their expanded views and
 * clicking the buttons in them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.framework.views.plugin.SwRootView;
import com.elmevik.alarmclock.framework.views.plugin.TimerRootView;
import com.elmevik.alarmclock.module.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The stopwatch and timer as a user meets them: the home tabs, the stand-alone screen from the
 * menu, the notifications' buttons and the timer's end dialog; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerStopwatchTest {
    /**
     * Set only by launch. The manager-level tests at the end never start the activity and leave
     * these null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void freshManagers() throws Exception {
        // The managers are process singletons; each test starts with new ones, as a new process does.
        for (Class<?> c : new Class<?>[] {StopwatchManager.class, TimerManager.class, AlarmPlayer.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The receiver's static registration flag is cleared too, so state from an earlier test
        // does not carry over.
        java.lang.reflect.Field f = TimerActionReceiver.class.getDeclaredField("registered");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // Three seconds of looper time let the activity's start-up posts and delays run before a
        // test touches the views.
        idle(3000);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs each task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits in real time (the countdown is a thread that sleeps) while the main looper runs. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Waits at most 200 rounds of 25 ms, about five seconds of real time. idle() runs only
        // tasks already due, so messages posted from the countdown thread are delivered without
        // moving the looper's clock.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the wait.
        assertTrue(condition.call());
    }

    /**
     * Searches depth-first, parent before children. It returns the first view of the given type,
     * the root itself included, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // A short idle after each click lets the work the click posts run before the next check.
        idle(50);
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the posted notification with this id from the shadow manager. It is null once
        // cancelled, which the tests use to check removal.
        return shadowOf(manager).getNotification(id);
    }

    /** Taps a button of a posted notification's expanded view, as the status bar would. */
    private void tapNotification(int id, int button) {
        // apply inflates the RemoteViews into a real view tree with no parent, so the button can
        // be clicked like any other view.
        click(notification(id).bigContentView.apply(activity, null), button);
    }

    @Test
    public void stopwatchTabLapsNewestFirstAndResetsOnlyWhenPaused() {
        launch();
        activity.selectTab(3);
        idle(1000);
        activity.selectTab(2);
        idle(1000);
        SwRootView page = find(activity.getWindow().getDecorView(), SwRootView.class);
        assertTrue(page.isShown());
        click(page, R.id.sw_start);
        // Laps are taken at 1.6 s and 2.4 s of running time, so the pause below shows 00:02, in
        // whole seconds only.
        idle(1600);
        click(page, R.id.sw_lap);
        idle(800);
        click(page, R.id.sw_lap);
        // While the stopwatch runs, the start button reads R.string.fw. After pausing, it reads
        // R.string.gu.
        assertEquals(activity.getString(R.string.fw), text(page, R.id.sw_start));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.sw_laps);
        idle(100);
        // Adapter position 0 holds lap 2, so the newest lap is listed first.
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2", text(newest, R.id.stopwatch_item_number));
        assertEquals("1", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.stopwatch_item_number));
        // Reset does nothing while the stopwatch runs.
        click(page, R.id.sw_reset);
        assertEquals(2, list.getAdapter().getItemCount());
        click(page, R.id.sw_start);
        assertEquals(activity.getString(R.string.gu), text(page, R.id.sw_start));
        assertEquals("00:02", text(page, R.id.sw_time));
        click(page, R.id.sw_reset);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("00:00", text(page, R.id.sw_time));
        // Reset clears the laps and both the seconds text and the hundredths text.
        assertEquals(".00", text(page, R.id.sw_detail));
    }

    private Fragment openStandaloneScreen() {
        click(activity.getWindow().getDecorView(), R.id.btn_more);
        idle(300);
        // The timer menu item opens the stand-alone screen as a fragment tagged list and hides the
        // one tagged main.
        click(activity.getWindow().getDecorView(), R.id.menu_timer);
        idle(500);
        return activity.getSupportFragmentManager().findFragmentByTag("list");
    }

    @Test
    public void menuOpensStandaloneStopwatchAndBackReturnsHome() {
        launch();
        Fragment screen = openStandaloneScreen();
        assertTrue(screen.isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("main").isVisible());
        View root = screen.getView();
        // Opened this way, the screen shows the stopwatch, with the timer content hidden.
        assertEquals("Stopwatch", text(root, R.id.tv_title));
        assertEquals(View.GONE, root.findViewById(R.id.layout_timer_content).getVisibility());
        SwRootView page = find(root.findViewById(R.id.layout_stopwatch_content), SwRootView.class);
        click(page, R.id.sw_start);
        idle(1600);
        // 1.6 s of running shows 00:01, because the display truncates to whole seconds.
        assertEquals("00:01", text(page, R.id.sw_time));
        click(root, R.id.btn_back);
        idle(500);
        assertFalse(screen.isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main").isVisible());
    }

    @Test
    public void stopwatchNotificationButtonsActOnce() {
        launch();
        Fragment screen = openStandaloneScreen();
        click(find(screen.getView(), SwRootView.class), R.id.sw_start);
        click(screen.getView(), R.id.btn_back);
        idle(500);
        // The stopwatch keeps running with the activity paused and stopped, and from here on it is
        // driven only through its notification.
        controller.pause().stop();
        StopwatchManager stopwatch = StopwatchManager.getInstance(null);
        assertNotNull(notification(222101));
        // While the stopwatch runs, the stop-button slot records a lap rather than stopping.
        tapNotification(222101, R.id.stopwatch_stop_button);
        assertEquals(1, stopwatch.getLaps().size());
        // The start-button slot pauses a running stopwatch.
        tapNotification(222101, R.id.stopwatch_start_button);
        assertEquals(StopwatchManager.STATE_PAUSED, stopwatch.getState());
        // The paused notification offers Start and Reset in the same two places.
        tapNotification(222101, R.id.stopwatch_stop_button);
        assertTrue(stopwatch.isStopped());
        assertTrue(stopwatch.getLaps().isEmpty());
        // Resetting from the notification also cancels the notification.
        assertNull(notification(222101));
    }

    private TimerRootView timerPage() {
        activity.selectTab(3);
        idle(1000);
        TimerRootView page = find(activity.getWindow().getDecorView(), TimerRootView.class);
        assertTrue(page.isShown());
        return page;
    }

    private static void setPickers(View page, int h, int m, int s) {
        ((NumberPicker) page.findViewById(R.id.timer_hour)).setValue(h);
        ((NumberPicker) page.findViewById(R.id.timer_minute)).setValue(m);
        ((NumberPicker) page.findViewById(R.id.timer_second)).setValue(s);
    }

    @Test
    public void timerRunsDownToEndDialogThatRingsUntilDismissed() throws Exception {
        launch();
        // Robolectric's media player needs media info registered for the exact ringtone source,
        // here a 3 s clip; without it, preparing fails and nothing plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                AlarmUtils.getDefaultRingtoneUri(activity, EventType.TIMER.getId())), new ShadowMediaPlayer.MediaInfo(3000, 0));
        TimerRootView page = timerPage();
        setPickers(page, 0, 0, 2);
        click(page, R.id.timer_start);
        assertEquals(View.VISIBLE, page.findViewById(R.id.timer_countdown).getVisibility());
        // The two-second countdown runs on a real thread, so await is used: first the time text
        // reaches 0:00:01, then the end dialog appears.
        await(() -> "0:00:01".equals(text(page, R.id.timer_time)));
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0:00:00", text(page, R.id.timer_time));
        assertEquals(View.VISIBLE, page.findViewById(R.id.timer_input).getVisibility());
        AlarmPlayer player = AlarmPlayer.getInstance(activity);
        // After 30 s of looper time the dialog is still up and the player is still playing, so the
        // ringing does not end on its own within that span.
        idle(30000);
        assertTrue(dialog.isShowing());
        assertTrue(player.getMediaPlayer().isPlaying());
        click(dialog.getWindow().getDecorView(), R.id.alert_positive);
        assertFalse(dialog.isShowing());
        // The positive button dismisses the dialog and also stops the alarm player.
        assertFalse(player.isPlaying());
    }

    @Test
    public void timerNotificationButtonsAct() throws Exception {
        launch();
        TimerRootView page = timerPage();
        setPickers(page, 0, 1, 0);
        click(page, R.id.timer_start);
        // With the activity paused and stopped, the running timer is controlled through
        // notification 159357.
        controller.pause().stop();
        TimerManager timer = TimerManager.getInstance();
        tapNotification(159357, R.id.btn_start);
        assertTrue(timer.isPaused());
        // The paused notification's start button shows the same R.string.gu label that the
        // stopwatch uses when paused.
        assertEquals(activity.getString(R.string.gu), ((TextView) notification(159357).bigContentView.apply(activity, null)
                .findViewById(R.id.btn_start)).getText().toString());
        tapNotification(159357, R.id.btn_start);
        assertFalse(timer.isPaused());
        tapNotification(159357, R.id.timer_stop_button);
        assertFalse(timer.isRunning());
        // Stopping from the notification ends the countdown and cancels the notification.
        assertNull(notification(159357));
        controller.start().resume();
        idle(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.timer_input).getVisibility());
        // Back in the foreground, the input view returns with the minute picker still at the 1 the
        // timer started from.
        assertEquals(1, ((NumberPicker) page.findViewById(R.id.timer_minute)).getValue());
    }

    @Test
    public void lapsStopAtOneHundred() {
        StopwatchManager stopwatch = StopwatchManager.getInstance(null);
        stopwatch.lap();
        // A lap before start is ignored.
        assertTrue("no lap before the start", stopwatch.getLaps().isEmpty());
        stopwatch.start();
        for (int i = 0; i < 120; i++) {
            stopwatch.lap();
        }
        // Of 120 laps, only the first 100 are kept. The cap still holds after a pause and a
        // restart.
        assertEquals(100, stopwatch.getLaps().size());
        stopwatch.pause();
        stopwatch.start();
        stopwatch.lap();
        assertEquals(100, stopwatch.getLaps().size());
    }

    @Test
    public void stopwatchCountsOnlyRunningTime() {
        StopwatchManager stopwatch = StopwatchManager.getInstance(null);
        final List<String> shown = new ArrayList<>();
        stopwatch.setTextListener(new StopwatchManager.StopwatchTextListener() {
            @Override
            public void onTimeText(String timeText) {
                shown.add(timeText);
            }

            @Override
            public void onDetailText(String detailText) {
                shown.add(detailText);
            }
        });
        stopwatch.start();
        idle(1600);
        stopwatch.pause();
        idle(5000);
        stopwatch.start();
        idle(800);
        // 1600 ms plus 800 ms of running time makes 2400 ms. The 5000 ms spent paused are not
        // counted.
        assertEquals(2400, stopwatch.getElapsed());
        assertEquals("00:02", shown.get(shown.size() - 1));
        // The detail text arrives just before the time text: 2400 ms shows as 00:02 with .40
        // hundredths.
        assertEquals(".40", shown.get(shown.size() - 2));
    }

    @Test
    public void countdownSplitsSecondsPausesResumesAndResetsToItsStartValues() throws Exception {
        final List<String> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages with what 2 are dropped. The rest are recorded as what:obj:arg1, so
                // whole sequences can be compared as strings.
                if (msg.what != 2) {
                    messages.add(msg.what + ":" + msg.obj + ":" + msg.arg1);
                }
            }
        };
        TimerManager timer = TimerManager.getInstance();
        timer.setHandler(handler);
        AppSettings settings = AppSettings.getInstance(MainApp.getInstance());
        timer.start(1, 0, 0);
        // One hour is held as 3600 s, and 3600000 ms is saved as the time left.
        assertEquals(3600, timer.getInitialSeconds());
        assertEquals(3600000L, settings.getTimerLeftTime());
        // The first tick is what 1 with obj 0;59;59, hours, minutes and seconds of the 3599 s
        // left, and arg1 1.
        await(() -> messages.contains("1:0;59;59:1"));
        timer.setPaused(true);
        // Pausing clears both stored times.
        assertEquals(0L, settings.getTimerLeftTime());
        assertEquals(0L, settings.getTimerStartTime());
        // For 1.3 s of real time while paused, remaining stays at 3599 and no 59;58 tick is sent,
        // yet the timer still counts as running.
        Thread.sleep(1300);
        idle(0);
        assertEquals(3599, timer.getRemainingSeconds());
        assertFalse(messages.contains("1:0;59;58:1"));
        assertTrue(timer.isRunning());
        timer.setPaused(false);
        // Resuming stores the 3599 s still left, as 3599000 ms.
        assertEquals(3599000L, settings.getTimerLeftTime());
        await(() -> messages.contains("1:0;59;58:1"));
        messages.clear();
        timer.reset();
        idle(400);
        // Reset sends what 3 with no obj, then a what 1 carrying the start values 1;0;0 with arg1
        // 0.
        assertEquals("[3:null:0, 1:1;0;0:0]", messages.toString());
        assertFalse(timer.isRunning());
        assertEquals(0L, settings.getTimerLeftTime());
        // The stored start hour survives the reset, while the time left is cleared.
        assertEquals(1, settings.getTimerHour());
    }
}
