/*
 * Holds one alarm instance in three forms: built from a settings entity with a chosen time, read
 * from a database cursor, and written back as ContentValues under the same column names. The
 * fields year to minute hold the time; getTime rebuilds a Calendar from them, and triggerTime
 * caches its millis, recomputed by setTime and fromCursor. The start, miss, fire and delete times
 * all derive from getTime through DayNames, and the fire time also uses the ringing minutes.
 * Identity is the row id alone.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elmevik.alarmclock.framework.core.ClockProvider;

import java.util.Calendar;

/**
 * One scheduled instance of an alarm (a row of the "events" table): its time, its state in
 * AlarmStateManager's state machine and what it rings with. month is 0-based as in Calendar.
 */
public class Alarm {
    /**
     * Null until the row is stored. getId then reports -1, and toValues leaves _id out so the
     * provider assigns one.
     */
    public Long id;
    /** Id of the settings row the instance was made from. */
    public Long alarmId;
    public int state;
    public EventType type;
    public boolean dismissed;
    public boolean vibrate;
    public String label;
    /**
     * Zero or less means the alarm has no snooze length of its own, and getSnoozeMinutes falls
     * back to the preference.
     */
    public int snoozeTimes;
    /**
     * The calendar event id for a CalendarEvent, otherwise the settings row id.
     */
    public Long sourceId;
    /** The group of the type, or 5 for an ahead reminder. */
    public int kind;
    public Uri ringtone;
    /** Ringtone length mode: 1, 2 or 3 ring for 1, 3 or 5 minutes. */
    public int ringtoneLengthMode;
    /**
     * Millis of getTime, recomputed by setTime and fromCursor; toValues does not store it.
     */
    public Long triggerTime;
    public boolean repeating;
    public int year, month, day, hour, minute;

    private Alarm() {
    }

    /**
     * id stays null, state and snoozeTimes stay 0, and dismissed stays false; everything else is
     * copied from the settings and the time.
     */
    public Alarm(Calendar time, BaseEntity settings) {
        setTime(time);
        alarmId = settings.getId();
        type = settings.getEventType();
        kind = type.getGroup();
        ringtone = settings.getRingtone();
        // An unset mode (-1, a new alarm) rings as a stored one does: 3 for GETUP, else 1.
        ringtoneLengthMode = settings.getRingtoneLengthMode() != -1 ? settings.getRingtoneLengthMode()
                : settings.getEventType() == EventType.GETUP ? 3 : 1;
        vibrate = settings.isVibrate();
        label = settings.getLabel();
        if (settings instanceof CalendarEvent) {
            sourceId = ((CalendarEvent) settings).getEventId();
            // A calendar event repeats when its rule's enabled flag is 1; other settings decide
            // from their days of week.
            repeating = ((CalendarEvent) settings).rule.enabled == 1;
        } else {
            sourceId = settings.getId();
            repeating = settings.getDaysOfWeek().isRepeating();
        }
    }

    /**
     * Every named column must be present, since getColumnIndexOrThrow throws for a missing one.
     * alarm_id, source_id and ringtone may be null and stay null.
     */
    static Alarm fromCursor(Cursor c) {
        Alarm a = new Alarm();
        a.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        a.alarmId = c.isNull(c.getColumnIndexOrThrow("alarm_id")) ? null : c.getLong(c.getColumnIndexOrThrow("alarm_id"));
        a.state = c.getInt(c.getColumnIndexOrThrow("alarm_state"));
        a.type = EventType.fromId(c.getInt(c.getColumnIndexOrThrow("type")));
        a.year = c.getInt(c.getColumnIndexOrThrow("year"));
        a.month = c.getInt(c.getColumnIndexOrThrow("month"));
        a.day = c.getInt(c.getColumnIndexOrThrow("day"));
        a.hour = c.getInt(c.getColumnIndexOrThrow("hour"));
        a.minute = c.getInt(c.getColumnIndexOrThrow("minutes"));
        a.vibrate = c.getInt(c.getColumnIndexOrThrow("vibrate")) == 1;
        a.label = c.getString(c.getColumnIndexOrThrow("label"));
        String ringtone = c.getString(c.getColumnIndexOrThrow("ringtone"));
        a.ringtone = ringtone == null ? null : Uri.parse(ringtone);
        a.snoozeTimes = c.getInt(c.getColumnIndexOrThrow("snooze_times"));
        a.ringtoneLengthMode = c.getInt(c.getColumnIndexOrThrow("ringtone_length_mode"));
        a.kind = c.getInt(c.getColumnIndexOrThrow("kind"));
        a.sourceId = c.isNull(c.getColumnIndexOrThrow("source_id")) ? null : c.getLong(c.getColumnIndexOrThrow("source_id"));
        a.dismissed = c.getInt(c.getColumnIndexOrThrow("dismissed")) == 1;
        a.repeating = c.getInt(c.getColumnIndexOrThrow("repeating")) == 1;
        a.triggerTime = a.getTime().getTimeInMillis();
        return a;
    }

    /**
     * Writes the same columns fromCursor reads, so a row saved and read back gives equal fields.
     * type must be set, since its id is read.
     */
    ContentValues toValues() {
        ContentValues v = new ContentValues();
        if (id != null && id >= 0) {
            v.put("_id", id);
        }
        v.put("alarm_id", alarmId);
        v.put("alarm_state", state);
        v.put("type", type.getId());
        v.put("year", year);
        v.put("month", month);
        v.put("day", day);
        v.put("hour", hour);
        v.put("minutes", minute);
        v.put("vibrate", vibrate ? 1 : 0);
        v.put("label", label);
        v.put("ringtone", ringtone == null ? null : ringtone.toString());
        v.put("snooze_times", snoozeTimes);
        v.put("ringtone_length_mode", ringtoneLengthMode);
        v.put("kind", kind);
        v.put("source_id", sourceId);
        v.put("dismissed", dismissed ? 1 : 0);
        v.put("repeating", repeating ? 1 : 0);
        return v;
    }

    public long getId() {
        return id == null ? -1 : id;
    }

    /**
     * Builds a new Calendar in the default time zone with seconds and millis at zero. A lenient
     * Calendar rolls day 32 into the next month instead of failing.
     */
    public Calendar getTime() {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public void setTime(Calendar time) {
        year = time.get(Calendar.YEAR);
        month = time.get(Calendar.MONTH);
        day = time.get(Calendar.DAY_OF_MONTH);
        hour = time.get(Calendar.HOUR_OF_DAY);
        minute = time.get(Calendar.MINUTE);
        // Derived after the fields are set, so the cached millis match the new fields.
        triggerTime = getTime().getTimeInMillis();
    }

    public Long getTriggerTime() {
        return triggerTime;
    }

    public Calendar getStartTime() {
        return DayNames.getStartTime(getTime());
    }

    public Calendar getMissTime() {
        return DayNames.getMissTime(getTime());
    }

    /**
     * When ringing times out and the alarm counts as missed.
     */
    public Calendar getFireTime(Context context) {
        return DayNames.getFireTime(getTime(), getRingingMinutes());
    }

    public Calendar getDeleteTime() {
        return DayNames.getDeleteTime(getTime());
    }

    /**
     * Ringing minutes for the ringtone length mode: 1, 3 or 5, and 1 for an unknown mode.
     */
    public int getRingingMinutes() {
        switch (ringtoneLengthMode) {
            case 2:
                return 3;
            case 3:
                return 5;
            default:
                return 1;
        }
    }

    public boolean isRepeating() {
        return repeating;
    }

    /**
     * The settings table this instance was made from.
     */
    public Uri getSettingsUri() {
        return ClockProvider.getSettingsUri(type.getId());
    }

    public String getTitle(Context context) {
        // An empty label counts as none, and the type's name resource is used instead.
        if (label != null && label.length() > 0) {
            return label;
        }
        return context.getString(type.getNameRes());
    }

    /**
     * The alarm's own snooze minutes, else the "key_alarm_snooze" preference (10 by default).
     */
    public int getSnoozeMinutes(Context context) {
        if (snoozeTimes > 0) {
            return snoozeTimes;
        }
        // The preference holds the minutes as a string; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("key_alarm_snooze", "10"));
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so two unsaved instances both report -1 and compare equal.
        return o instanceof Alarm && getId() == ((Alarm) o).getId();
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal alarms share a hash.
        return Long.valueOf(getId()).hashCode();
    }
}
