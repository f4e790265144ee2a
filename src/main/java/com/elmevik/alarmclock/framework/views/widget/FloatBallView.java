/*
 * Hands each tap on this image view to the one Callback set on it, since the view registers itself
 * as its own click listener in the constructor.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A round button floating over the home page. A tap goes to the callback.
 */
public class FloatBallView extends ImageView implements View.OnClickListener {

    public interface Callback {
        void onBallClick(View view);
    }

    private Callback callback;

    public FloatBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Taps that come before setCallback, or after setting it to null, are dropped.
        if (callback != null) {
            callback.onBallClick(view);
        }
    }
}
