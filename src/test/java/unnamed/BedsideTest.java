/*
 * Tests the bedside clock screen, ScreenSaveActivity, and the pieces that launch it or keep it
 * alive, under Robolectric. The helpers open the screen through IntentFactory with an entrance
 * string and advance the main looper, including its clock, so that timers run. They also read the
 * keep-screen-on flag and the resource id behind an icon. Settings are checked through
 * AppSettings, and SettingsTest.newProcess recreates the process, so values must be stored to
 * survive it. Each test starts from newProcess(false).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.alarmclock.base.silentmusic.SilentMusicService;
import com.elmevik.alarmclock.framework.service.MainService;
import com.elmevik.alarmclock.module.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import clock.alarm.digitalclock.R;

@RunWith(RobolectricTestRunner.class)
public class BedsideTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Tests later call newProcess(true) mid-test and expect the stored settings back.
        SettingsTest.newProcess(false);
    }

    /**
     * setup() runs the activity up to resumed; the idle afterwards runs work it posted before the
     * assertions look.
     */
    private ActivityController<ScreenSaveActivity> open(String entrance) {
        ActivityController<ScreenSaveActivity> controller =
                Robolectric.buildActivity(ScreenSaveActivity.class, IntentFactory.createActivityIntent(app, entrance)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Advances the looper clock so that delayed tasks due within the duration run, which is how
     * the idle and playback timers are reached.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static int iconOf(Activity activity, int id) {
        // Compares icons by the resource id the current drawable was built from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void drag(View view, float fromY, float toY) {
        // Sends down, two moves and up at x = 100, 20 ms apart, with a move at the midpoint so the
        // gesture has an intermediate step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void menuOpensTheBedsideClockWithTimeDateAndNextAlarm() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 7);
        tomorrow.set(Calendar.MINUTE, 5);
        // The instance is stored directly for tomorrow at 07:05, and findNextAlarm makes it the
        // next alarm the screen shows.
        AlarmProvider.saveInstance(app.getContentResolver(), new Alarm(tomorrow, new AlarmEntry(7, 5).settings));
        AlarmStateManager.findNextAlarm(app);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_bedside).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("menu", intent.getStringExtra("click_entrance"));
        ScreenSaveActivity screen = Robolectric.buildActivity(ScreenSaveActivity.class, intent).setup().get();
        // The expected date uses the default locale, as the screen's text is compared to it.
        String date = new SimpleDateFormat("yyyy-MM-dd E").format(new Date());
        assertEquals(date, ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_next_alarm)).getText().toString().contains("07:05"));
    }

    @Test
    public void verticalDragSetsBrightnessWithinItsBounds() throws Exception {
        ScreenSaveActivity screen = open("menu").get();
        View clock = screen.findViewById(R.id.bedside_root);
        // A 350-pixel drag upward is expected to reach the maximum of 255, which is window
        // brightness 1.0.
        drag(clock, 400, 50);
        assertEquals(255, AppSettings.getInstance(app).getFullClockBrightness());
        assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        // Two 400-pixel drags downward are expected to stop at 1, not 0.
        drag(clock, 50, 450);
        drag(clock, 50, 450);
        assertEquals(1, AppSettings.getInstance(app).getFullClockBrightness());
        // A 40-pixel drag upward from the minimum is expected to land strictly between the bounds;
        // the value must then survive a new process.
        drag(clock, 400, 360);
        int small = AppSettings.getInstance(app).getFullClockBrightness();
        assertTrue(small > 1 && small < 255);

        SettingsTest.newProcess(true);
        assertEquals(small, AppSettings.getInstance(app).getFullClockBrightness());
    }

    @Test
    public void colourButtonCyclesFourColoursAndStoresTheChoice() {
        ScreenSaveActivity screen = open("menu").get();
        TextView date = screen.findViewById(R.id.tv_date);
        // Press i stores index (i + 1) % 4, so the stored colours run 1, 2, 3, 0, and index 0
        // shows colour a4.
        int[] colours = {R.color.a5, R.color.a6, R.color.a7, R.color.a4};
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.btn_skin).performClick();
            assertEquals((i + 1) % 4, AppSettings.getInstance(app).getFullClockColor());
            assertEquals(app.getColor(colours[i]), date.getCurrentTextColor());
        }
    }

    @Test
    public void wifiButtonSwitchesWifiAndItsIconFollows() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        ScreenSaveActivity screen = open("menu").get();
        assertEquals(R.drawable.fp, iconOf(screen, R.id.btn_wifi));

        screen.findViewById(R.id.btn_wifi).performClick();
        assertFalse(wifi.isWifiEnabled());
        // The icon is expected to change only after the state-change broadcast, not on the click
        // itself.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.fo, iconOf(screen, R.id.btn_wifi));

        screen.findViewById(R.id.btn_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void flashlightAsksForTheCameraThenTogglesTheTorch() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A shadow camera "0" with a flash unit is registered, so the screen has a torch to
        // switch.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        ScreenSaveActivity screen = open("menu").get();

        screen.findViewById(R.id.btn_flashlight).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by hand with request code 1.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.fn, iconOf(screen, R.id.btn_flashlight));

        screen.findViewById(R.id.btn_flashlight).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.fm, iconOf(screen, R.id.btn_flashlight));
    }

    @Test
    public void firstExitOffersAutoLaunchOnceAndStoresTheAnswer() throws Exception {
        ScreenSaveActivity screen = open("menu").get();
        // The first exit shows the auto-launch offer. Accepting it stores the choice and finishes
        // the screen, so after a new process a second exit finishes without a dialog.
        screen.onBackPressed();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.dy), ((TextView) offer.findViewById(R.id.alert_title)).getText());
        offer.findViewById(R.id.alert_positive).performClick();
        assertTrue(screen.isFinishing());

        SettingsTest.newProcess(true);
        assertTrue(AppSettings.getInstance(app).isBedsideAutoLaunch());
        ShadowDialog.reset();
        ScreenSaveActivity again = open("menu").get();
        again.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void leavingWithTheScreenOnPostsTheReturnNotificationWhoseButtonClosesIt() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        ActivityController<ScreenSaveActivity> controller = open("menu");
        // Leaving while the screen is off posts nothing; only leaving with it on posts the return
        // notification.
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        controller.userLeaving();
        assertEquals(0, shadowOf(notifications).size());
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(true);
        controller.userLeaving().pause().stop();

        Notification note = shadowOf(notifications).getNotification(R.id.notifi_bedside);
        Intent back = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(ScreenSaveActivity.class.getName(), back.getComponent().getClassName());
        // The notification reopens the screen with entrance "0".
        assertEquals("0", back.getStringExtra("click_entrance"));
        app.sendBroadcast(new Intent(BedsideCloseReceiver.ACTION_CLOSE_BEDSIDE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void chargingInsideTheWindowAutoLaunchesTheBedsideClock() {
        // The service is created first, and the test relies on it to react to the power broadcast.
        Robolectric.buildService(MainService.class).create();
        Calendar now = Calendar.getInstance();
        // Minutes since midnight. At 08:00 (480) the windows become 475–485, which holds now, then
        // 485–490, which does not, and 490–485, which runs past midnight and holds now.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        AppSettings settings = AppSettings.getInstance(app);
        settings.setBedsideAutoLaunch(true);
        // Inside, outside, and a window running past midnight that holds now.
        int[][] windows = {{minute + 1435, minute + 5}, {minute + 5, minute + 10}, {minute + 10, minute + 5}};
        boolean[] launches = {true, false, true};
        for (int i = 0; i < windows.length; i++) {
            settings.setBedsideStartTime(windows[i][0] % 1440);
            settings.setBedsideEndTime(windows[i][1] % 1440);
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("window " + i, launches[i], started != null);
            if (started != null) {
                assertEquals("auto", started.getStringExtra("click_entrance"));
            }
        }
        // The end stays minute + 5 with start minute + 10, a window that holds now, so only the
        // disabled setting can block the launch.
        settings.setBedsideAutoLaunch(false);
        settings.setBedsideEndTime((minute + 5) % 1440);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void idleDelayFollowsTheDurationChargingAndDockMode() {
        // Five minutes unplugged and thirty on the charger. The flag is expected to still be set
        // one minute before each limit and cleared at it.
        AppSettings.getInstance(app).setBedsideTime(5);
        AppSettings.getInstance(app).setBedsideChargeTime(30);
        ScreenSaveActivity screen = open("menu").get();
        idle(Duration.ofMinutes(4));
        assertTrue(keepsScreenOn(screen));
        idle(Duration.ofMinutes(1));
        assertFalse(keepsScreenOn(screen));

        // EXTRA_PLUGGED = 1 marks the device as charging, which switches the screen to the
        // 30-minute limit.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        shadowOf(Looper.getMainLooper()).idle();
        idle(Duration.ofMinutes(29));
        assertTrue(keepsScreenOn(screen));
        idle(Duration.ofMinutes(1));
        assertFalse(keepsScreenOn(screen));

        // Docking asks first; once confirmed the screen stays on for 10 s.
        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.fx), ((TextView) confirm.findViewById(R.id.alert_title)).getText());
        confirm.findViewById(R.id.alert_positive).performClick();
        idle(Duration.ofSeconds(9));
        assertTrue(keepsScreenOn(screen));
        idle(Duration.ofSeconds(1));
        assertFalse(keepsScreenOn(screen));
    }

    @Test
    public void silentMusicPlaysSilentAtVolumeZeroOnItsScheduleAndLoopsForRecents() {
        // Registers the raw silent track as a 500 ms clip with no preparation delay, so the shadow
        // player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + com.elmevik.alarmclock.R.raw.silent), new ShadowMediaPlayer.MediaInfo(500, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the service creates so that its volume and state can be read.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ServiceController<SilentMusicService> service = Robolectric.buildService(SilentMusicService.class).create().startCommand(0, 1);
        assertEquals(0f, shadowOf(player[0]).getLeftVolume() + shadowOf(player[0]).getRightVolume(), 0f);
        // Playback is expected to start at 60 seconds, not before.
        idle(Duration.ofSeconds(59));
        assertFalse(player[0].isPlaying());
        idle(Duration.ofSeconds(1));
        assertTrue(player[0].isPlaying());

        // Closing system dialogs with reason "recentapps" turns looping on; reason "homekey" turns
        // it off.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isLooping());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player[0].isLooping());

        // The started-service queue is cleared first, so the only entry left after destroy is the
        // service starting itself again.
        shadowOf(app).clearStartedServices();
        service.destroy();
        assertEquals(SilentMusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
