package unnamed;

import java.util.List;

/**
 * Listener of a shared list (the alarm cache, the connection states): called with the whole list
 * after each change, the kind of change and its arguments (for alarms: 1 added, 2 deleted,
 * 3 updated, 4 loaded, with the item in args[0]).
 */
public interface AlarmListView<T> {
    void onDataChanged(List<T> list, int action, Object... args);
}
