package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the rows of the home alarm list from the AlarmCache, and loads them again when the cache
 * is reloaded as a whole (action 4); single changes reach the list through its own listener.
 */
public class AlarmListLoader extends AsyncTaskLoader<List<AlarmItem>> implements AlarmListView<AlarmItem> {

    public AlarmListLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        AlarmCache.getInstance().addListener(this);
        forceLoad();
    }

    @Override
    protected void onReset() {
        AlarmCache.getInstance().removeListener(this);
    }

    @Override
    public List<AlarmItem> loadInBackground() {
        return load(AlarmCache.getInstance().getItems(), getContext());
    }

    @Override
    public void onDataChanged(List<AlarmItem> list, int action, Object... args) {
        if (action == 4) {
            onContentChanged();
        }
    }

    /**
     * The list rows for items: the upcoming ones first, soonest first, then the rest in their
     * given order. A calendar event is marked as a one-day row (placeholder) or, when it ends on
     * a later day, a multi-day row (badge).
     */
    public static List<AlarmItem> load(List<AlarmItem> items, Context context) {
        List<AlarmItem> list = new ArrayList<>();
        final Map<AlarmItem, Long> next = new IdentityHashMap<>();
        if (items == null) {
            return list;
        }
        for (AlarmItem item : items) {
            if (item == null) {
                continue;
            }
            CalendarEvent event = item.getCalendarEvent();
            if (event != null) {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(event.getStartTime());
                Calendar end = Calendar.getInstance();
                // The end is exclusive: an all-day event ends at the next midnight.
                end.setTimeInMillis(Math.max(event.getStartTime(), event.getEndTime() - 1));
                boolean oneDay = AlarmUtils.isSameDay(start, end);
                item.setPlaceholder(oneDay);
                item.setBadge(!oneDay);
            }
            BaseEntity settings = item.getSettings();
            // As isUpcoming, with the next time computed once.
            long until = settings != null && settings.isEnabled() ? settings.timeUntilNext() : -1;
            next.put(item, until >= 0 ? until : Long.MAX_VALUE);
            list.add(item);
        }
        Collections.sort(list, new Comparator<AlarmItem>() {
            @Override
            public int compare(AlarmItem a, AlarmItem b) {
                return next.get(a).compareTo(next.get(b));
            }
        });
        return list;
    }
}
