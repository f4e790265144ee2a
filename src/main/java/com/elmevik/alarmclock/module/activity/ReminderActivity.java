/*
 * Shows a ringing alarm over the lock screen and ends it with Snooze or Dismiss. The alarm is
 * loaded by its id extra, and the screen closes at once when no alarm is found. While open, it is
 * set as AlarmHelper's active activity, and a receiver for "alarm_audio_stop" finishes it. Both
 * the receiver and the active-activity link are undone in onDestroy.
 */
package com.elmevik.alarmclock.module.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import java.util.Calendar;

import unnamed.Alarm;
import unnamed.AlarmHelper;
import unnamed.AlarmProvider;
import unnamed.AlarmStateManager;
import unnamed.AlarmUtils;

/**
 * The ringing screen AlarmNotifier starts: the alarm's icon, time and label, with Snooze and
 * Dismiss. It closes itself when the ringtone stops.
 */
public class ReminderActivity extends Activity implements View.OnClickListener {
    private Alarm alarm;

    private final BroadcastReceiver audioStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two flags are always added, so the screen shows over the keyguard and stays lit
        // while the alarm is up.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // A screen that was off is turned on and the keyguard asked to go away.
        if (!getIntent().getBooleanExtra("is_screen_on", true)) {
            flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        }
        getWindow().addFlags(flags);

        // An id missing from the intent becomes -1.
        alarm = AlarmProvider.getAlarm(getContentResolver(), getIntent().getLongExtra("id", -1));
        if (alarm == null) {
            finish();
            // Returns before the receiver is registered, which is why onDestroy checks alarm
            // before unregistering.
            return;
        }
        // Set only once a valid alarm is loaded.
        AlarmHelper.activeActivity = this;
        setContentView(R.layout.activity_reminder);

        Calendar calendar = alarm.getTime();
        ((ImageView) findViewById(R.id.iv_reminder_icon)).setImageResource(alarm.type.getIconRes());
        ((TextView) findViewById(R.id.tv_reminder_time)).setText(AlarmUtils.formatClockTime(calendar, this)
                + AlarmUtils.getAmPmMarker(this, calendar));
        ((TextView) findViewById(R.id.tv_reminder_title)).setText(alarm.getTitle(this));
        findViewById(R.id.btn_reminder_snooze).setOnClickListener(this);
        findViewById(R.id.btn_reminder_dismiss).setOnClickListener(this);

        registerReceiver(audioStopReceiver, new IntentFilter("alarm_audio_stop"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reminder_snooze) {
            // The application context is passed because this activity finishes right after the
            // call.
            AlarmStateManager.snoozeAlarm(getApplicationContext(), alarm);
        } else {
            AlarmStateManager.deleteAlarm(getApplicationContext(), alarm);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, and the receiver is
        // registered only when an alarm was found.
        if (alarm != null) {
            unregisterReceiver(audioStopReceiver);
        }
        // Cleared only when it still points here, so a newer reminder screen set in the meantime
        // is kept.
        if (AlarmHelper.activeActivity == this) {
            AlarmHelper.activeActivity = null;
        }
    }
}
