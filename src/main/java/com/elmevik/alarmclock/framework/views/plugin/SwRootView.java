/*
 * Shows and drives a stopwatch held by a StopwatchManager. After inflation it wires the three
 * buttons and the lap list. setManager, applyTheme and becoming shown each call bind, which
 * refills the lap list from the manager and registers this view as both its text and state
 * listener. The manager then pushes time text, detail text and state changes (stopped, running,
 * paused, lap) back through the callbacks, which update the texts, the start button and the list.
 * Button clicks do nothing until a manager is set.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import java.util.ArrayList;

import unnamed.ClockStyle;
import unnamed.ClockThemeConfig;
import unnamed.DrawableLoader;
import unnamed.Lap;
import unnamed.LapAdapter;
import unnamed.StopwatchManager;
import unnamed.SkinManager;

/**
 * Stopwatch page (layout c6): time text, start/pause, lap and reset buttons and the lap list. The
 * view that is shown binds to the StopwatchManager, so the home tab and the stand-alone screen
 * can both hold one.
 */
public class SwRootView extends LinearLayout
        implements StopwatchManager.StopwatchTextListener, StopwatchManager.StopwatchStateListener {
    private StopwatchManager manager;
    private TextView timeText;
    private TextView detailText;
    private TextView startButton;
    private TextView lapButton;
    private TextView resetButton;
    private LapAdapter adapter;

    public SwRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeText = (TextView) findViewById(R.id.sw_time);
        detailText = (TextView) findViewById(R.id.sw_detail);
        startButton = (TextView) findViewById(R.id.sw_start);
        lapButton = (TextView) findViewById(R.id.sw_lap);
        resetButton = (TextView) findViewById(R.id.sw_reset);
        RecyclerView lapList = (RecyclerView) findViewById(R.id.sw_laps);
        lapList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LapAdapter(getContext());
        lapList.setAdapter(adapter);
        // One listener serves all three buttons and tells them apart by identity; any view other
        // than start or lap is treated as reset.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager == null) {
                    return;
                }
                if (v == startButton) {
                    manager.toggle();
                } else if (v == lapButton) {
                    manager.lap();
                } else {
                    manager.reset();
                }
            }
        };
        startButton.setOnClickListener(listener);
        lapButton.setOnClickListener(listener);
        resetButton.setOnClickListener(listener);
    }

    public void setManager(StopwatchManager manager) {
        this.manager = manager;
        bind();
    }

    /** Re-reads the skin and binds again, so this view shows the manager's current state. */
    public void applyTheme() {
        // With no skin, colours and icons keep their last values and only the list redraw and the
        // rebinding happen.
        ClockStyle skin = SkinManager.getInstance().getSkin();
        if (skin != null) {
            ClockThemeConfig config = skin.getConfig();
            timeText.setTextColor(config.primaryTextColor);
            detailText.setTextColor(config.secondaryTextColor);
            setSkinIcon(lapButton, config.timerView.lapIcon);
            setSkinIcon(resetButton, config.timerView.resetIcon);
        }
        adapter.notifyDataSetChanged();
        bind();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Binds only when this view and all its ancestors are visible, so the view actually on
        // screen is the one the manager reports to.
        if (isShown()) {
            bind();
        }
    }

    private void bind() {
        // Skips binding until a manager is set and onFinishInflate has created the adapter, so
        // setManager and visibility changes may come in either order.
        if (manager == null || adapter == null) {
            return;
        }
        // Clearing first keeps the list from holding each lap twice when bind runs again.
        adapter.clear();
        adapter.addAll(manager.getLaps());
        manager.bind(this, this);
    }

    /** Puts the skin's icon above a button's text; the text stays when the skin has none. */
    static void setSkinIcon(TextView button, String icon) {
        ClockStyle skin = SkinManager.getInstance().getSkin();
        // A null drawable clears any top icon set before.
        Drawable drawable = skin == null || icon == null ? null : DrawableLoader.getInstance().load(skin.getName(), icon);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    private void showStart(boolean running) {
        // Running picks the pause label and icon, otherwise the start ones; with no skin the icon
        // is left as it was.
        startButton.setText(running ? R.string.fw : R.string.gu);
        ClockStyle skin = SkinManager.getInstance().getSkin();
        if (skin != null) {
            setSkinIcon(startButton, running ? skin.getConfig().timerView.pauseIcon : skin.getConfig().timerView.startIcon);
        }
    }

    @Override
    public void onTimeText(String timeText) {
        this.timeText.setText(timeText);
    }

    @Override
    public void onDetailText(String detailText) {
        this.detailText.setText(detailText);
    }

    @Override
    public void onStopped() {
        // A new Lap supplies the zero reading, so the stopped display is formatted the same way
        // laps are.
        Lap zero = new Lap();
        onTimeText(zero.getDisplayText());
        onDetailText("." + zero.getLabel());
        adapter.clear();
        showStart(false);
    }

    @Override
    public void onRunning() {
        showStart(true);
    }

    @Override
    public void onPaused() {
        showStart(false);
    }

    @Override
    public void onLap() {
        // Appends only the newest lap, the last element of the manager's list, instead of
        // refilling the whole list as bind does.
        ArrayList<Lap> laps = manager.getLaps();
        adapter.add(laps.get(laps.size() - 1));
    }
}
