package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

import unnamed.AlarmUtils;

/** The digital time under the home clock, in the 24-hour or 12-hour form the settings ask for. */
public class MainDigitalTimeView extends TextView {
    public MainDigitalTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(Calendar time) {
        String amPm = AlarmUtils.getAmPmMarker(getContext(), time);
        setText(AlarmUtils.formatTimeOfDay(getContext(), time) + (amPm.isEmpty() ? "" : " " + amPm));
    }
}
