/*
 * Draws a fixed six-by-seven grid of day cells, built once in onFinishInflate, and a ListView of
 * the selected day's items, both fed from a private copy of AlarmCache's items. refresh reloads
 * the items and then runs showMonth and showDay; setTime moves the selected day and redraws both
 * views. start registers the view as a cache listener and stop removes it; each data change posts
 * a refresh to the UI thread. Cell, month and today taps all go through setTime, while list rows
 * and the add dialog go to MainActivity.launchEditor.
 */
package com.elmevik.alarmclock.framework.views.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.framework.views.widget.MainAddButton;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AlarmEntry;
import unnamed.AlarmCache;
import unnamed.AlarmItem;
import unnamed.AlarmListView;
import unnamed.AlarmUtils;
import unnamed.AppSettings;
import unnamed.BaseEntity;
import unnamed.CalendarEvent;
import unnamed.ClockStyle;
import unnamed.ClockThemeConfig;
import unnamed.EventType;
import unnamed.MainFragment;
import unnamed.SkinManager;

/**
 * The calendar scene: a month of days (today marked, days holding a reminder or event dotted)
 * and the chosen day's alarms and events. The add button offers the types a user can add and
 * opens the editor on a new one, dated to the chosen day while the calendar page is shown.
 */
public class SceneView extends LinearLayout implements View.OnClickListener, AlarmListView<AlarmItem> {
    /**
     * Six rows always hold a month. The longest case, a 31-day month whose 1st is the last day of
     * the week, needs 6 + 31 = 37 cells, which fits in six weeks.
     */
    private static final int WEEKS = 6;
    /** The types the add button offers, in EventType's display order. */
    private static final EventType[] ADD_TYPES = {EventType.GETUP, EventType.CUSTOM, EventType.BIRTHDAY, EventType.ANNIVERSARY,
            EventType.EXERCISE, EventType.SLEEP, EventType.DRINK, EventType.EYE, EventType.LONGSIT};

    private MainFragment fragment;
    private boolean started;
    private boolean pageVisible;

    /**
     * setTime stores a clone, so this field and the caller's Calendar never share changes. It also
     * decides which month the grid shows.
     */
    private Calendar selected = Calendar.getInstance();
    /**
     * items is the whole cached list, copied on each refresh. dayItems is the selected day's
     * subset, which both DayAdapter and the row click handler index into.
     */
    private List<AlarmItem> items = new ArrayList<AlarmItem>();
    private List<AlarmItem> dayItems = new ArrayList<AlarmItem>();

    private TextView monthTitle;
    private LinearLayout weekNames;
    private LinearLayout dayGrid;
    private TextView dayTitle;
    private TextView emptyText;
    private DayAdapter dayAdapter;

    private int textColor;
    private int secondaryColor;
    private int accentColor;

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        monthTitle = (TextView) findViewById(R.id.tv_month_title);
        weekNames = (LinearLayout) findViewById(R.id.layout_week_names);
        dayGrid = (LinearLayout) findViewById(R.id.layout_day_grid);
        dayTitle = (TextView) findViewById(R.id.tv_day_title);
        emptyText = (TextView) findViewById(R.id.tv_day_empty);
        findViewById(R.id.btn_prev_month).setOnClickListener(this);
        findViewById(R.id.btn_next_month).setOnClickListener(this);
        findViewById(R.id.btn_today).setOnClickListener(this);
        dayAdapter = new DayAdapter();
        ListView list = (ListView) findViewById(R.id.lv_day_items);
        list.setAdapter(dayAdapter);
        list.setEmptyView(emptyText);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dayItems, the same list DayAdapter draws from.
                openEditor(dayItems.get(position));
            }
        });
        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                row.addView(createCell(), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            dayGrid.addView(row);
        }
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            // The names are only created here. showMonth fills their text so they follow the
            // week-start setting.
            weekNames.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // reset needs the titles, the empty text and the grid built above, because it colours them
        // and calls showMonth.
        reset();
    }

    private View createCell() {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, 8, 0, 8);
        TextView number = new TextView(getContext());
        number.setGravity(Gravity.CENTER);
        number.setTextSize(16);
        cell.addView(number);
        View dot = new View(getContext());
        // The dot keeps its 10x10 pixel space even when invisible, so cells with and without items
        // line up.
        cell.addView(dot, new LayoutParams(10, 10));
        // All cells share this view's onClick. The Calendar tag set by bindCell tells them apart
        // from the buttons.
        cell.setOnClickListener(this);
        return cell;
    }

    public void setFragment(MainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Follows the alarm cache while started; each start also catches up with the date and the
     * first day of the week.
     */
    public void start() {
        if (!started) {
            started = true;
            // Registering only once keeps repeated start calls from adding the listener twice.
            // refresh still runs on every start.
            AlarmCache.getInstance().addListener(this);
        }
        refresh();
    }

    public void stop() {
        if (started) {
            started = false;
            AlarmCache.getInstance().removeListener(this);
        }
    }

    void setPageVisible(boolean visible) {
        pageVisible = visible;
        // Hiding the page keeps the last drawing, and only showing it refreshes. pageVisible also
        // decides whether the add dialog uses the selected day and whether back returns to today.
        if (visible) {
            refresh();
        }
    }

    @Override
    public void onDataChanged(List<AlarmItem> list, int action, Object... args) {
        // post runs the refresh on the view's UI thread whatever thread reports the change. list,
        // action and args are not read.
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Reloads the items from the alarm cache and redraws the month and the day.
     */
    public void refresh() {
        List<AlarmItem> cached = AlarmCache.getInstance().getItems();
        // Copying keeps the grid and the day list independent of later changes to the cache's own
        // list. A null cache list shows an empty month.
        items = cached == null ? new ArrayList<AlarmItem>() : new ArrayList<AlarmItem>(cached);
        showMonth();
        showDay();
    }

    /**
     * Takes the skin's colours again and redraws.
     */
    public void reset() {
        textColor = getResources().getColor(R.color.ec_text);
        secondaryColor = getResources().getColor(R.color.ec_text_secondary);
        accentColor = getResources().getColor(R.color.ec_accent);
        ClockStyle style = SkinManager.getInstance().getSkin();
        if (style != null && style.getConfig() != null) {
            ClockThemeConfig config = style.getConfig();
            // tcfirst and tcsec of skin.xml
            textColor = config.primaryTextColor != 0 ? config.primaryTextColor : textColor;
            secondaryColor = config.secondaryTextColor != 0 ? config.secondaryTextColor : secondaryColor;
        }
        monthTitle.setTextColor(textColor);
        dayTitle.setTextColor(textColor);
        emptyText.setTextColor(secondaryColor);
        showMonth();
        // Visible rows pick up the new textColor when the ListView rebinds them.
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the scene to the date's month and day.
     */
    public void setTime(Calendar calendar, int mode) {
        // Both views redraw, so a move within the same month still rebinds every cell to shift the
        // selection highlight.
        selected = (Calendar) calendar.clone();
        showMonth();
        showDay();
    }

    /**
     * Back on the calendar page returns the scene to today first.
     */
    public boolean handleBackPress() {
        // Returning false lets the caller handle back as usual. Returning true means the press was
        // used to jump back to today.
        if (!pageVisible || AlarmUtils.isSameDay(selected, Calendar.getInstance())) {
            return false;
        }
        setTime(Calendar.getInstance(), EventType.ITEM_CALENDAR.getId());
        return true;
    }

    /**
     * Turns the add button a quarter and then lets the user choose a type, each shown with its
     * icon and name; the choice opens the editor on a new one: for the chosen day on the calendar
     * page, else for today. Back chooses nothing.
     */
    public void animateAddButton(final MainAddButton addButton) {
        // The day is read before the animation, so it is fixed at the moment of the tap. An empty
        // string is passed when the calendar page is hidden.
        final String day = pageVisible ? AlarmUtils.formatIsoDate(selected) : "";
        addButton.animate().rotationBy(90f).setDuration(200L).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The rotation resets to 0 after the 90-degree turn, so every tap starts from the
                // same angle.
                addButton.setRotation(0f);
                final Activity activity = fragment == null ? null : fragment.getActivity();
                // No dialog opens if the fragment has no MainActivity or the activity is
                // finishing.
                if (activity instanceof MainActivity && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setAdapter(new ArrayAdapter<EventType>(activity, 0, ADD_TYPES) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Rows reuse the day list's row layout but fill only the icon and the
                            // name; the time view stays as inflated.
                            View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.calendar_day_item, parent, false);
                            ((ImageView) row.findViewById(R.id.iv_event_type)).setImageDrawable(getItem(position).getDrawable(1));
                            ((TextView) row.findViewById(R.id.tv_item_name)).setText(getItem(position).getNameRes());
                            return row;
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) activity).launchEditor(true, BaseEntity.createAlarmItem(activity, ADD_TYPES[which]), EditFragment.MODE_ADD, day);
                        }
                    }).show();
                }
            }
        });
    }

    private void openEditor(AlarmItem item) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (!(activity instanceof MainActivity) || activity.isFinishing()) {
            return;
        }
        try {
            ((MainActivity) activity).launchEditor(true, item.copy(), 13, EditFragment.EDIT_MODE);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_prev_month || id == R.id.btn_next_month) {
            Calendar c = (Calendar) selected.clone();
            // Moving from the 1st keeps the step exact. From 31 March, going back a month lands on
            // 1 February rather than a clamped end of February, and the selection becomes the 1st
            // of the new month.
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, id == R.id.btn_prev_month ? -1 : 1);
            setTime(c, EventType.ITEM_CALENDAR.getId());
        } else if (id == R.id.btn_today) {
            setTime(Calendar.getInstance(), EventType.ITEM_CALENDAR.getId());
        } else if (v.getTag() instanceof Calendar) {
            setTime((Calendar) v.getTag(), EventType.ITEM_CALENDAR.getId());
        }
    }

    /**
     * The grid starts on the week's first day (the setting: 1 Sunday, 2 Monday, 7 Saturday) on or
     * before the 1st of the month.
     */
    private void showMonth() {
        int weekStart = AppSettings.getInstance(getContext()).getCalendarWeekStart();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = (TextView) weekNames.getChildAt(i);
            // getShortWeekdays is indexed from 1 (Sunday) to 7 (Saturday). With weekStart 2 the
            // columns use indexes 2..7 and then 1, so Monday comes first.
            name.setText(names[(weekStart - 1 + i) % 7 + 1]);
            name.setTextColor(secondaryColor);
        }
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy").format(selected.getTime()));
        Calendar day = (Calendar) selected.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back to the first day of the week. If the 1st is a Wednesday (4) and weeks start
        // on Monday (2), (4 - 2 + 7) % 7 = 2 days back, landing on Monday. A 1st that already
        // falls on the start day stays in place.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7));
        Calendar today = Calendar.getInstance();
        for (int week = 0; week < WEEKS; week++) {
            ViewGroup row = (ViewGroup) dayGrid.getChildAt(week);
            for (int i = 0; i < 7; i++) {
                // Each cell gets its own clone, because day keeps advancing and bindCell keeps the
                // Calendar as the cell's tag.
                bindCell((ViewGroup) row.getChildAt(i), (Calendar) day.clone(), today);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private void bindCell(ViewGroup cell, Calendar day, Calendar today) {
        // Only the month number is compared, so days from neighbouring months in the first and
        // last rows are greyed.
        boolean inMonth = day.get(Calendar.MONTH) == selected.get(Calendar.MONTH);
        boolean isToday = AlarmUtils.isSameDay(day, today);
        TextView number = (TextView) cell.getChildAt(0);
        number.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        boolean isSelected = AlarmUtils.isSameDay(day, selected);
        // Today is drawn in the accent colour unless it is also selected, where the highlight
        // marks it instead. Other days use the main or the secondary colour depending on the
        // month.
        number.setTextColor(isToday && !isSelected ? accentColor : inMonth ? textColor : secondaryColor);
        number.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
        View dot = cell.getChildAt(1);
        dot.setBackgroundColor(accentColor);
        // A clone is passed, so the Calendar tagged on the cell stays as bound whatever
        // hasAlarmOnDay does with its argument.
        dot.setVisibility(AlarmUtils.hasAlarmOnDay((Calendar) day.clone(), items) ? VISIBLE : INVISIBLE);
        // 0 is transparent, which clears any highlight a reused cell kept from its previous bind.
        cell.setBackgroundColor(isSelected ? getResources().getColor(R.color.ec_selected) : 0);
        cell.setTag(day);
    }

    private void showDay() {
        dayItems = AlarmUtils.getAlarmsForDay(selected, items);
        dayTitle.setText(AlarmUtils.isSameDay(selected, Calendar.getInstance()) ? getContext().getString(R.string.ec_today)
                : new SimpleDateFormat("EEEE, d MMMM").format(selected.getTime()));
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Rows of the chosen day: type icon, time and label.
     */
    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.calendar_day_item, parent, false);
            AlarmItem item = dayItems.get(position);
            CalendarEvent event = item.getCalendarEvent();
            AlarmEntry alarm = item.getAlarm();
            BaseEntity settings = item.getSettings();
            TextView time = (TextView) row.findViewById(R.id.tv_item_time);
            TextView title = (TextView) row.findViewById(R.id.tv_item_name);
            // An all-day calendar event shows a fixed string instead of a time. Other items show
            // their settings' formatted time.
            time.setText(event != null && event.getAllDay() == 1 ? getContext().getString(R.string.d6) : AlarmUtils.formatAlarmTime(settings));
            // Calendar events show their title and other items show their alarm's label, so any
            // item without an event must have an alarm here.
            title.setText(event != null ? event.getTitle() : alarm.getLabel(getContext()));
            time.setTextColor(textColor);
            title.setTextColor(textColor);
            ((ImageView) row.findViewById(R.id.iv_event_type)).setImageResource((event != null ? event.getType() : settings.getEventType()).getIconRes());
            return row;
        }
    }
}
