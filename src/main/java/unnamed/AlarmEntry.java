/*
 * Wraps one alarm's stored settings and turns them into a scheduled Alarm. Settings come from
 * defaults for a given time, from a database cursor row whose group picks the settings subclass,
 * or from an entity passed in. toAlarm works out the next trigger from those settings and the
 * current time, possibly moving it earlier for an ahead-reminder. refreshInstance does this only
 * for enabled settings, saves the result through AlarmProvider and hands it to AlarmStateManager,
 * and the last built Alarm stays in the public instance field. Equality and hashing use only the
 * settings id.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.util.Calendar;

public final class AlarmEntry implements Cloneable {
    /**
     * Every method here dereferences this without a null check, so each constructor must leave it
     * set.
     */
    public BaseEntity settings = null;
    /**
     * Set by toAlarm when it builds an Alarm and by refreshInstance, which can also set it to
     * null; it stays null until one of them runs.
     */
    public Alarm instance = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Goes through copySettings, so the clone gets its own settings copy instead of sharing
        // the original's.
        return this.copySettings();
    }

    /**
     * Builds fresh settings with id -1 rather than a database id; 127 sets the seven low bits of
     * the repeat mask.
     */
    public AlarmEntry(int hour, int minutes) {
        settings = new ReminderAlarmTime();
        settings.setType(ActivityAlarmColumns.DEFAULT);
        settings.setId(-1L);
        settings.setHour(hour);
        settings.setMinute(minutes);
        settings.setVibrate(true);
        settings.setDaysOfWeek(new RepeatDays(127));
        settings.setLabel("");
        // The default ringtone depends on getEventType(), so the setType call above must run
        // first.
        settings.setRingtone(AlarmUtils.getDefaultRingtoneUri(MainApp.getInstance().getApplicationContext(), settings.getEventType().getId()));
        settings.setEnabled(true);
    }

    /**
     * Builds settings from a database row. createTimeInstance(group) picks the subclass, and that
     * subclass decides which extra columns are read.
     */
    public AlarmEntry(Cursor cursor, int group) {
        // The created instance decides the branch; the AlarmSetting and QuietAlarmTime branches
        // then replace it with a new instance of the same kind, and column indexes always come
        // from the object in use.
        settings = AlarmUtils.createTimeInstance(group);
        if(settings instanceof ReminderAlarmTime){
            ((ReminderAlarmTime)settings).setSnoozeTimes(cursor.getInt(settings.getColumn("snoozeTimes")));
            // Each branch's setType is overwritten by the alarm_type column read below, so the
            // stored type wins.
            settings.setType(ActivityAlarmColumns.DEFAULT);
        }else if(settings instanceof AlarmSetting){
            settings = new AlarmSetting();
            ((AlarmSetting)settings).setAheadReminderMode(cursor.getInt(settings.getColumn("aheadReminderMode")));
            settings.setYear(cursor.getInt(settings.getColumn("year")));
            settings.setMonth(cursor.getInt(settings.getColumn("month")));
            settings.setDay(cursor.getInt(settings.getColumn("day")));
            settings.setDescribe(cursor.getString(settings.getColumn("alarm_describe")));
            settings.setType(CalendarUris.DEFAULT);
        }else if(settings instanceof QuietAlarmTime){
            settings = new QuietAlarmTime();
            settings.setType(HealthyUris.DEFAULT);
            settings.setDescribe(cursor.getString(settings.getColumn("alarm_describe")));
        }

        // These columns are read for every subclass, including one that matches no branch above
        // and is used as created.
        settings.setSnoozeState(cursor.getInt(settings.getColumn("snooze_state")));
        settings.setId(cursor.getLong(settings.getColumn("_id")));
        settings.setEnabled(cursor.getInt(settings.getColumn("enabled")) == 1);
        settings.setHour(cursor.getInt(settings.getColumn("hour")));
        settings.setMinute(cursor.getInt(settings.getColumn("minutes")));
        settings.setDaysOfWeek(new RepeatDays(cursor.getInt(settings.getColumn("repeate_bit"))));
        settings.setVibrate(cursor.getInt(settings.getColumn("vibrate")) == 1);
        settings.setLabel(cursor.getString(settings.getColumn("label")));
        settings.setType(cursor.getInt(settings.getColumn("alarm_type")));
        settings.setRingtoneLengthMode(cursor.getInt(settings.getColumn("ringtone_length_mode")));
        settings.setRemindMode(cursor.getInt(settings.getColumn("remind_mode")));
        // A null ringtone column falls back to the default for the event type now set from
        // alarm_type.
        if(cursor.isNull(settings.getColumn("ringtone"))){
            settings.setRingtone(AlarmUtils.getDefaultRingtoneUri(MainApp.getInstance().getApplicationContext(), settings.getEventType().getId()));
        }else{
            settings.setRingtone(Uri.parse(cursor.getString(settings.getColumn("ringtone"))));
        }
        // -1 marks an unset length mode: a GETUP alarm gets 3, any other gets 1; an unset remind
        // mode becomes 0.
        if(settings.getRingtoneLengthMode() == -1){
            if (settings.getEventType().getId() == EventType.GETUP.getId())
                settings.setRingtoneLengthMode(3);
            else
                settings.setRingtoneLengthMode(1);
        }
        if(settings.getRemindMode() == -1)
            settings.setRemindMode(0);
    }

    public AlarmEntry(BaseEntity settings) {
        // Stores the given entity itself, so changes made through this entry show in the caller's
        // object.
        this.settings = settings;
    }

    public AlarmEntry() {
        this(0, 0);
    }

    public String getLabel(Context context) {
        if (settings.getLabel() != null && settings.getLabel().length() != 0) {
            return settings.getLabel();
        } else {
            // A null or empty label falls back to a string resource.
            return context.getString(R.string.ct);
        }
    }

    /**
     * The label and time, as analytics records a clicked alarm.
     */
    public String formatValue(Context context) {
        return getLabel(context) + " " + AlarmUtils.formatAlarmTime(settings);
    }

    public Alarm toAlarm(Calendar nowTime) {
        // The hour and minute come from settings with seconds and milliseconds zeroed; the date
        // comes from settings or from nowTime depending on the subclass.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, settings.getHour());
        calendar.set(Calendar.MINUTE, settings.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        boolean alerted = false;
        if (settings instanceof AlarmSetting) {
            // A stored year of 0 means "this year", taken from nowTime.
            if (settings.getYear() == 0)
                calendar.set(Calendar.YEAR, nowTime.get(Calendar.YEAR));
            else
                calendar.set(Calendar.YEAR, settings.getYear());
            // Stored months are 1-based and Calendar months 0-based: a stored 12 becomes 11,
            // December.
            calendar.set(Calendar.MONTH, settings.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, settings.getDay());
            // For a repeating mask no larger than 127, a time at or before now moves one day ahead
            // before the repeat search.
            if (settings.getDaysOfWeek().getDays() <= 127 && settings.getDaysOfWeek().isRepeating() && calendar.getTimeInMillis() <= nowTime.getTimeInMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }else if(settings instanceof CalendarEvent){
            calendar.set(Calendar.YEAR, settings.getYear());
            calendar.set(Calendar.MONTH, settings.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, settings.getDay());
        }else {
            // Other subclasses take today's date from nowTime, so only the time of day comes from
            // settings.
            calendar.set(Calendar.YEAR, nowTime.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, nowTime.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, nowTime.get(Calendar.DAY_OF_MONTH));
        }
        // Group 3 entries skip the repeat search and the ahead-reminder and use
        // nextEventOccurrence, which casts settings to CalendarEvent.
        if(settings.getEventType().getGroup() != 3) {
            calendar = AlarmUtils.nextRepeatTime(settings.getDaysOfWeek(), calendar, nowTime);
            // an ahead-reminder moves the trigger earlier while that time is still in the future
            if ( settings instanceof AlarmSetting && ((AlarmSetting) settings).getReminderMode() != 0) {
                // A copy, so the real trigger stays available if the earlier time has already
                // passed.
                Calendar schedule = (Calendar) calendar.clone();
                // Modes 1 to 7 subtract 15 min, 30 min, 1 h, 3 h, 1 day, 3 days and 5 days.
                // Example: trigger 10:00, mode 2, clock at 9:20 gives 9:30, which is still ahead,
                // so it is used; at 9:40 the trigger stays 10:00.
                if (((AlarmSetting) settings).getReminderMode() == 1)
                    schedule.add(Calendar.MINUTE, -15);
                else if (((AlarmSetting) settings).getReminderMode() == 2)
                    schedule.add(Calendar.MINUTE, -30);
                else if (((AlarmSetting) settings).getReminderMode() == 3)
                    schedule.add(Calendar.HOUR_OF_DAY, -1);
                else if (((AlarmSetting) settings).getReminderMode() == 4)
                    schedule.add(Calendar.HOUR_OF_DAY, -3);
                else if (((AlarmSetting) settings).getReminderMode() == 5)
                    schedule.add(Calendar.DAY_OF_YEAR, -1);
                else if (((AlarmSetting) settings).getReminderMode() == 6)
                    schedule.add(Calendar.DAY_OF_YEAR, -3);
                else if (((AlarmSetting) settings).getReminderMode() == 7)
                    schedule.add(Calendar.DAY_OF_YEAR, -5);
                // Compares against a fresh clock reading, not the nowTime argument.
                alerted = schedule.after(Calendar.getInstance());
                if (alerted)
                    calendar = schedule;
            }
        }else {
            calendar = AlarmUtils.nextEventOccurrence(nowTime, (CalendarEvent) settings);
            // No next occurrence: returns null and leaves instance as it was.
            if (calendar == null)
                return null;
        }
        Alarm alarm = new Alarm(calendar, settings);
        alarm.vibrate = settings.isVibrate();
        alarm.label = settings.getLabel();
        alarm.snoozeTimes = settings.getSnoozeTimes();
        // kind becomes 5 only when the ahead-reminder time was used.
        if (alerted)
            alarm.kind = 5;
        instance = alarm;
        return alarm;
    }

    /**
     * Disabled settings return null and leave instance untouched; otherwise instance is replaced,
     * by null if toAlarm finds no time.
     */
    public Alarm refreshInstance(Context context) {
        if (!settings.isEnabled()) {
            return null;
        } else {
            ContentResolver resolve = context.getContentResolver();
            instance = this.toAlarm(Calendar.getInstance());
            if (instance == null) {
                return null;
            } else {
                // instance then holds whatever saveInstance returns, and that object is the one
                // passed to refreshAlarm and returned.
                this.instance = AlarmProvider.saveInstance(resolve, instance);
                AlarmStateManager.refreshAlarm(context, instance, true);
                return this.instance;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlarmEntry)) {
            return false;
        } else {
            AlarmEntry other = (AlarmEntry) o;
            // Only ids are compared, so two unsaved entries built with id -1 are equal; hashCode
            // uses the same id to stay consistent.
            return settings.getId() == other.settings.getId();
        }
    }

    @Override
    public int hashCode() {
        return Long.valueOf(settings.getId()).hashCode();
    }

    @Override
    public String toString() {
        // The "alert" value printed is the snooze count.
        return "Alarm{alert=" + settings.getSnoozeTimes() + ", id=" + settings.getId() + ", enabled=" + settings.isEnabled() + ", hour=" + settings.getHour() + ", minutes=" + settings.getMinute() + ", daysOfWeek=" + settings.getDaysOfWeek() + ", vibrate=" + settings.isVibrate() + ", label='" + settings.getLabel() + "'}";
    }

    public AlarmEntry copySettings() throws CloneNotSupportedException {
        // Object.clone copies every field, so the copy shares the instance reference; only
        // settings is replaced with its own copy.
        AlarmEntry object = (AlarmEntry) super.clone();
        object.settings = settings.copy();
        return object;
    }
}
