/*
 * Turns a recurrence rule string into public fields and writes the fields back as a rule. parse
 * resets the scalars and the three list counts, then fills fields from each KEY=value part.
 * toString emits them in the fixed order FREQ, UNTIL, COUNT, INTERVAL, WKST, BYDAY, BYMONTHDAY,
 * BYMONTH, and reads each list only up to its count.
 */
package com.elmevik.alarmclock.utils;

/**
 * An RFC 5545 RRULE (FREQ, UNTIL, COUNT, INTERVAL, BYDAY, BYMONTHDAY, BYMONTH, WKST) parsed into
 * fields and written back by toString. freq runs 1 (SECONDLY) to 7 (YEARLY). Days are codes from
 * dayCodeOf; bydayNum holds each day's week number, 0 for none.
 */
public class EventRecurrence {
    private static final String[] FREQS = {"SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    /**
     * Index order matches dayCodeOf and dayIndexOf, so SU maps to code 0x10000 and MO to 0x20000.
     */
    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public int freq;
    public String until;
    public int count;
    public int interval;
    public String wkst;
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;
    public int[] bymonth;
    public int bymonthCount;

    /**
     * Day code of weekday index 0 (Sunday) to 6 (Saturday).
     */
    public static int dayCodeOf(int index) {
        // Each weekday gets its own bit from bit 16 up, so index 6 gives 0x400000.
        return 0x10000 << index;
    }

    /**
     * Weekday index 0 (Sunday) to 6 (Saturday) of a day code.
     */
    public static int dayIndexOf(int code) {
        for (int i = 0; i < 7; i++) {
            if (dayCodeOf(i) == code) {
                return i;
            }
        }
        throw new IllegalArgumentException("bad day code: " + code);
    }

    /**
     * Keys match without regard to case, unknown keys are skipped, and a repeated key overwrites
     * the earlier one. Empty parts, as from a trailing semicolon, are ignored. A part without '='
     * throws, and a non-numeric COUNT or INTERVAL throws NumberFormatException.
     */
    public void parse(String rule) {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = null;
        // Only the counts are reset; old arrays may remain, but toString reads nothing past a
        // count.
        bydayCount = 0;
        bymonthdayCount = 0;
        bymonthCount = 0;
        if (rule.toUpperCase().startsWith("RRULE:")) {
            rule = rule.substring(6);
        }
        for (String part : rule.split(";")) {
            if (part.length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("bad part: " + part);
            }
            String key = part.substring(0, eq).toUpperCase();
            String value = part.substring(eq + 1);
            if (key.equals("FREQ")) {
                // indexOf throws on an unknown name, so freq is 1 to 7 here. It stays 0 only when
                // FREQ is absent, which the final check rejects.
                freq = indexOf(FREQS, value) + 1;
            } else if (key.equals("UNTIL")) {
                until = value;
            } else if (key.equals("COUNT")) {
                count = Integer.parseInt(value);
            } else if (key.equals("INTERVAL")) {
                interval = Integer.parseInt(value);
            } else if (key.equals("WKST")) {
                wkst = value;
            } else if (key.equals("BYDAY")) {
                String[] days = value.split(",");
                byday = new int[days.length];
                bydayNum = new int[days.length];
                bydayCount = days.length;
                for (int i = 0; i < days.length; i++) {
                    String day = days[i];
                    // The last two characters name the day and any prefix is the week number: -1SU
                    // gives n 2 and number -1, 2MO gives n 1 and number 2, and plain FR gives 0.
                    int n = day.length() - 2;
                    byday[i] = dayCodeOf(indexOf(DAYS, day.substring(n)));
                    bydayNum[i] = n > 0 ? Integer.parseInt(day.substring(0, n).replace("+", "")) : 0;
                }
            } else if (key.equals("BYMONTHDAY")) {
                bymonthday = parseInts(value);
                bymonthdayCount = bymonthday.length;
            } else if (key.equals("BYMONTH")) {
                bymonth = parseInts(value);
                bymonthCount = bymonth.length;
            }
        }
        if (freq <= 0) {
            throw new IllegalArgumentException("no FREQ in " + rule);
        }
    }

    private static int indexOf(String[] names, String value) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        throw new IllegalArgumentException("bad value: " + value);
    }

    private static int[] parseInts(String value) {
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].replace("+", ""));
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("FREQ=").append(FREQS[freq - 1]);
        if (until != null) {
            s.append(";UNTIL=").append(until);
        }
        if (count > 0) {
            s.append(";COUNT=").append(count);
        }
        // INTERVAL is written only above 1 and COUNT only above 0, so a parsed INTERVAL=1 or
        // COUNT=0 is not written back.
        if (interval > 1) {
            s.append(";INTERVAL=").append(interval);
        }
        if (wkst != null) {
            s.append(";WKST=").append(wkst);
        }
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                // Numbers print without a plus, so +2MO comes back as 2MO.
                s.append(i > 0 ? "," : "").append(bydayNum[i] != 0 ? String.valueOf(bydayNum[i]) : "").append(DAYS[dayIndexOf(byday[i])]);
            }
        }
        appendList(s, ";BYMONTHDAY=", bymonthday, bymonthdayCount);
        appendList(s, ";BYMONTH=", bymonth, bymonthCount);
        return s.toString();
    }

    private static void appendList(StringBuilder s, String name, int[] values, int count) {
        if (count > 0) {
            s.append(name);
            for (int i = 0; i < count; i++) {
                s.append(i > 0 ? "," : "").append(values[i]);
            }
        }
    }
}
