/*
 * Builds one RadioButton per string and lets the RadioGroup keep a single choice checked.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * A vertical list of radio choices. Tapping a choice, the checked one included, reports its text
 * and index to the OnItemSelectedListener.
 */
public class RadioView extends RadioGroup {
    /**
     * Read at click time, so a listener set after setItems still gets the taps.
     */
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(String text, int index);
    }

    public RadioView(Context context) {
        this(context, null);
    }

    public RadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the choices; the one whose text equals selected is checked.
     */
    public void setItems(List<String> items, String selected) {
        removeAllViews();
        // Sixteen density-independent pixels turned into pixels, for example 32 at density 2; the
        // left side gets half of it.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final String text = items.get(i);
            // Copied into a final local so each button's listener reports its own position.
            final int index = i;
            RadioButton button = new RadioButton(getContext());
            button.setText(text);
            button.setPadding(padding / 2, padding, padding, padding);
            // TextUtils.equals also takes null, so a null selected checks only a null item, and
            // text matching no item leaves none checked.
            button.setChecked(TextUtils.equals(text, selected));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(text, index);
                    }
                }
            });
            // Added straight to the group, so the RadioGroup unchecks the other buttons when one
            // is tapped.
            addView(button, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }
}
