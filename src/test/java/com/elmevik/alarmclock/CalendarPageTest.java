/*
 * Covers the calendar tab: the day grid and the day list, system-calendar events read through a
 * fake provider, writing edits back to that provider, and the permission flow that turns calendar
 * sync on or off. The pure rules behind them are checked directly against AlarmUtils and
 * CalendarEvent: which items fall on a day, when a repeating event recurs, how items sort, and
 * when an event's account is valid. SystemCalendar serves the static events, reminders and
 * reminderUpdate fields, which tests fill before launch and read after saving. row and eventItem
 * build event rows in the COLUMNS order without any provider.
 */
package com.elmevik.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.alarmclock.framework.views.editor.TimePickerView;
import com.elmevik.alarmclock.framework.views.main.SceneView;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AlarmEntry;
import unnamed.AlarmCache;
import unnamed.AlarmItem;
import unnamed.AlarmUtils;
import unnamed.AppSettings;
import unnamed.BaseEntity;
import unnamed.CalendarEvent;
import unnamed.CalendarInfo;
import unnamed.CalendarManager;
import unnamed.CalendarPrefs;
import unnamed.EventType;
import unnamed.PermissionHelper;
import unnamed.RepeatDays;

/**
 * The calendar tab: reminders and system-calendar events on their days, and the rules of day
 * membership, sorting and calendar accounts they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarPageTest {
    static final String[] COLUMNS = {"_id", "title", "description", "allDay", "dtstart", "dtend", "duration", "rrule",
            "account_name", "account_type", "ownerAccount", "hasAttendeeData", "original_id"};
    /**
     * Static, so it lives across tests. The tests that use the provider assign a new list before
     * launch.
     */
    static List<Object[]> events = new ArrayList<>();
    /** Reminder minutes by event id. */
    static Map<String, Integer> reminders = new HashMap<>();
    /**
     * Holds the values passed to the last reminders update, and stays null until one happens;
     * launchWithWeeklyEvent clears it before each launch.
     */
    static ContentValues reminderUpdate;

    /**
     * The system calendar: one calendar of "me@home", the rows of events and their reminders. An
     * update writes the values into the event's row.
     */
    public static class SystemCalendar extends AlarmEditorTest.MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The first path segment picks the table. The single calendar has access level 700,
            // which is CalendarContract's owner level.
            String table = uri.getPathSegments().get(0);
            if (table.equals("calendars")) {
                MatrixCursor c = new MatrixCursor(new String[]{"ownerAccount", "account_name", "account_type", "calendar_access_level", "calendar_color"});
                c.addRow(new Object[]{"me@home", "me@home", "local", 700, 0xff3366cc});
                return c;
            }
            if (table.equals("reminders")) {
                MatrixCursor c = new MatrixCursor(new String[]{"minutes"});
                // args[0] is the event id. An event with no entry in the map gets an empty cursor,
                // meaning it has no reminder.
                if (reminders.containsKey(args[0])) {
                    c.addRow(new Object[]{reminders.get(args[0])});
                }
                return c;
            }
            // Any table other than calendars, reminders and events gets a null cursor.
            if (!table.equals("events")) {
                return null;
            }
            MatrixCursor c = new MatrixCursor(COLUMNS);
            for (Object[] row : events) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The values are recorded for the test to inspect. The update reports one row changed
            // only when the event already has a reminder.
            if (uri.getPathSegments().get(0).equals("reminders")) {
                reminderUpdate = values;
                return reminders.containsKey(args[0]) ? 1 : 0;
            }
            // The event is matched by the uri's last segment against String.valueOf(_id), and only
            // the columns present in values are replaced. The rows are the same arrays the test
            // holds, so a write made while saving shows up in them directly. If no row matches,
            // the update returns 0.
            for (Object[] row : events) {
                if (String.valueOf(row[0]).equals(uri.getLastPathSegment())) {
                    for (int i = 0; i < COLUMNS.length; i++) {
                        row[i] = values.containsKey(COLUMNS[i]) ? values.get(COLUMNS[i]) : row[i];
                    }
                    return 1;
                }
            }
            return 0;
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * For example, day(-14, 10) is two weeks before today at 10:00:00.000.
     */
    private static Calendar day(int offsetDays, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * m is 1-based and converted to Calendar's 0-based month. clear() first zeroes the seconds and
     * milliseconds.
     */
    private static Calendar date(int y, int m, int d, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, hour, 0);
        return c;
    }

    private static AlarmItem at(MainActivity activity, EventType type, int hour, int minute) {
        AlarmItem item = BaseEntity.createAlarmItem(activity, type);
        item.getSettings().setHour(hour);
        item.getSettings().setMinute(minute);
        return item;
    }

    /**
     * The _id is the title's hashCode, so events in one list need distinct titles. end is an
     * Object so that null can stand for an open end.
     */
    private static Object[] row(String title, long start, Object end, String rrule, String account, String owner) {
        return new Object[]{title.hashCode(), title, "", 0, start, end, "PT1H", rrule, account, "local", owner, 0, 0};
    }

    /**
     * Reads the row through a one-row cursor, the same way the app loads events, so no provider or
     * activity is involved.
     */
    private static AlarmItem eventItem(Object[] row) {
        MatrixCursor c = new MatrixCursor(COLUMNS);
        c.addRow(row);
        c.moveToFirst();
        CalendarEvent event = new CalendarEvent();
        event.loadFromCursor(c);
        return new AlarmItem(new AlarmEntry(event));
    }

    /**
     * The day list's adapter views are built directly with no convertView, so the titles can be
     * read without a layout pass.
     */
    private static List<String> titlesOn(SceneView scene, Calendar day) {
        scene.setTime(day, 0);
        ListView list = (ListView) scene.findViewById(R.id.lv_day_items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
        }
        return titles;
    }

    /**
     * Each row of the grid is a week of seven cells, each tagged with its Calendar. Returns null
     * when the day is not on the month being shown.
     */
    private static View cellOf(MainActivity activity, Calendar day) {
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.layout_day_grid);
        for (int w = 0; w < grid.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) grid.getChildAt(w);
            for (int i = 0; i < 7; i++) {
                if (AlarmUtils.isSameDay((Calendar) week.getChildAt(i).getTag(), day)) {
                    return week.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void calendarPageShowsTheChosenDaysReminders() throws Exception {
        MainActivity activity = AlarmEditorTest.launch();
        AlarmItem birthday = at(activity, EventType.BIRTHDAY, 9, 0);
        Calendar when = day(5, 9);
        birthday.getSettings().setYear(when.get(Calendar.YEAR));
        birthday.getSettings().setMonth(when.get(Calendar.MONTH) + 1);
        birthday.getSettings().setDay(when.get(Calendar.DAY_OF_MONTH));
        birthday.getSettings().setLabel("Ann");
        // Caching the birthday directly puts it in the lists without going through the editor.
        AlarmCache.getInstance().cacheAlarm(birthday, activity);
        activity.getSwitcher().showHome(null, 1);
        idle(1000);

        TextView today = (TextView) ((ViewGroup) cellOf(activity, Calendar.getInstance())).getChildAt(0);
        assertEquals(Typeface.BOLD, today.getTypeface().getStyle());
        // The birthday is five days ahead and can fall in the next month, so the grid is moved to
        // its month before the cell is looked up.
        activity.getSwitcher().showCalendar(when);
        idle(100);
        cellOf(activity, when).performClick();
        ListView list = (ListView) activity.findViewById(R.id.lv_day_items);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((ViewGroup) cellOf(activity, when)).getChildAt(1).getVisibility());
        Calendar next = day(6, 9);
        activity.getSwitcher().showCalendar(next);
        cellOf(activity, next).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_day_empty).getVisibility());
        assertEquals(View.INVISIBLE, ((ViewGroup) cellOf(activity, next)).getChildAt(1).getVisibility());

        // The add button on this page dates the new reminder to the chosen day.
        AlarmEditorTest.add(activity, EventType.CUSTOM);
        EditFragment editor = (EditFragment) activity.getSupportFragmentManager().findFragmentByTag("edit");
        // The chosen day, not today, is what the new reminder's date field shows.
        assertEquals(AlarmUtils.formatIsoDate(next), ((TextView) editor.getView().findViewById(R.id.tv_edit_date)).getText().toString());
    }

    @Test
    public void systemCalendarEventsShowOnTheirDaysWithRecurrence() throws Exception {
        // The weekly event started 14 days ago at 10:00 with no end, so days 7 and 21 fall on its
        // weekday and day 8 does not. Dentist is held three days ahead from 09:00 to 10:00.
        Calendar weekly = day(-14, 10);
        events = new ArrayList<>(Arrays.asList(row("Weekly", weekly.getTimeInMillis(), null, "FREQ=WEEKLY", "me@home", "me@home"),
                row("Dentist", day(3, 9).getTimeInMillis(), day(3, 10).getTimeInMillis(), null, "me@home", "me@home")));
        Robolectric.setupContentProvider(SystemCalendar.class, "com.android.calendar");
        MainActivity activity = AlarmEditorTest.launch();
        AppSettings.getInstance(activity).setSyncGoogleCalendar(true);
        activity.getSwitcher().showHome(null, 1);
        idle(1000);
        assertEquals(Arrays.asList(PermissionHelper.requiredPermissions),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(PermissionHelper.requiredPermissions);
        // One grant result is given per permission in the array.
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, PermissionHelper.requiredPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(1000);

        assertTrue(AppSettings.getInstance(activity).isSyncGoogleCalendar());
        SceneView scene = (SceneView) activity.findViewById(R.id.scene_view);
        assertEquals(Arrays.asList("Weekly"), titlesOn(scene, day(7, 0)));
        assertEquals(Arrays.asList("Weekly"), titlesOn(scene, day(21, 0)));
        assertEquals(Arrays.asList("Dentist"), titlesOn(scene, day(3, 0)));
        assertTrue(titlesOn(scene, day(8, 0)).isEmpty());
        assertTrue(titlesOn(scene, day(4, 0)).isEmpty());
        // The provider's only calendar has owner access, so the loaded event is typed
        // ITEM_CALENDAR.
        assertEquals(EventType.ITEM_CALENDAR, CalendarManager.getInstance().getAlarms().get(0).getCalendarEvent().getType());
    }

    /** The home page with calendar sync on and permitted, showing the one weekly event with a 15-minute reminder. */
    private static MainActivity launchWithWeeklyEvent(Object[] weekly) throws Exception {
        // The event's row is the only one the provider serves. After the grant, showHome(null, 0)
        // brings up the home list that holds the event's row.
        events = new ArrayList<>(Arrays.<Object[]>asList(weekly));
        reminders.put(String.valueOf(weekly[0]), 15);
        reminderUpdate = null;
        Robolectric.setupContentProvider(SystemCalendar.class, "com.android.calendar");
        MainActivity activity = AlarmEditorTest.launch();
        AppSettings.getInstance(activity).setSyncGoogleCalendar(true);
        activity.getSwitcher().showHome(null, 1);
        idle(1000);
        shadowOf(activity.getApplication()).grantPermissions(PermissionHelper.requiredPermissions);
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, PermissionHelper.requiredPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        activity.getSwitcher().showHome(null, 0);
        idle(1000);
        return activity;
    }

    @Test
    public void systemCalendarEventShowsItsRecurrenceAndReminder() throws Exception {
        MainActivity activity = launchWithWeeklyEvent(row("Weekly", day(-14, 10).getTimeInMillis(), null, "FREQ=WEEKLY;BYDAY=MO,WE", "me@home", "me@home"));
        View row = AlarmEditorTest.rows((RecyclerView) activity.findViewById(R.id.rv_list_content)).get(0);
        // BYDAY=MO,WE is rendered with short weekday names, and the reminder minutes become the
        // note.
        assertEquals("Weekly on Mon, Wed", AlarmEditorTest.text(row, R.id.remark));
        assertEquals("15 minutes before", AlarmEditorTest.text(row, R.id.tv_note));
        AlarmEditorTest.click(row.findViewById(R.id.layout_root));
        View editor = activity.getSupportFragmentManager().findFragmentByTag("edit").getView();
        assertEquals("Weekly on Mon, Wed", AlarmEditorTest.text(editor, R.id.tv_edit_repeat));
        assertEquals("15 minutes before", AlarmEditorTest.text(editor, R.id.tv_edit_ahead));
    }

    @Test
    public void savingAnEditedEventWritesItBackToTheCalendar() throws Exception {
        Object[] weekly = row("Weekly", day(-14, 10).getTimeInMillis(), null, "FREQ=WEEKLY;BYDAY=MO,WE", "me@home", "me@home");
        MainActivity activity = launchWithWeeklyEvent(weekly);
        AlarmEditorTest.click(AlarmEditorTest.rows((RecyclerView) activity.findViewById(R.id.rv_list_content)).get(0).findViewById(R.id.layout_root));
        View editor = activity.getSupportFragmentManager().findFragmentByTag("edit").getView();
        ((TimePickerView) editor.findViewById(R.id.time_picker)).setTime(11, 0);
        AlarmEditorTest.click(editor.findViewById(R.id.btn_edit_save));
        // Saving 11:00 moves the stored dtstart of the first occurrence, 14 days ago, from 10:00
        // to 11:00. The existing 15-minute reminder is written back for the same event id.
        assertEquals((Object) day(-14, 11).getTimeInMillis(), weekly[4]);
        assertEquals(String.valueOf(weekly[0]), reminderUpdate.getAsString("event_id"));
        assertEquals(15, (int) reminderUpdate.getAsInteger("minutes"));
        // The refresh reads the events back from the provider, so the new hour is checked as
        // stored, not as cached.
        AlarmCache.getInstance().refreshAlarms(activity);
        assertEquals(11, CalendarManager.getInstance().getAlarms().get(0).getCalendarEvent().getHour());
    }

    @Test
    public void refusingThePermissionKeepsSyncOff() throws Exception {
        MainActivity activity = AlarmEditorTest.launch();
        AppSettings.getInstance(activity).setSyncGoogleCalendar(true);
        activity.getSwitcher().showHome(null, 1);
        idle(1000);
        // Nothing is granted; both results are denied.
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, PermissionHelper.requiredPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle(1000);
        assertFalse(AppSettings.getInstance(activity).isSyncGoogleCalendar());
        // After a refusal, sync is switched back off and the app stops asking for calendar access.
        assertFalse(CalendarPrefs.getInstance(activity).shouldRequestCalendar());
    }

    @Test
    public void dayMembershipOfRepeatingAndDatedItems() throws Exception {
        MainActivity activity = AlarmEditorTest.launch();
        // Mask 31 is the weekday mask used elsewhere; 2031-06-07 is a Saturday and has no weekdays
        // entry. The get-up alarm has no days and no date set, yet it appears on every day
        // checked.
        AlarmItem weekdays = at(activity, EventType.CUSTOM, 7, 0);
        weekdays.getSettings().setDaysOfWeek(new RepeatDays(31));
        AlarmItem once = at(activity, EventType.CUSTOM, 8, 0);
        once.getSettings().setYear(2031);
        once.getSettings().setMonth(6);
        once.getSettings().setDay(4);
        AlarmItem getUp = at(activity, EventType.GETUP, 6, 0);
        AlarmItem daily2 = eventItem(row("Every2", date(2031, 6, 2, 10).getTimeInMillis(), null, "FREQ=DAILY;INTERVAL=2", "x", "x"));
        AlarmItem night = eventItem(row("Night", date(2031, 6, 3, 23).getTimeInMillis(), date(2031, 6, 4, 2).getTimeInMillis(), null, "x", "x"));
        List<AlarmItem> all = Arrays.asList(weekdays, once, getUp, daily2, night);
        // 2031-06-02 is a Monday.
        assertEquals(Arrays.asList(getUp, weekdays, daily2), AlarmUtils.getAlarmsForDay(date(2031, 6, 2, 12), all));
        assertEquals(Arrays.asList(getUp, weekdays, night), AlarmUtils.getAlarmsForDay(date(2031, 6, 3, 12), all));
        // On Wednesday the 4th: getUp and weekdays match, once is dated that day, daily2 recurs on
        // the 2nd, 4th and 6th, and night runs from the 3rd at 23:00 to the 4th at 02:00, so it
        // belongs to both days. Results come back sorted by time of day: 6, 7, 8, 10 and 23.
        assertEquals(Arrays.asList(getUp, weekdays, once, daily2, night), AlarmUtils.getAlarmsForDay(date(2031, 6, 4, 12), all));
        assertEquals(Arrays.asList(getUp), AlarmUtils.getAlarmsForDay(date(2031, 6, 7, 12), all));
        // The grid's dot counts dated reminders and events, not plain alarms.
        assertFalse(AlarmUtils.hasAlarmOnDay(date(2031, 6, 7, 12), all));
        // daily2 falls on the 6th. On the 5th neither daily2 nor the once entry, dated the 4th,
        // matches. The weekdays entry does count on Thursday the 5th.
        assertTrue(AlarmUtils.hasAlarmOnDay(date(2031, 6, 6, 12), Arrays.asList(daily2)));
        assertFalse(AlarmUtils.hasAlarmOnDay(date(2031, 6, 5, 12), Arrays.asList(daily2, once)));
        assertTrue(AlarmUtils.hasAlarmOnDay(date(2031, 6, 5, 12), Arrays.asList(weekdays)));
    }

    @Test
    public void repeatingEventsRecurOnTheirRuleAndEndAfterTheirCount() {
        // 2026-01-02 is the Friday of January's first week.
        CalendarEvent event = eventItem(row("M", date(2026, 1, 2, 10).getTimeInMillis(), null, "FREQ=MONTHLY;BYDAY=-1FR", "x", "x")).getCalendarEvent();
        // February's first week holds Friday the 6th; August's starts on a Saturday and holds no
        // Friday, so September's, the 4th, follows.
        assertEquals(date(2026, 2, 6, 10).getTime(), AlarmUtils.nextEventOccurrence(date(2026, 1, 10, 12), event).getTime());
        assertEquals(date(2026, 9, 4, 10).getTime(), AlarmUtils.nextEventOccurrence(date(2026, 7, 10, 12), event).getTime());

        // Every other day, three times: the 1st, 3rd and 5th, and no 7th.
        event = eventItem(row("D", date(2026, 1, 1, 10).getTimeInMillis(), null, "FREQ=DAILY;INTERVAL=2;COUNT=3", "x", "x")).getCalendarEvent();
        // nextEventOccurrence returns the start of the first occurrence after the given time, or
        // null once COUNT has been used up.
        assertEquals(date(2026, 1, 5, 10).getTime(), AlarmUtils.nextEventOccurrence(date(2026, 1, 3, 12), event).getTime());
        assertNull(AlarmUtils.nextEventOccurrence(date(2026, 1, 5, 12), event));
    }

    @Test
    public void sortingByTimeOfDay() throws Exception {
        MainActivity activity = AlarmEditorTest.launch();
        AlarmItem nine = at(activity, EventType.GETUP, 9, 0);
        AlarmItem midnight = at(activity, EventType.CUSTOM, 0, 0);
        AlarmItem early = at(activity, EventType.CUSTOM, 7, 30);
        AlarmItem event = eventItem(row("E", date(2031, 6, 2, 8).getTimeInMillis(), null, null, "x", "x"));
        List<AlarmItem> list = new ArrayList<>(Arrays.asList(nine, event, midnight, early));
        AlarmUtils.sortAlarms(list);
        // Only the hour and minute are compared, whatever the date or type, so the event at 08:00
        // on a 2031 date lands between 07:30 and 09:00.
        assertEquals(Arrays.asList(midnight, early, event, nine), list);
    }

    @Test
    public void accountChecksOfCalendarEvent() throws Exception {
        AlarmEditorTest.launch();
        // The two CalendarInfo entries replace the loaded list: an owner-level calendar with color
        // 7 and a guest calendar at access level 200, CalendarContract's read level, with color 9.
        List<CalendarInfo> calendars = CalendarManager.getInstance().getCalendars();
        calendars.clear();
        for (Object[] c : new Object[][]{{"me@home", 700, 7}, {"guest@home", 200, 9}}) {
            CalendarInfo info = new CalendarInfo();
            info.ownerAccount = (String) c[0];
            info.accountName = (String) c[0];
            info.accountType = "local";
            info.accessLevel = (Integer) c[1];
            info.color = (Integer) c[2];
            calendars.add(info);
        }
        long t = date(2031, 6, 2, 8).getTimeInMillis();
        CalendarEvent mine = eventItem(row("a", t, null, null, "me@home", "me@home")).getCalendarEvent();
        assertTrue(mine.hasValidAccount());
        assertEquals(EventType.ITEM_CALENDAR, mine.getType());
        assertEquals(7, mine.getCalendarColor());
        // Read-only access, an unknown or empty account: not valid, shown as a plain calendar row.
        CalendarEvent guest = eventItem(row("b", t, null, null, "guest@home", "guest@home")).getCalendarEvent();
        assertFalse(guest.hasValidAccount());
        assertEquals(EventType.CALENDAR, guest.getType());
        assertEquals(9, guest.getCalendarColor());
        // Validity needs a matching owner and a non-empty account name. When no calendar matches,
        // the color comes out as 5.
        assertFalse(eventItem(row("c", t, null, null, "me@home", "other")).getCalendarEvent().hasValidAccount());
        assertFalse(eventItem(row("d", t, null, null, "", "me@home")).getCalendarEvent().hasValidAccount());
        assertEquals(5, eventItem(row("e", t, null, null, "x", "other")).getCalendarEvent().getCalendarColor());
        // The app's own calendar carries the placeholder label everywhere and needs no lookup.
        calendars.clear();
        // The placeholder label in both account name and type is accepted without consulting the
        // calendar list, which is empty here.
        CalendarEvent own = new CalendarEvent();
        own.setAccountName("label_new_calendar");
        own.setAccountType("label_new_calendar");
        assertTrue(own.hasValidAccount());
    }
}
