/*
 * Creates alarms.db at schema version 1 with four tables. Three settings tables share the COMMON
 * columns and add their own, and the events table has the same 18 columns in the same order as
 * ContractBase.INSTANCE_COLUMNS. SQLiteOpenHelper calls onUpgrade only when the version passed to
 * super rises above the stored one.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: settings tables event, calendar and healthy, and the instance table events.
 */
public class EventDatabaseHelper extends SQLiteOpenHelper {
    /**
     * COMMON has no trailing comma, so each CREATE statement appends ", extra columns" after it.
     * Column names such as repeate_bit must be kept as spelled because projections like
     * HealthyUris.PROJECTION query them by name.
     */
    private static final String COMMON = "_id INTEGER PRIMARY KEY, enabled INTEGER NOT NULL DEFAULT 1, "
            + "hour INTEGER NOT NULL, minutes INTEGER NOT NULL, repeate_bit INTEGER NOT NULL DEFAULT 0, "
            + "vibrate INTEGER NOT NULL DEFAULT 1, label TEXT, alarm_type INTEGER NOT NULL DEFAULT 0, "
            + "ringtone_length_mode INTEGER NOT NULL DEFAULT -1, remind_mode INTEGER NOT NULL DEFAULT -1, "
            + "ringtone TEXT, snooze_state INTEGER NOT NULL DEFAULT 0";

    public EventDatabaseHelper(Context context) {
        super(context, "alarms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This table names its extra column snoozeTimes, while the events table uses snooze_times,
        // and queries must use each spelling as it stands.
        db.execSQL("CREATE TABLE event (" + COMMON + ", snoozeTimes INTEGER NOT NULL DEFAULT 10);");
        db.execSQL("CREATE TABLE calendar (" + COMMON + ", aheadReminderMode INTEGER NOT NULL DEFAULT 0, "
                + "year INTEGER NOT NULL DEFAULT 0, month INTEGER NOT NULL DEFAULT 0, "
                + "day INTEGER NOT NULL DEFAULT 0, alarm_describe TEXT);");
        db.execSQL("CREATE TABLE healthy (" + COMMON + ", alarm_describe TEXT);");
        // Any column added or reordered here must also change in ContractBase.INSTANCE_COLUMNS,
        // which lists these columns in this order.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, alarm_id INTEGER, "
                + "alarm_state INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL, year INTEGER NOT NULL, "
                + "month INTEGER NOT NULL, day INTEGER NOT NULL, hour INTEGER NOT NULL, "
                + "minutes INTEGER NOT NULL, vibrate INTEGER NOT NULL DEFAULT 1, label TEXT, ringtone TEXT, "
                + "snooze_times INTEGER NOT NULL DEFAULT 0, ringtone_length_mode INTEGER NOT NULL DEFAULT 1, "
                + "kind INTEGER NOT NULL DEFAULT 0, source_id INTEGER, dismissed INTEGER NOT NULL DEFAULT 0, "
                + "repeating INTEGER NOT NULL DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
