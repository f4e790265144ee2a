/*
 * Holds the fields shared by every alarm settings row, turns them into database row values, and
 * turns them into calendars for scheduling. Subclasses supply their column list by overriding
 * loadProjection to call loadColumns; getProjection loads it lazily on first use, and getColumn
 * looks up indexes in it. Timing goes through AlarmEntry: timeUntilNext wraps this entity in an
 * AlarmEntry and asks it for the next Alarm after a given moment, and isUpcoming and
 * getRemainingMillis build on that. createAlarmItem makes a fresh editor item at the current time,
 * swapping in a dated settings object for every group except 4.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.elmevik.alarmclock.MainApp;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Settings of one alarm or reminder, one row of a settings table (event, calendar or healthy).
 * Rows are read by index through the entity's own projection; month is 1-based.
 */
public abstract class BaseEntity implements Cloneable {
    /**
     * -1 marks an entity not yet stored; toValues then leaves out the _id column.
     */
    protected long id = -1;
    protected int type;
    protected int hour, minute, second;
    protected int year, month, day;
    protected boolean vibrate = true;
    protected boolean enabled = true;
    /**
     * copy() gives each clone its own RepeatDays, so the clone and the original never share this
     * object.
     */
    protected RepeatDays daysOfWeek = new RepeatDays(0);
    protected String label = "";
    protected Uri ringtone;
    protected String describe = "";
    protected int snoozeState;
    protected int snoozeTimes;
    protected int ringtoneLengthMode = -1;
    protected int remindMode = -1;
    protected int status;
    protected int priority;
    protected Calendar calendar;
    protected String title = "";
    protected String description = "";
    private String[] projection;

    /**
     * A new, unsaved item for the editor, holding one alarm of the given type at the current time.
     */
    public static AlarmItem createAlarmItem(Activity activity, EventType type) {
        Calendar now = Calendar.getInstance();
        // The new AlarmEntry starts at the current hour and minute. Its own settings are kept only
        // for group 4.
        AlarmEntry alarm = new AlarmEntry(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        if (type.getGroup() != 4) {
            // For other groups, a dated settings object from AlarmUtils takes the same hour and
            // minute plus today's date. The month is stored 1-based, so Calendar.MONTH 0 for
            // January is saved as 1.
            BaseEntity settings = AlarmUtils.createTimeInstance(type.getGroup());
            settings.setHour(alarm.settings.getHour());
            settings.setMinute(alarm.settings.getMinute());
            settings.setYear(now.get(Calendar.YEAR));
            settings.setMonth(now.get(Calendar.MONTH) + 1);
            settings.setDay(now.get(Calendar.DAY_OF_MONTH));
            // Birthdays and anniversaries repeat yearly (256).
            settings.setDaysOfWeek(new RepeatDays(EventType.BIRTHDAY.sameAs(type) || EventType.ANNIVERSARY.sameAs(type) ? 256 : type.getGroup() == 2 ? 0 : 127));
            // The dated settings replace the entry's own, so the type and ringtone set below land
            // on them.
            alarm.settings = settings;
        }
        // The type and the default ringtone for that type are set for every group, on whichever
        // settings object the entry now holds.
        alarm.settings.setType(type.getId());
        alarm.settings.setRingtone(AlarmUtils.getDefaultRingtoneUri(activity, type.getId()));
        return new AlarmItem(alarm);
    }

    /**
     * Empty by default, so getProjection returns null for a subclass that does not override this
     * to call loadColumns.
     */
    void loadProjection() {
    }

    protected void loadColumns(String[] columns) {
        projection = columns;
    }

    /**
     * Loads lazily: the first call runs loadProjection, and later calls reuse the stored array.
     */
    public String[] getProjection() {
        if (projection == null) {
            loadProjection();
        }
        return projection;
    }

    /**
     * Index of the column in this entity's projection, -1 when it has no such column.
     */
    public int getColumn(String name) {
        // A linear search by exact name. In CalendarUris.PROJECTION, for example, "hour" is at
        // index 2.
        return Arrays.asList(getProjection()).indexOf(name);
    }

    /**
     * The row values of the columns this entity's table shares with the others.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        if (id != -1) {
            values.put("_id", id);
        }
        // Booleans are stored as 1 or 0.
        values.put("enabled", enabled ? 1 : 0);
        values.put("hour", hour);
        values.put("minutes", minute);
        values.put("repeate_bit", daysOfWeek.getDays());
        values.put("vibrate", vibrate ? 1 : 0);
        values.put("label", label);
        values.put("alarm_type", type);
        values.put("ringtone_length_mode", ringtoneLengthMode);
        values.put("remind_mode", remindMode);
        // A missing ringtone is written as a null column value, not as an empty string.
        values.put("ringtone", ringtone == null ? null : ringtone.toString());
        values.put("snooze_state", snoozeState);
        return values;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * super.clone copies the fields shallowly. The repeat days and the calendar are then replaced
     * with fresh objects, so editing the copy leaves the original unchanged. The Uri and the
     * strings stay shared, which is harmless because both are immutable.
     */
    public BaseEntity copy() throws CloneNotSupportedException {
        BaseEntity entity = (BaseEntity) super.clone();
        entity.daysOfWeek = new RepeatDays(daysOfWeek.getDays());
        if (calendar != null) {
            entity.calendar = (Calendar) calendar.clone();
        }
        return entity;
    }

    /**
     * A fresh calendar at the entity's date and time; entities without a year use today's date.
     */
    public Calendar getAlarmCalendar() {
        Calendar c = Calendar.getInstance();
        // Year 0 means the entity has no date: today's date from getInstance is kept and only the
        // time is replaced. Otherwise the month goes back to Calendar's 0-based form, so month 3
        // becomes Calendar index 2.
        if (year != 0) {
            c.set(year, month - 1, day);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so two calendars for the same minute hold the same
        // instant.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public Calendar getCalendar() {
        // A calendar already set on the entity wins; otherwise a new one is built on each call.
        return calendar != null ? calendar : getAlarmCalendar();
    }

    public long timeUntilNext() {
        return timeUntilNext(System.currentTimeMillis());
    }

    /**
     * Milliseconds from time to the next trigger, or -1 when there is none after it.
     */
    public long timeUntilNext(long time) {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(time);
        Alarm next = new AlarmEntry(this).toAlarm(from);
        // A null next alarm and one earlier than time both give -1. With time at 10:00 and the
        // next trigger at 10:30 the same day, the result is 1,800,000.
        if (next == null || next.getTime().getTimeInMillis() < time) {
            return -1;
        }
        return next.getTime().getTimeInMillis() - time;
    }

    public boolean isUpcoming() {
        // A disabled entity is never upcoming, whatever its time.
        return enabled && timeUntilNext() >= 0;
    }

    public long getRemainingMillis() {
        return timeUntilNext();
    }

    public String getTimeText(Context context) {
        return AlarmUtils.formatTimeOfDay(context, getAlarmCalendar());
    }

    public String getModeText(Context context) {
        return AlarmUtils.getAmPmMarker(context, getAlarmCalendar());
    }

    public String getValueText() {
        return AlarmUtils.formatDate(year, month, day) + " " + AlarmUtils.formatHourMinute(hour, minute);
    }

    /**
     * The label, or the type's name when the label is empty.
     */
    public String getDisplayName() {
        // A null or empty label falls back to the type's name string from the app's resources.
        if (label != null && label.length() > 0) {
            return label;
        }
        return MainApp.getInstance().getString(getEventType().getNameRes());
    }

    public EventType getType() {
        return EventType.fromId(type);
    }

    public EventType getEventType() {
        return getType();
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public RepeatDays getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(RepeatDays daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Uri getRingtone() {
        return ringtone;
    }

    public void setRingtone(Uri ringtone) {
        this.ringtone = ringtone;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setSnoozeState(int snoozeState) {
        this.snoozeState = snoozeState;
    }

    public int getSnoozeTimes() {
        return snoozeTimes;
    }

    public void setSnoozeTimes(int snoozeTimes) {
        this.snoozeTimes = snoozeTimes;
    }

    public int getRingtoneLengthMode() {
        return ringtoneLengthMode;
    }

    public void setRingtoneLengthMode(int ringtoneLengthMode) {
        this.ringtoneLengthMode = ringtoneLengthMode;
    }

    public int getRemindMode() {
        return remindMode;
    }

    public void setRemindMode(int remindMode) {
        this.remindMode = remindMode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }
}
