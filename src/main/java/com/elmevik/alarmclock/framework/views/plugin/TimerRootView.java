/*
 * Lets the user set and run a countdown held by the TimerManager singleton. The pickers start from
 * the durations saved in AppSettings. Clicks start, pause, resume or reset the manager and then
 * redraw through updateState, which reads the manager's state directly. The manager reports ticks,
 * progress and stops through the main-thread handler. This view registers that handler after
 * inflation and again whenever it becomes shown, so the view on screen receives the messages.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import java.util.Locale;

import unnamed.AppSettings;
import unnamed.ClockStyle;
import unnamed.ClockThemeConfig;
import unnamed.SkinManager;
import unnamed.TimerManager;

/**
 * Timer page (layout c7): h/m/s pickers while idle, the countdown ring and text while running,
 * start/pause and reset buttons. The view that is shown receives TimerManager's messages: 1 =
 * "h;m;s" (arg1 1 from the countdown, 0 for the values a reset restores), 2 = "remaining;initial"
 * seconds, 3 = stopped. A stop right after a 0:0:0 tick is the end and shows the end dialog.
 */
public class TimerRootView extends LinearLayout {
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;
    private View inputLayout;
    private View countdownLayout;
    private TextView timeText;
    private TimerView ring;
    private TextView startButton;
    private TextView resetButton;
    private boolean reachedZero;

    /**
     * Runs on the main looper so the views are only touched on the main thread. Example: what 1
     * with "0;1;5" shows 0:01:05, and with arg1 0 the pickers are also set to 0, 1 and 5.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String[] parts = ((String) msg.obj).split(";");
                int h = Integer.parseInt(parts[0]);
                int m = Integer.parseInt(parts[1]);
                int s = Integer.parseInt(parts[2]);
                // Any later tick or reset value clears the flag again, so only a stop that
                // directly follows a zero tick counts as the end.
                reachedZero = msg.arg1 == 1 && h + m + s == 0;
                showTime(h, m, s);
                if (msg.arg1 == 0) {
                    setPickers(h, m, s);
                }
            } else if (msg.what == 2) {
                String[] parts = ((String) msg.obj).split(";");
                // Example: "30;120" sets the ring to 0.25.
                ring.setProgress((float) (Double.parseDouble(parts[0]) / Double.parseDouble(parts[1])));
            } else if (msg.what == 3) {
                // The flag is cleared before the dialog so a repeated stop message does not open
                // it twice; the cast requires getContext() to be an Activity.
                if (reachedZero) {
                    reachedZero = false;
                    TimerManager.getInstance().showTimerEndDialog((Activity) getContext());
                }
                updateState();
            }
        }
    };

    public TimerRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourPicker = (NumberPicker) findViewById(R.id.timer_hour);
        minutePicker = (NumberPicker) findViewById(R.id.timer_minute);
        secondPicker = (NumberPicker) findViewById(R.id.timer_second);
        // The pickers allow at most 99 hours, 59 minutes and 59 seconds.
        hourPicker.setMaxValue(99);
        minutePicker.setMaxValue(59);
        secondPicker.setMaxValue(59);
        inputLayout = findViewById(R.id.timer_input);
        countdownLayout = findViewById(R.id.timer_countdown);
        timeText = (TextView) findViewById(R.id.timer_time);
        ring = (TimerView) findViewById(R.id.timer_ring);
        startButton = (TextView) findViewById(R.id.timer_start);
        resetButton = (TextView) findViewById(R.id.timer_reset);
        AppSettings settings = AppSettings.getInstance(getContext());
        setPickers(settings.getTimerHour(), settings.getTimerMinute(), settings.getTimerSecond());
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                TimerManager manager = TimerManager.getInstance();
                // Order matters: reset comes first, then a running timer is paused or resumed, and
                // only an idle timer is started.
                if (v == resetButton) {
                    manager.reset();
                } else if (manager.isRunning()) {
                    manager.setPaused(!manager.isPaused());
                } else if (hourPicker.getValue() + minutePicker.getValue() + secondPicker.getValue() > 0) {
                    manager.start(hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
                }
                updateState();
            }
        };
        startButton.setOnClickListener(listener);
        resetButton.setOnClickListener(listener);
        TimerManager.getInstance().setHandler(handler);
        updateState();
    }

    /** Re-reads the skin and the timer's state. */
    public void applyTheme() {
        ClockStyle skin = SkinManager.getInstance().getSkin();
        if (skin != null) {
            ClockThemeConfig config = skin.getConfig();
            timeText.setTextColor(config.primaryTextColor);
            ring.setColors(config.timerView.bgCircleColor, config.timerView.fgCircleColor, config.timerView.dotColor);
            SwRootView.setSkinIcon(resetButton, config.timerView.resetIcon);
        }
        updateState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // startButton is null until onFinishInflate has run, so a visibility change before then is
        // skipped; registering the handler again makes this view the one that gets the manager's
        // messages.
        if (isShown() && startButton != null) {
            TimerManager.getInstance().setHandler(handler);
            updateState();
        }
    }

    private void setPickers(int h, int m, int s) {
        hourPicker.setValue(h);
        minutePicker.setValue(m);
        secondPicker.setValue(s);
    }

    private void showTime(int h, int m, int s) {
        timeText.setText(String.format(Locale.US, "%d:%02d:%02d", h, m, s));
    }

    /** Pickers while idle, the countdown while running or paused; the start button's action. */
    private void updateState() {
        TimerManager manager = TimerManager.getInstance();
        boolean running = manager.isRunning();
        // A paused timer counts as running, so it keeps the countdown layout but shows the start
        // label and icon.
        boolean ticking = running && !manager.isPaused();
        inputLayout.setVisibility(running ? GONE : VISIBLE);
        countdownLayout.setVisibility(running ? VISIBLE : GONE);
        startButton.setText(ticking ? R.string.fw : R.string.gu);
        ClockStyle skin = SkinManager.getInstance().getSkin();
        if (skin != null) {
            ClockThemeConfig.TimerView style = skin.getConfig().timerView;
            SwRootView.setSkinIcon(startButton, ticking ? style.pauseIcon : style.startIcon);
        }
        if (running) {
            long left = manager.getRemainingSeconds();
            // Example: 3725 seconds left gives 1:02:05.
            showTime((int) (left / 3600), (int) (left / 60 % 60), (int) (left % 60));
            // Skipping the ring when the initial duration is 0 avoids dividing by zero.
            if (manager.getInitialSeconds() > 0) {
                ring.setProgress((float) left / manager.getInitialSeconds());
            }
        }
    }
}
