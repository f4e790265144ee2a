package unnamed;

import android.net.Uri;

/**
 * Table "event": the get-up, exercise and sleep alarms (ReminderAlarmTime).
 */
public final class ActivityAlarmColumns {
    public static final int DEFAULT = EventType.GETUP.getId();
    public static final Uri CONTENT_URI = Uri.parse("content://clock.alarm.digitalclock/event");
    public static final String[] PROJECTION = {"_id", "enabled", "hour", "minutes", "repeate_bit",
            "vibrate", "label", "alarm_type", "ringtone_length_mode", "remind_mode", "ringtone",
            "snooze_state", "snoozeTimes"};
    /** The snooze minutes column, read through CONTENT_URI. */
    public static final String[] SNOOZE_PROJECTION = {"snoozeTimes"};
}
