/*
 * An ImageView carrying a RippleEffect tied to itself; callers reach it through getEffect and set
 * its colour to install the touch ripple.
 */
package com.elmevik.alarmclock.framework.views.ripple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RippleImageView extends ImageView {
    private final RippleEffect effect = new RippleEffect(this);

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleEffect getEffect() {
        return effect;
    }
}
