package unnamed;

import android.content.ContentValues;

/**
 * Settings of a dated reminder: custom, anniversary or birthday (table "calendar"). The
 * ahead-reminder mode (1-7) makes it ring 15 min to 5 days before its date.
 */
public class AlarmSetting extends BaseEntity {
    private int aheadReminderMode;

    @Override
    void loadProjection() {
        loadColumns(CalendarUris.PROJECTION);
    }

    public void setAheadReminderMode(int mode) {
        aheadReminderMode = mode;
    }

    public int getReminderMode() {
        return aheadReminderMode;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = super.toValues();
        values.put("aheadReminderMode", aheadReminderMode);
        values.put("year", year);
        values.put("month", month);
        values.put("day", day);
        values.put("alarm_describe", describe);
        return values;
    }
}
