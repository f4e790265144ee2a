/*
 * Draws a switch at the right end of a CompoundButton and lets the text stop where the track
 * starts. The float position, from 0 to 1, drives both the track colour and where the thumb sits.
 * setChecked starts a slide only when the state really changes, slideTo animates position from its
 * current value, and onDraw redraws from whatever position holds.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import clock.alarm.digitalclock.R;

/**
 * A two-state switch: its text, then a rounded track with a round thumb at the right end. A tap
 * toggles it like any CompoundButton and the thumb slides over; setCheckedImmediately puts the
 * thumb in place at once.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    // 0 = thumb at the off end, 1 = at the on end.
    private float position;
    private ValueAnimator animator;
    private int trackWidth;
    private int trackHeight;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        // The track is 48 by 28 density-independent pixels, taken once when the view is built.
        trackWidth = (int) (48 * density);
        trackHeight = (int) (28 * density);
        // Keeps the view at least as tall as the track so the track is never clipped.
        setMinHeight(trackHeight);
        position = isChecked() ? 1 : 0;
    }

    @Override
    public int getCompoundPaddingRight() {
        // The text ends where the track begins.
        return super.getCompoundPaddingRight() + trackWidth;
    }

    @Override
    public void setChecked(boolean checked) {
        // Taken before super.setChecked changes the state. A repeat of the current state starts no
        // slide.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            slideTo(checked ? 1 : 0);
        }
    }

    public void setCheckedImmediately(boolean checked) {
        // setChecked may have started a slide; it is cancelled at once and the thumb is put at its
        // end.
        setChecked(checked);
        if (animator != null) {
            animator.cancel();
        }
        position = checked ? 1 : 0;
        invalidate();
    }

    private void slideTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Not attached yet (also while the super constructor runs): nothing to animate.
        if (getWindowToken() == null) {
            position = target;
            invalidate();
            return;
        }
        // Starts from the current position, so a reversal in the middle of a slide goes back from
        // where the thumb is.
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track sits against the right padding, centred vertically.
        float right = getWidth() - getPaddingRight();
        float left = right - trackWidth;
        float top = (getHeight() - trackHeight) / 2f;
        float radius = trackHeight / 2f;

        int offColor = getResources().getColor(R.color.sb_off_color);
        int onColor = getResources().getColor(R.color.sb_on_color);
        // The track colour blends from off to on with position; at 0.5 it is halfway between the
        // two.
        paint.setColor((Integer) evaluator.evaluate(position, offColor, onColor));
        track.set(left, top, right, top + trackHeight);
        canvas.drawRoundRect(track, radius, radius, paint);

        paint.setColor(getResources().getColor(R.color.sb_thumb_color));
        // The thumb centre runs from left plus radius to right minus radius. At density 1 the
        // radius is 14, so it moves 20 pixels; the thumb's radius is 80 percent of that, 11.2.
        float cx = left + radius + position * (trackWidth - 2 * radius);
        canvas.drawCircle(cx, top + radius, radius * 0.8f, paint);
    }
}
