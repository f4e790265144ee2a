/*
 * Turns an EventRecurrence into localized text from plural and string resources: the frequency
 * picks a base phrase with the interval, weekly and monthly rules add their days, and the end
 * clause is wrapped around the result when asked.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.Time;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.utils.EventRecurrence;

import java.text.DateFormatSymbols;

/**
 * Describes an EventRecurrence in words, e.g. "Every 2 weeks on Mon, Fri, 5 times".
 */
public final class RecurrenceFormatter {
    private RecurrenceFormatter() {
    }

    /**
     * withEnd adds the rule's end (a count or an until date).
     */
    public static String format(Context context, Resources r, EventRecurrence recurrence, boolean withEnd) {
        // An interval of 0 or below is read as 1, so the plural form always gets a positive count.
        int interval = Math.max(1, recurrence.interval);
        String text;
        // Frequency codes 4 to 7 give the daily, weekly, monthly and yearly phrases; any other
        // code returns an empty string with no end clause.
        switch (recurrence.freq) {
            case 4:
                text = r.getQuantityString(R.plurals.rrule_daily, interval, interval);
                break;
            case 5:
                text = r.getQuantityString(R.plurals.rrule_weekly, interval, interval);
                if (recurrence.bydayCount > 0) {
                    String[] names = new DateFormatSymbols().getShortWeekdays();
                    StringBuilder days = new StringBuilder();
                    for (int i = 0; i < recurrence.bydayCount; i++) {
                        // The weekday arrays of DateFormatSymbols are indexed by Calendar day
                        // numbers, from 1 for Sunday, with index 0 left empty.
                        days.append(i > 0 ? ", " : "").append(names[EventRecurrence.dayIndexOf(recurrence.byday[i]) + 1]);
                    }
                    text = r.getString(R.string.rrule_on_days, text, days);
                }
                break;
            case 6:
                text = r.getQuantityString(R.plurals.rrule_monthly, interval, interval);
                // Only the first month day is named, and a month day takes precedence over an
                // nth-weekday rule.
                if (recurrence.bymonthdayCount > 0) {
                    text = r.getString(R.string.rrule_on_month_day, text, recurrence.bymonthday[0]);
                } else if (recurrence.bydayCount > 0 && AlarmUtils.isValidNthWeek(recurrence.bydayNum[0])) {
                    // A negative week number such as -1 is clamped to entry 0 of rrule_nth.
                    String nth = r.getStringArray(R.array.rrule_nth)[Math.max(0, recurrence.bydayNum[0])];
                    String day = new DateFormatSymbols().getWeekdays()[EventRecurrence.dayIndexOf(recurrence.byday[0]) + 1];
                    text = r.getString(R.string.rrule_on_nth_day, text, nth, day);
                }
                break;
            case 7:
                text = r.getQuantityString(R.plurals.rrule_yearly, interval, interval);
                break;
            default:
                return "";
        }
        if (withEnd) {
            // A count wins over an until date; for count 5 the plural gets 5 both as its quantity
            // and as the second format argument.
            if (recurrence.count > 0) {
                text = r.getQuantityString(R.plurals.rrule_count, recurrence.count, text, recurrence.count);
            } else if (recurrence.until != null) {
                Time until = new Time();
                until.parse(recurrence.until);
                text = r.getString(R.string.rrule_until, text, DateFormat.getDateFormat(context).format(until.toMillis(false)));
            }
        }
        return text;
    }
}
