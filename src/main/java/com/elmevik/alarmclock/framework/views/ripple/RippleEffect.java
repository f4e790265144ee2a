package com.elmevik.alarmclock.framework.views.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * The touch ripple of a ripple view, drawn over the view's own background in the colour set here.
 */
public class RippleEffect {
    private final View view;
    private RippleDrawable ripple;

    public RippleEffect(View view) {
        this.view = view;
    }

    public void setColor(int color) {
        ColorStateList colors = ColorStateList.valueOf(color);
        if (ripple == null) {
            ripple = new RippleDrawable(colors, view.getBackground(), new ColorDrawable(Color.WHITE));
            view.setBackground(ripple);
        } else {
            ripple.setColor(colors);
        }
    }
}
