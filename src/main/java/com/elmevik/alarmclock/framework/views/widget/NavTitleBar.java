package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The home screen's top bar holding the page tabs and the more button. */
public class NavTitleBar extends FrameLayout {
    public NavTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
