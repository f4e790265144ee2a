package unnamed;

import android.content.ContentValues;

/**
 * Settings of a get-up, exercise or sleep alarm (table "event"); snoozeTimes holds its snooze
 * minutes, 10 until the editor sets others (the table's default, as "key_alarm_snooze").
 */
public class ReminderAlarmTime extends BaseEntity {

    public ReminderAlarmTime() {
        snoozeTimes = 10;
    }

    @Override
    void loadProjection() {
        loadColumns(ActivityAlarmColumns.PROJECTION);
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = super.toValues();
        values.put("snoozeTimes", snoozeTimes);
        return values;
    }
}
