package unnamed;

import android.content.ContentValues;

/**
 * Settings of a drink, eye or long-sit reminder (table "healthy").
 */
public class QuietAlarmTime extends BaseEntity {

    @Override
    void loadProjection() {
        loadColumns(HealthyUris.PROJECTION);
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = super.toValues();
        values.put("alarm_describe", describe);
        return values;
    }
}
