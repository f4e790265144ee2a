package unnamed;

import android.content.ContentValues;

/**
 * Settings of a get-up, exercise or sleep alarm (table "event"); snoozeTimes holds its snooze
 * minutes.
 */
public class ReminderAlarmTime extends BaseEntity {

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
