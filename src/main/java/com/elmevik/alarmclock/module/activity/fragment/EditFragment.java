/*
 * Lets the user edit one setting of an AlarmItem and save it. setData picks the setting and
 * loadEdits copies its values into fields; onCreateView builds the views and refresh fills them.
 * Clicks change only these fields, and showEdits redraws after each change. save writes the fields
 * back into the setting, hands the whole item to AlarmCache and closes. The fragment is hidden
 * rather than removed, so update can put new data into the same instance.
 */
package com.elmevik.alarmclock.module.activity.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.framework.views.editor.RingToneView;
import com.elmevik.alarmclock.framework.views.editor.TimePickerView;
import com.elmevik.alarmclock.module.activity.MainActivity;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

import unnamed.AlarmCache;
import unnamed.AlarmItem;
import unnamed.AlarmSetting;
import unnamed.AlarmUtils;
import unnamed.BaseEntity;
import unnamed.CalendarEvent;
import unnamed.DialogHelper;
import unnamed.EventType;
import unnamed.ReminderAlarmTime;
import unnamed.RepeatDays;

/**
 * The alarm editor. Mode 12 adds the item it is given (day "yyyy-MM-dd" dates a new calendar
 * reminder, "" leaves the item's own date), mode 13 edits a copy of a listed item (day
 * EDIT_MODE). Edits stay in the views until Save writes them into the item's settings and hands
 * the item to AlarmCache, which stores and schedules it.
 */
public class EditFragment extends Fragment implements View.OnClickListener, RingToneView.Listener {
    /**
     * The day value given for edit mode, which is not a date, so it never takes the date-parsing
     * branch in loadEdits.
     */
    public static final String EDIT_MODE = "edit";
    /**
     * Any other mode counts as edit: the title reads "edit" and the delete button is shown.
     */
    public static final int MODE_ADD = 12;

    private EventType eventType;
    private AlarmItem item;
    private int mode;
    private String day;
    private BaseEntity entity;
    /**
     * True only while there is an entity to edit. refresh and save do nothing while it is false.
     */
    private boolean active;

    // The edits, written into entity on save. Month is 1-based as in BaseEntity.
    private int days;
    /**
     * Never null after loadEdits; the event type's default tone fills in when none is set.
     */
    private Uri ringtone;
    private String ringtoneName;
    private int snoozeMinutes;
    /**
     * An index into the ec_ahead_modes string array, kept between 0 and 7.
     */
    private int aheadMode;
    private int year;
    private int month;
    private int dayOfMonth;

    private View rootView;
    private TextView titleText;
    private TimePickerView timePicker;
    private TextView dateText;
    private TextView repeatText;
    /**
     * Indexed by weekday, Monday first; index i stands for bit 1 << i of days.
     */
    private TextView[] dayViews = new TextView[7];
    private EditText labelEdit;
    private TextView ringtoneText;
    private CompoundButton vibrateSwitch;
    private TextView snoozeText;
    private TextView aheadText;

    public static EditFragment newInstance(EventType type, AlarmItem item, int offset, int mode, String day) {
        EditFragment fragment = new EditFragment();
        // The data is set before the view exists; onCreateView then calls refresh to show it.
        fragment.setData(type, item, offset, mode, day);
        return fragment;
    }

    /**
     * Takes new data into this editor; false when it is not attached and a new one is needed.
     */
    public boolean update(EventType type, AlarmItem item, int offset, int mode, String day) {
        // A detached fragment keeps its old data, and the caller must build a new one with
        // newInstance.
        if (!isAdded()) {
            return false;
        }
        // The views are not redrawn here; refresh shows the new data.
        setData(type, item, offset, mode, day);
        return true;
    }

    private void setData(EventType type, AlarmItem item, int offset, int mode, String day) {
        this.eventType = type;
        this.item = item;
        this.mode = mode;
        this.day = day;
        // Cleared first, so a null item leaves the editor inactive instead of keeping the last
        // setting.
        entity = null;
        if (item != null) {
            List<BaseEntity> settings = item.getItems();
            // An offset out of range, negative included, falls back to the item's main settings.
            entity = offset >= 0 && offset < settings.size() ? settings.get(offset) : item.getSettings();
        }
        active = entity != null;
        if (active) {
            loadEdits();
        }
    }

    private void loadEdits() {
        Context context = MainApp.getInstance();
        if (eventType == null) {
            // Without a given type, the setting's own type is used; the ringtone and snooze code
            // below need it.
            eventType = entity.getEventType();
        }
        // A setting with no repeat counts as one-time, that is 0.
        days = entity.getDaysOfWeek() == null ? 0 : entity.getDaysOfWeek().getDays();
        ringtone = entity.getRingtone();
        if (ringtone == null) {
            ringtone = AlarmUtils.getDefaultRingtoneUri(context, eventType.getId());
        }
        ringtoneName = AlarmUtils.getRingtoneTitle(context, ringtone, eventType.getId());
        if (ringtoneName == null) {
            // With no title found, the last segment of the URI is shown.
            ringtoneName = ringtone.getLastPathSegment();
        }
        // A stored value of 0 or less takes the snooze length at index 1 of the four choices.
        snoozeMinutes = entity.getSnoozeTimes() > 0 ? entity.getSnoozeTimes() : AlarmUtils.snoozeMinutesFromIndex(1);
        // Only AlarmSetting has an ahead mode; any other setting, and any stored value outside 0
        // to 7, shows mode 0.
        aheadMode = entity instanceof AlarmSetting ? ((AlarmSetting) entity).getReminderMode() : 0;
        if (aheadMode < 0 || aheadMode > 7) {
            aheadMode = 0;
        }
        Calendar today = Calendar.getInstance();
        year = entity.getYear() > 0 ? entity.getYear() : today.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to keep month 1-based like the entity's.
        month = entity.getMonth() > 0 ? entity.getMonth() : today.get(Calendar.MONTH) + 1;
        dayOfMonth = entity.getDay() > 0 ? entity.getDay() : today.get(Calendar.DAY_OF_MONTH);
        // In add mode a "yyyy-MM-dd" day overrides the setting's date: characters 0 to 3 are the
        // year, 5 and 6 the month, 8 and 9 the day. An empty day or EDIT_MODE fails the pattern
        // and leaves the date alone.
        if (mode == MODE_ADD && day != null && day.matches("\\d{4}-\\d{2}-\\d{2}")) {
            year = Integer.parseInt(day.substring(0, 4));
            month = Integer.parseInt(day.substring(5, 7));
            dayOfMonth = Integer.parseInt(day.substring(8, 10));
        }
    }

    public String getRingtoneName() {
        return ringtoneName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.editor_fragment, container, false);
        titleText = (TextView) rootView.findViewById(R.id.tv_edit_title);
        timePicker = (TimePickerView) rootView.findViewById(R.id.time_picker);
        dateText = (TextView) rootView.findViewById(R.id.tv_edit_date);
        repeatText = (TextView) rootView.findViewById(R.id.tv_edit_repeat);
        labelEdit = (EditText) rootView.findViewById(R.id.et_edit_label);
        ringtoneText = (TextView) rootView.findViewById(R.id.tv_edit_ringtone);
        vibrateSwitch = (CompoundButton) rootView.findViewById(R.id.sw_edit_vibrate);
        snoozeText = (TextView) rootView.findViewById(R.id.tv_edit_snooze);
        aheadText = (TextView) rootView.findViewById(R.id.tv_edit_ahead);
        // Every listed view sends its clicks to onClick, which tells them apart by id.
        int[] clickIds = {R.id.btn_edit_cancel, R.id.btn_edit_save, R.id.btn_edit_delete, R.id.layout_edit_date,
                R.id.layout_edit_repeat, R.id.layout_edit_ringtone, R.id.layout_edit_vibrate, R.id.layout_edit_snooze, R.id.layout_edit_ahead};
        for (int id : clickIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // One toggle per weekday, Monday first, in RepeatDays' bit order.
        LinearLayout dayLayout = (LinearLayout) rootView.findViewById(R.id.layout_repeat_days);
        // The short names array is indexed by Calendar day, 1 for Sunday to 7 for Saturday.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView dayView = new TextView(getContext());
            dayView.setGravity(Gravity.CENTER);
            // (i + 1) % 7 + 1 turns Monday-first order into Calendar's: i 0 gives 2 (Monday), i 5
            // gives 7 (Saturday), i 6 gives 1 (Sunday).
            dayView.setText(names[(i + 1) % 7 + 1]);
            // The integer tag marks the view as a weekday toggle for onClick.
            dayView.setTag(i);
            dayView.setOnClickListener(this);
            dayLayout.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            dayViews[i] = dayView;
        }
        refresh();
        return rootView;
    }

    /**
     * Shows the current data in the views.
     */
    public void refresh() {
        // Called from onCreateView and from callers. Before the view exists, or without a setting,
        // there is nothing to show.
        if (rootView == null || !active) {
            return;
        }
        titleText.setText(getString(mode == MODE_ADD ? R.string.ec_title_add : R.string.ec_title_edit, getString(eventType.getNameRes())));
        // Time and label are put into the views here and are read back from them on save, not from
        // fields.
        timePicker.setTime(entity.getHour(), entity.getMinute());
        String label = entity instanceof CalendarEvent ? ((CalendarEvent) entity).getTitle() : entity.getLabel();
        labelEdit.setText(label == null ? "" : label);
        vibrateSwitch.setChecked(entity.isVibrate());
        // Only these two setting types hold a date and an ahead mode, so the other types hide both
        // rows.
        boolean dated = entity instanceof AlarmSetting || entity instanceof CalendarEvent;
        rootView.findViewById(R.id.layout_edit_date).setVisibility(dated ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.layout_edit_ahead).setVisibility(dated ? View.VISIBLE : View.GONE);
        // An event's reminder and recurrence are shown, not chosen here.
        rootView.findViewById(R.id.layout_edit_ahead).setClickable(entity instanceof AlarmSetting);
        rootView.findViewById(R.id.layout_edit_repeat).setClickable(!(entity instanceof CalendarEvent));
        // The snooze row is shown only for get-up alarms, the only type whose snooze length save
        // writes.
        rootView.findViewById(R.id.layout_edit_snooze).setVisibility(EventType.GETUP.sameAs(eventType) ? View.VISIBLE : View.GONE);
        // A setting being added has nothing stored to delete.
        rootView.findViewById(R.id.btn_edit_delete).setVisibility(mode == MODE_ADD ? View.GONE : View.VISIBLE);
        showEdits();
    }

    private void showEdits() {
        dateText.setText(AlarmUtils.formatDate(year, month, dayOfMonth));
        repeatText.setText(entity instanceof CalendarEvent ? ((CalendarEvent) entity).describeRecurrence() : repeatName(days));
        // Values above 127 are not weekday masks, for example 128 or 256, so the weekday toggles
        // are hidden.
        rootView.findViewById(R.id.layout_repeat_days).setVisibility(days > 127 ? View.GONE : View.VISIBLE);
        for (int i = 0; i < 7; i++) {
            // For example, days 31 has bits 0 to 4 set, which lights Monday to Friday; 96 lights
            // Saturday and Sunday.
            boolean on = days <= 127 && (days & (1 << i)) != 0;
            dayViews[i].setTextColor(getResources().getColor(on ? R.color.ec_accent : R.color.ec_text_secondary));
            dayViews[i].setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
        }
        ringtoneText.setText(ringtoneName);
        snoozeText.setText(getString(R.string.ec_snooze_minutes, snoozeMinutes));
        aheadText.setText(entity instanceof CalendarEvent ? ((CalendarEvent) entity).getDurationLabel()
                : getResources().getStringArray(R.array.ec_ahead_modes)[aheadMode]);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            // A weekday toggle, shown only while the repeat is by weekdays.
            days ^= 1 << (Integer) v.getTag();
            // XOR flips one bit: with days 31, tapping Monday (tag 0) gives 30.
            showEdits();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_edit_cancel:
                close(true);
                break;
            case R.id.btn_edit_save:
                save();
                break;
            case R.id.btn_edit_delete:
                DialogHelper.showDeleteAlarm(getActivity(), item, this);
                break;
            case R.id.layout_edit_date:
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        year = y;
                        // DatePicker months are 0-based, so 1 is added here and 1 is subtracted
                        // when the dialog is opened.
                        month = m + 1;
                        dayOfMonth = d;
                        showEdits();
                    }
                }, year, month - 1, dayOfMonth).show();
                break;
            case R.id.layout_edit_repeat:
                // Monthly and yearly repeats need the date that only dated reminders hold.
                final int[] repeats = {0, 127, 31, 96, 128, 256};
                // Settings other than AlarmSetting get only the first four choices, from once to
                // weekend, so 128 and 256 are left out.
                String[] names = new String[entity instanceof AlarmSetting ? 6 : 4];
                int checked = -1;
                for (int i = 0; i < names.length; i++) {
                    names[i] = repeatName(repeats[i]);
                    // A mask matching no choice, such as a custom set of days, leaves checked at
                    // -1, so no row is marked.
                    checked = repeats[i] == days ? i : checked;
                }
                new AlertDialog.Builder(getActivity()).setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        days = repeats[which];
                        showEdits();
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.layout_edit_ringtone:
                ((MainActivity) getActivity()).getSwitcher().toggleRingtone(false, v);
                break;
            case R.id.layout_edit_vibrate:
                // Only the switch changes; its state is read when the setting is saved.
                vibrateSwitch.toggle();
                break;
            case R.id.layout_edit_snooze:
                // Steps to the next of four snooze lengths and wraps from the last back to the
                // first.
                snoozeMinutes = AlarmUtils.snoozeMinutesFromIndex((AlarmUtils.indexFromSnoozeMinutes(snoozeMinutes) + 1) % 4);
                showEdits();
                break;
            case R.id.layout_edit_ahead:
                new AlertDialog.Builder(getActivity()).setSingleChoiceItems(R.array.ec_ahead_modes, aheadMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        aheadMode = which;
                        showEdits();
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    /**
     * 0 is one-time; any other mask is described by RepeatDays.
     */
    private String repeatName(int days) {
        return days == 0 ? getString(R.string.ec_repeat_once) : new RepeatDays(days).describe(getContext(), false);
    }

    @Override
    public void onRingtoneSelected(Context context, String name, Uri uri) {
        ringtone = uri;
        ringtoneName = name;
        // The tone may be picked before the view exists; it is kept and shown by the next refresh.
        if (rootView != null) {
            showEdits();
        }
    }

    /**
     * Writes the edits into the settings and saves the item. An empty label is kept empty, so
     * the list shows the default label.
     */
    void save() {
        // An inactive editor, for example after its item was deleted, writes nothing.
        if (!active) {
            return;
        }
        entity.setHour(timePicker.getHour());
        entity.setMinute(timePicker.getMinute());
        entity.setDaysOfWeek(new RepeatDays(days));
        entity.setRingtone(ringtone);
        entity.setVibrate(vibrateSwitch.isChecked());
        // Saving always enables the setting, even one that was switched off.
        entity.setEnabled(true);
        String label = labelEdit.getText().toString().trim();
        if (entity instanceof CalendarEvent) {
            CalendarEvent event = (CalendarEvent) entity;
            // The event keeps its length: the new start comes from the chosen date and time with
            // seconds and milliseconds zeroed, and the end moves with it, so a one-hour event
            // stays one hour.
            long length = event.getEndTime() - event.getStartTime();
            Calendar start = Calendar.getInstance();
            start.set(year, month - 1, dayOfMonth, timePicker.getHour(), timePicker.getMinute(), 0);
            start.set(Calendar.MILLISECOND, 0);
            event.setStartTime(start.getTimeInMillis());
            event.setEndTime(start.getTimeInMillis() + length);
            event.setTitle(label);
        } else {
            entity.setLabel(label);
        }
        if (entity instanceof AlarmSetting) {
            // A new one-time alarm given no day rings tomorrow when its time has passed today.
            Calendar at = Calendar.getInstance();
            at.set(year, month - 1, dayOfMonth, timePicker.getHour(), timePicker.getMinute(), 0);
            // Only a new one-time alarm with no given day moves. At 10:00, a time of 09:30 on
            // today's date becomes 09:30 tomorrow, and the date fields follow, rolling over a
            // month or year end.
            if (mode == MODE_ADD && days == 0 && (day == null || day.length() == 0) && !at.after(Calendar.getInstance())) {
                at.add(Calendar.DAY_OF_MONTH, 1);
                year = at.get(Calendar.YEAR);
                month = at.get(Calendar.MONTH) + 1;
                dayOfMonth = at.get(Calendar.DAY_OF_MONTH);
            }
            ((AlarmSetting) entity).setAheadReminderMode(aheadMode);
            entity.setYear(year);
            entity.setMonth(month);
            entity.setDay(dayOfMonth);
        }
        // Snooze length is written only for get-up alarms whose setting can hold it.
        if (entity instanceof ReminderAlarmTime && EventType.GETUP.sameAs(eventType)) {
            ((ReminderAlarmTime) entity).setSnoozeTimes(snoozeMinutes);
        }
        // The whole item is handed over, since the setting edited above is part of it.
        AlarmCache.getInstance().cacheAlarm(item, getActivity());
        close(true);
    }

    /**
     * Back first takes the focus off the label, then closes the editor.
     */
    public boolean canClose() {
        // The first back press with the label focused only closes the keyboard; the next one
        // closes the editor.
        if (labelEdit != null && labelEdit.hasFocus()) {
            labelEdit.clearFocus();
            AlarmUtils.hideKeyboard(getActivity(), labelEdit.getWindowToken());
            return false;
        }
        return true;
    }

    /**
     * Hides the editor without saving.
     */
    public void close(boolean animate) {
        if (rootView != null) {
            AlarmUtils.hideKeyboard(getActivity(), rootView.getWindowToken());
        }
        // Hiding an added, shown fragment only once avoids a second hide transaction;
        // commitAllowingStateLoss lets it run after the activity's state is saved.
        if (isAdded() && !isHidden()) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(animate ? R.anim.s : 0, animate ? R.anim.t : 0)
                    .hide(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Inactive after its item was deleted: the editor closes and saves nothing.
     */
    public void setActive(boolean active) {
        // The field stays false with no setting, even when true is passed.
        this.active = active && entity != null;
        // A deactivated editor closes at once without animation.
        if (!active) {
            close(false);
        }
    }
}
