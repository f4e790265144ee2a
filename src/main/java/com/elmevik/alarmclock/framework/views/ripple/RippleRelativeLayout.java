/*
 * A RelativeLayout carrying a RippleEffect tied to itself; callers reach it through getEffect and
 * set its colour to install the touch ripple.
 */
package com.elmevik.alarmclock.framework.views.ripple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleRelativeLayout extends RelativeLayout {
    private final RippleEffect effect = new RippleEffect(this);

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleEffect getEffect() {
        return effect;
    }
}
