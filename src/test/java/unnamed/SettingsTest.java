/*
 * End-to-end Robolectric checks of the settings screen, reached through the main activity's menu,
 * and of the consent dialogs at startup. Before each check newProcess clears the app's static
 * singletons by reflection, optionally wipes the settings preference files and runs
 * Application.onCreate again. Passing true keeps the stored preferences, so values read after it
 * prove they were persisted rather than held in memory. The helpers open the screen, read a
 * TextView, wait for background work to reach the main thread and pick a row in the latest dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevik.alarmclock.framework.views.editor.TimePickerView;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.st.gdpr.PrivacyActivity;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import clock.alarm.digitalclock.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Drops the app's singletons, which outlive each test's application, and starts the app again. */
    static void newProcess(boolean keepPrefs) throws Exception {
        for (Class<?> c : new Class<?>[] {AppSettings.class, ConnectionManager.class, TorchController.class,
                DisplayModeManager.class, AlarmCache.class, EventBus.class, AlarmPlayer.class}) {
            set(c, "instance", null);
        }
        set(PreferencesCache.class, "cache", null);
        set(BedsideCloseReceiver.class, "registered", null);
        if (!keepPrefs) {
            // commit writes synchronously, so the onCreate below already reads empty stores.
            for (String name : new String[] {"sp_name_settings", "system_sp", "prompt_sp"}) {
                RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit().clear().commit();
            }
        }
        // onCreate runs last, so it sees the cleared singletons and, when asked, cleared
        // preferences.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver works only because every field set here is static.
        field.set(null, value);
    }

    @Before
    public void start() throws Exception {
        // Every check starts from cleared preferences and fresh singletons.
        newProcess(false);
    }

    private ActivityController<SettingsActivity> openFromMenu() {
        // The settings screen is built from the intent that the menu click started, so it is
        // opened the way a user would reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_settings).performClick();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Gives the screen window focus, then runs posted main-thread work so the screen is
        // settled before it is used.
        settings.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The calendar refresh ends on a background thread. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, then returns even when
        // not done, leaving the caller's assertion to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Each round runs main-thread work posted by the background thread, without which the
            // condition could never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void choose(int index) {
        // The rows sit inside the first child of the latest dialog's alert_content; index counts
        // from 0.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.alert_content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void switchesAreStoredAndReadBackAfterRestart() throws Exception {
        ActivityController<SettingsActivity> first = openFromMenu();
        SettingsActivity screen = first.get();
        AppSettings before = AppSettings.getInstance(app);
        // The values before the clicks are recorded, so each toggle is checked as an inversion
        // whatever the defaults are.
        boolean fadeIn = before.isRingFadeIn(), vibration = before.isRingVibration(), hour24 = before.isHourFormat24();
        for (int id : new int[] {R.id.sb_ringtone, R.id.sb_vibration, R.id.sb_hour_format, R.id.sb_bedside_auto,
                R.id.sb_reminder, R.id.sb_notification}) {
            screen.findViewById(id).performClick();
        }
        // Turning bedside auto launch on shows the bedside start row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_bedside_start).getVisibility());
        first.pause().stop().destroy();

        // A restart that keeps preferences shows the clicks were stored, not only held in memory.
        newProcess(true);
        AppSettings after = AppSettings.getInstance(app);
        assertEquals(!fadeIn, after.isRingFadeIn());
        assertEquals(!vibration, after.isRingVibration());
        assertEquals(!hour24, after.isHourFormat24());
        assertTrue(after.isBedsideAutoLaunch());
        assertTrue(after.isCalendarReminder());
        // A notify mode of 0 matches the notification switch reading as checked on the reopened
        // screen.
        assertEquals(0, after.getNotifyMode());

        // hour24 is the format before the toggle, so true means the screen now uses 12-hour time
        // and the 22:30 start reads 10:30.
        SettingsActivity again = openFromMenu().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.sb_reminder)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.sb_notification)).isChecked());
        // The bedside start (22:30) follows the hour format.
        assertEquals(hour24 ? "10:30" : "22:30", text(again, R.id.tv_bedside_start).substring(0, 5));
    }

    @Test
    public void nextAlarmNoticeFollowsTheSwitchAtOnce() throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        // An alarm one hour ahead is cached, so there is a next alarm for the notice to show.
        AlarmCache.getInstance().cacheAlarm(new AlarmItem(new AlarmEntry(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))), app);
        SettingsActivity screen = openFromMenu().get();
        ShadowNotificationManager notices = shadowOf(app.getSystemService(NotificationManager.class));
        screen.findViewById(R.id.sb_notification).performClick();
        // The notice is posted and later removed from a background thread, so each state is waited
        // for before it is asserted.
        idleUntil(() -> notices.getNotification(R.id.notifi_next_alarm) != null);
        assertNotNull(notices.getNotification(R.id.notifi_next_alarm));
        screen.findViewById(R.id.sb_notification).performClick();
        idleUntil(() -> notices.getNotification(R.id.notifi_next_alarm) == null);
        assertNull(notices.getNotification(R.id.notifi_next_alarm));
    }

    @Test
    public void bedsideRowsAndWeekStartStoreTheirChoices() throws Exception {
        final int[] weekEvents = {0};
        // Counts only events with code 3004, which choosing the week start should send exactly
        // once; returning false is all this listener does.
        EventBus.getInstance().addListener(new EventBus.SettingsListener() {
            public boolean onEvent(Object sender, int event, int sub, Object... args) {
                weekEvents[0] += event == 3004 ? 1 : 0;
                return false;
            }

            public long getLastTimestamp() {
                return 0;
            }

            public long getEventId() {
                return 0;
            }
        });
        ActivityController<SettingsActivity> controller = openFromMenu();
        SettingsActivity screen = controller.get();
        // Bedside auto launch is turned on before its rows are used, as in the first check.
        screen.findViewById(R.id.sb_bedside_auto).performClick();

        screen.findViewById(R.id.layout_bedside_duration).performClick();
        // Row 0 of the duration list reads "5 minutes" and is stored as 5; row 3 of the charge
        // list reads "1 hour" and is stored as 60.
        choose(0);
        assertEquals("5 minutes", text(screen, R.id.tv_bedside_duration));
        screen.findViewById(R.id.layout_bedside_charge_duration).performClick();
        choose(3);
        assertEquals("1 hour", text(screen, R.id.tv_bedside_charge_duration));

        screen.findViewById(R.id.layout_bedside_end).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePickerView) shadowOf(picker).getView()).setTime(6, 45);
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        screen.findViewById(R.id.layout_start_week).performClick();
        // Row 2 of the week-start list is stored as 2, sends one 3004 event once the looper runs,
        // and shows the text of string c0.
        choose(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, weekEvents[0]);
        assertEquals(screen.getString(R.string.c0), text(screen, R.id.tv_start_week_content));
        controller.pause().stop().destroy();

        newProcess(true);
        AppSettings stored = AppSettings.getInstance(app);
        assertEquals(5, stored.getBedsideTime());
        assertEquals(60, stored.getBedsideChargeTime());
        assertEquals(6 * 60 + 45, stored.getBedsideEndTime());
        assertEquals(2, stored.getCalendarWeekStart());
    }

    @Test
    public void aboutOpensThePrivacyScreen() {
        SettingsActivity screen = openFromMenu().get();
        // The about row starts PrivacyActivity, and building that activity from the same intent
        // gives a shown window.
        screen.findViewById(R.id.layout_about).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(PrivacyActivity.class, next).setup().get().getWindow().getDecorView().isShown());
    }

    @Test
    public void volumeDragThenCalendarSyncAsksPermissionAndHidesLoading() throws Exception {
        SettingsActivity screen = openFromMenu().get();
        SeekBar volume = screen.findViewById(R.id.seekbar_volume);
        // The touch start and stop callbacks are called by hand with the listener taken from the
        // shadow.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
        // The default ringtone is registered as 1000 ms of media, so the shadow media player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, AlarmUtils.getDefaultRingtoneUri(app, -1)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Starting a drag plays the ringtone preview; a progress of 5 ends as alarm stream volume
        // 2 when the drag stops.
        drag.onStartTrackingTouch(volume);
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());
        volume.setProgress(5);
        drag.onStopTrackingTouch(volume);
        assertEquals(2, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_ALARM));

        View loading = screen.findViewById(R.id.ly_loading);
        // Clicking the calendar row asks for READ_CALENDAR first and shows the loading view
        // meanwhile.
        screen.findViewById(R.id.layout_calendar).performClick();
        assertEquals(Manifest.permission.READ_CALENDAR,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The permissions are granted in the shadow before the result is delivered, so later
        // permission checks agree with it; the loading view hides once the background refresh
        // ends, with sync stored on.
        shadowOf(app).grantPermissions(PermissionHelper.requiredPermissions);
        screen.onRequestPermissionsResult(0, PermissionHelper.requiredPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(AppSettings.getInstance(app).isSyncGoogleCalendar());
    }

    @Test
    public void deniedCalendarPermissionTurnsSyncOffAndResumeKeepsAStoredOff() throws Exception {
        ActivityController<SettingsActivity> controller = openFromMenu();
        SettingsActivity screen = controller.get();
        screen.findViewById(R.id.layout_calendar).performClick();
        // A denied result turns calendar sync off and still hides the loading view.
        screen.onRequestPermissionsResult(0, PermissionHelper.requiredPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        View loading = screen.findViewById(R.id.ly_loading);
        idleUntil(() -> loading.getVisibility() == View.GONE);
        assertFalse(AppSettings.getInstance(app).isSyncGoogleCalendar());
        assertEquals(View.GONE, loading.getVisibility());

        // With the permission held, a sync turned off stays off across a pause and resume.
        shadowOf(app).grantPermissions(PermissionHelper.requiredPermissions);
        controller.pause().resume();
        assertFalse(AppSettings.getInstance(app).isSyncGoogleCalendar());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentYesInARegionStoresBothGrantsAndIsNotAskedAgain() throws Exception {
        // Under a German locale the main activity shows the consent dialog at startup; answering
        // yes grants both data and permission.
        Robolectric.buildActivity(MainActivity.class).setup();
        GdprDialog dialog = (GdprDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.example.administrator.gdpr.R.id.btn_yes).performClick();
        assertTrue(GdprManager.isDataGranted() && GdprManager.isPermissionGranted());

        // Resetting the shadow leaves no latest dialog, so after a restart that keeps preferences
        // a null result shows the consent is not asked again.
        ShadowDialog.reset();
        newProcess(true);
        assertTrue(GdprManager.isDataGranted() && GdprManager.isPermissionGranted());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void consentNoShowsTheWarningWhoseChoiceIsStored() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Answering no opens the warning dialog; cancelling it stores the refusal, so after a
        // restart neither grant is given and no dialog appears.
        ShadowDialog.getLatestDialog().findViewById(com.example.administrator.gdpr.R.id.btn_no).performClick();
        WarningDialog warning = (WarningDialog) ShadowDialog.getLatestDialog();
        warning.findViewById(com.example.administrator.gdpr.R.id.btn_cancel).performClick();

        newProcess(true);
        assertFalse(GdprManager.isDataGranted() || GdprManager.isPermissionGranted());
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void regionDecidesWhetherConsentIsAsked() throws Exception {
        // The default locale here is en-US: consent is not required and both grants are given.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(GdprManager.isGdprRequired());
        assertTrue(GdprManager.isDataGranted() && GdprManager.isPermissionGranted());

        // A listed country, or none at all, requires consent and grants nothing.
        for (String qualifiers : new String[] {"es-rES", "en"}) {
            // The locale changes first, and newProcess(false) clears the stored decision so it is
            // made again: Spain and a bare "en" with no country both require consent without
            // granting data.
            RuntimeEnvironment.setQualifiers(qualifiers);
            newProcess(false);
            assertTrue(qualifiers, GdprManager.isGdprRequired());
            assertFalse(qualifiers, GdprManager.isDataGranted());
        }
        // The decision is made once: a later locale change keeps it.
        RuntimeEnvironment.setQualifiers("en-rUS");
        // Preferences are kept, so the decision stored during the "en" pass still holds, although
        // en-US did not require consent at the start of this check.
        newProcess(true);
        assertTrue(GdprManager.isGdprRequired());
    }
}
