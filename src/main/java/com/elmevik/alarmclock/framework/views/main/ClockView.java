/*
 * A main-looper handler reposts one tick runnable, which invalidates the view and sends the
 * formatted time to the listener. running stops a second chain from being posted. onDraw reads the
 * current time itself, so each redraw shows the live time.
 */
package com.elmevik.alarmclock.framework.views.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.elmevik.alarmclock.framework.views.ripple.RippleEffect;

import java.util.Calendar;
import java.util.Locale;

import unnamed.StopwatchManager;

/**
 * The analog clock at the top of the clock page. While started it redraws every second and gives
 * its listener the time as text ("HH:mm:ss"). It shrinks and fades as the header collapses.
 */
public class ClockView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RippleEffect effect = new RippleEffect(this);
    private StopwatchManager.StopwatchTextListener listener;
    /**
     * Milliseconds between ticks; setUpdateListener turns zero or negative values into 1000.
     */
    private long period = 1000L;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Calendar now = Calendar.getInstance();
            invalidate();
            if (listener != null) {
                listener.onTimeText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
            }
            // Waiting only for the rest of the period aligns ticks to wall-clock boundaries. At
            // 12.300 s with a period of 1000, the next tick waits 700 ms and lands on 13.000 s, so
            // drift does not build up.
            handler.postDelayed(this, period - System.currentTimeMillis() % period);
        }
    };

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** periodMs is the time between updates; 0 means once a second. */
    public void setUpdateListener(int periodMs, StopwatchManager.StopwatchTextListener listener) {
        this.period = periodMs > 0 ? periodMs : 1000L;
        this.listener = listener;
    }

    /** Whether a touch shows the ripple. */
    public void setEffectEnabled(boolean enabled) {
        if (enabled) {
            effect.setColor(0x33FFFFFF);
        } else {
            setBackground(null);
        }
    }

    /** progress 0 = header expanded, 1 = collapsed. */
    public void setScrollProgress(float progress) {
        // At progress 0 the clock is full size and opaque. At 0.5 it is at 80% size and half
        // alpha. At 1 it is at 60% size and fully transparent.
        float scale = 1f - 0.4f * progress;
        setScaleX(scale);
        setScaleY(scale);
        setAlpha(1f - progress);
    }

    public void start() {
        // Without this guard, a second start would post another tick chain and double the update
        // rate.
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        // Removing the callback ends the chain, because only tick reposts itself.
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is 90% of the smaller half-side, leaving room for the stroke. A zero-size
        // view draws nothing.
        float r = Math.min(cx, cy) * 0.9f;
        if (r <= 0) {
            return;
        }
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.03f);
        canvas.drawCircle(cx, cy, r, paint);
        for (int i = 0; i < 12; i++) {
            double a = Math.PI * i / 6;
            // The marks at 12, 3, 6 and 9 o'clock (i divisible by 3) start further in, so they are
            // longer.
            float inner = i % 3 == 0 ? r * 0.82f : r * 0.9f;
            canvas.drawLine(cx + (float) Math.sin(a) * inner, cy - (float) Math.cos(a) * inner,
                    cx + (float) Math.sin(a) * r * 0.97f, cy - (float) Math.cos(a) * r * 0.97f, paint);
        }
        Calendar now = Calendar.getInstance();
        float second = now.get(Calendar.SECOND);
        float minute = now.get(Calendar.MINUTE) + second / 60f;
        // HOUR runs 0..11, and minutes and seconds feed in so the hands move smoothly; at 3:30 the
        // hour hand sits at 3.5/12 of a turn.
        float hour = now.get(Calendar.HOUR) + minute / 60f;
        drawHand(canvas, cx, cy, hour / 12f, r * 0.5f, r * 0.06f, 0xFFFFFFFF);
        drawHand(canvas, cx, cy, minute / 60f, r * 0.72f, r * 0.04f, 0xFFFFFFFF);
        drawHand(canvas, cx, cy, second / 60f, r * 0.8f, r * 0.015f, 0xFFFF5252);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float turn, float length, float width, int color) {
        // A turn of 0 points to 12 o'clock. Using sin for x and minus cos for y makes the hand
        // move clockwise, since screen y grows downward.
        double a = 2 * Math.PI * turn;
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * length, cy - (float) Math.cos(a) * length, paint);
    }
}
