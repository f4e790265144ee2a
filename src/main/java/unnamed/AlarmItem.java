package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One row of the alarm list: the alarms that share one settings entry (a calendar event is wrapped
 * in an AlarmEntry too). The list loader marks calendar events as one-day (placeholder) or multi-day
 * (badge) rows.
 */
public class AlarmItem implements Cloneable {
    public List<AlarmEntry> alarms = new ArrayList<>();
    private int type;
    private int specialType;
    private boolean hidden;
    private boolean placeholder;
    private boolean badge;

    public AlarmItem(AlarmEntry alarm) {
        alarms.add(alarm);
    }

    public AlarmEntry getAlarm() {
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    public BaseEntity getSettings() {
        AlarmEntry alarm = getAlarm();
        return alarm == null ? null : alarm.settings;
    }

    /**
     * The settings of every alarm of this row, in order.
     */
    public List<BaseEntity> getItems() {
        List<BaseEntity> list = new ArrayList<>();
        for (AlarmEntry alarm : alarms) {
            list.add(alarm.settings);
        }
        return list;
    }

    public CalendarEvent getCalendarEvent() {
        BaseEntity settings = getSettings();
        return settings instanceof CalendarEvent ? (CalendarEvent) settings : null;
    }

    public boolean isEvent() {
        return getCalendarEvent() != null;
    }

    public boolean isEmpty() {
        return alarms.isEmpty();
    }

    public long getId() {
        BaseEntity settings = getSettings();
        return settings == null ? -1 : settings.getId();
    }

    /**
     * The group of the row's type: 1 healthy, 2 calendar reminder, 3 calendar event, 4 event.
     */
    public int getKind() {
        BaseEntity settings = getSettings();
        return settings == null ? 0 : settings.getEventType().getGroup();
    }

    public boolean isSet() {
        BaseEntity settings = getSettings();
        return settings != null && settings.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        for (AlarmEntry alarm : alarms) {
            alarm.settings.setEnabled(enabled);
        }
    }

    /**
     * The date of the next trigger as AlarmUtils.formatDate writes it; for a dated reminder, the
     * date of its own next time, not of its ahead-reminder.
     */
    public String getKey() {
        BaseEntity settings = getSettings();
        if (settings == null) {
            return "";
        }
        Calendar c = settings.getAlarmCalendar();
        long until = settings instanceof AlarmSetting ? AlarmUtils.delayUntilNext(settings.getDaysOfWeek(), Calendar.getInstance(), c) : settings.timeUntilNext();
        if (until >= 0) {
            c.setTimeInMillis(System.currentTimeMillis() + until);
        }
        return AlarmUtils.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public int getType() {
        return type;
    }

    public int getSpecialType() {
        return specialType;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isBadge() {
        return badge;
    }

    public void setBadge(boolean badge) {
        this.badge = badge;
    }

    /**
     * A copy whose alarms carry copies of their settings, for the editor.
     */
    public AlarmItem copy() throws CloneNotSupportedException {
        AlarmItem item = (AlarmItem) super.clone();
        item.alarms = new ArrayList<>();
        for (AlarmEntry alarm : alarms) {
            item.alarms.add(alarm.copySettings());
        }
        return item;
    }

    public void assignFrom(AlarmItem other) {
        alarms = other.alarms;
        type = other.type;
        specialType = other.specialType;
        hidden = other.hidden;
        placeholder = other.placeholder;
        badge = other.badge;
    }
}
