/*
 * Static helpers for an alarm app. They format times and dates using the app's own 12/24-hour
 * setting, and they build ringtone maps from system alarm tones, the media store, a stored list or
 * raw resources. They compute when weekday-repeating alarms and recurring calendar events fire
 * next, and they convert recurrence rules between EventRecurrence and RecurrenceModel.
 * getAlarmsForDay and hasAlarmOnDay combine delayUntilNext and nextEventOccurrence to test each
 * item against one day, and getAlarmsForDay then orders the result with sortAlarms and sortKey.
 * Several methods change the Calendar passed to them, so callers must pass a copy when they need
 * the original kept.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TimeFormatException;
import android.view.inputmethod.InputMethodManager;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.utils.EventRecurrence;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmUtils {
    /**
     * Indexed by model frequency 0..3 in toEventRecurrence. It is the inverse of the switch in
     * toRecurrenceModel, which maps 4..7 back to 0..3. A frequency outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] FREQ_CODES = new int[]{4, 5, 6, 7};

    /**
     * Returns an empty string rather than null when the context is missing or the system
     * TIME_12_24 setting is unset. Note that is24HourFormat below does not read this value.
     */
    public static String getTimeFormatSetting(Context mCtx) {
        if (mCtx == null) return "";
        String format = android.provider.Settings.System.getString(mCtx.getContentResolver(), android.provider.Settings.System.TIME_12_24);
        if (format == null)
            return "";
        return format;
    }

    /**
     * Every 12/24-hour decision in this class goes through the app's own AppSettings flag, not the
     * system setting.
     */
    public static boolean is24HourFormat(Context context) {
        return AppSettings.getInstance(context).isHourFormat24();
    }

    public static String formatWeekdayTime(Context context, Calendar calendar) {
        // The skeleton only lists fields. getBestDateTimePattern reorders them and adds separators
        // for the default locale.
        String pattern = AlarmUtils.is24HourFormat(context) ? "EHm" : "Ehma";
        // Below API 18 a fixed 12-hour pattern is used, whatever the 24-hour setting says.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            pattern = "EEEah:mm";
        else
            pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern);
        return (String) DateFormat.format(pattern, calendar);
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar mycal = Calendar.getInstance();

        // month is 1-based here and is shifted to Calendar's 0-based month. For example, month 2
        // of a leap year selects February and returns 29.
        mycal.set(year, month - 1, 1); // Note: zero based!
        return mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds an ordered map of alarm ringtone URIs to titles. The system default comes first,
     * labelled with a string resource, and is added only when both the generic default URI and the
     * actual default resolve. Cursor rows follow, but a row whose path matches the actual default
     * is skipped so it is not listed twice. If the cursor cannot be obtained, the map may hold
     * only the default entry or be empty.
     */
    public static Map<Uri, String> getRingtoneList(Context context) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_ALARM);

        Map<Uri, String> lists = new LinkedHashMap<Uri, String>();

        Cursor cursor = null;
        try {
            // A failure here leaves cursor null, so only the default entry can be added below.
            cursor = manager.getCursor();
        } catch (Exception e) {
        }

        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        Uri defaultAlarmUri = null;

        try {
            defaultAlarmUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        } catch (Exception e) {
        }

        // The key is the generic default URI rather than the actual ringtone it points to, so a
        // later change of the system default is still followed.
        if (defaultUri != null && defaultAlarmUri != null) {
            lists.put(defaultUri, context.getString(R.string.he));
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Uri uri = manager.getRingtoneUri(cursor.getPosition());
                if (uri != null) {
                    if (defaultAlarmUri != null) {
                        // Only paths are compared, so a URI that differs only in scheme or
                        // authority still counts as the default.
                        if (!uri.getPath().equals(defaultAlarmUri.getPath()))
                            lists.put(uri, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                    } else
                        lists.put(uri, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                }
            }
        }

        return lists;
    }

    /**
     * Resolution order: start with a placeholder string, then use the TITLE column from a query,
     * then the second path segment for android.resource URIs. If the result is still empty or the
     * placeholder, fall back to getMediaRingtones. That last lookup returns null for an unknown
     * URI, so the result can be null.
     */
    public static String getRingtoneTitle(Context context, Uri defaultRingtoneUri, int typeId) {
        if (defaultRingtoneUri == null) {
            // A null URI is replaced by the built-in raw tone for the type, which the
            // android.resource branch below can then name.
            defaultRingtoneUri = getDefaultRingtoneUri(context, typeId);
        }
        String response = context.getResources().getString(R.string.dp);
        try {
            // Any failure, such as a missing provider, a missing column or an empty cursor, is
            // swallowed and leaves the placeholder in place.
            Cursor cursor = context.getContentResolver().query(defaultRingtoneUri, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                cursor.moveToFirst();
                response = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                cursor.close();
            }
        } catch (Exception e) {
        }

        if (defaultRingtoneUri.getScheme() != null && defaultRingtoneUri.getScheme().equals("android.resource")) {
            if (defaultRingtoneUri.getPathSegments().size() >= 2) {
                response = defaultRingtoneUri.getPathSegments().get(1);
            }
        }
        Map<Uri, String> map = getMediaRingtones(context);
        // The comparison ignores case, so a query that returned the placeholder text in another
        // case also triggers the fallback.
        if (response.equals("") || response.equalsIgnoreCase(context.getResources().getString(R.string.dp))) {
            response = map.get(defaultRingtoneUri);
        }
        return response;
    }

    /**
     * When a file named sdcard_ringtone exists in the app's files directory, the map is loaded
     * from it. Otherwise the external audio table is scanned and each title is keyed by its
     * content URI. Errors during the scan are swallowed, so the map may be partial.
     */
    public static Map<Uri, String> getMediaRingtones(Context context) {
        Map<Uri, String> map = new LinkedHashMap<Uri, String>();
        if (FileUtils.fileExists(context.getFilesDir().toString() + "/sdcard_ringtone")) {
            map = SdcardRingtones.loadRingtones(context, "sdcard_ringtone");
        } else {
            try {
                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                        // For a row with _ID 42, the key is EXTERNAL_CONTENT_URI followed by /42.
                        Uri ringtone_uri = Uri.withAppendedPath(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        map.put(ringtone_uri,
                                cursor.getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                    }
                }
                cursor.close();
            } catch (Exception e) {

            }

        }
        return map;
    }


    /**
     * In 24-hour mode both fields are zero-padded. In 12-hour mode, hours from 12 on are reduced
     * modulo 12 with 0 shown as 12: 13:05 gives 01:05 PM and 12:30 gives 12:30 PM. Hours below 12
     * are printed unchanged, so 0:15 gives 00:15 AM.
     */
    public static String formatAlarmTime(BaseEntity baseEntity) {
        if (AlarmUtils.is24HourFormat(MainApp.getInstance().getApplicationContext())) {
            return String.format("%02d", baseEntity.getHour()) + ":" + String.format("%02d", baseEntity.getMinute());
        } else {
            if (baseEntity.getHour() >= 12) {
                int Hours = baseEntity.getHour() % 12;
                if (Hours == 0)
                    Hours = 12;
                return String.format("%02d", Hours) + ":" + String.format("%02d", baseEntity.getMinute()) + " PM";
            } else {
                return String.format("%02d", baseEntity.getHour()) + ":" + String.format("%02d", baseEntity.getMinute()) + " AM";
            }
        }
    }

    /**
     * Same rules as formatAlarmTime, applied to raw values. For example, (18, 7) gives 06:07 PM in
     * 12-hour mode.
     */
    public static String formatHourMinute(int hour, int minute) {
        if (AlarmUtils.is24HourFormat(MainApp.getInstance().getApplicationContext())) {
            return String.format("%02d", hour) + ":" + String.format("%02d", minute);
        } else {
            if (hour >= 12) {
                int Hours = hour % 12;
                if (Hours == 0)
                    Hours = 12;
                return String.format("%02d", Hours) + ":" + String.format("%02d", minute) + " PM";
            } else {
                return String.format("%02d", hour) + ":" + String.format("%02d", minute) + " AM";
            }
        }
    }

    /**
     * No 12-hour conversion is applied here: (1, 2, 3) gives 01:02:03.
     */
    public static String formatHourMinuteSecond(int hour, int minute, int second) {
        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

    /**
     * A year of 0 means no year, so (0, 3, 7) gives 03-07. Any other year is padded to four
     * digits, so (5, 3, 7) gives 0005-03-07.
     */
    public static String formatDate(int year, int month, int day) {
        if (year == 0)
            return String.format("%02d", month) + "-" + String.format("%02d", day);
        return String.format("%04d", year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
    }

    /**
     * Only hh:mm is produced in 12-hour mode. The marker comes separately from getAmPmMarker, so
     * callers can style or space it.
     */
    public static String formatTimeOfDay(Context context, Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(is24HourFormat(context) ? "HH:mm" : "hh:mm");
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns an empty string in 24-hour mode, so callers can append it without checking the mode.
     */
    public static String getAmPmMarker(Context context, Calendar calendar) {
        if (is24HourFormat(context)) return "";

        SimpleDateFormat sdf = new SimpleDateFormat("a");
        return sdf.format(calendar.getTime());
    }

    /**
     * The minute of the day is split into hour and minute: 615 gives 10 and 15. The date stays
     * today's. In 24-hour mode the empty marker leaves a trailing space, as in "10:15 ".
     */
    public static String formatMinuteOfDay(Context context, int minuteOfDay) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        c.set(Calendar.MINUTE, minuteOfDay % 60);
        return formatTimeOfDay(context, c) + " " + getAmPmMarker(context, c);
    }

    /**
     * Returns the milliseconds from now until time next fires, or -1 for a non-repeating time that
     * is not after now. time is modified in place: seconds are zeroed and its date may move. now
     * itself is never shifted, because day stepping uses the clone Now.
     */
    public static long delayUntilNext(RepeatDays repeatDays, Calendar now, Calendar time) {
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        // For a nonzero mask within seven bits, a past time is moved onto today's date and keeps
        // its hour and minute. Because DAY_OF_YEAR is set last, it decides the day.
        if (repeatDays.getDays() <= 127 && repeatDays.getDays() != 0) {
            if (time.before(now)) {
                time.set(Calendar.YEAR, now.get(Calendar.YEAR));
                time.set(Calendar.MONTH, now.get(Calendar.MONTH));
                time.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));
            }
        }

        // Cloned so that the day added further down does not move the caller's now, which the
        // final subtractions still use.
        Calendar Now = (Calendar) now.clone();

        // When the time has passed, a non-repeating time returns -1. The block at 228 is skipped
        // for a zero mask, so such a time keeps its original date.
        if (!repeatDays.isRepeating()) {
            if (time.after(Now))
                return time.getTimeInMillis() - Now.getTimeInMillis();
            return -1L;
        } else {
            if (time.after(Now)) {
                if (repeatDays.appliesTo(time))
                    return time.getTimeInMillis() - now.getTimeInMillis();
                else {
                    time.add(Calendar.DAY_OF_YEAR, repeatDays.daysUntilNext(time));
                    return time.getTimeInMillis() - now.getTimeInMillis();
                }
            } else {
                int daysUntilNext = 0;
                if (repeatDays.getDays() <= 127) {
                    // If today is a selected day and today's hour and minute are still ahead, that
                    // gap is the answer and no day stepping is needed.
                    if (repeatDays.appliesTo(Now)) {
                        Calendar todayTime = (Calendar) Now.clone();
                        todayTime.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                        todayTime.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                        todayTime.set(Calendar.SECOND, 0);
                        todayTime.set(Calendar.MILLISECOND, 0);
                        if (todayTime.after(Now))
                            return todayTime.getTimeInMillis() - Now.getTimeInMillis();
                        // daysUntilNext is asked from tomorrow, and the added 1 counts the day
                        // skipped to get there. time is already on today's date, so adding the
                        // total lands on the next selected day.
                        Now.add(Calendar.DAY_OF_YEAR, 1);
                        daysUntilNext = repeatDays.daysUntilNext(Now);
                        daysUntilNext++;
                    } else {
                        Now.add(Calendar.DAY_OF_YEAR, 1);
                        daysUntilNext = repeatDays.daysUntilNext(Now);
                        daysUntilNext++;
                    }
                } else {
                    // For masks above 127, the day count is taken from time itself, whose date was
                    // not moved at 228.
                    daysUntilNext = repeatDays.daysUntilNext(time);
                }

                time.add(Calendar.DAY_OF_YEAR, daysUntilNext);
                return time.getTimeInMillis() - now.getTimeInMillis();
            }
        }
    }

    /**
     * Builds a fresh instance for the current time. When the stored instance triggers later than
     * the fresh one, every stored alarm for this entry's id and type is cancelled and deleted
     * before the instance is rebuilt. Only a compareTo result of exactly 1 triggers the rebuild.
     */
    public static void refreshStaleInstance(Context context, AlarmEntry alarmEntry) {
        if (alarmEntry.instance != null) {
            Alarm oldInstance = alarmEntry.instance;
            Alarm newInstance = alarmEntry.toAlarm(Calendar.getInstance());
            if (newInstance == null) {
                return;
            }
            // Cancelling comes before deleting, so no scheduled alarm is left pointing at a
            // removed row.
            if (oldInstance.getTriggerTime().compareTo(newInstance.getTriggerTime()) == 1) {
                for (Alarm alarm : AlarmProvider.queryAlarmsByGroup(context.getContentResolver(),
                        alarmEntry.settings.getId(), alarmEntry.settings.getType().getId())) {
                    AlarmStateManager.cancelAlarm(context, alarm);
                    AlarmProvider.deleteAlarm(context.getContentResolver(), alarm.id);
                }
                alarmEntry.refreshInstance(context);
            }
        }
    }

    /**
     * calendarCopy is modified by delayUntilNext. from is cloned, so the caller's from stays
     * unchanged and the result is a new calendar.
     */
    public static Calendar nextRepeatTime(RepeatDays repeat, Calendar calendarCopy, Calendar from) {
        calendarCopy.set(Calendar.SECOND, 0);
        calendarCopy.set(Calendar.MILLISECOND, 0);
        Calendar now = (Calendar) from.clone();
        // For a one-shot time not after from, the delay is -1, so the returned calendar is one
        // millisecond before from.
        long delayUntil = delayUntilNext(repeat, now, calendarCopy);
        now.setTimeInMillis(now.getTimeInMillis() + delayUntil);
        return now;
    }

    /**
     * Returns the first occurrence that begins after now, where the start is the alarm calendar
     * moved back by the duration in minutes. Recurring rules step by days, weeks, months or years
     * according to frequency 0..3. A slot that is not free restarts the search one day later. Null
     * is returned for a past non-recurring event, or when the occurrence count limit is exceeded.
     */
    public static Calendar nextEventOccurrence(Calendar now, CalendarEvent event) {
        Calendar result = event.getAlarmCalendar();
        Calendar timeFromD = event.getAlarmCalendar();
        // Moving back by the duration makes comparisons use the start of the event rather than its
        // alarm point.
        if (event.getDuration() != 0) {
            result.add(Calendar.MINUTE, -event.getDuration());
        }

        if (now.getTimeInMillis() < result.getTimeInMillis()) {
            return result;
        } else {
            // With the rule disabled, only an occurrence exactly equal to now survives; any
            // earlier one gives null.
            if (event.rule.enabled == 0) {
                if (now.getTimeInMillis() > result.getTimeInMillis()) {
                    return null;
                } else {
                    return result;
                }
            } else {
                switch (event.rule.frequency) {
                    case 0: {
                        // Whole days elapsed are counted with integer division, then divided into
                        // whole intervals. With interval 2 and 5 days plus some hours elapsed: 5/2
                        // gives 2 cycles, so 4 days are added. That is still before now, so 2 more
                        // days are added, which gives day 6.
                        int numCycles = (int) ((now.getTimeInMillis() -
                                result.getTimeInMillis()) / 86400000L) / event.rule.interval;
                        result.add(Calendar.DAY_OF_YEAR, numCycles * event.rule.interval);
                        if (result.before(now)) {
                            result.add(Calendar.DAY_OF_YEAR, event.rule.interval);
                        }
                    }
                    break;
                    case 1: {
                        // Scans from the start's weekday to the end of the week, with index 0 for
                        // Sunday and 6 for Saturday. The scan stops at the first matching day
                        // after now. If the week has no match, it rewinds to index 0 and jumps
                        // ahead by interval weeks.
                        boolean found = false;
                        int thisWeekD = getDayOfWeekIndex(result);
                        int dayOfWeek = result.get(Calendar.DAY_OF_WEEK) - 1;
                        block:
                        do {
                            boolean isSelected = false;
                            // The assignment inside the condition leaves isSelected true exactly
                            // when at least one day flag is set. An empty array leaves it false.
                            for (boolean day : event.rule.days) {
                                if (isSelected = day)
                                    break;
                            }
                            int index = thisWeekD;
                            while (true) {
                                if (isSelected) {
                                    // With selected days, the match is any flagged weekday.
                                    if (event.rule.days[index] && result.after(now)) {
                                        found = true;
                                        break block;
                                    }
                                } else {
                                    // With no days selected, only the start's own weekday matches.
                                    if ((result.get(Calendar.DAY_OF_WEEK) - 1 == dayOfWeek)
                                            && result.after(now)) {
                                        found = true;
                                        break block;
                                    }
                                }
                                // Index 6 is the last day of a Sunday-first week, so the inner
                                // walk never crosses into the next week.
                                if (index == 6)
                                    break;
                                index++;

                                result.add(Calendar.DAY_OF_YEAR, 1);
                                thisWeekD = getDayOfWeekIndex(result);
                            }

                            if (!found) {
                                // Rewinding by thisWeekD days returns to index 0 of the week, so
                                // the next pass scans a whole week. For example, with interval 2,
                                // ending on index 6 means going back 6 days and then forward 14.
                                if (thisWeekD != 0)
                                    result.add(Calendar.DAY_OF_YEAR, -thisWeekD);
                                result.add(Calendar.DAY_OF_YEAR, 7 * event.rule.interval);

                                thisWeekD = getDayOfWeekIndex(result);
                            }
                        } while (!found);

                    }
                    break;
                    case 2: {

                        // A weekOfMonth of -1 keeps the start's week of the month and its weekday.
                        // Each candidate month is reset to its 1st, and that day's week and
                        // weekday are compared with the original. The search then either moves to
                        // the matching day or skips the month.
                        if (event.rule.weekOfMonth == -1) {
                            int origDOW = result.get(Calendar.DAY_OF_WEEK);
                            int origWOM = result.get(Calendar.WEEK_OF_MONTH);

                            while (result.before(now)) {
                                result.add(Calendar.MONTH, event.rule.interval);
                            }
                            while (true) {
                                if (result.equals(now) || result.after(now)) {
                                    if (result.after(now))
                                        result.set(Calendar.DAY_OF_MONTH, 1);
                                    int dow = result.get(Calendar.DAY_OF_WEEK);
                                    int wom = result.get(Calendar.WEEK_OF_MONTH);
                                    // A month whose first week starts after the original weekday
                                    // has no such day in that week and is skipped too.
                                    if (wom > origWOM || (wom == origWOM && dow > origDOW)) {
                                        // The original slot falls before the 1st of this month, so
                                        // the month is skipped by a whole interval.
                                        result.add(Calendar.MONTH, event.rule.interval);
                                    } else if (wom != origWOM || dow < origDOW) {
                                        // Example: the original is week 2 on a Tuesday (origWOM 2,
                                        // origDOW 3), and the 1st is a Thursday in week 1 (wom 1,
                                        // dow 5). Then 1*7 + (3-5) = 5 days, which lands on the
                                        // 6th, the Tuesday of week 2.
                                        int daysToAdd = (origWOM - wom) * 7 + (origDOW - dow);
                                        result.add(Calendar.DAY_OF_YEAR, daysToAdd);
                                        break;
                                    } else if (dow == origDOW) {
                                        break;
                                    }
                                } else {
                                    // Resetting to the 1st can put result back before now, so
                                    // whole intervals are added again before the next check.
                                    while (result.before(now)) {
                                        result.add(Calendar.MONTH, event.rule.interval);
                                    }
                                }
                            }
                        } else {
                            // Other weekOfMonth values keep the day of the month. Calendar.add
                            // pins a day such as 31 to the end of a shorter month, and later steps
                            // continue from the pinned day.
                            while (result.before(now)) {
                                result.add(Calendar.MONTH, event.rule.interval);
                            }
                        }


                    }
                    break;

                    case 3: {
                        // Yearly rules add whole intervals of years until the result is no longer
                        // before now.
                        while (result.before(now)) {
                            result.add(Calendar.YEAR, event.rule.interval);
                        }
                    }
                    break;
                }

                // A busy slot restarts the whole search from one day after it. This recurses until
                // a free occurrence is found or null is returned.
                if (!event.isFreeSlot((Calendar) result.clone(), event)) {
                    Calendar nextOccurrence = (Calendar) result.clone();
                    nextOccurrence.add(Calendar.DAY_OF_YEAR, 1);
                    result = nextEventOccurrence(nextOccurrence, event);
                    if (result == null)
                        return null;
                }
                // Clones are passed, so countOccurrences cannot move result or the start.
                // timeFromD keeps the alarm calendar without the duration shift.
                if (event.isWithinLimit(result, event.countOccurrences((Calendar) result.clone(), (Calendar) timeFromD.clone()))) {
                    return result;
                } else {
                    return null;
                }
            }
        }

    }

    /**
     * Converts DAY_OF_WEEK to 0..6, with Sunday as 0 and Saturday as 6, clamped so it is always a
     * valid index into a seven-element days array.
     */
    private static int getDayOfWeekIndex(Calendar calendar) {
        int thisWeekD = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (thisWeekD < 0)
            thisWeekD = 0;
        if (thisWeekD > 6)
            thisWeekD = 6;
        return thisWeekD;
    }

    /**
     * Sets bit i for each DayNames.NAMES[i] found in the list. For example, names 0 and 2 give
     * binary 101, which is 5. Duplicate entries do not change the result.
     */
    public static int toDayMask(List<String> days, Context context) {
        int dayMask = 0;
        for (int i = 0; i < DayNames.NAMES.length; ++i) {
            if (days.contains(DayNames.NAMES[i])) {
                dayMask |= 1 << i;
            }
        }
        return dayMask;
    }

    /**
     * Groups 1..4 each map to one entity class. Any other group gives null.
     */
    public static BaseEntity createTimeInstance(int group) {
        BaseEntity timeInstance = null;
        if (group == 4)
            timeInstance = new ReminderAlarmTime();
        else if (group == 2)
            timeInstance = new AlarmSetting();
        else if (group == 1)
            timeInstance = new QuietAlarmTime();
        else if (group == 3) {
            timeInstance = new CalendarEvent();
        }
        return timeInstance;
    }

    /**
     * Lists every raw resource field whose name starts with ring_ as an android.resource URI,
     * keyed to the field name. Order follows whatever getFields returns. Uri.EMPTY with the
     * placeholder label is always added as the final entry.
     */
    public static Map<Uri, String> getBuiltInRingtones(Context context) {
        Map<Uri, String> map = new LinkedHashMap<Uri, String>();
        // Fields are read from the com.elmevik.alarmclock R class, while the labels here come from
        // the other imported R class.
        Field[] fields = com.elmevik.alarmclock.R.raw.class.getFields();
        for (int count = 0; count < fields.length; count++) {
            String fieldName = fields[count].getName();
            if (fieldName.startsWith("ring_")) {
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                        + "raw/" + fieldName);
                map.put(uri, fieldName);
            }
        }
        map.put(Uri.EMPTY, context.getResources().getString(R.string.dp));
        return map;
    }

    /**
     * Picks the raw tone name by event type. Any type other than sleep, get-up or timer falls back
     * to ring_reminder. The URI shape matches what getBuiltInRingtones builds.
     */
    public static Uri getDefaultRingtoneUri(Context context, int typeId) {
        String ring = "ring_reminder";
        if (typeId == EventType.SLEEP.getId())
            ring = "ring_quiet";
        else if (typeId == EventType.GETUP.getId()) {
            ring = "ring_getup";
        } else if (typeId == EventType.TIMER.getId()) {
            ring = "ring_activity";
        }
        return Uri.parse("android.resource://"
                + context.getPackageName() + "/" + "raw/"
                + ring);
    }

    /**
     * Failures, such as a null context or manager, are swallowed, so the call never throws.
     */
    public static void hideKeyboard(Context mCtx, IBinder token) {
        try {
            InputMethodManager inputManager = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(token, 0);
        } catch (Exception e) {

        }
    }

    /**
     * Same output as formatTimeOfDay, with the arguments in the other order.
     */
    public static String formatClockTime(Calendar calendar, Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat(is24HourFormat(context) ? "HH:mm" : "hh:mm");
        return sdf.format(calendar.getTime());
    }

    public static String formatIsoDate(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * For /a/b/song.mp3 this returns song. It returns null when there is no slash or no dot. The
     * last dot must come after the last slash; otherwise substring throws.
     */
    public static String getBaseFileName(String filePath) {
        int t = filePath.lastIndexOf("/");
        int n = filePath.lastIndexOf(".");
        if (t != -1 && n != -1)
            return filePath.substring(t + 1, n);
        return null;
    }


    /**
     * Each calendar's year and day of year are read in its own time zone, so two instants can
     * compare differently depending on the zones they carry.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null)
            return false;
        int year1 = cal1.get(Calendar.YEAR);
        int dayOfYear1 = cal1.get(Calendar.DAY_OF_YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        int dayOfYear2 = cal2.get(Calendar.DAY_OF_YEAR);
        if (year1 == year2 && dayOfYear1 == dayOfYear2)
            return true;
        return false;
    }

    /**
     * Ignores days: the last day of one month and the first day of the next differ by 1. The
     * result is negative when day2 is in an earlier month.
     */
    public static int  monthsBetween(Calendar day1, Calendar day2){
        int year1 = day1.get(Calendar.YEAR);
        int year2 = day2.get(Calendar.YEAR);
        int month1 = day1.get(Calendar.MONTH);
        int month2 = day2.get(Calendar.MONTH);
        return (year2-year1)*12 + month2-month1;
    }

    /**
     * Returns true for a disabled rule. An enabled rule returns true only with interval 1, endType
     * 0 and weekOfMonth 0, and if it is weekly, exactly one selected day.
     */
    public static boolean isOneTimeEvent(CalendarEvent eventModel) {
        if (eventModel.rule.enabled == 0) {
            return true;
        } else if (eventModel.rule.interval == 1 && eventModel.rule.endType == 0 && eventModel.rule.weekOfMonth == 0) {
            if (eventModel.rule.frequency == 1) {
                int count = 0;
                for (int i = 0; i < eventModel.rule.days.length; i++) {
                    if (eventModel.rule.days[i])
                        count++;
                }
                return count == 1;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the local day number since the epoch: the zone offset is added to the instant before
     * dividing by a day. A null calendar gives 0.
     */
    public static int toEpochDay(Calendar time){
        if(time == null)
            return 0;
        int offset = time.getTimeZone().getOffset(time.getTimeInMillis());
        // Java integer division truncates toward zero, so negative local times subtract 1. For
        // example, local millis of -1 gives 0 - 1 = -1.
        return time.getTimeInMillis()+offset < 0?(int) ((time.getTimeInMillis()+ offset)/86400000L) -1 :
                (int) ((time.getTimeInMillis()+ offset)/86400000L);
    }

    /**
     * Starts at local midnight of the epoch's first day and adds whole days with Calendar.add, so
     * DST changes do not move the time of day. Roughly the inverse of toEpochDay.
     */
    public static Calendar getCalendarFromDayOffset(int days){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        return calendar;
    }

    /**
     * Short weekday name for the instant, in the default locale and time zone.
     */
    public static String getShortWeekday(long timeInMillis){
        SimpleDateFormat dayFormat = new SimpleDateFormat("E",
                Locale.getDefault());
        return dayFormat.format(new Date(timeInMillis));
    }


    /**
     * fileName is a path passed straight to FileOutputStream, so an existing file is overwritten.
     * If opening the raw resource throws, nothing has been opened yet.
     */
    public static void copyRawResource(Context ctx, int resourceId, String fileName) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        in = ctx.getResources().openRawResource(resourceId);

        // Copies in 1 KB chunks until read returns 0 or less. Both streams are closed in finally,
        // even when the output cannot be opened or a write fails.
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            out = new FileOutputStream(fileName);
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Fills an existing model in place, so fields not touched here keep their earlier values. A
     * thrown exception can leave the model partly updated. Frequencies 4..7 map to 0..3 with the
     * rule enabled; any other frequency throws.
     */
    public static void toRecurrenceModel(EventRecurrence r, RecurrenceModel model) throws Exception{
        switch(r.freq) {
            case 4:
                model.frequency = 0;
                model.enabled = 1;
                break;
            case 5:
                model.frequency = 1;
                model.enabled = 1;
                break;
            case 6:
                model.frequency = 2;
                model.enabled = 1;
                break;
            case 7:
                model.frequency = 3;
                model.enabled = 1;
                break;
            default:
                throw new IllegalStateException("freq=" + r.freq);
        }

        // An interval of 0 or less leaves the model's current interval unchanged.
        if(r.interval > 0)
            model.interval = r.interval;

        // The count is always copied. Only a positive count sets endType 2.
        model.endCount = r.count;
        if (model.endCount > 0)
            model.endType = 2;

        // An existing endTime object is reused. If parsing fails, endTime becomes null, but
        // endType is still set to 1.
        if(!TextUtils.isEmpty(r.until)) {
            if(model.endTime == null)
                model.endTime = new Time();

            try {
                model.endTime.parse(r.until);
            } catch (TimeFormatException tfe) {
                model.endTime = null;
            }

            // A rule with both a count and a parsable until is rejected. A count with an
            // unparsable until passes and ends with endType 1.
            if(model.endType == 2 && model.endTime != null)
                throw new IllegalStateException("freq=" + r.freq);

            model.endType = 1;
        }
        // Days are cleared first, so only the weekdays listed in this rule remain selected.
        Arrays.fill(model.days, false);
        int numNth = 0;
        int i;
        if(r.bydayCount > 0) {
            for(i = 0; i < r.bydayCount; ++i) {
                int nth = EventRecurrence.dayIndexOf(r.byday[i]);
                model.days[nth] = true;
                // Only monthly rules with a valid nth value record weekdayIndex and weekOfMonth
                // and switch to mode 1. Each such entry is counted in numNth.
                if(model.frequency == 2 && isValidNthWeek(r.bydayNum[i])) {
                    model.weekdayIndex = nth;
                    model.weekOfMonth = r.bydayNum[i];
                    model.monthlyMode = 1;
                    ++numNth;
                }
            }

            // Monthly rules must list exactly one weekday, and that weekday must carry a valid nth
            // value.
            if(model.frequency == 2) {
                if(r.bydayCount != 1)
                    throw new IllegalStateException("Can handle only 1 byDayOfWeek in monthly");

                if(numNth != 1)
                    throw new IllegalStateException("Didn\'t specify which nth day of week to repeat for a monthly");
            }
        }

        // One month day switches monthly rules to mode 0. Mixing it with nth-weekday mode, or
        // giving several month days, throws.
        if(model.frequency == 2)
            if(r.bymonthdayCount == 1) {
                if(model.monthlyMode == 1)
                    throw new IllegalStateException("Can handle only by monthday or by nth day of week, not both");

                model.monthDay = r.bymonthday[0];
                model.monthlyMode = 0;
            } else if(r.bymonthdayCount > 1)
                throw new IllegalStateException("Can handle only one bymonthday");

    }

    /**
     * Writes the model into recurrence, which is modified in place; existing arrays are reused
     * where the checks allow. A disabled model throws. The result is finally validated with
     * isSupported.
     */
    public static void toEventRecurrence(RecurrenceModel model, EventRecurrence recurrence) {
        if(model.enabled == 0)
            throw new IllegalStateException("There\'s no recurrence");

        recurrence.freq = FREQ_CODES[model.frequency];
        // An interval of 1 or less is written as 0, so interval 1 is never stored.
        if(model.interval <= 1)
            recurrence.interval = 0;
        else
            recurrence.interval = model.interval;

        switch(model.endType) {
            case 1:
                if(model.endTime == null)
                    throw new IllegalStateException("end = END_BY_DATE but endDate is null");

                // The model's own endTime is moved to UTC and normalized in place before
                // formatting, so the caller's model changes as well.
                model.endTime.switchTimezone("UTC");
                model.endTime.normalize(false);
                recurrence.until = model.endTime.format2445();
                recurrence.count = 0;
                break;
            case 2:
                recurrence.count = model.endCount;
                recurrence.until = null;
                if(recurrence.count <= 0)
                    throw new IllegalStateException("count is " + recurrence.count);
                break;
            default:
                recurrence.count = 0;
                recurrence.until = null;
        }

        recurrence.bydayCount = 0;
        recurrence.bymonthdayCount = 0;
        // Days are written only for weekly and monthly rules. For frequencies 0 and 3, model.days
        // is ignored.
        switch(model.frequency) {
            case 2:
                if(model.monthlyMode == 0) {
                    if(model.monthDay > 0) {
                        if(recurrence.bymonthday == null || recurrence.bymonthdayCount < 1)
                            recurrence.bymonthday = new int[1];

                        recurrence.bymonthday[0] = model.monthDay;
                        recurrence.bymonthdayCount = 1;
                    }
                } else if(model.monthlyMode == 1) {
                    if(!isValidNthWeek(model.weekOfMonth))
                        throw new IllegalStateException("month repeat by nth week but n is " + model.weekOfMonth);

                    if(recurrence.bydayCount < 1 || recurrence.byday == null || recurrence.bydayNum == null) {
                        recurrence.byday = new int[1];
                        recurrence.bydayNum = new int[1];
                    }

                    recurrence.bydayCount = 1;
                    recurrence.byday[0] = EventRecurrence.dayCodeOf(model.weekdayIndex);
                    recurrence.bydayNum[0] = model.weekOfMonth;
                }
                break;
            case 1:
                int selected = 0;
                for(int i = 0; i < 7; ++i) {
                    if(model.days[i])
                        ++selected;
                }

                if (recurrence.bydayCount < selected || recurrence.byday == null || recurrence.bydayNum == null) {
                    recurrence.byday = new int[selected];
                    recurrence.bydayNum = new int[selected];
                }

                recurrence.bydayCount = selected;

                int i;
                // Slots are filled from Saturday down while selected counts down, so the arrays
                // end in ascending day order. For example, days 1 and 3 give slot 1 for day 3 and
                // slot 0 for day 1.
                for(i = 6; i >= 0; --i) {
                    if (model.days[i]) {
                        --selected;
                        recurrence.bydayNum[selected] = 0;
                        recurrence.byday[selected] = EventRecurrence.dayCodeOf(i);
                    }
                }
        }

        // Any combination the checks below reject throws, with both objects in the message.
        if (!isSupported(recurrence)) {
            throw new IllegalStateException("UI generated recurrence that it can\'t handle. ER:" + recurrence.toString() + " Model: " + model.toString());
        }
    }

    /**
     * Accepts only frequencies 4..7. It rejects a count combined with an until, more than one
     * nth-weekday entry, an nth weekday outside frequency 6, and more than one month day. For
     * frequency 6 it also rejects more than one weekday and any weekday combined with a month day.
     */
    public static boolean isSupported(EventRecurrence r) {
        switch(r.freq) {
            case 4:
            case 5:
            case 6:
            case 7:
                if(r.count > 0 && !TextUtils.isEmpty(r.until))
                    return false;

                int nthCount = 0;

                int i;
                for(i = 0; i < r.bydayCount; ++i) {
                    if(isValidNthWeek(r.bydayNum[i]))
                        ++nthCount;
                }

                if (nthCount > 1)
                    return false;

                if (nthCount > 0 && r.freq != 6)
                    return false;

                if (r.bymonthdayCount > 1)
                    return false;

                if (r.freq == 6) {
                    if (r.bydayCount > 1)
                        return false;

                    if (r.bydayCount > 0 && r.bymonthdayCount > 0)
                        return false;
                }

                return true;
            default:
                return false;
        }
    }



    /**
     * The caller's calendar is moved to the start of its day; milliseconds are not reset. An
     * AlarmSetting counts when its next firing falls within 24 hours of that point. An event
     * counts when it is running at that point or starts less than 24 hours after it.
     */
    public static boolean hasAlarmOnDay(Calendar calendar, List<AlarmItem> alarmItems) {
        boolean hasAlarm = false;
        // These changes affect the caller's object, unlike getAlarmsForDay, which clones first.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        for (AlarmItem alarmItem : alarmItems) {
            CalendarEvent eventModel = alarmItem.getCalendarEvent();
            if (eventModel == null) {
                AlarmEntry alarmEntry = alarmItem.getAlarm();
                if (alarmEntry != null) {
                    BaseEntity baseEntity = alarmEntry.settings;
                    if (baseEntity instanceof AlarmSetting) {
                        long delay = AlarmUtils.delayUntilNext(baseEntity.getDaysOfWeek(), calendar, baseEntity.getAlarmCalendar());
                        if (delay <= 24 * 60 * 60 * 1000L && delay >= 0L) {
                            hasAlarm = true;
                        }
                    }
                }
            } else {
                long duration;
                if (eventModel.getAllDay() == 0) {
                    // Both branches compute the same value: the event length minus 1 ms, which
                    // keeps the end instant out of the check below.
                    duration = eventModel.getEndTime() - eventModel.getStartTime() - 1L;
                } else {
                    duration = eventModel.getEndTime() - eventModel.getStartTime() - 1L;
                }
                Calendar searchFrom = (Calendar) calendar.clone();
                // Example: a two-hour event has a duration of 7199999 ms. Integer division gives
                // 119 minutes, so the offset is 120 minutes.
                int offset = (int) (duration / 1000 / 60) + 1;
                // The search starts just over duration minutes before midnight. This lets an
                // occurrence that began the previous day and still spans midnight be found.
                searchFrom.add(Calendar.MINUTE, -offset);
                long eventTime2 = -1L;
                // Non-recurring events use their stored start directly instead of searching.
                if (eventModel.rule.enabled != 0) {
                    Calendar cal = nextEventOccurrence(searchFrom, eventModel);
                    if (cal == null) {
                        eventTime2 = -1L;
                    } else {
                        eventTime2 = cal.getTimeInMillis();
                    }
                } else {
                    eventTime2 = eventModel.getStartTime();
                }
                // The default of minus 24 hours fails both tests below: it is negative, and its
                // absolute value is not below 24 hours.
                long delay = (long) (-1 * 24 * 60) * 60 * 1000L;
                if (eventTime2 != -1L)
                    delay = calendar.getTimeInMillis() - eventTime2;
                else {
                    if (eventModel.rule.enabled == 0) {
                        delay = calendar.getTimeInMillis() - eventModel.getStartTime();
                    }
                }
                // A positive delay means the occurrence began before midnight. It counts while
                // midnight still lies within the duration. For example, a two-hour event starting
                // at 23:00 the day before gives 1 hour, which is within the duration.
                if (delay >= 0L && delay <= duration) {
                    hasAlarm = true;
                    break;
                } else {
                    // A negative delay under 24 hours means the occurrence begins during this day.
                    if (delay < 0L && Math.abs(delay) < 24 * 60 * 60 * 1000) {
                        hasAlarm = true;
                        break;
                    }
                }


            }

        }

        return hasAlarm;
    }

    /**
     * Sorts a copy of the list and then refills the list in place. Every i, j pair from i onward
     * is compared, and the pair is swapped when out of order. Keys of zero go first, positive keys
     * follow in ascending order, and negative keys are placed after positive ones.
     */
    public static void sortAlarms(List<AlarmItem> list) {
        Object sortBy[] = list.toArray();
        for (int i = 0; i < sortBy.length; i++) {
            for (int j = i; j < sortBy.length; j++) {

                long sortI = sortKey((AlarmItem) sortBy[i]);
                long sortJ = sortKey((AlarmItem) sortBy[j]);

                // && binds tighter than ?:, so each test picks one branch by sign. Example with
                // keys 3600, 0, 1800: i=0, j=1 swaps because sortJ is 0. i=1, j=2 swaps because
                // 3600 > 1800. The result is 0, 1800, 3600.
                if ((sortI * sortJ) > 0 && sortI > 0 ? sortI > sortJ :
                        (sortI * sortJ) > 0 && sortI < 0 ? sortJ > sortI :
                                (sortI * sortJ) < 0 ? sortI < 0 && sortJ > 0 :
                                        (sortI * sortJ) == 0 && sortJ == 0 && sortI != 0) {
                    AlarmItem temp = (AlarmItem) sortBy[i];
                    sortBy[i] = sortBy[j];
                    sortBy[j] = temp;
                }
            }
        }

        // Clearing and re-adding keeps the caller's list object, so references held elsewhere see
        // the sorted order.
        list.clear();
        for (int i = 0; i < sortBy.length; i++) {
            list.add((AlarmItem) sortBy[i]);
        }
    }

    //unit: seconds
    public static long sortKey(AlarmItem alarmItem) {
        // Seconds since midnight: 7:30 gives 27000.
        long key = 0;
        if (!alarmItem.isEvent()) {
            AlarmEntry alarmEntry = alarmItem.getAlarm();
            if (alarmEntry != null) {
                int hour = alarmEntry.settings.getHour();
                int minute = alarmEntry.settings.getMinute();
                key = hour * 60 * 60 + minute * 60;
            } else {
                // A missing entry gets 86400, one full day, so it sorts after every real time of
                // day.
                key = 24 * 60 * 60;
            }

        } else {
            key = alarmItem.getCalendarEvent().getHour() * 60 * 60 + alarmItem.getCalendarEvent().getMinute() * 60;
        }

        return key;
    }

    /**
     * Returns the items that occur on the given day, sorted with sortAlarms. A null date or a null
     * list gives an empty list. The input date is cloned and left unchanged.
     */
    public static List<AlarmItem> getAlarmsForDay(Calendar date, List<AlarmItem> alarmItems) {
        List<AlarmItem> list = new ArrayList<>();
        if (date == null)
            return list;
        // Milliseconds are not reset here, so the day start keeps the input's millisecond field.
        Calendar now = (Calendar) date.clone();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);

        if (alarmItems == null)
            return list;

        for (AlarmItem alarmItem : alarmItems) {
            CalendarEvent eventModel = alarmItem.getCalendarEvent();

            if (eventModel == null) {
                AlarmEntry alarmEntry = alarmItem.getAlarm();
                if (alarmEntry != null) {
                    BaseEntity baseEntity = alarmEntry.settings;
                    // Unlike hasAlarmOnDay, every alarm entry type is tested here, not only
                    // AlarmSetting.
                    long delay = AlarmUtils.delayUntilNext(baseEntity.getDaysOfWeek(), now, baseEntity.getAlarmCalendar());
                    if (delay <= 24 * 60 * 60 * 1000L && delay >= 0L) {
                        list.add(alarmItem);
                    }
                }
            } else {
                long duration;
                if (eventModel.getAllDay() == 0) {
                    duration = eventModel.getEndTime() - eventModel.getStartTime() - 1L;
                } else {
                    duration = eventModel.getEndTime() - eventModel.getStartTime() - 1L;
                }
                Calendar searchFrom = (Calendar) now.clone();
                int offset = (int) (duration / 1000 / 60) + 1;
                searchFrom.add(Calendar.MINUTE, -offset);
                // Called even for disabled rules. A past start then returns null and falls back to
                // the stored start time below.
                Calendar nextEventTime = AlarmUtils.nextEventOccurrence(searchFrom, eventModel);
                long delay = (long) (-1 * 24 * 60) * 60 * 1000L;
                if (nextEventTime != null) {
                    delay = now.getTimeInMillis() - nextEventTime.getTimeInMillis();
                } else {
                    if (eventModel.rule.enabled == 0) {
                        delay = now.getTimeInMillis() - eventModel.getStartTime();
                    }
                }

                if (delay >= 0L && delay <= duration) {
                    list.add(alarmItem);
                } else {
                    if (delay < 0L && Math.abs(delay) < 24 * 60 * 60 * 1000)
                        list.add(alarmItem);
                }
            }

        }

        // Sorting by sortKey puts items in time-of-day order, with zero keys first.
        AlarmUtils.sortAlarms(list);
        return list;
    }

    /**
     * Times more than 7 days ahead show only month and day. Nearer times show the clock time with
     * the marker attached directly, as in 07:30AM. A short weekday is appended when the time is
     * not today.
     */
    public static String formatAlarmDate(Calendar calendar) {
        Context mCtx = MainApp.getInstance().getApplicationContext();
        Calendar now = Calendar.getInstance();
        String response = "";
        Date date = new Date(calendar.getTimeInMillis());
        if (calendar.getTimeInMillis() - now.getTimeInMillis() > 7 * 24 * 60 * 60 * 1000L) {
            response = new SimpleDateFormat("MMM d").format(date);
        } else {
            // No space is inserted before the marker, unlike formatMinuteOfDay.
            response = AlarmUtils.formatClockTime(calendar, mCtx) + AlarmUtils.getAmPmMarker(mCtx, calendar);
            if (calendar.get(Calendar.YEAR) != now.get(Calendar.YEAR) ||
                    calendar.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
                response += " " + new SimpleDateFormat("E").format(date);
            }
        }
        return response;
    }

    /**
     * A timer always gets a fixed string. Groups 2, 4 and 1 read the settings row from their own
     * table and use its display name. Group 3 searches the cached items for an event with this id
     * and uses its title, or its display name when the title is empty. Anything else returns an
     * empty string.
     */
    public static String getAlarmLabel(Context c, long id, EventType eventType) {
        String defaultLabel = "";
        AlarmEntry alarmEntry = null;
        if (eventType.getId() == EventType.TIMER.getId()) {
            return c.getResources().getString(R.string.hf);
        } else if (eventType.getGroup() == 2) {
            // Groups 2, 4 and 1 use the same query with different projections and content URIs.
            alarmEntry = AlarmProvider.querySettings(c.getContentResolver(), id, CalendarUris.PROJECTION, CalendarUris.CONTENT_URI);
        } else if (eventType.getGroup() == 4) {
            alarmEntry = AlarmProvider.querySettings(c.getContentResolver(), id, ActivityAlarmColumns.PROJECTION, ActivityAlarmColumns.CONTENT_URI);
        } else if (eventType.getGroup() == 1) {
            alarmEntry = AlarmProvider.querySettings(c.getContentResolver(), id, HealthyUris.PROJECTION, HealthyUris.CONTENT_URI);
        } else if (eventType.getGroup() == 3) {
            // The first cached event whose id matches ends the search.
            ConcurrentHashMap<Integer, AlarmItem> map = AlarmCache.getInstance().getAlarmMap();
            if (map != null) {
                for (Map.Entry<Integer, AlarmItem> entry : map.entrySet()) {
                    AlarmItem alarmItem = entry.getValue();
                    if (alarmItem.isEvent()) {
                        if (alarmItem.getCalendarEvent().getEventId() == id) {
                            defaultLabel = alarmItem.getCalendarEvent().getTitle();
                            if (defaultLabel.equals("")) {
                                defaultLabel = alarmItem.getCalendarEvent().getDisplayName();
                            }
                            break;
                        }
                    }
                }
            }

        }
        if (alarmEntry != null) {
            defaultLabel = alarmEntry.settings.getDisplayName();
            return defaultLabel;
        } else {
            return defaultLabel;
        }
    }


    /**
     * The loop does not stop at a match, so the last matching index is returned, or -1 if none
     * matches. Items match on both id and kind.
     */
    public static int indexOfAlarm(AlarmItem alarmItem, List<AlarmItem> alarmItems) {
        int index = -1;
        int size = alarmItems.size();
        for (int i = 0; i < size; i++) {
            AlarmItem item = alarmItems.get(i);
            if (item.getId() == alarmItem.getId() && item.getKind() == alarmItem.getKind()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Returns -1 when the last path segment is not a number or the URI cannot be parsed.
     */
    public static long getAlarmId(Uri uri) {
        long id = -1L;
        try {
            id = ContentUris.parseId(uri);
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 5, 10, 30 and 60 minutes map to indexes 0..3, and any other value maps to 4.
     */
    public static int indexFromSnoozeMinutes(int minutes) {
        int index = 4;
        switch (minutes) {
            case 5:
                index = 0;
                break;
            case 10:
                index = 1;
                break;
            case 30:
                index = 2;
                break;
            case 60:
                index = 3;
                break;
        }
        return index;
    }

    /**
     * Inverse of indexFromSnoozeMinutes for indexes 0..3. Index 4 or any other value gives 0, so
     * 15 minutes round-trips as 15, then 4, then 0.
     */
    public static int snoozeMinutesFromIndex(int index) {
        int minutes = 0;
        switch (index) {
            case 0:
                minutes = 5;
                break;
            case 1:
                minutes = 10;
                break;
            case 2:
                minutes = 30;
                break;
            case 3:
                minutes = 60;
                break;
        }
        return minutes;
    }
    /**
     * Type 4 gives 8, type 2 gives 9, type 1 gives 10, and any other type, including 3, gives -1.
     */
    public static int getTypeIconResource(int eventType){
        if(eventType == 4){
            return 8;
        } else if(eventType == 2){
            return 9;
        } else if(eventType == 1){
            return 10;
        }
        return -1;
    }

    /**
     * && binds tighter than ||, so valid values are 1..5 or exactly -1. Zero is invalid.
     */
    public static boolean isValidNthWeek(int n) {
        return n > 0 && n <= 5 || n == -1;
    }

}
