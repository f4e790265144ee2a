/*
 * Keeps a manager's list listeners and forwards each data change to every one of them, passing the
 * new list, an action code and extra arguments.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a manager's list and tells each of them about a change.
 */
public abstract class BaseManager<T> {
    /**
     * Copy-on-write lets a listener add or remove listeners during notifyChanged without breaking
     * the loop.
     */
    private final List<AlarmListView<T>> listeners = new CopyOnWriteArrayList<AlarmListView<T>>();

    protected BaseManager() {
    }

    public void addListener(AlarmListView<T> listener) {
        // Null and duplicate listeners are ignored, so each listener is told once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AlarmListView<T> listener) {
        listeners.remove(listener);
    }

    protected void notifyChanged(List<T> list, int action, Object... args) {
        for (AlarmListView<T> listener : listeners) {
            listener.onDataChanged(list, action, args);
        }
    }
}
