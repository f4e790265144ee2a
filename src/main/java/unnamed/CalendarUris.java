/*
 * Column names and content URI of the calendar table. The order of PROJECTION sets each column's
 * index, and DEFAULT is the custom event type's id.
 */
package unnamed;

import android.net.Uri;

/**
 * Table "calendar": the dated reminders, custom, anniversary and birthday (AlarmSetting).
 */
public final class CalendarUris {
    public static final int DEFAULT = EventType.CUSTOM.getId();
    public static final Uri CONTENT_URI = Uri.parse("content://clock.alarm.digitalclock/calendar");
    public static final String[] PROJECTION = {"_id", "enabled", "hour", "minutes", "repeate_bit",
            "vibrate", "label", "alarm_type", "ringtone_length_mode", "remind_mode", "ringtone",
            "snooze_state", "aheadReminderMode", "year", "month", "day", "alarm_describe"};
}
