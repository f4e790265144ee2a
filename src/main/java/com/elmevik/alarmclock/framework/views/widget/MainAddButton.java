package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import clock.alarm.digitalclock.R;

import unnamed.ClockStyle;
import unnamed.DrawableLoader;

/**
 * The floating add button of the home screen (its image is the child btn_add). It slides out of
 * the screen's bottom edge while hidden.
 */
public class MainAddButton extends FrameLayout {
    private ImageView button;
    private boolean shown = true;

    public MainAddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = (ImageView) findViewById(R.id.btn_add);
    }

    public void setClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /** The button image is the skin's icplus drawable. */
    public void applySkin(ClockStyle skin) {
        button.setImageDrawable(DrawableLoader.getInstance().load(skin.getName(), skin.getConfig().plusIcon, R.drawable.cs_ic_main_add));
    }

    public void show() {
        if (!shown) {
            shown = true;
            animate().translationY(0f).setDuration(200L).start();
        }
    }

    public void hide() {
        if (shown) {
            shown = false;
            int margin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            animate().translationY(getHeight() + margin).setDuration(200L).start();
        }
    }

    /** {height, top y on screen} of the button image. */
    public int[] getAddBtnInfo() {
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        return new int[]{button.getHeight(), location[1]};
    }
}
