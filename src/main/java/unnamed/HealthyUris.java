/*
 * Content URI, default reminder type and query columns for the healthy table. PROJECTION lists
 * EventDatabaseHelper's COMMON columns plus alarm_describe, in table order.
 */
package unnamed;

import android.net.Uri;

/**
 * Table "healthy": the drink, eye and long-sit reminders (QuietAlarmTime).
 */
public final class HealthyUris {
    public static final int DEFAULT = EventType.DRINK.getId();
    public static final Uri CONTENT_URI = Uri.parse("content://clock.alarm.digitalclock/healthy");
    public static final String[] PROJECTION = {"_id", "enabled", "hour", "minutes", "repeate_bit",
            "vibrate", "label", "alarm_type", "ringtone_length_mode", "remind_mode", "ringtone",
            "snooze_state", "alarm_describe"};
}
