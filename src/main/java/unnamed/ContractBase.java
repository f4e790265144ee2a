package unnamed;

/**
 * Columns of the alarm instance table "events" (one row per scheduled Alarm).
 */
public class ContractBase {
    public static final String[] INSTANCE_COLUMNS = {"_id", "alarm_id", "alarm_state", "type",
            "year", "month", "day", "hour", "minutes", "vibrate", "label", "ringtone",
            "snooze_times", "ringtone_length_mode", "kind", "source_id", "dismissed", "repeating"};
}
