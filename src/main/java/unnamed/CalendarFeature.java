package unnamed;

import com.elmevik.alarmclock.MainApp;

/**
 * The system-calendar part of the calendar page is on while calendar sync is switched on.
 */
public class CalendarFeature {

    public static boolean isEnabled() {
        return AppSettings.getInstance(MainApp.getInstance()).isSyncGoogleCalendar();
    }
}
