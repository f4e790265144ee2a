package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DensityUtil;

/** One tab of the TitleLayout: an icon over its name. */
public class TitleItemView extends LinearLayout {
    private final ImageView icon;
    private final TextView text;

    public TitleItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        int size = DensityUtil.dpToPx(22);
        addView(icon, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text.setSingleLine();
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The page index this tab stands for. */
    public void setTagIndex(int index) {
        // The index goes into the view's general tag.
        setTag(index);
    }

    public void setTitleImage(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public void setText(String title) {
        text.setText(title);
        // The name is also given as the content description, so accessibility services read the
        // tab by its name.
        setContentDescription(title);
    }

    /** The feature the tab opens (0 clock, 1 calendar, 3 stopwatch, 4 timer). */
    public void setFlag(int flag) {
    }

    public void setColor(int color) {
        text.setTextColor(color);
        // SRC_IN keeps the icon's shape but paints it all in the given colour, so the icon and the
        // label match.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
