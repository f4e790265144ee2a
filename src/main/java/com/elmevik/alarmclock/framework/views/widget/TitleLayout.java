package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ClockStyle;
import unnamed.ClockThemeConfig;
import unnamed.DensityUtil;

/**
 * The row of page tabs above the home pager. It marks the current tab and draws a line under it
 * that follows the pager while it scrolls.
 */
public class TitleLayout extends LinearLayout {
    private final Paint linePaint = new Paint();
    private float linePercent = 1f;
    private int lineBottomPadding;
    private float position;
    private int focusColor = 0xFFFFFFFF, normalColor = 0x99FFFFFF;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(focusColor);
    }

    /** The line's width as a share of one tab's width. */
    public void setLinePercent(float percent) {
        linePercent = percent;
        invalidate();
    }

    public void setLineBottomPadding(int padding) {
        lineBottomPadding = padding;
        invalidate();
    }

    /** Tab colours from the skin: tcnavFocus for the current tab, tcunfocus for the others, cnl for the line. */
    public void applySkin(ClockStyle skin) {
        ClockThemeConfig config = skin.getConfig();
        focusColor = config.focusTextColor;
        normalColor = config.unfocusTextColor;
        linePaint.setColor(config.lineColor);
        updateTabs();
        invalidate();
    }

    /** index is the page shown at the left edge, offset how far the pager has moved to the next. */
    public void setPosition(int index, float offset) {
        position = index + offset;
        updateTabs();
        invalidate();
    }

    private void updateTabs() {
        int count = getChildCount();
        int current = count == 0 ? 0 : Math.round(position) % count;
        for (int i = 0; i < count; i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == current);
            if (tab instanceof TitleItemView) {
                ((TitleItemView) tab).setColor(i == current ? focusColor : normalColor);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        float lineWidth = tabWidth * linePercent;
        float left = position * tabWidth + (tabWidth - lineWidth) / 2;
        int bottom = getHeight() - lineBottomPadding;
        int top = bottom - DensityUtil.dpToPx(2);
        canvas.drawRect(left, top, left + lineWidth, bottom, linePaint);
        if (left + lineWidth > getWidth()) {
            // Scrolling from the last page round to the first: the line enters again on the left.
            canvas.drawRect(left - getWidth(), top, left - getWidth() + lineWidth, bottom, linePaint);
        }
    }
}
