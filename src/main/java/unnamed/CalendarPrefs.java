package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the calendar permission is held, and whether the calendar page may still ask for it
 * (not once it was refused there).
 */
public class CalendarPrefs {
    private static final String KEY_REFUSED = "key_calendar_refused";
    private static CalendarPrefs instance;

    private final Context context;
    private final SharedPreferences prefs;

    private CalendarPrefs(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("sp_name_calendar", Context.MODE_PRIVATE);
    }

    public static synchronized CalendarPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarPrefs(context);
        }
        return instance;
    }

    public boolean isCalendarGranted() {
        return PermissionHelper.hasRequiredPermissions(context);
    }

    public boolean shouldRequestCalendar() {
        return !prefs.getBoolean(KEY_REFUSED, false);
    }

    public void setRefused(boolean refused) {
        prefs.edit().putBoolean(KEY_REFUSED, refused).apply();
    }
}
