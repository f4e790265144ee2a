/*
 * Drives a full-screen bedside clock screen for a host Activity, which forwards its lifecycle,
 * back-press, new-intent and permission callbacks to the public methods here. Views are bound from
 * the activity's layout and filled from the clock, the next alarm, connection state and torch
 * state. Taps show the control icons for 5 seconds, scrolls change window brightness, and a double
 * tap toggles the torch. One Handler carries the delayed tasks that fade out the controls and that
 * drop the keep-screen-on flag after an idle delay, and taps, clicks and reported user activity
 * restart that countdown. Listeners are added on start or resume and removed on destroy or pause,
 * and leaving without an explicit exit posts a notification that can reopen or close the screen.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.framework.views.plugin.DigitalClockView;
import com.elmevik.alarmclock.framework.views.plugin.DigitalTimeView;
import com.snail.utilsdk.permission.RunTimePermissionUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The interface callbacks below all feed the same few refresh and timer methods: updateTime,
 * setSkinIcon, updateMode and restartIdleTimer.
 */
public class BedsideScreenController implements View.OnClickListener, DisplayModeManager.DisplayModeListener, AlarmListView<DataItem>, EventBus.SettingsListener {
    /**
     * Four theme colors loaded once in the static block; colorIndex selects one of them, so it
     * must stay within 0..3.
     */
    private static int[] colors;

    private TextView modeView;
    private TextView dateView;
    private TextView nextAlarmView;
    private ImageView closeButton;
    private ImageView gprsButton;
    private ImageView flashlightButton;
    private ImageView wifiButton;
    private ImageView eventIcon;
    private ImageView skinButton;
    private DigitalTimeView timeView;
    private DigitalClockView clockView;


    private ThemeDrawableProvider skinIcons;
    private ConnectionManager connectionManager;
    private Activity activity;

    private TorchController torchController;

    private boolean autoLaunch;
    /**
     * Set only when the user accepts the confirm dialog; applyPendingMode needs it before
     * displayMode can become 1.
     */
    private boolean confirmedSwitch = false;
    /**
     * 1 is the confirmed dock mode and 2 the ordinary mode; getIdleDelay reads the minute settings
     * only in mode 2.
     */
    private int displayMode = 2;
    /**
     * Cleared as soon as the confirm dialog is shown, so later mode changes never reopen the
     * dialog and rely on confirmedSwitch instead.
     */
    private boolean promptEnabled = true;

    /**
     * Cached scroll range for brightness, two-thirds of the clock view's measured height; 0 means
     * it has not been measured yet.
     */
    private int clockHeight = 0;
    /**
     * Created on the thread that builds the controller, so every posted task runs on that thread;
     * onLeave empties it.
     */
    private Handler handler = new Handler();

    /**
     * Posted by restartIdleTimer after the idle delay; once it runs, the window no longer forces
     * the screen to stay on.
     */
    private final Runnable clearFlagTask = new Runnable() {
        @Override
        public void run() {
            clearKeepScreenOn();
        }
    };

    private AlphaAnimation fadeOutAnim;
    private AlphaAnimation fadeOutLongAnim;
    private AlphaAnimation fadeInAnim;

    /**
     * Stays -1 until start reads the saved color, and start maps a saved -1 to 0.
     */
    private int colorIndex = -1;
    /**
     * Bus timestamp captured in start and handed back through getLastTimestamp.
     */
    private long lastTimestamp;

    /**
     * Posted 5 s after the last showControls; it fades out the eight controls only if the views
     * are bound and the controls are still shown, while the time and mode views stay visible.
     */
    private final Runnable hideIconsTask = new Runnable() {
        @Override
        public void run() {
            if (clockView != null) {
                if (areControlsShown()) {
                    // fadeOutAnim is shared by all eight views, so this single listener hides all
                    // of them when the shared fade starts.
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        // Visibility switches to INVISIBLE as the fade starts, so areControlsShown()
                        // is already false and the next showControls fades the controls in again.
                        public void onAnimationStart(Animation animation) {
                            if (clockView != null) {
                                closeButton.setVisibility(View.INVISIBLE);
                                flashlightButton.setVisibility(View.INVISIBLE);
                                gprsButton.setVisibility(View.INVISIBLE);
                                wifiButton.setVisibility(View.INVISIBLE);
                                dateView.setVisibility(View.INVISIBLE);
                                nextAlarmView.setVisibility(View.INVISIBLE);
                                eventIcon.setVisibility(View.INVISIBLE);
                                skinButton.setVisibility(View.INVISIBLE);
                            }
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    wifiButton.startAnimation(fadeOutAnim);
                    closeButton.startAnimation(fadeOutAnim);
                    gprsButton.startAnimation(fadeOutAnim);
                    flashlightButton.startAnimation(fadeOutAnim);
                    dateView.startAnimation(fadeOutAnim);
                    nextAlarmView.startAnimation(fadeOutAnim);
                    eventIcon.startAnimation(fadeOutAnim);
                    skinButton.startAnimation(fadeOutAnim);
                }
            }
        }
    };

    /**
     * The controls count as shown while the flashlight button is visible (whatever the torch's
     * state).
     */
    private boolean areControlsShown() {
        return flashlightButton != null && flashlightButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Cycles through the four colors: index 3 wraps to 0, otherwise it steps by one, so 1 becomes
     * 2. The choice is saved before the views are recolored.
     */
    private void toggleSkin() {
        if (colorIndex == colors.length - 1) {
            colorIndex = 0;
        } else {
            colorIndex++;
        }

        AppSettings.getInstance(MainApp.getAppContext()).setFullClockColor(colorIndex);
        applyColors();
    }

    static {
        // Runs when the class is first loaded, so the application object must already exist at
        // that point.
        Resources appResources = MainApp.getInstance().getApplicationContext().getResources();
        colors = new int[4];
        colors[0] = appResources.getColor(R.color.a4);
        colors[1] = appResources.getColor(R.color.a5);
        colors[2] = appResources.getColor(R.color.a6);
        colors[3] = appResources.getColor(R.color.a7);
    }

    public BedsideScreenController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Binds the views and creates the connection manager, icon provider and torch controller that
     * updateAll and onClick use, so those need this method to have run first.
     */
    public void start() {
        colorIndex = AppSettings.getInstance(MainApp.getAppContext()).getFullClockColor();
        // A missing saved color comes back as -1; falling back to the first color keeps
        // applyColors inside the array.
        if (colorIndex == -1) {
            colorIndex = 0;
        }

        initAnimations();
        initViews();

        lastTimestamp = EventBus.getInstance().getTimestamp();
        connectionManager = ConnectionManager.from(MainApp.getAppContext());
        connectionManager.addListener(this);

        skinIcons = new ThemeDrawableProvider(activity);
        torchController = TorchController.from(MainApp.getAppContext());

        // Reads the launch intent's entrance before the first-exit check below reads autoLaunch.
        handleIntent(activity.getIntent());

        // First exit means auto launch is off and the exit prompt flag is still set; here the
        // result only selects which debug message is written.
        boolean isFirstExit = false;
        if (!AppSettings.getInstance(appContext()).isBedsideAutoLaunch() && AppSettings.getInstance(appContext()).isBsExitShow()) {
            isFirstExit = true;
        }

        if (DebugLog.isEnabled()) {
            DebugLog.debugWithMessage("ScreenSaveActivity", "isFirstExit:" + isFirstExit + "--mIsAuto:" + autoLaunch);
        }
        if (isFirstExit || autoLaunch) {
            if (DebugLog.isEnabled()) {
                DebugLog.debugWithMessage("ScreenSaveActivity", "条件不允许，不加载广告");
            }
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.debugWithMessage("ScreenSaveActivity", "条件允许，加载广告");
            }
        }

    }

    /**
     * A relaunch of the running activity can mark it as automatic; once autoLaunch is true nothing
     * here sets it back to false.
     */
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Each of the three animations lasts 500 ms; fadeOutAnim and fadeInAnim are each shared by the
     * eight control views.
     */
    private void initAnimations() {
        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(500);

        fadeOutLongAnim = new AlphaAnimation(1, 0);
        fadeOutLongAnim.setDuration(500);

        fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(500);
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private Context appContext() {
        return MainApp.getAppContext();
    }

    private void initViews() {
        clockView = (DigitalClockView) activity.findViewById(R.id.bedside_root);
        // Hides the status and navigation bars in sticky immersive mode while the layout keeps its
        // full-screen size.
        clockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        modeView = (TextView) findView(R.id.tv_mode);
        dateView = (TextView) findView(R.id.tv_date);
        closeButton = (ImageView) findView(R.id.btn_close);
        gprsButton = (ImageView) findView(R.id.btn_gprs);
        flashlightButton = (ImageView) findView(R.id.btn_flashlight);
        nextAlarmView = (TextView) findView(R.id.tv_next_alarm);
        timeView = (DigitalTimeView) findView(R.id.layout_time);
        wifiButton = (ImageView) findView(R.id.btn_wifi);
        eventIcon = (ImageView) findView(R.id.iv_event);
        skinButton = (ImageView) findView(R.id.btn_skin);

        wifiButton.setOnClickListener(this);
        gprsButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        skinButton.setOnClickListener(this);

        // Gestures on the whole clock: release reveals the controls and restarts the idle
        // countdown, scroll distance drives brightness, and a double tap toggles the torch.
        clockView.setListener(new DigitalClockView.DigitalClockListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchRelease() {
                showControls();
                restartIdleTimer();

            }

            @Override
            public void onScroll(float distance) {
                adjustBrightness(distance);
            }

            @Override
            public void onScrollEnd() {
                // The guide tip is switched off after the first finished scroll, so the click is
                // logged only while the tip is still enabled.
                if (AppSettings.getInstance(appContext()).isFullClockGuideTip()) {
                    Analytics.getInstance(appContext()).logClick("bs_guide");
                    AppSettings.getInstance(appContext()).disableFullClockGuideTip();
                }
            }

            @Override
            public void onDoubleTap() {
                toggleFlashlight();
            }
        });

        // Forces adjustBrightness to measure the freshly bound view again.
        clockHeight = 0;
        // Posted rather than called directly so it runs after the current message; it shows the
        // controls and starts their 5 s hide timer.
        handler.post(new Runnable() {
            public void run() {
                showControls();
            }
        });

        applyColors();
    }

    /**
     * Tints every icon and text with the current color; colorIndex outside 0..3 would throw
     * ArrayIndexOutOfBoundsException here.
     */
    private void applyColors() {
        int color = colors[colorIndex];

        closeButton.setColorFilter(color);
        gprsButton.setColorFilter(color);
        flashlightButton.setColorFilter(color);
        wifiButton.setColorFilter(color);
        eventIcon.setColorFilter(color);
        dateView.setTextColor(color);
        modeView.setTextColor(color);
        nextAlarmView.setTextColor(color);
        skinButton.setColorFilter(color);
        timeView.setNumColor(color);
    }

    /**
     * Scrolling across the whole cached height changes brightness by 2 × 255. With a measured
     * height of 1200, clockHeight is 800, and a distance of 100 gives 255*100*2/800 = 63.75,
     * truncated to 63. That step is added to the saved value, or to the system value when the
     * saved one is -1, and the sum is clamped to 1..255, so the screen never goes fully dark.
     */
    private void adjustBrightness(float distance) {
        if (clockHeight == 0) {
            clockHeight = clockView.getMeasuredHeight() * 2 / 3;
        }
        // The measured height is 0 before layout, so scrolls are ignored then and the height is
        // tried again on the next scroll.
        if (clockHeight > 0) {
            final float brightnessSensitivity = 2.0f;
            int deltaBrightness = (int) (255 * distance * brightnessSensitivity / clockHeight);

            int brightness = AppSettings.getInstance(appContext()).getFullClockBrightness();
            if (brightness == -1) {
                brightness = readSystemBrightness();
            }
            brightness += deltaBrightness;
            brightness = brightness > 255 ? 255 : brightness;
            brightness = brightness < 1 ? 1 : brightness;

            AppSettings.getInstance(appContext()).setFullClockBrightness(brightness);
            applyBrightness();
        }
    }

    /**
     * Keys 1 and 2 are the wifiButton and gprsButton items, as setSkinIcon's switch shows; the
     * torch icon follows the controller's current state.
     */
    private void updateAll(boolean time) {
        setSkinIcon(1, connectionManager.getItem(1).value);
        setSkinIcon(2, connectionManager.getItem(2).value);

        flashlightButton.setImageResource(torchController.isOn() ? R.drawable.fn : R.drawable.fm);
        updateTime(time);
        updateNextAlarm();
    }

    /**
     * Rebinds the views, refreshes all content without forcing the time view, and reapplies the
     * immersive flags.
     */
    public void onCreate() {
        initViews();
        updateAll(false);
        hideSystemUi();
    }

    /**
     * finishing is cleared whenever the screen starts, so a later onLeave posts the notification
     * unless a new exit is started.
     */
    public void onStart() {
        finishing = false;
    }

    public void onStop() {
        finishing = false;
    }

    /**
     * Pairs with onPause, which removes the two listeners added here. The saved brightness is
     * reapplied and the bedside notification is cancelled because the screen is in front again.
     */
    public void onResume() {
        updateAll(false);
        EventBus.getInstance().addListener(this);
        DisplayModeManager.getInstance().addListener(this);
        updateMode();
        restartIdleTimer();

        applyBrightness();
        hideSystemUi();
        MainApp context = MainApp.getInstance();
        final NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(R.id.notifi_bedside);
        Analytics.onResume();


    }

    /**
     * Every call keeps the screen on and restarts the countdown from zero; a delay of 0 leaves the
     * screen on with no timer pending.
     */
    private void restartIdleTimer() {
        keepScreenOn();
        handler.removeCallbacks(clearFlagTask);

        long idleTime = getIdleDelay();
        if (idleTime != 0) {
            handler.postDelayed(clearFlagTask, idleTime);
        }
    }

    private boolean finishing = false;

    /**
     * The setting is in minutes. For example, 5 gives 5*1000*60 = 300000 ms. The 1000L keeps the
     * product in long arithmetic. Outside mode 2 the delay is a fixed 10 s.
     */
    private long getIdleDelay() {
        AppSettings settings = AppSettings.getInstance(appContext());
        if (displayMode == 2) {
            // While charging, a separate minute setting applies.
            if (DisplayModeManager.getInstance().isCharging()) {
                return settings.getBedsideChargeTime() * 1000L * 60;
            } else {
                return settings.getBedsideTime() * 1000L * 60;
            }
        }
        return 1 * 1000 * 10;
    }

    private void clearKeepScreenOn() {
        activity.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOn() {
        activity.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * state indexes the key's drawable set, and a state past the end shows no image. A missing set
     * leaves the button unchanged, and keys other than 1 and 2 change no button.
     */
    private void setSkinIcon(int key, int state) {
        ThemeDrawableProvider.DrawableSet drawableSet = skinIcons.getDrawableSet(key);
        if (drawableSet == null) return;

        Drawable drawable = state < drawableSet.drawables.length ? drawableSet.drawables[state] : null;
        if (drawable != null) {
            drawable.setAlpha(255);
        }
        switch (key) {
            case 1:
                wifiButton.setImageDrawable(drawable);
                break;
            case 2:
                gprsButton.setImageDrawable(drawable);
                break;
        }
    }

    /**
     * force is passed on to the time view: event updates pass true and updateAll passes false.
     */
    private void updateTime(boolean force) {
        Context c = appContext();
        Calendar currentTime = Calendar.getInstance();
        int hour;
        if (AlarmUtils.is24HourFormat(c)) {
            hour = currentTime.get(Calendar.HOUR_OF_DAY);
        } else {
            // Calendar.HOUR is 0 at noon and midnight, so 12-hour mode shows 12 instead; 00:30
            // reads as 12:30.
            hour = currentTime.get(Calendar.HOUR);
            hour = hour == 0 ? 12 : hour;
        }
        int minute = currentTime.get(Calendar.MINUTE);
        
        modeView.setText(AlarmUtils.getAmPmMarker(c, currentTime));
        timeView.setTime(hour, minute, force);

        // Four-digit year, month and day, then the weekday name in the default locale; a new
        // formatter is built on each call.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd E");
        String dateValue = formatDate.format(new Date(currentTime.getTimeInMillis()));
        dateView.setText(dateValue);
    }

    private void updateNextAlarm() {
        // With no next alarm, the text and the event icon are emptied so that old values do not
        // linger.
        Alarm alarm = AlarmStateManager.getNextAlarm();
        if (alarm != null) {
            String alarmText = AlarmUtils.formatAlarmDate(alarm.getTime());
            nextAlarmView.setText(alarmText);
            eventIcon.setImageResource(R.drawable.fc);
        } else {
            nextAlarmView.setText("");
            eventIcon.setImageDrawable(null);
        }
    }

    /**
     * Events 3000 to 3002 force a time redraw and all others are ignored; false is returned in
     * every case.
     */
    @Override
    public boolean onEvent(Object sender, int event, int subEvent, Object... args) {
        switch (event) {
            case 3000:
            case 3001:
            case 3002:
                updateTime(true);
                break;
        }
        return false;
    }

    @Override
    public long getLastTimestamp() {
        return lastTimestamp;
    }

    @Override
    public void onDataChanged(List<DataItem> list, int bits, Object... args) {
        if (bits != 1 || list == null || list.isEmpty()) {
            return;
        }
        for (DataItem item : list) {
            setSkinIcon(item.key, item.value);
        }
    }

    /**
     * promptEnabled is cleared before the dialog shows, so updateMode opens it at most once per
     * controller. Accepting sets confirmedSwitch, switches displayMode to 1 and restarts the idle
     * timer with that mode's 10 s delay. Cancelling leaves mode 2, and later updateMode calls then
     * change nothing.
     */
    public void showConfirmDialog(final android.content.Context context) {
        promptEnabled = false;
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(context);
        builder.setTitle(context.getString(R.string.fx));
        builder.setMessage(context.getString(R.string.hg));
        builder.setPositiveButton(context.getString(R.string.cg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Analytics.getInstance(context).logEvent("dialog_ok", "2");
                BedsideScreenController.this.confirmedSwitch = true;
                BedsideScreenController.this.applyPendingMode();
                BedsideScreenController.this.restartIdleTimer();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cc), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Analytics.getInstance(context).logEvent("dialog_cancel", "2");
                dialog.dismiss();
            }
        });
        Analytics.getInstance(context).logEvent("dialog_show", "2");
        builder.create().show();
    }

    /**
     * The exit prompt flag is switched off before any button is pressed. On a first exit both
     * buttons finish the activity, and the positive one also turns auto launch on and saves the
     * bedside settings. Otherwise only the positive button finishes. The analytics label is 6 for
     * a first exit and 3 otherwise.
     */
    public void showExitDialog(final android.content.Context context) {
        boolean isFirstExit = false;
        if (!AppSettings.getInstance(appContext()).isBedsideAutoLaunch() && AppSettings.getInstance(appContext()).isBsExitShow()) {
            isFirstExit = true;
        }

        if (isFirstExit) AppSettings.getInstance(appContext()).disableBsExitShow();

        final String entrance = isFirstExit ? "6" : "3";
        final boolean firstExit = isFirstExit;
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(context);
        builder.setTitle(context.getString(isFirstExit ? R.string.dy : R.string.dx));
        builder.setMessage(context.getString(R.string.hg));
        builder.setPositiveButton(context.getString(isFirstExit ? R.string.bl : R.string.cg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Analytics.getInstance(context).logEvent("dialog_ok", entrance);
                if (firstExit) {
                    AppSettings.getInstance(appContext()).setBedsideAutoLaunch(true);
                    AppSettings.getInstance(appContext()).saveBedsideSettings();
                }
                dialog.dismiss();
                // Set before finish so that onLeave skips the notification.
                finishing = true;
                activity.finish();
            }
        });
        builder.setNegativeButton(context.getString(isFirstExit ? R.string.bj : R.string.cc), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Analytics.getInstance(context).logEvent("dialog_cancel", entrance);
                if (firstExit) {
                    Toast.makeText(appContext(), R.string.dw, Toast.LENGTH_SHORT).show();
                    finishing = true;
                    activity.finish();
                }
                dialog.dismiss();
            }
        });
        Analytics.getInstance(context).logEvent("bs_exit", entrance);
        builder.create().show();
    }

    public void onBack() {
        exitOrConfirm();
    }

    /**
     * Only a first exit asks; any other exit finishes at once, setting finishing first so that
     * onLeave does not post the notification.
     */
    public void exitOrConfirm() {
        boolean isFirstExit = false;
        if (!AppSettings.getInstance(appContext()).isBedsideAutoLaunch() && AppSettings.getInstance(appContext()).isBsExitShow()) {
            isFirstExit = true;
        }

        if (isFirstExit) {
            showExitDialog(activity);
        } else {
            finishing = true;
            activity.finish();
        }
    }

    /**
     * Mode 1 is entered only after confirmation; without it the mode stays as it is.
     */
    private void applyPendingMode() {
        if (confirmedSwitch) {
            displayMode = 1;
        }
    }

    /**
     * Drops every pending handler task (idle timeout, control fade, the initial showControls) and
     * the keep-on flag. While the screen is still on, the lock-screen flags are cleared and,
     * unless this controller started the exit, the notification is posted.
     */
    public void onLeave() {
        handler.removeCallbacksAndMessages(null);
        clearKeepScreenOn();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            activity.getWindow().clearFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
            if (!finishing) {
                postBedsideNotification();
            }
        }
    }

    /**
     * Builds a custom-layout notification: tapping it opens the activity intent made with entrance
     * 0, and its button broadcasts BedsideCloseReceiver.ACTION_CLOSE_BEDSIDE.
     */
    private void postBedsideNotification() {
        MainApp context = MainApp.getInstance();

        Intent intent = IntentFactory.createActivityIntent(context.getApplicationContext(), "0");
        RemoteViews notifiRemoteViews = new RemoteViews(context.getApplicationContext().getPackageName(),
                R.layout.cj);
        notifiRemoteViews
                .setTextViewText(
                        R.id.notifi_title,
                        context.getApplicationContext().getResources()
                                .getString(R.string.bn));
        notifiRemoteViews.setTextViewText(R.id.notifi_descr, context.getApplicationContext().getResources()
                .getString(R.string.bp));
        notifiRemoteViews.setImageViewResource(R.id.notifi_icon_bg, R.drawable.aq);
        notifiRemoteViews.setViewVisibility(R.id.notifi_icon, View.GONE);

        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), intent.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent closeIntent = new Intent(BedsideCloseReceiver.ACTION_CLOSE_BEDSIDE);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                closeIntent.hashCode(), closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = NotificationChannels.createBedSideChannel(context.getApplicationContext());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
        notificationBuilder.setOngoing(false).setContent(notifiRemoteViews)
                .setSmallIcon(R.drawable.fb).setAutoCancel(true);
        notifiRemoteViews.setOnClickPendingIntent(R.id.notifi_button, closePendingIntent);
        notificationBuilder.setContentIntent(pendingIntent);
        Notification nt = notificationBuilder.build();

        final NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Raise the notification priority through reflection
        try {
            // If the field cannot be set, the exception is printed and the notification is still
            // posted.
            Field field = nt.getClass().getField("priority");
            field.setInt(nt, Notification.PRIORITY_MAX);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the same id that onResume cancels, so returning to the screen removes this
        // notification.
        nm.cancel(R.id.notifi_bedside);
        nm.notify(R.id.notifi_bedside, nt);
    }

    /**
     * Removes the connection listener that start added.
     */
    public void onDestroy() {
        ConnectionManager.from(appContext()).removeListener(this);
        Analytics.onDestroy();
    }

    /**
     * Stops event and display-mode callbacks and passes -1 to hand window brightness back to the
     * system.
     */
    public void onPause() {
        EventBus.getInstance().removeListener(this);
        DisplayModeManager.getInstance().removeListener(this);
        resetBrightness();
        Analytics.onPause();
    }

    /**
     * Dock mode maps to 1 and anything else to 2. Leaving dock mode takes effect at once, while
     * entering it needs the confirm dialog the first time and a prior confirmation after that.
     */
    private void updateMode() {
        int mode;
        if (DisplayModeManager.getInstance().isDockMode()) {
            mode = 1;
        } else {
            mode = 2;
        }

        if (displayMode == mode) return;

        if (mode == 1) {
            if (promptEnabled) {
                showConfirmDialog(activity);
            } else {
                applyPendingMode();
            }
        } else {
            displayMode = mode;
        }
    }

    /**
     * A missing extra becomes an empty string; only the exact value auto marks the launch as
     * automatic.
     */
    private void handleIntent(Intent intent) {
        String value = intent.getStringExtra("click_entrance");
        if (value == null) value = "";
        Analytics.logEntrance(value);
        if (TextUtils.equals(value, "auto")) {
            autoLaunch = true;
        }
    }

    /**
     * Camera permission is requested only on API 23 and above, and below that the torch toggles
     * directly. Request code 1 matches onRequestPermissionsResult, which toggles the torch once
     * the permission is granted.
     */
    private void toggleFlashlight() {
        Analytics.logFlashlightClick();
        if (ActivityCompat.checkSelfPermission(appContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            boolean on = torchController.toggle();
            flashlightButton.setImageResource(on ? R.drawable.fn : R.drawable.fm);
        }
    }

    @Override
    public void onClick(View v) {
        // Any button press counts as activity and restarts the idle countdown before the action
        // runs.
        restartIdleTimer();
        switch (v.getId()) {
            case R.id.btn_wifi:
                Analytics.getInstance(appContext()).logClick("bs_wifi");
                // The keys 1 and 2 passed to switchNetwork match the item keys that setSkinIcon
                // maps to these two buttons.
                ConnectionManager.from(activity).switchNetwork(1);
                break;
            case R.id.btn_gprs:
                Analytics.getInstance(appContext()).logClick("bs_net");
                ConnectionManager.from(activity).switchNetwork(2);
                break;
            case R.id.btn_close:
                exitOrConfirm();
                break;
            case R.id.btn_skin:
                Analytics.logSkinClick();
                toggleSkin();
                break;
            case R.id.btn_flashlight:
                toggleFlashlight();
                break;
        }
    }

    /**
     * Only request code 1 with the camera permission listed first is handled, and grantResults[0]
     * is read as its result. On denial the permission helper is called when no rationale should be
     * shown, and a toast is shown either way.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        boolean on = torchController.toggle();
                        flashlightButton.setImageResource(on ? R.drawable.fn : R.drawable.fm);
                    } else {
                        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA);
                        if (!shouldProvideRationale) {
                            RunTimePermissionUtils.requestPermission(activity);
                        }
                        Toast.makeText(activity, R.string.hb, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onSettingsChanged() {
        // Settings may change the idle minutes, so the countdown restarts with the new delay.
        updateMode();
        restartIdleTimer();
    }

    @Override
    public void onDisplayModeChanged() {
        // A mode change can change the delay that getIdleDelay returns, so the countdown restarts
        // as well.
        updateMode();
        restartIdleTimer();
    }

    @Override
    public void onUserActivity() {
        restartIdleTimer();
    }

    @Override
    public void onTouchActivity() {
        restartIdleTimer();
    }

    @Override
    public long getEventId() {
        return 2001L;
    }

    /**
     * Each call pushes the hide back to 5 s from now, even when the controls are already shown.
     * Only hidden controls are made visible, with any fade-out still running cleared first, and
     * then faded in.
     */
    private void showControls() {
        if (clockView == null) return;

        handler.removeCallbacks(hideIconsTask);
        scheduleHideIcons();
        if (areControlsShown()) {
            return;
        }

        closeButton.setVisibility(View.VISIBLE);
        flashlightButton.setVisibility(View.VISIBLE);
        gprsButton.setVisibility(View.VISIBLE);
        wifiButton.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.VISIBLE);
        nextAlarmView.setVisibility(View.VISIBLE);
        eventIcon.setVisibility(View.VISIBLE);
        skinButton.setVisibility(View.VISIBLE);

        closeButton.clearAnimation();
        flashlightButton.clearAnimation();
        gprsButton.clearAnimation();
        wifiButton.clearAnimation();
        dateView.clearAnimation();
        nextAlarmView.clearAnimation();
        eventIcon.clearAnimation();
        skinButton.clearAnimation();
        closeButton.startAnimation(fadeInAnim);
        flashlightButton.startAnimation(fadeInAnim);
        gprsButton.startAnimation(fadeInAnim);
        wifiButton.startAnimation(fadeInAnim);
        dateView.startAnimation(fadeInAnim);
        nextAlarmView.startAnimation(fadeInAnim);
        eventIcon.startAnimation(fadeInAnim);
        skinButton.startAnimation(fadeInAnim);
    }

    private void scheduleHideIcons() {
        handler.removeCallbacks(hideIconsTask);
        handler.postDelayed(hideIconsTask, 5000);
    }

    private void applyBrightness() {
        int brightnessVal = AppSettings.getInstance(appContext()).getFullClockBrightness();
        // -1 means no saved brightness, which leaves the window at the system level.
        if (brightnessVal == -1) return;
        setWindowBrightness(brightnessVal);
    }

    private void resetBrightness() {
        setWindowBrightness(-1);
    }

    private int readSystemBrightness() {
        // Falls back to full brightness 255 when the system value cannot be read.
        int brightnessVal = 255;
        try {
            brightnessVal = android.provider.Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }
        return brightnessVal;
    }

    private void setWindowBrightness(int brightnessVal) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Converts 0..255 to the 0..1 range, so 128 gives about 0.502; -1 is passed through
        // unchanged, which returns control to the system brightness.
        layoutParams.screenBrightness = brightnessVal == -1 ? -1 : brightnessVal / 255.0f;
        window.setAttributes(layoutParams);
    }

    private void hideSystemUi() {
        // Uses the same flags as initViews, reapplied on create and on resume.
        clockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
