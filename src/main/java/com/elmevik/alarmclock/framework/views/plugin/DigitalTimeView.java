package com.elmevik.alarmclock.framework.views.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * The bedside clock's digits, "HH:MM". The text is written again only when the time changes or
 * the caller forces it.
 */
public class DigitalTimeView extends TextView {
    private int hour = -1;
    private int minute = -1;

    public DigitalTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumColor(int color) {
        setTextColor(color);
    }

    public void setTime(int hour, int minute, boolean force) {
        if (force || hour != this.hour || minute != this.minute) {
            this.hour = hour;
            this.minute = minute;
            setText(String.format(Locale.US, "%02d:%02d", hour, minute));
        }
    }
}
