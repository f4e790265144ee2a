package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.framework.views.ExpViewPager.ExpViewPager;
import com.elmevik.alarmclock.module.activity.MainActivity;

import unnamed.ClockStyle;
import unnamed.ClockThemeConfig;
import unnamed.IntentFactory;

/**
 * The home screen's "more" menu: a panel with the settings, bedside-clock and stopwatch/timer
 * entries over a dimmed screen. A tap outside the panel closes it.
 */
public class MenuLayout extends FrameLayout implements View.OnClickListener {
    private ViewGroup panel;

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        panel = (ViewGroup) findViewById(R.id.menu_panel);
        setOnClickListener(this);
        findViewById(R.id.menu_settings).setOnClickListener(this);
        findViewById(R.id.menu_bedside).setOnClickListener(this);
        findViewById(R.id.menu_timer).setOnClickListener(this);
        setVisibility(GONE);
    }

    /** The panel takes the skin's screen colour (cms), its entries the primary text colour (tcfirst). */
    public void applySkin(ClockStyle skin) {
        ClockThemeConfig config = skin.getConfig();
        panel.setBackgroundColor(config.backgroundColor | 0xFF000000);
        for (int i = 0; i < panel.getChildCount(); i++) {
            ((TextView) panel.getChildAt(i)).setTextColor(config.primaryTextColor);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        hide();
        int id = v.getId();
        if (id == R.id.menu_settings && getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).launchSettings();
        } else if (id == R.id.menu_timer && getContext() instanceof MainActivity) {
            // The timer page of home opens the timer half, any other page the stopwatch half.
            ExpViewPager pager = (ExpViewPager) ((View) getParent()).findViewById(R.id.vp_home);
            ((MainActivity) getContext()).getSwitcher().showList(pager.getCurItem() == 3 ? 1 : 0);
        } else if (id == R.id.menu_bedside) {
            getContext().startActivity(IntentFactory.createActivityIntent(getContext(), "menu"));
        }
    }
}
