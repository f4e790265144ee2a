/*
 * Mirrors the device calendar provider into two shared lists held by a lazily created singleton:
 * one of calendars, and one of events wrapped as AlarmItems. load() rebuilds both lists from
 * scratch in local lists, swaps them in, and then asks each new event's alarm to refresh its
 * instance. It reads only while calendar sync is on in AppSettings and the permissions are held;
 * otherwise it empties both lists. delete() removes an event from the provider and drops every
 * list entry with the same event id.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's calendars and their events, read from the calendar provider while calendar sync is
 * on and permitted. Each event is an AlarmItem whose alarm rings its reminder.
 */
public class CalendarManager {
    private static CalendarManager instance;
    /**
     * Both lists are synchronized wrappers, so iterating them requires holding the list's own
     * lock, as the calendar swap below does.
     */
    private final List<CalendarInfo> calendars = Collections.synchronizedList(new ArrayList<CalendarInfo>());
    private final List<AlarmItem> alarms = Collections.synchronizedList(new ArrayList<AlarmItem>());

    public static synchronized CalendarManager getInstance() {
        if (instance == null) {
            instance = new CalendarManager();
        }
        return instance;
    }

    public List<CalendarInfo> getCalendars() {
        return calendars;
    }

    public List<AlarmItem> getAlarms() {
        return alarms;
    }

    /**
     * Reads the calendars and events again and schedules each event's next reminder. Without sync
     * or permission the lists are emptied.
     */
    public void load(Context context) {
        ContentResolver cr = context.getContentResolver();
        // Results are gathered into local lists first, so the shared lists change only in one
        // short step at the end.
        List<CalendarInfo> newCalendars = new ArrayList<>();
        List<AlarmItem> newAlarms = new ArrayList<>();
        if (AppSettings.getInstance(context).isSyncGoogleCalendar() && PermissionHelper.hasRequiredPermissions(context)) {
            Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{"ownerAccount", "account_name",
                    "account_type", "calendar_access_level", "calendar_color"}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    CalendarInfo info = new CalendarInfo();
                    info.ownerAccount = c.getString(0);
                    info.accountName = c.getString(1);
                    info.accountType = c.getString(2);
                    info.accessLevel = c.getInt(3);
                    info.color = c.getInt(4);
                    newCalendars.add(info);
                }
                c.close();
            }
            // Only events not marked deleted are read, with 0 passed as the selection argument.
            c = cr.query(CalendarContract.Events.CONTENT_URI, null, "deleted=?", new String[]{"0"}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    CalendarEvent event = new CalendarEvent();
                    event.loadFromCursor(c);
                    // The row _id serves as both the entity id and the event id; delete later
                    // matches on the event id.
                    long id = c.getLong(c.getColumnIndex("_id"));
                    event.setId(id);
                    event.setEventId(id);
                    // The first reminder's lead time in minutes is stored through setDuration.
                    event.setDuration(reminderMinutes(cr, id));
                    newAlarms.add(new AlarmItem(new AlarmEntry(event)));
                }
                c.close();
            }
        }
        // The calendar list is cleared and refilled under its lock, so an iteration that holds the
        // same lock never sees it half-filled.
        synchronized (calendars) {
            calendars.clear();
            calendars.addAll(newCalendars);
        }
        alarms.clear();
        alarms.addAll(newAlarms);
        // Refreshing runs after the swap, and only for the newly loaded items.
        for (AlarmItem item : newAlarms) {
            item.getAlarm().refreshInstance(context);
        }
    }

    /**
     * Minutes before the event of its first reminder, 0 when it has none.
     */
    private static int reminderMinutes(ContentResolver cr, long eventId) {
        Cursor c = cr.query(CalendarContract.Reminders.CONTENT_URI, new String[]{"minutes"}, "event_id=?",
                new String[]{String.valueOf(eventId)}, null);
        if (c == null) {
            return 0;
        }
        try {
            // Negative minute values are raised to 0, so -1 gives 0. A query with no rows also
            // gives 0.
            return c.moveToFirst() ? Math.max(0, c.getInt(0)) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Removes the event from the device's calendar and from the list.
     */
    public void delete(Context context, CalendarEvent event) {
        context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getEventId()), null, null);
        synchronized (alarms) {
            // Looping backwards keeps the indexes valid while removing, and every item with a
            // matching event id is removed, not just the first.
            for (int i = alarms.size() - 1; i >= 0; i--) {
                if (alarms.get(i).getCalendarEvent() != null && alarms.get(i).getCalendarEvent().getEventId() == event.getEventId()) {
                    alarms.remove(i);
                }
            }
        }
    }
}
