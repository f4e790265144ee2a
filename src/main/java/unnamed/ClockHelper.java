package unnamed;

import com.elmevik.alarmclock.MainApp;

/**
 * Holds the alarm list's change stamp; a new value, or the same one forced, refreshes the
 * next-alarm display.
 */
public class ClockHelper {
    private static final ClockHelper instance = new ClockHelper();
    private long value;

    public static ClockHelper getInstance() {
        return instance;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value, boolean force) {
        if (this.value == value && !force) {
            return;
        }
        this.value = value;
        AlarmStateManager.refreshNextAlarm(MainApp.getAppContext());
    }
}
