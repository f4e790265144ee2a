package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the alarm tables of ClockProvider: instances (Alarm, table events) and
 * settings (AlarmEntry, tables event, calendar and healthy).
 */
public final class AlarmProvider {
    private static final Uri[] SETTINGS_URIS = {HealthyUris.CONTENT_URI, CalendarUris.CONTENT_URI, ActivityAlarmColumns.CONTENT_URI};
    private static final int[] SETTINGS_GROUPS = {1, 2, 4};

    private AlarmProvider() {
    }

    public static Alarm getAlarm(ContentResolver cr, long id) {
        List<Alarm> list = query(cr, EventsContract.buildUri(id), null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<Alarm> queryAlarms(ContentResolver cr, String selection, String[] args) {
        return query(cr, EventsContract.CONTENT_URI, selection, args);
    }

    /**
     * The instances made from settings row alarmId of the group of the type typeId.
     */
    public static List<Alarm> queryAlarmsByGroup(ContentResolver cr, long alarmId, int typeId) {
        int low = (EventType.groupOf(typeId) - 1) * 10;
        return query(cr, EventsContract.CONTENT_URI, "alarm_id=? AND type>=? AND type<?",
                new String[]{String.valueOf(alarmId), String.valueOf(low), String.valueOf(low + 10)});
    }

    private static List<Alarm> query(ContentResolver cr, Uri uri, String selection, String[] args) {
        List<Alarm> list = new ArrayList<>();
        Cursor c = cr.query(uri, ContractBase.INSTANCE_COLUMNS, selection, args, null);
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                list.add(Alarm.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Stores the instance, over the stored instance of the same settings at the same time if
     * there is one, and returns it with its id.
     */
    public static Alarm saveInstance(ContentResolver cr, Alarm alarm) {
        Alarm stored = findStored(cr, alarm);
        if (stored != null) {
            alarm.id = stored.id;
        }
        return saveAlarm(cr, alarm);
    }

    /**
     * The stored instance for the same settings and time as alarm, stored first if there is none.
     */
    public static Alarm reloadAlarm(ContentResolver cr, Alarm alarm) {
        Alarm stored = findStored(cr, alarm);
        return stored != null ? stored : saveAlarm(cr, alarm);
    }

    private static Alarm findStored(ContentResolver cr, Alarm alarm) {
        if (alarm.alarmId == null) {
            return null;
        }
        for (Alarm a : queryAlarmsByGroup(cr, alarm.alarmId, alarm.type.getId())) {
            if (a.getTime().getTimeInMillis() == alarm.getTime().getTimeInMillis()) {
                return a;
            }
        }
        return null;
    }

    public static Alarm saveAlarm(ContentResolver cr, Alarm alarm) {
        if (alarm.id == null || alarm.id < 0 || cr.update(EventsContract.buildUri(alarm.id), alarm.toValues(), null, null) == 0) {
            Uri uri = cr.insert(EventsContract.CONTENT_URI, alarm.toValues());
            alarm.id = ContentUris.parseId(uri);
        }
        return alarm;
    }

    /**
     * Stores the settings row of alarm, inserting it when it has no id yet. A calendar event has
     * no row here: its event row and its reminder row in the device's calendar are updated.
     */
    public static void saveAlarm(ContentResolver cr, AlarmEntry alarm) {
        Uri table = settingsUri(alarm.settings.getEventType().getGroup());
        if (alarm.settings instanceof CalendarEvent) {
            CalendarEvent event = (CalendarEvent) alarm.settings;
            cr.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getEventId()), event.toEventValues(), null, null);
            ContentValues reminder = event.toReminderValues();
            reminder.remove("_id"); // the event's id, not the reminder row's
            cr.update(CalendarContract.Reminders.CONTENT_URI, reminder, "event_id=?", new String[]{String.valueOf(event.getEventId())});
        }
        if (table == null) {
            return;
        }
        long id = alarm.settings.getId();
        if (id < 0 || cr.update(ContentUris.withAppendedId(table, id), alarm.settings.toValues(), null, null) == 0) {
            alarm.settings.setId(ContentUris.parseId(cr.insert(table, alarm.settings.toValues())));
        }
    }

    public static void deleteSettings(ContentResolver cr, AlarmEntry alarm) {
        Uri table = settingsUri(alarm.settings.getEventType().getGroup());
        if (table != null && alarm.settings.getId() >= 0) {
            cr.delete(ContentUris.withAppendedId(table, alarm.settings.getId()), null, null);
        }
    }

    private static Uri settingsUri(int group) {
        for (int i = 0; i < SETTINGS_GROUPS.length; i++) {
            if (SETTINGS_GROUPS[i] == group) {
                return SETTINGS_URIS[i];
            }
        }
        return null;
    }

    public static void deleteAlarm(ContentResolver cr, Long id) {
        if (id != null) {
            cr.delete(EventsContract.buildUri(id), null, null);
        }
    }

    /**
     * Every stored settings row of the three settings tables.
     */
    public static List<AlarmEntry> querySettings(ContentResolver cr) {
        List<AlarmEntry> list = new ArrayList<>();
        for (int i = 0; i < SETTINGS_URIS.length; i++) {
            BaseEntity entity = AlarmUtils.createTimeInstance(SETTINGS_GROUPS[i]);
            Cursor c = cr.query(SETTINGS_URIS[i], entity.getProjection(), null, null, null);
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    list.add(new AlarmEntry(c, SETTINGS_GROUPS[i]));
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    /**
     * Settings row id of the table uri, read through projection; null when there is none.
     */
    public static AlarmEntry querySettings(ContentResolver cr, Long id, String[] projection, Uri uri) {
        if (id == null || uri == null) {
            return null;
        }
        Cursor c = cr.query(ContentUris.withAppendedId(uri, id), projection, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new AlarmEntry(c, groupOf(uri)) : null;
        } finally {
            c.close();
        }
    }

    private static int groupOf(Uri table) {
        for (int i = 0; i < SETTINGS_URIS.length; i++) {
            if (SETTINGS_URIS[i].equals(table)) {
                return SETTINGS_GROUPS[i];
            }
        }
        return 0;
    }

    /**
     * The cached calendar event alarm whose event has the given id.
     */
    public static AlarmEntry findCalendarAlarm(Long id) {
        List<AlarmItem> items = CalendarManager.getInstance().getAlarms();
        if (id == null || items == null) {
            return null;
        }
        for (AlarmItem item : items) {
            if (item.getAlarm() != null && item.getAlarm().settings.getId() == id) {
                return item.getAlarm();
            }
        }
        return null;
    }

    /**
     * The snooze minutes column of row id of table uri (a table without it throws). When the row
     * is missing the "key_alarm_snooze" preference is returned.
     */
    public static int queryColumnInt(Context context, Long id, String[] projection, Uri uri) {
        Cursor c = id == null ? null : context.getContentResolver().query(ContentUris.withAppendedId(uri, id), projection, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndexOrThrow("snoozeTimes"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("key_alarm_snooze", "10"));
    }
}
