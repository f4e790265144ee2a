package unnamed;

import android.text.format.Time;

import java.util.Arrays;

/**
 * The editable form of a recurrence rule. frequency 0-3 is daily, weekly, monthly, yearly;
 * endType 0 never, 1 at endTime, 2 after endCount; days[0] is Sunday; monthlyMode 0 is by
 * monthDay, 1 by weekOfMonth and weekdayIndex.
 */
public class RecurrenceModel {
    public int enabled;
    public int frequency;
    public int interval = 1;
    public int endType;
    public Time endTime;
    public int endCount;
    public boolean[] days = new boolean[7];
    public int monthlyMode;
    public int monthDay;
    public int weekOfMonth;
    public int weekdayIndex;

    @Override
    public String toString() {
        return "Model [freq=" + frequency + ", interval=" + interval + ", end=" + endType
                + ", endTime=" + (endTime == null ? null : endTime.format2445()) + ", endCount=" + endCount
                + ", days=" + Arrays.toString(days) + ", monthlyMode=" + monthlyMode + ", monthDay=" + monthDay
                + ", weekOfMonth=" + weekOfMonth + ", weekdayIndex=" + weekdayIndex + ", enabled=" + enabled + "]";
    }
}
