/*
 * Lays out two NumberPickers in a centred horizontal row with a colon between them; the time is
 * read from and written to those pickers directly. create() wraps a fresh instance in an
 * AlertDialog whose OK button reads both wheels at the moment of the click.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * Hour (0-23) and minute wheels. Used inline by the editor and, through create(), as a dialog.
 */
public class TimePickerView extends LinearLayout {

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Hours run 0..23, so the hour is in 24-hour form whatever the device setting.
        hourPicker = createPicker(context, 23);
        minutePicker = createPicker(context, 59);
        TextView colon = new TextView(context);
        colon.setText(":");
        colon.setTextSize(24);
        // These padding values are pixels, not dp.
        colon.setPadding(16, 0, 16, 0);
        addView(hourPicker);
        addView(colon);
        addView(minutePicker);
    }

    private static NumberPicker createPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Locale.US keeps ASCII digits, and %02d adds a leading zero, so 7 shows as 07.
                return String.format(Locale.US, "%02d", value);
            }
        });
        // Blocking descendant focus stops the wheel's inner text field from taking focus and
        // raising the keyboard, so values change only by scrolling.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    public void setTime(int hourOfDay, int minute) {
        hourPicker.setValue(hourOfDay);
        minutePicker.setValue(minute);
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    /**
     * A dialog holding the wheels; OK passes the chosen time to listener.
     */
    public static Dialog create(Activity activity, int hour, int minute, final OnTimeSetListener listener) {
        // The OK handler reads this final local when clicked, not at the time the dialog is built.
        final TimePickerView picker = new TimePickerView(activity);
        picker.setTime(hour, minute);
        return new AlertDialog.Builder(activity)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed, in which case OK just closes the dialog.
                        // Cancel has no handler and only dismisses.
                        if (listener != null) {
                            listener.onTimeSet(picker.getHour(), picker.getMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
