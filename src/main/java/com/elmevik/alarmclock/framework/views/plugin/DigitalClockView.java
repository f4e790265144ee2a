package com.elmevik.alarmclock.framework.views.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the bedside clock screen. Touches on its free area (not taken by a child button) go to
 * the DigitalClockListener: a mostly vertical drag reports each step's distance, positive upwards;
 * lifting the finger reports the end of a drag and then the release; a double tap is reported too.
 */
public class DigitalClockView extends RelativeLayout {
    private DigitalClockListener listener;
    private GestureDetector detector;
    private boolean scrolling;

    public interface DigitalClockListener {
        void onTouchDown();

        void onTouchRelease();

        void onScroll(float distance);

        void onScrollEnd();

        void onDoubleTap();
    }

    public DigitalClockView(Context context) {
        this(context, null);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (listener != null) {
                    listener.onTouchDown();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener != null && Math.abs(distanceY) > Math.abs(distanceX)) {
                    scrolling = true;
                    listener.onScroll(distanceY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setListener(DigitalClockListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            if (scrolling) {
                scrolling = false;
                listener.onScrollEnd();
            }
            listener.onTouchRelease();
        }
        return true;
    }
}
