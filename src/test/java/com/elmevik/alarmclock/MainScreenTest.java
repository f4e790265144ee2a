/*
 * Robolectric tests of app start and the main screen. Each test seeds alarms into the AlarmCache
 * singleton with save and at, then launches MainActivity with an intent through launch. It
 * advances the main looper with idle so posted work runs, and reads views, fragments, toasts and
 * dialogs. Because process singletons persist between tests, clearSingletons empties shared state
 * before each test, close takes the activity down after it, and tests that switch AppSettings
 * flags switch them back at their end.
 */
package com.elmevik.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevik.alarmclock.framework.service.MainService;
import com.elmevik.alarmclock.framework.views.ExpViewPager.ExpViewPager;
import com.elmevik.alarmclock.module.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AlarmEntry;
import unnamed.AlarmCache;
import unnamed.AlarmItem;
import unnamed.AlarmProvider;
import unnamed.AppSettings;
import unnamed.CalendarGuide;
import unnamed.CheckboxDialog;
import unnamed.ClickGuard;
import unnamed.GuideDialog;
import unnamed.PermissionHelper;
import unnamed.RepeatDays;
import unnamed.SettingsActivity;
import com.elmevik.alarmclock.base.silentmusic.SilentMusicService;

/** App start and the main screen: the launcher path, deep links, the clock page's list and countdown, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Millisecond constants for building offsets from now: HOUR is 3,600,000 and DAY is
     * 86,400,000.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Set only by launch and used by close and by newIntent; it stays null in a test that never
     * launches, which close must allow.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Reads private fields by name through reflection, so renaming either field in AlarmCache or
     * ClickGuard makes getDeclaredField throw NoSuchFieldException and fails every test here.
     */
    @Before
    public void clearSingletons() throws Exception {
        // Process singletons outlive a test: views of earlier tests must not hear this test's
        // changes, and a click of an earlier test (on a clock that starts again) must not block one.
        Field listeners = AlarmCache.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(AlarmCache.getInstance())).clear();
        Field last = ClickGuard.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        last.setLong(ClickGuard.getInstance(), -1L);
    }

    @After
    public void close() {
        // Null when the test never launched an activity, as in
        // startCreatesTheAppAndStartsItsServices.
        if (controller != null) {
            // Walks the lifecycle back down from the resumed state that setup reached, in reverse
            // order.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity launch(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the activity is resumed
        // and laid out on return.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // One second of looper time lets posted work, such as page setup and the first countdown
        // ticks, run before any assertion.
        idle(1000);
        return controller.get();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Saves an alarm at now + inMillis (minute precision) on the weekday it falls on, or every day. */
    private static AlarmItem save(long inMillis, boolean enabled, boolean everyDay) {
        // The entry's own time is overwritten by at right after, so these arguments only create
        // the entry.
        AlarmItem item = new AlarmItem(new AlarmEntry(0, 0));
        at(item, inMillis, everyDay);
        item.getSettings().setEnabled(enabled);
        // Cached with the application context, so it works before any activity exists; once a
        // screen is launched the same call adds its row, as
        // listChangesAreAppliedInPlaceOrByAFullReset checks.
        AlarmCache.getInstance().cacheAlarm(item, MainApp.getInstance());
        return item;
    }

    private static void at(AlarmItem item, long inMillis, boolean everyDay) {
        Calendar c = Calendar.getInstance();
        // Seconds are dropped when hour and minute are copied. An alarm saved 2.5 h ahead at
        // 10:00:45 lands at 12:30, which is 2 h 29 min 15 s away.
        c.setTimeInMillis(System.currentTimeMillis() + inMillis);
        item.getSettings().setHour(c.get(Calendar.HOUR_OF_DAY));
        item.getSettings().setMinute(c.get(Calendar.MINUTE));
        // Maps DAY_OF_WEEK to a bit: Monday (2) gives (2+5)%7 = 0, so bit value 1, and Sunday (1)
        // gives 6, so 64. 127 sets all seven bits. The weekday is the one of now plus inMillis, so
        // an offset past midnight marks the next day.
        item.getSettings().setDaysOfWeek(new RepeatDays(everyDay ? 127 : 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7)));
    }

    private static String text(MainActivity a, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is not in the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ExpViewPager pager(MainActivity a) {
        return a.findViewById(R.id.vp_home);
    }

    private static Intent tab(int target) {
        // Tests pass this extra to choose a screen; indexTargetTabOpensTheAskedScreen lists the
        // tab each value opens.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index_target_tab", target);
    }

    private static boolean shown(MainActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is found but hidden or without an attached view counts as not shown.
        return f != null && f.isVisible();
    }

    @Test
    public void startCreatesTheAppAndStartsItsServices() {
        // Robolectric builds the application class named in the manifest before the test body
        // runs.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApp);
        // getNextStartedService takes services off a queue in start order, so MainService must be
        // the first started.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // SilentMusicService is expected next only after three seconds of looper time.
        idle(3000);
        assertEquals(SilentMusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void launcherShowsFourTabsAndATapSwitches() {
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(shown(a, "main"));
        ViewGroup titles = a.findViewById(R.id.layout_title_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < titles.getChildCount(); i++) {
            // Each title is a ViewGroup whose child at index 1 holds the label.
            names.add(String.valueOf(((TextView) ((ViewGroup) titles.getChildAt(i)).getChildAt(1)).getText()));
        }
        assertEquals("[Alarm, Calendar, Stopwatch, Timer]", names.toString());
        assertEquals(0, pager(a).getCurItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_clock).getVisibility());
        // Index 3 is the fourth title, Timer.
        titles.getChildAt(3).performClick();
        idle(500);
        assertEquals(3, pager(a).getCurItem());
    }

    @Test
    public void indexTargetTabOpensTheAskedScreen() {
        // Extra 6 opens tab 3 on a fresh launch, and extra 4 sent to the running activity moves it
        // to tab 1.
        MainActivity a = launch(tab(6));
        assertEquals(3, pager(a).getCurItem());
        controller.newIntent(tab(4));
        idle(500);
        assertEquals(1, pager(a).getCurItem());
        // each target: {extra, tab it opens, label}
        Object[][] targets = {{3, 2, "default"}, {4, 1, "calendar"}, {5, 2, "default"}, {6, 3, "default"}, {1, 0, "default"}};
        for (Object[] t : targets) {
            assertEquals(t[2], a.getSwitcher().handleIntent(tab((Integer) t[0]), false));
            idle(500);
            assertEquals("extra " + t[0], t[1], pager(a).getCurItem());
        }
        // Extra 2 reports "addalarm" and puts the "edit" fragment over "main" instead of switching
        // tabs.
        assertEquals("addalarm", a.getSwitcher().handleIntent(tab(2), false));
        idle(500);
        assertTrue(shown(a, "edit"));
        // 8 (and a missing extra after start) return to home on the tab it was on.
        a.getSwitcher().handleIntent(tab(8), false);
        idle(500);
        assertFalse(shown(a, "edit"));
        assertTrue(shown(a, "main"));
        assertEquals(0, pager(a).getCurItem());
    }

    @Test
    public void clockPageListsTheAlarmsAndCountsDownToTheNext() {
        save(3 * HOUR, true, true);
        // The 2 h 30 min alarm is sooner than the 3 h one, so the countdown starts with "02:".
        save(2 * HOUR + 30 * 60000L, true, true);
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = a.findViewById(R.id.rv_list_content);
        // getChildCount counts rows laid out on screen, so both rows must fit in the list's
        // height.
        assertEquals(2, list.getChildCount());
        // The first argument is the failure message, which shows the actual countdown text.
        assertTrue(text(a, R.id.tv_next_time), text(a, R.id.tv_next_time).matches("02:\\d\\d:\\d\\d"));
        assertEquals(text(a, R.id.tv_next_time), text(a, R.id.tv_alarm_time));
    }

    @Test
    public void rowSwitchTurnsTheAlarmOffWithAToastTheFirstTime() {
        // With this flag on, the first switch-off shows a toast; the flag is left as the run
        // leaves it.
        AppSettings.getInstance(MainApp.getInstance()).setFirstCloseAlarm(true);
        AlarmItem item = save(2 * HOUR, true, true);
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN));
        // Three clicks, each followed by one second of looper time. One toast across all three
        // shows it appears only once.
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.iv_event).performClick();
            idle(1000);
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.h_), ShadowToast.getTextOfLatestToast());
        // Both the provider and the cache must show the alarm off, and the id check shows the same
        // item was changed, not replaced.
        assertFalse(AlarmProvider.querySettings(a.getContentResolver()).get(0).settings.isEnabled());
        assertFalse(AlarmCache.getInstance().getItems().get(0).getSettings().isEnabled());
        assertEquals(item.getId(), AlarmCache.getInstance().getItems().get(0).getId());
        assertEquals(a.getString(R.string.no_alarm), text(a, R.id.tv_next_time));
    }

    @Test
    public void moreMenuOpensItsEntriesAndBackClosesItThenAsksThenExits() {
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN));
        View menu = a.findViewById(R.id.layout_more);
        a.findViewById(R.id.btn_more).performClick();
        idle(500);
        assertEquals(View.VISIBLE, menu.getVisibility());
        a.findViewById(R.id.menu_settings).performClick();
        // Opening settings also hides the menu at once, with no looper time.
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, menu.getVisibility());

        a.findViewById(R.id.btn_more).performClick();
        idle(500);
        // Three backs in turn: the first only closes the open menu, the second shows the exit
        // toast, and the third finishes.
        a.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertEquals(a.getString(R.string.hh), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backGoesDownTheLayersBeforeHome() {
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN));
        a.getSwitcher().handleIntent(tab(2), false);
        idle(500);
        assertTrue(shown(a, "edit"));
        // handleBack returns true when it used the back press to close the edit layer.
        assertTrue(a.getSwitcher().handleBack());
        idle(500);
        assertFalse(shown(a, "edit"));
        assertTrue(shown(a, "main"));
    }

    @Test
    public void nextAlarmIsTheFirstUpcomingEnabledOne() {
        // The disabled one-hour alarm is sooner but must be skipped, so the 2 h 30 min one gives
        // the "02:" countdown.
        save(1 * HOUR, false, true);
        AlarmItem later = save(5 * HOUR, true, true);
        save(2 * HOUR + 30 * 60000L, true, true);
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(text(a, R.id.tv_next_time), text(a, R.id.tv_next_time).startsWith("02:"));
        // with every alarm off there is none
        for (AlarmItem item : AlarmCache.getInstance().getItems()) {
            // The flag is set on the item and then cached again, which notifies the page.
            item.setEnabled(false);
            AlarmCache.getInstance().cacheAlarm(item, a);
        }
        idle(1000);
        assertEquals(a.getString(R.string.no_alarm), text(a, R.id.tv_next_time));
        later.setEnabled(true);
        AlarmCache.getInstance().cacheAlarm(later, a);
        idle(1000);
        // Only the five-hour alarm is on again. More than a second has passed since it was saved,
        // so the countdown reads 04:59:xx.
        assertTrue(text(a, R.id.tv_next_time), text(a, R.id.tv_next_time).startsWith("04:"));
    }

    @Test
    public void countdownTextByRange() {
        // Not every day, so it rings only on the weekday three days ahead. Three days and an hour
        // shows "3 days", and one day and an hour shows "1 day".
        AlarmItem item = save(3 * DAY + HOUR, true, false);
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("3 days", text(a, R.id.tv_next_time));
        at(item, DAY + HOUR, false);
        AlarmCache.getInstance().cacheAlarm(item, a);
        idle(1000);
        assertEquals("1 day", text(a, R.id.tv_next_time));
    }

    @Test
    public void listChangesAreAppliedInPlaceOrByAFullReset() {
        AlarmItem first = save(2 * HOUR, true, true);
        // Listed by time, first at position 0 and second at position 1.
        AlarmItem second = save(3 * HOUR, true, true);
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN));
        RecyclerView list = a.findViewById(R.id.rv_list_content);
        final List<String> seen = new ArrayList<>();
        // Registered after launch, so only changes from here on are recorded. Callbacks not
        // overridden, such as inserts, record nothing.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { seen.add("reset"); }
            @Override public void onItemRangeRemoved(int start, int count) { seen.add("removed " + start); }
            @Override public void onItemRangeMoved(int from, int to, int count) { seen.add("moved " + from + ">" + to); }
        });
        // update: the second becomes the soonest and moves up in place
        at(second, HOUR, true);
        AlarmCache.getInstance().cacheAlarm(second, a);
        idle(1000);
        assertEquals("[moved 1>0]", seen.toString());
        // Each row's itemView carries its AlarmItem as its tag.
        assertEquals(second.getId(), ((AlarmItem) list.findViewHolderForAdapterPosition(0).itemView.getTag()).getId());
        // delete of a listed row: removed in place; of a row not listed: the list is reloaded
        AlarmCache.getInstance().delete(first, a);
        idle(1000);
        assertEquals("[moved 1>0, removed 1]", seen.toString());
        // An entry that was never saved has no row, and deleting it makes the adapter report a
        // full change.
        AlarmCache.getInstance().delete(new AlarmItem(new AlarmEntry(1, 1)), a);
        idle(1000);
        assertEquals("[moved 1>0, removed 1, reset]", seen.toString());
        // add: the new row is listed
        save(4 * HOUR, true, true);
        idle(1000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void calendarTabShowsTheGuideOnce() {
        AppSettings.getInstance(MainApp.getInstance()).setSyncGoogleCalendar(true);
        // Sync is on and both calendar permissions are granted before launch, so moving to page 1
        // shows the GuideDialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN));
        pager(a).setCurItem(1);
        idle(500);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        // The shown flag is written when the guide opens, before it is dismissed.
        assertTrue(CalendarGuide.hasShown(a));
        guide.findViewById(R.id.dialog_ok).performClick();
        pager(a).setCurItem(0);
        pager(a).setCurItem(1);
        idle(500);
        // The same object means no new dialog was made on the second visit.
        assertSame(guide, ShadowDialog.getLatestDialog());
        // AppSettings is a singleton that outlives the test, so the flag is put back here.
        AppSettings.getInstance(MainApp.getInstance()).setSyncGoogleCalendar(false);
    }

    @Test
    public void refusedCalendarPermissionLeavesTheSyncReminderForTheSecondBack() {
        AppSettings settings = AppSettings.getInstance(MainApp.getInstance());
        settings.setSyncGoogleCalendar(true);
        MainActivity a = launch(new Intent(Intent.ACTION_MAIN));
        pager(a).setCurItem(1);
        idle(500);
        // The results array holds one entry per requested permission, two here, both denied.
        a.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, PermissionHelper.requiredPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(settings.isSyncGoogleCalendar());
        // The first back leaves no CheckboxDialog, and the second shows it in place of finishing.
        a.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CheckboxDialog);
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CheckboxDialog && dialog.isShowing());
        assertFalse(a.isFinishing());
        // Declining keeps the reminder due.
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertTrue(settings.needShowCalendarReminder());
        // Reset so the reminder does not show up in later tests.
        settings.setNeedShowCalendarReminder(false);
    }

    @Test
    public void exitAsksForCalendarSyncWhileTheReminderIsDue() {
        AppSettings settings = AppSettings.getInstance(MainApp.getInstance());
        settings.setNeedShowCalendarReminder(true);
        // Extra 3 starts on tab 2; accepting the dialog later moves the pager to tab 0.
        MainActivity a = launch(tab(3));
        a.onBackPressed();
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CheckboxDialog && dialog.isShowing());
        assertFalse(a.isFinishing());
        // Accepting turns sync on and clears the reminder; idle lets the tab change run.
        dialog.findViewById(R.id.dialog_positive).performClick();
        idle(500);
        assertFalse(settings.needShowCalendarReminder());
        assertTrue(settings.isSyncGoogleCalendar());
        assertEquals(0, pager(a).getCurItem());
        // the dialog is asked once: back now shows no other one
        a.onBackPressed();
        // The same object shows that no other dialog was made.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        settings.setSyncGoogleCalendar(false);
    }
}
