package unnamed;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Weekday names in RepeatDays bit order (Monday first) and the stage boundaries of an alarm
 * instance around its time: start 6 h before, last stage 3 h before, ringing timeout after the
 * ringing minutes, removal 12 h after.
 */
public final class DayNames {
    public static final String[] NAMES = new String[7];

    static {
        String[] shortNames = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            NAMES[i] = shortNames[(i + 1) % 7 + 1];
        }
    }

    private static Calendar shift(Calendar time, int field, int amount) {
        Calendar c = (Calendar) time.clone();
        c.add(field, amount);
        return c;
    }

    /**
     * End of ringing: time plus the ringing minutes, null when there are none.
     */
    public static Calendar getFireTime(Calendar time, int minutes) {
        return minutes > 0 ? shift(time, Calendar.MINUTE, minutes) : null;
    }

    public static Calendar getStartTime(Calendar time) {
        return shift(time, Calendar.HOUR_OF_DAY, -6);
    }

    public static Calendar getMissTime(Calendar time) {
        return shift(time, Calendar.HOUR_OF_DAY, -3);
    }

    public static Calendar getDeleteTime(Calendar time) {
        return shift(time, Calendar.HOUR_OF_DAY, 12);
    }
}
