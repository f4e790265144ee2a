package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.elmevik.alarmclock.MainApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's alarms in memory (settings rows and calendar events as AlarmItems) with the listeners
 * told of each change (1 added, 2 deleted, 3 updated, 4 loaded). Also keeps the global id that
 * every armed intent carries and the snooze count of each instance.
 */
public class AlarmCache {
    private static AlarmCache instance;
    private final ConcurrentHashMap<Integer, AlarmItem> map = new ConcurrentHashMap<>();
    private final List<AlarmListView<AlarmItem>> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean loaded;
    private Context context;

    public static synchronized AlarmCache getInstance() {
        if (instance == null) {
            instance = new AlarmCache();
        }
        return instance;
    }

    private Context context() {
        return context != null ? context : MainApp.getInstance().getApplicationContext();
    }

    /**
     * Takes the app context; the items load on their first read, not at the app's start.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        clear();
    }

    private static int keyOf(AlarmItem item) {
        // Groups are 1 to 4, so ids below 2^28 give each item its own key.
        return Long.valueOf(item.getId() * 8 + item.getKind()).hashCode();
    }

    private synchronized void reload() {
        map.clear();
        for (AlarmEntry alarm : AlarmProvider.querySettings(context().getContentResolver())) {
            AlarmItem item = new AlarmItem(alarm);
            map.put(keyOf(item), item);
        }
        List<AlarmItem> events = CalendarManager.getInstance().getAlarms();
        if (events != null) {
            for (AlarmItem item : events) {
                map.put(keyOf(item), item);
            }
        }
        loaded = true;
    }

    public ConcurrentHashMap<Integer, AlarmItem> getAlarmMap() {
        if (!loaded) {
            reload();
        }
        return map;
    }

    /**
     * The items sorted by time of day.
     */
    public List<AlarmItem> getItems() {
        List<AlarmItem> items = new ArrayList<>(getAlarmMap().values());
        AlarmUtils.sortAlarms(items);
        return items;
    }

    /**
     * Drops the loaded items; the next read loads them again from storage.
     */
    public void clear() {
        loaded = false;
    }

    /**
     * Reloads the calendar events and the stored alarms and tells the listeners (action 4).
     */
    public void refreshAlarms(Context context) {
        CalendarManager.getInstance().load(context);
        reload();
        notifyListeners(4, (Object) null);
    }

    public void clearAll(Context context) {
        clear();
        refreshAlarms(context);
    }

    /**
     * Stores the item's settings, replaces their scheduled instances by fresh ones for the enabled
     * settings and tells the listeners (1 for a new item, 3 for a stored one).
     */
    public void cacheAlarm(AlarmItem item, Context context) {
        ContentResolver cr = context.getContentResolver();
        boolean isNew = item.getId() < 0;
        for (AlarmEntry alarm : item.alarms) {
            AlarmProvider.saveAlarm(cr, alarm);
            removeInstances(context, alarm);
            alarm.refreshInstance(context);
        }
        getAlarmMap().put(keyOf(item), item);
        AlarmStateManager.refreshNextAlarm(context);
        notifyListeners(isNew ? 1 : 3, item);
    }

    /**
     * Removes the item: its instances, its settings rows (or its calendar event), and tells the
     * listeners (action 2).
     */
    public void delete(AlarmItem item, Context context) {
        getAlarmMap().remove(keyOf(item));
        for (AlarmEntry alarm : item.alarms) {
            removeInstances(context, alarm);
            if (alarm.settings instanceof CalendarEvent) {
                CalendarManager.getInstance().delete(context, (CalendarEvent) alarm.settings);
            } else {
                AlarmProvider.deleteSettings(context.getContentResolver(), alarm);
            }
        }
        AlarmStateManager.refreshNextAlarm(context);
        notifyListeners(2, item);
    }

    private void removeInstances(Context context, AlarmEntry alarm) {
        ContentResolver cr = context.getContentResolver();
        for (Alarm a : AlarmProvider.queryAlarmsByGroup(cr, alarm.settings.getId(), alarm.settings.getEventType().getId())) {
            AlarmStateManager.cancelAlarm(context, a);
            AlarmProvider.deleteAlarm(cr, a.id);
        }
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences("alarm_cache", Context.MODE_PRIVATE);
    }

    public int getGlobalId() {
        return prefs().getInt("global_id", 0);
    }

    /**
     * After a reboot: a new global id for the intents about to be armed, and an instance for every
     * enabled alarm that has none.
     */
    public void rescheduleAll() {
        prefs().edit().putInt("global_id", getGlobalId() + 1).commit();
        ContentResolver cr = context().getContentResolver();
        for (AlarmEntry alarm : AlarmProvider.querySettings(cr)) {
            if (alarm.settings.isEnabled()
                    && AlarmProvider.queryAlarmsByGroup(cr, alarm.settings.getId(), alarm.settings.getEventType().getId()).isEmpty()) {
                alarm.refreshInstance(context());
            }
        }
    }

    private SharedPreferences snoozePrefs() {
        return context().getSharedPreferences("key_alarm_snooze_times", Context.MODE_PRIVATE);
    }

    public int getSnoozeCount(Alarm alarm) {
        return snoozePrefs().getInt("snooze_times_key_" + alarm.id, 0);
    }

    /**
     * Counts one more snooze of the instance and tells the listeners of its item (action 3).
     */
    public void update(Alarm alarm) {
        snoozePrefs().edit().putInt("snooze_times_key_" + alarm.id, getSnoozeCount(alarm) + 1).apply();
        for (AlarmItem item : getAlarmMap().values()) {
            if (alarm.alarmId != null && item.getId() == alarm.alarmId && item.getKind() == alarm.type.getGroup()) {
                notifyListeners(3, item);
            }
        }
    }

    public void addListener(AlarmListView<AlarmItem> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AlarmListView<AlarmItem> listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(final int action, final Object... args) {
        final List<AlarmItem> items = getItems();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AlarmListView<AlarmItem> listener : listeners) {
                    listener.onDataChanged(items, action, args);
                }
            }
        });
    }
}
