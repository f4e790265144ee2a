/*
 * Runs a settings screen for a host activity, whose layout must already contain the ids looked up
 * here. setup builds the option lists and binds switches, a volume seek bar and clickable rows,
 * filling them from AppSettings. Each later change is written back to AppSettings. The host then
 * calls initVolume on focus, refreshSettings to re-sync, onRequestPermissionsResult when a result
 * arrives, and release on leaving. Turning calendar sync on either asks for permissions or
 * refreshes AlarmCache in the background, and the cache's action 4, delivered to onDataChanged,
 * hides the loading view. The seek bar has twice as many steps as the alarm stream, and its values
 * are halved before they reach AudioManager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.framework.views.editor.TimePickerView;
import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;
import com.elmevik.alarmclock.framework.views.widget.RadioView;
import com.elmevik.alarmclock.framework.views.widget.SwitchButton;
import com.snail.utilsdk.permission.RunTimePermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsPanel implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, AlarmListView<AlarmItem> {

    private AppSettings settings;

    private AppCompatSeekBar volumeSeekBar;
    private AudioManager audioManager;

    /**
     * Stays false until initVolume has set the seek bar's range and progress, so that first
     * programmatic progress change is not written back to the stream.
     */
    private boolean volumeInitialized = false;
    private int maxVolume;
    private int currentVolume;

    private SwitchButton ringtoneSwitch;
    private SwitchButton vibrationSwitch;
    private SwitchButton hourFormatSwitch;
    private SwitchButton calendarSwitch;
    private SwitchButton reminderSwitch;

    /**
     * Shown by refreshSettings only while GdprManager.isDataGranted returns true.
     */
    private View calendarParent;

    private SwitchButton notificationSwitch;

    /**
     * Null until bindViews runs; each callback checks it before showing or hiding it.
     */
    private View loadingLayout = null;
    private SwitchButton bedsideAutoSwitch;
    private TextView bedsideStartText, bedsideEndText, bedsideDurationText, bedsideChargeDurationText;
    private View bedsideStartLayout, bedsideEndLayout;
    private View aboutLayout;

    private List<String> durationOptions, weekOptions;
    /**
     * Plays the default alarm sound as a preview while the volume bar is being dragged.
     */
    private AlarmPlayer ringtonePlayer;
    private AppCompatActivity activity;
    private TextView startWeekText;

    public SettingsPanel(AppCompatActivity activity) {
        this.activity = activity;
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private Window getWindow() {
        return activity.getWindow();
    }

    private Resources getResources() {
        return activity.getResources();
    }

    /**
     * Must run before any other method here. It sets the settings field, the option lists and the
     * player, all of which bindViews and the callbacks read.
     */
    public void setup() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        LayoutInsets.applyStatusBar(getWindow());
        int statusBarHeight = LayoutInsets.getStatusBarHeight();
        // The toolbar grows by the status bar height and takes that height as its top padding, so
        // its content sits below the status bar. For example, a 168 px toolbar with a 72 px status
        // bar becomes 240 px tall with 72 px top padding.
        toolbar.getLayoutParams().height += statusBarHeight;
        toolbar.setPadding(toolbar.getPaddingLeft(), statusBarHeight, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                // Back navigation finishes this screen and opens the intent built by
                // IntentFactory.
                activity.startActivity(IntentFactory.createIntent(activity, ""));
            }
        });

        settings = AppSettings.getInstance(MainApp.getInstance().getApplicationContext());

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // weekOptions shares its indexes with AppSettings.weekOpts, which the start-week
        // dialog relies on.
        weekOptions = new ArrayList<>(AppSettings.weekLabels.length);
        for (int i = 0; i < AppSettings.weekLabels.length; i++) {
            weekOptions.add(activity.getResources().getString(AppSettings.weekLabels[i]));
        }
        // Exactly five entries, in this order. Indexes from indexFromSnoozeMinutes and from
        // RadioView selections are used directly on this list, so they must fall in 0..4.
        durationOptions = new ArrayList<>(5);
        durationOptions.add("5 " + getResources().getString(R.string.f9));
        durationOptions.add("10 " + getResources().getString(R.string.f9));
        durationOptions.add("30 " + getResources().getString(R.string.f9));
        durationOptions.add("1 " + getResources().getString(R.string.da));
        durationOptions.add(getResources().getString(R.string.bs));
        ringtonePlayer = AlarmPlayer.getInstance(activity);

        // Registered before bindViews(); release() removes it again.
        AlarmCache.getInstance().addListener(this);
        // Called last, because it reads settings and durationOptions to fill in the views' initial
        // text and states.
        bindViews();
    }

    /**
     * Does nothing when focus is lost. For example, a stream maximum of 7 gives a 0..14 bar, and a
     * stream volume of 5 sets the progress to 10.
     */
    public void initVolume(boolean hasFocus) {
        if (hasFocus) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            volumeSeekBar.setMax(maxVolume * 2);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM) * 2;
            volumeSeekBar.setProgress(currentVolume);
            // Set after setProgress, so the first onProgressChanged triggered from here does not
            // call setStreamVolume.
            volumeInitialized = true;
        }
    }

    public void refreshSettings() {
        calendarParent.setVisibility(GdprManager.isDataGranted() ? View.VISIBLE : View.GONE);
        ringtoneSwitch.setChecked(settings.isRingFadeIn());
        vibrationSwitch.setChecked(settings.isRingVibration());
        hourFormatSwitch.setChecked(settings.isHourFormat24());
        bedsideAutoSwitch.setChecked(settings.isBedsideAutoLaunch());
        // The bedside start and end rows are shown only while auto launch is on; onCheckedChanged
        // and bindViews apply the same rule.
        if (bedsideAutoSwitch.isChecked()) {
            bedsideStartLayout.setVisibility(View.VISIBLE);
            bedsideEndLayout.setVisibility(View.VISIBLE);
        } else {
            bedsideStartLayout.setVisibility(View.GONE);
            bedsideEndLayout.setVisibility(View.GONE);
        }


        // The switch stays on only while sync is stored on and the permission is still held; a
        // permission revoked meanwhile turns it off through onCheckedChanged.
        calendarSwitch.setChecked(settings.isSyncGoogleCalendar() && PermissionHelper.hasRequiredPermissions(activity));

        // Bedside times are stored as minutes since midnight, so 22:30 is stored as 1350.
        bedsideStartText.setText(AlarmUtils.formatMinuteOfDay(activity, AppSettings.getInstance(activity).getBedsideStartTime()));
        bedsideEndText.setText(AlarmUtils.formatMinuteOfDay(activity, AppSettings.getInstance(activity).getBedsideEndTime()));
        bedsideDurationText.setText(durationOptions.get(AlarmUtils.indexFromSnoozeMinutes(AppSettings.getInstance(activity).getBedsideTime())));
        bedsideChargeDurationText.setText(durationOptions.get(AlarmUtils.indexFromSnoozeMinutes(AppSettings.getInstance(activity).getBedsideChargeTime())));
        ((RippleRelativeLayout) findView(R.id.layout_bedside_start)).getEffect().setColor(getResources().getColor(R.color.bf));
        ((RippleRelativeLayout) findView(R.id.layout_bedside_end)).getEffect().setColor(getResources().getColor(R.color.bf));
        ((RippleRelativeLayout) findView(R.id.layout_bedside_duration)).getEffect().setColor(getResources().getColor(R.color.bf));
        ((RippleRelativeLayout) findView(R.id.layout_bedside_charge_duration)).getEffect().setColor(getResources().getColor(R.color.bf));


        // The top margin is 0 because the toolbar has already taken up the status bar height; the
        // bottom margin keeps the content above the navigation bar.
        applyWindowInsets(0, LayoutInsets.getNavigationBarHeight(activity));
    }

    /**
     * Saves the bedside settings and detaches from AlarmCache, so cache updates no longer reach
     * this screen. Then it stops any volume preview still playing.
     */
    public void release() {
        settings.saveBedsideSettings();
        AlarmCache.getInstance().removeListener(this);
        if (ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
        }
    }

    /**
     * Edits the root's layout params in place; the root must have a CoordinatorLayout parent, or
     * the cast fails.
     */
    private void applyWindowInsets(int top, int bottom) {
        View layoutRoot = findView(R.id.layout_root);
        CoordinatorLayout.LayoutParams rootParams = (CoordinatorLayout.LayoutParams) layoutRoot.getLayoutParams();
        rootParams.topMargin = top;
        rootParams.bottomMargin = bottom;
    }

    /**
     * After init, every progress change, whether from the user or from code, sets the stream to
     * half the progress. A progress of 9 gives volume 4, and flag 0 means no system volume UI or
     * sound.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (volumeInitialized) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress / 2, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Clears the stop-on-completion listener left by an earlier drag, so the preview is not
        // cut short while the user adjusts the volume.
        ringtonePlayer.getMediaPlayer().setOnCompletionListener(null);

        if (!ringtonePlayer.isPlaying()) {
            Uri soundUri = AlarmUtils.getDefaultRingtoneUri(activity, -1);
            ringtonePlayer.play(soundUri, 1000000000, false, true, null);
        }
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, seekBar.getProgress() / 2, 0);
        // Looping keeps the preview sounding for as long as the thumb is held.
        ringtonePlayer.getMediaPlayer().setLooping(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Turning looping off lets the current play-through finish; the completion listener set
        // below then stops the player.
        ringtonePlayer.getMediaPlayer().setLooping(false);
        currentVolume = seekBar.getProgress() / 2;
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);

        ringtonePlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ringtonePlayer.stop();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        switch (buttonView.getId()) {
            // The calendar switch's view id is layout_calendar.
            case R.id.layout_calendar:

                // The stored value changes before the permission check. If permission is then
                // denied, onRequestPermissionsResult switches it back off.
                settings.setSyncGoogleCalendar(checked);
                Analytics.trackCalendar(checked);
                // A permission request is made only when turning sync on without permission. Every
                // other case refreshes alarms on a background thread, whose action 4 then hides the
                // loading view shown below.
                if (!PermissionHelper.hasRequiredPermissions(activity) && checked) {
                    PermissionHelper.requestPermissions(activity);
                } else {
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            AlarmCache.getInstance().refreshAlarms(MainApp.getInstance());
                        }
                    });
                }

                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.sb_hour_format:
                Analytics.trackHourFormat(checked);
                settings.setHourFormat24(checked);
                break;

            case R.id.sb_ringtone:
                Analytics.trackRingtone(checked);
                settings.setRingFadeIn(checked);
                break;

            case R.id.sb_vibration:
                Analytics.trackVibration(checked);
                settings.setRingVibration(checked);
                break;

            case R.id.sb_bedside_auto:
                Analytics.trackBedsideAuto(checked);
                settings.setBedsideAutoLaunch(checked);
                if (checked) {
                    bedsideStartLayout.setVisibility(View.VISIBLE);
                    bedsideEndLayout.setVisibility(View.VISIBLE);
                } else {
                    bedsideStartLayout.setVisibility(View.GONE);
                    bedsideEndLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.sb_reminder:
                Analytics.getInstance(activity).logEvent("schedule", checked ? "on" : "off");
                settings.setCalendarReminder(checked);
                break;

            case R.id.sb_notification:
                // Mode 0 means on and 1 means off; bindViews reads the switch back with the same
                // mapping.
                settings.setNotifyMode(checked ? 0 : 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bedside_start:
                // Splits the stored minutes since midnight into hour and minute for the picker;
                // 1350 becomes 22 and 30.
                int startHour = AppSettings.getInstance(activity).getBedsideStartTime() / 60;
                int startMinute = AppSettings.getInstance(activity).getBedsideStartTime() % 60;
                TimePickerView.create(activity, startHour, startMinute, new TimePickerView.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {
                        // Joins the picked hour and minute back into minutes since midnight; 7:05
                        // gives 425.
                        int start = hourOfDay * 60 + minute;
                        AppSettings.getInstance(activity).setBedsideStartTime(start);
                        bedsideStartText.setText(AlarmUtils.formatMinuteOfDay(activity, start));
                    }
                }).show();
                break;
            case R.id.layout_bedside_end:
                int endHour = AppSettings.getInstance(activity).getBedsideEndTime() / 60;
                int endMinute = AppSettings.getInstance(activity).getBedsideEndTime() % 60;
                TimePickerView.create(activity, endHour, endMinute, new TimePickerView.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {
                        int end = hourOfDay * 60 + minute;
                        AppSettings.getInstance(activity).setBedsideEndTime(end);
                        bedsideEndText.setText(AlarmUtils.formatMinuteOfDay(activity, end));
                    }
                }).show();
                break;
            case R.id.layout_bedside_duration:
                // The RadioView preselects the label for the current duration. On selection, the
                // index is turned back into minutes with snoozeMinutesFromIndex, the row text is
                // updated and the dialog closes. The dialog reference is final so the listener can
                // dismiss it.
                AlertDialog.DialogBuilder durationBuilder = new AlertDialog.DialogBuilder(activity);

                RadioView durationView = new RadioView(activity);
                durationView.setItems(durationOptions, durationOptions.get(AlarmUtils.indexFromSnoozeMinutes(AppSettings.getInstance(activity).getBedsideTime())));
                durationBuilder.setView(durationView);
                final AlertDialog durationDialog = durationBuilder.create();

                durationView.setOnItemSelectedListener(new RadioView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(String text, int index) {
                        AppSettings.getInstance(activity).setBedsideTime(AlarmUtils.snoozeMinutesFromIndex(index));
                        bedsideDurationText.setText(durationOptions.get(index));
                        durationDialog.dismiss();
                    }
                });
                durationDialog.show();
                break;
            // Works like the bedside duration dialog, but reads and writes the charge duration.
            case R.id.layout_bedside_charge_duration:
                AlertDialog.DialogBuilder chargeBuilder = new AlertDialog.DialogBuilder(activity);
                RadioView chargeView = new RadioView(activity);
                chargeView.setItems(durationOptions, durationOptions.get(AlarmUtils.indexFromSnoozeMinutes(AppSettings.getInstance(activity).getBedsideChargeTime())));
                chargeBuilder.setView(chargeView);
                final AlertDialog chargeDialog = chargeBuilder.create();
                chargeView.setOnItemSelectedListener(new RadioView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(String text, int index) {
                        AppSettings.getInstance(activity).setBedsideChargeTime(AlarmUtils.snoozeMinutesFromIndex(index));
                        bedsideChargeDurationText.setText(durationOptions.get(index));

                        chargeDialog.dismiss();
                    }
                });
                chargeDialog.show();
                break;

            case R.id.layout_start_week:
                AlertDialog.DialogBuilder weekBuilder = new AlertDialog.DialogBuilder(activity);
                RadioView weekView = new RadioView(activity);
                // Preselects by the label string that getWeekStartLabel returns, not by index.
                weekView.setItems(weekOptions, settings.getWeekStartLabel());
                weekBuilder.setView(weekView);
                final AlertDialog weekDialog = weekBuilder.create();
                weekView.setOnItemSelectedListener(new RadioView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(String text, int index) {
                        // The index selects from both weekOpts and weekOptions, so the two
                        // lists must stay aligned.
                        AppSettings.getInstance(activity).setCalendarWeekStart(AppSettings.weekOpts[index]);
                        startWeekText.setText(weekOptions.get(index));

                        weekDialog.dismiss();
                    }
                });
                weekDialog.show();
                break;

            case R.id.layout_about:
                GdprManager.showPrivacyPolicy(activity);
                Analytics.trackAboutOpened();
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results with any other request code are ignored.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            boolean granted = true;
            // If grantResults is empty, the loop does not run, so the result counts as granted and
            // alarms are refreshed.
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        AlarmCache.getInstance().refreshAlarms(MainApp.getInstance());
                    }
                });
            } else {
                // On denial, the loading view shown by onCheckedChanged is hidden, the switch is
                // turned off and the calendar-reminder flag is set.
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                calendarSwitch.setChecked(false);
                settings.setNeedShowCalendarReminder(true);
                boolean allowPopPermissionDialog = true;

                // The flag is cleared at the first required permission for which
                // shouldShowRequestPermissionRationale returns false. Android returns false after
                // "don't ask again" or when policy forbids the permission. In that case the
                // request goes through RunTimePermissionUtils.requestPermission.
                for (String permission : PermissionHelper.requiredPermissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        allowPopPermissionDialog = false;
                        break;
                    }
                }

                if (!allowPopPermissionDialog) {
                    RunTimePermissionUtils.requestPermission(activity);
                }
            }
        }

    }

    /**
     * Can be called on the background thread that runs refreshAlarms, so the view work is posted
     * to the UI thread. Action types other than 4 are ignored. When loadingLayout is null,
     * refreshNextAlarm is skipped as well.
     */
    @Override
    public void onDataChanged(List<AlarmItem> cache, int actionType, Object... params) {
        if (actionType == 4) {
            if (loadingLayout != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        AlarmStateManager.refreshNextAlarm(MainApp.getInstance());
                    }
                });
            }
        }
    }

    /**
     * Finds the views, sets this object as their click, check and seek listener, and then applies
     * the stored states and texts.
     */
    private void bindViews() {

        volumeSeekBar = (AppCompatSeekBar) findView(R.id.seekbar_volume);
        ringtoneSwitch = (SwitchButton) findView(R.id.sb_ringtone);
        vibrationSwitch = (SwitchButton) findView(R.id.sb_vibration);
        hourFormatSwitch = (SwitchButton) findView(R.id.sb_hour_format);
        reminderSwitch = (SwitchButton) findView(R.id.sb_reminder);
        calendarSwitch = (SwitchButton) findView(R.id.layout_calendar);
        calendarParent = findView(R.id.calendarParent);
        notificationSwitch = (SwitchButton) findView(R.id.sb_notification);
        loadingLayout = findView(R.id.ly_loading);
        bedsideAutoSwitch = (SwitchButton) findView(R.id.sb_bedside_auto);
        bedsideStartLayout = findView(R.id.layout_bedside_start);
        // Every clickable row shares this object as its listener, and onClick picks the action by
        // view id.
        bedsideStartLayout.setOnClickListener(this);
        bedsideStartText = (TextView) findView(R.id.tv_bedside_start);
        bedsideEndLayout = findView(R.id.layout_bedside_end);
        bedsideEndLayout.setOnClickListener(this);
        bedsideEndText = (TextView) findView(R.id.tv_bedside_end);
        findView(R.id.layout_bedside_duration).setOnClickListener(this);
        bedsideDurationText = (TextView) findView(R.id.tv_bedside_duration);
        findView(R.id.layout_bedside_charge_duration).setOnClickListener(this);
        bedsideChargeDurationText = (TextView) findView(R.id.tv_bedside_charge_duration);

        findView(R.id.layout_start_week).setOnClickListener(this);
        startWeekText = (TextView) findView(R.id.tv_start_week_content);

        aboutLayout = findView(R.id.layout_about);
        aboutLayout.setOnClickListener(this);

        volumeSeekBar.setOnSeekBarChangeListener(this);
        ringtoneSwitch.setOnCheckedChangeListener(this);
        vibrationSwitch.setOnCheckedChangeListener(this);
        hourFormatSwitch.setOnCheckedChangeListener(this);
        bedsideAutoSwitch.setOnCheckedChangeListener(this);
        reminderSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);


        ringtoneSwitch.setCheckedImmediately(settings.isRingFadeIn());
        vibrationSwitch.setCheckedImmediately(settings.isRingVibration());
        hourFormatSwitch.setCheckedImmediately(settings.isHourFormat24());
        reminderSwitch.setCheckedImmediately(settings.isCalendarReminder());
        notificationSwitch.setCheckedImmediately(settings.getNotifyMode() == 0);
        bedsideAutoSwitch.setCheckedImmediately(settings.isBedsideAutoLaunch());
        // The calendar switch gets its listener only after its stored state is applied. This keeps
        // the restore from reaching the calendar branch of onCheckedChanged, with its permission
        // request or background refresh.
        calendarSwitch.setCheckedImmediately(settings.isSyncGoogleCalendar());
        calendarSwitch.setOnCheckedChangeListener(this);

        if (bedsideAutoSwitch.isChecked()) {
            bedsideStartLayout.setVisibility(View.VISIBLE);
            bedsideEndLayout.setVisibility(View.VISIBLE);
        } else {
            bedsideStartLayout.setVisibility(View.GONE);
            bedsideEndLayout.setVisibility(View.GONE);
        }

        // The start-week text is set here only; refreshSettings does not update it.
        startWeekText.setText(settings.getWeekStartLabel());
        bedsideStartText.setText(AlarmUtils.formatMinuteOfDay(activity, AppSettings.getInstance(activity).getBedsideStartTime()));
        bedsideEndText.setText(AlarmUtils.formatMinuteOfDay(activity, AppSettings.getInstance(activity).getBedsideEndTime()));
        bedsideDurationText.setText(durationOptions.get(AlarmUtils.indexFromSnoozeMinutes(AppSettings.getInstance(activity).getBedsideTime())));
        bedsideChargeDurationText.setText(durationOptions.get(AlarmUtils.indexFromSnoozeMinutes(AppSettings.getInstance(activity).getBedsideChargeTime())));
        ((RippleRelativeLayout) findView(R.id.layout_bedside_start)).getEffect().setColor(getResources().getColor(R.color.bf));
        ((RippleRelativeLayout) findView(R.id.layout_bedside_end)).getEffect().setColor(getResources().getColor(R.color.bf));
        ((RippleRelativeLayout) findView(R.id.layout_bedside_duration)).getEffect().setColor(getResources().getColor(R.color.bf));
        ((RippleRelativeLayout) findView(R.id.layout_bedside_charge_duration)).getEffect().setColor(getResources().getColor(R.color.bf));

        applyWindowInsets(0, LayoutInsets.getNavigationBarHeight(activity));
    }
}
