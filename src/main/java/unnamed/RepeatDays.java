/*
 * Holds an alarm's repeat rule as one int. Bits 0 to 6 mark Monday through Sunday. The exact
 * values 128 and 256 mean monthly and yearly repeats, and 0 means no repeat. The class turns the
 * rule into display text, tells whether a given date matches, and counts the days until the next
 * match. The private index conversions link the Monday-first bit order to Calendar's Sunday-first
 * day constants.
 */
package unnamed;

import android.content.Context;

import clock.alarm.digitalclock.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public final class RepeatDays {
    /**
     * Bit n is set when day index n (0 = Monday) repeats, so 127 is every day, 31 is Monday to
     * Friday, and 96 is Saturday and Sunday.
     */
    private int days;

    /**
     * Calendar.MONDAY (2) gives (2+5)%7 = 0, and Calendar.SUNDAY (1) gives 6.
     */
    private static int toDayIndex(int calendarDay) {
        return (calendarDay + 5) % 7;
    }

    private static int toCalendarDay(int dayIndex) {
        // Inverse of toDayIndex: index 0 gives 1%7+1 = 2 (MONDAY), and index 6 gives 0+1 = 1
        // (SUNDAY).
        return (dayIndex + 1) % 7 + 1;
    }

    public RepeatDays(int days) {
        this.days = days;
    }

    public String describe(Context context, boolean compact) {
        return this.describe(context, compact, false);
    }

    private String describe(Context context, boolean compact, boolean fullNames) {
        StringBuilder builder = new StringBuilder();
        // The fixed values are tested before any bit decoding, so a full week, weekdays, weekend,
        // monthly and yearly each get one resource string instead of a list of day names.
        if (this.days == 0) {
            return "";
        } else if (this.days == 127) {
            return context.getText(R.string.g0).toString();
        } else if (this.days == 128) {
            return context.getText(R.string.b6).toString();
        } else if (this.days == 256) {
            return context.getText(R.string.b9).toString();
        } else if (this.days == 31) {
            return context.getText(R.string.b7).toString();
        } else if (this.days == 96) {
            return context.getText(R.string.b8).toString();
        } else {
            int bits = this.days;

            int count;
            // Counts the set bits so the join loop knows when the last name is written and adds no
            // trailing comma.
            for(count = 0; bits > 0; bits >>= 1) {
                if ((bits & 1) == 1) {
                    ++count;
                }
            }

            DateFormatSymbols symbols = new DateFormatSymbols();
            String[] weekdays;
            // A single day is shown in full and several are abbreviated; for example, days = 5
            // (Monday and Wednesday) gives "Mon,Wed" in English.
            if (!fullNames && count > 1) {
                weekdays = symbols.getShortWeekdays();
            } else {
                weekdays = symbols.getWeekdays();
            }

            for(int dayIndex = 0; dayIndex < 7; ++dayIndex) {
                if ((this.days & 1 << dayIndex) != 0) {
                    // The DateFormatSymbols arrays are indexed by Calendar day constants, which is
                    // why the bit index is converted first.
                    builder.append(weekdays[toCalendarDay(dayIndex)]);
                    --count;
                    if (count > 0) {
                        builder.append(",");
                    }
                }
            }

            return builder.toString();
        }
    }

    public boolean includesDay(int dayIndex) {
        return (1 << dayIndex & this.days) > 0;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getDays() {
        return this.days;
    }

    public boolean isRepeating() {
        return this.days != 0;
    }

    public int daysUntilNext(Calendar calendar) {
        if (!this.isRepeating()) {
            return -1;
        } else {
            int value = this.getDays();
            int result = 0;
            // This scans forward from the calendar's day until a set bit is found; from Wednesday
            // (index 2) with only Monday set, indexes 2 to 6 miss and (2+5)%7 = 0 hits, giving 5,
            // and a set current day gives 0.
            if (value <= 127) {
                for(value = toDayIndex(calendar.get(Calendar.DAY_OF_WEEK)); result < 7 && !this.includesDay((value + result) % 7); ++result) {
                }
            } else if (this.getDays() == 128) {
                Calendar now = Calendar.getInstance();
                Calendar next = (Calendar) calendar.clone();
                // If the calendar is still in the future, result stays 0 and the gap is not
                // computed.
                if (!now.before(calendar)) {
                    while(next.before(now)) {
                        // Steps whole months from the calendar's date until it is no longer before
                        // now, giving the first monthly occurrence from now on.
                        next.add(Calendar.MONTH, 1);
                    }

                    // Whole days, truncated: a 36-hour gap gives 1. The daylight-saving offsets
                    // are added, so a clock change between the two dates takes no day away.
                    result = (int)((next.getTimeInMillis() + next.get(Calendar.DST_OFFSET) - calendar.getTimeInMillis() - calendar.get(Calendar.DST_OFFSET)) / 1000L / 86400L);
                }
            } else if (this.getDays() == 256) {
                Calendar now = Calendar.getInstance();
                Calendar next = (Calendar) calendar.clone();
                if (!now.before(calendar)) {
                    while(next.before(now)) {
                        next.add(Calendar.YEAR, 1);
                    }

                    result = (int)((next.getTimeInMillis() + next.get(Calendar.DST_OFFSET) - calendar.getTimeInMillis() - calendar.get(Calendar.DST_OFFSET)) / 1000L / 86400L);
                }
            }

            // Values above 127 other than 128 or 256 reach here with result 0.
            return result;
        }
    }

    /**
     * Monthly and yearly rules match any date; weekly rules test the bit for the calendar's day of
     * week.
     */
    public boolean appliesTo(Calendar calendar) {
        if (!this.isRepeating()) {
            return false;
        } else if (this.days == 256) {
            return true;
        } else if (this.days == 128) {
            return true;
        } else {
            int dayIndex = toDayIndex(calendar.get(Calendar.DAY_OF_WEEK));
            return this.includesDay(dayIndex);
        }
    }
}
