/*
 * Draws a countdown ring that empties as progress falls from 1 to 0. Its colours come from the
 * app's colour resources, with the dot sharing the front colour, until setColors replaces them.
 * setProgress and setColors each request a redraw.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import clock.alarm.digitalclock.R;

/**
 * The timer's ring: a full back circle, an arc for the share of time left (drawn clockwise from
 * the top) and a dot at the arc's end.
 */
public class TimerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int backColor;
    private int foreColor;
    private int dotColor;
    private float progress = 1f;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backColor = getResources().getColor(R.color.timer_ring_back);
        foreColor = dotColor = getResources().getColor(R.color.timer_ring_fore);
    }

    public void setColors(int backColor, int foreColor, int dotColor) {
        this.backColor = backColor;
        this.foreColor = foreColor;
        this.dotColor = dotColor;
        invalidate();
    }

    /** 1 is a full ring, 0 an empty one. */
    public void setProgress(float progress) {
        // Values outside 0 to 1 are clamped, so 1.3 draws a full ring and -0.2 an empty one.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 40f;
        // Two strokes are kept free so that the dot, whose radius is two strokes, stays inside the
        // view. For a 400 px square this gives stroke 10 and radius 180, and the dot reaches 200,
        // the edge.
        float radius = size / 2f - stroke * 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(backColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(foreColor);
        // A start angle of -90 is the top, and the sweep grows clockwise with progress.
        canvas.drawArc(bounds, -90f, 360f * progress, false, paint);
        // The dot sits where the arc ends; progress 0.25 gives 0 degrees, the right side of the
        // ring.
        double angle = Math.toRadians(360f * progress - 90f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dotColor);
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), stroke * 2, paint);
    }
}
