/*
 * Keeps missed alarm events in memory and in a preferences store, and posts one status-bar
 * notification counting them. Adding an event or clearing all of them updates the map first, then
 * storage, then the notification, so the notification always reflects the current map. Listing
 * collapses group-1 event types to their latest entry and sorts everything by time. The count
 * shown in the notification comes from that collapsed list. Entries are stored as "type#id" keys
 * with "id#title#type#time" values, and a single shared instance loads them once on first use.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.module.activity.MissedEventsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MissedEventsManager extends BaseManager<MissedEventsManager.MissedEvent> {
    /**
     * Keyed "type#id", so one event per type and id pair is kept.
     */
    private Map<String, MissedEvent> events = new ConcurrentHashMap<String, MissedEvent>();
    private PrefsStore storage;

    private MissedEventsManager() {
        // Loading here makes the map match storage before any caller can use the instance.
        storage = PreferencesCache.get("miss_alarm", MainApp.getContext());
        loadFromStorage();
    }

    public static MissedEventsManager getInstance() {
        return MissedEventsManager.SingletonHolder.INSTANCE;
    }

    public void add(Alarm event, Context context){
        if (event == null || context == null)
            return;

        // Fields not set here keep the current date's values, and seconds and milliseconds are
        // zeroed so equal alarm times compare equal.
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.SECOND,0);
        ca.set(Calendar.MILLISECOND,0);
        ca.set(Calendar.YEAR,event.year);
        ca.set(Calendar.MONTH,event.month);
        ca.set(Calendar.DAY_OF_MONTH,event.day);
        ca.set(Calendar.HOUR_OF_DAY,event.hour);
        ca.set(Calendar.MINUTE,event.minute);
        long calTime = ca.getTimeInMillis();

        MissedEvent old = events.get(event.type.getId() + "#" + event.id);
        // A stored event is replaced only by a strictly later time: if the old time is 10:00, a
        // new 09:30 or 10:00 is ignored and 10:30 replaces it. The notification is refreshed
        // either way.
        if (!(old != null && calTime <= old.time)) {
            MissedEvent e = new MissedEvent(event.id.longValue(),event.getTitle(context),event.type.getId(),calTime);
            events.put(e.type + "#" + e.id, e);
            storage.put(e.type + "#" + e.id,e.toString());
        }
        updateNotification();
    }

    private void updateNotification() {
        // This runs on every update, before the count is read and even when the count is zero.
        notifyChanged(null, 0, null);

        int count = getMissedCount();
        Context ctx = MainApp.getInstance().getApplicationContext();
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // With nothing missed, the notification under the same fixed id is removed instead of
        // posted.
        if (count <= 0) {
            manager.cancel(763892);
            return;
        }

        Intent clickIntent = new Intent(ctx, MissedEventsActivity.class);
        clickIntent.putExtra("click_entrance", "0");
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this request
        // code, rather than creating a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, R.id.notifi_miss, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // notification
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(ctx,
                NotificationChannels.createMissedChannel(ctx));
        notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.au))
                     .setSmallIcon(R.drawable.fe)
                     .setContentTitle(ctx.getResources().getString(R.string.ba))
                     .setContentText(String.format(ctx.getResources().getString(R.string.fi), count))
                     .setAutoCancel(true)
                     .setContentIntent(contentIntent);
        Notification notification = notifyBuilder.build();
        // Priority is lowered through reflection. If that fails, the error is only printed and the
        // notification is still posted.
        try {
            Field priority = notification.getClass().getField("priority");
            priority.setInt(notification, Notification.PRIORITY_MIN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reusing the id makes each update replace the previous notification.
        manager.notify(763892, notification);
    }

    /**
     * The map key is rebuilt from the parsed fields, not taken from the stored key.
     */
    private void loadFromStorage(){
        SharedPreferences pref = storage.getPreferences();
        Map<String, ?> allInfo = pref.getAll();
        for (Map.Entry<String, ?> entry : allInfo.entrySet()){
            MissedEvent e = new MissedEvent((String) entry.getValue());
            events.put(e.type + "#" + e.id, e);
        }
    }

    /**
     * Counts after collapsing, so several group-1 events of one type count as one.
     */
    public int getMissedCount() {
        return getMissedEvents().size();
    }

    /**
     * Scratch map reused by getMissedEvents and cleared at the start of each call.
     */
    private SparseArray<MissedEvent> latestByType = new SparseArray<>();
    public List<MissedEvent> getMissedEvents() {
        List<MissedEvent> result = new ArrayList<>();

        final int ALARMS_GROUP = 1;
        latestByType.clear();
        for (Map.Entry<String, MissedEvent> entry : events.entrySet()) {
            MissedEvent value = entry.getValue();
            // For group-1 types, only the latest event per type survives: alarms of one type at
            // 07:00, 09:00 and 08:00 yield only 09:00. Events of other groups are all kept.
            if (EventType.groupOf(value.type) == ALARMS_GROUP) {
                // find latest alarm
                MissedEvent latest = latestByType.get(value.type);
                if (latest == null || latest.time < value.time)
                    latestByType.put(value.type, value);
                continue;
            }

            result.add(value);
        }

        for (int i = 0, cnt = latestByType.size(); i < cnt; ++i)
            result.add(latestByType.valueAt(i));

        // Ascending by time, so the oldest event comes first.
        Collections.sort(result, new Comparator<MissedEvent>() {
            @Override
            public int compare(MissedEvent lhs, MissedEvent rhs) {
                if(lhs.time > rhs.time){
                    return 1;
                }else if(lhs.time == rhs.time){
                    return 0;
                }else{
                    return -1;
                }
            }
        });

        return result;
    }

    public void clearAll() {
        events.clear();
        // commit writes synchronously and removes every entry in this store, not just ones this
        // class added.
        storage.getEditor().clear().commit();
        updateNotification();
    }

    public class MissedEvent {
        public MissedEvent(long id, String title, int type, long time) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.time = time;
        }

        /**
         * Parses the toString form. For example, "5#Wake#up#3#1700" yields id 5, type 3, time
         * 1700, and title "Wake#up", from substring(2, 16-1-4-2=9).
         */
        public MissedEvent(String str) {
            String [] parts = str.split("#");
            // A string of fewer than four parts leaves the Java defaults: id 0, null title, type 0,
            // time 0. A title holding '#' spans the middle parts and is taken whole.
            if (parts.length >= 4) {
                id = Long.parseLong(parts[0]);
                type = Integer.parseInt(parts[parts.length - 2]);
                time = Long.parseLong(parts[parts.length - 1]);
                title = str.substring(parts[0].length() + 1, str.length() - parts[parts.length - 2].length() - parts[parts.length - 1].length() - 2);
            }
        }

        public long id;
        public String title;
        public int type;
        public long time;

        @Override
        public String toString() {
            // A null title is written as "null" and comes back as that text.
            return new StringBuffer().append(id).append("#").append(title).append("#").append(type).append("#").append(time).toString();
        }
    }

    /**
     * The instance is built when this holder class is first initialised, on the first getInstance
     * call.
     */
    static class SingletonHolder {
        private static final MissedEventsManager INSTANCE = new MissedEventsManager();
    }


}
