package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The next-alarm bar behind the title bar. It slides in and becomes opaque while the clock header
 * collapses.
 */
public class ToastBar extends FrameLayout {
    public ToastBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0f);
    }

    /** progress runs from 1 (header expanded, bar hidden) to 0 (header collapsed, bar shown). */
    public void setProgress(float progress) {
        setAlpha(1f - progress);
        setTranslationY(-getHeight() * progress / 2f);
    }
}
