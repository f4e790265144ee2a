/*
 * Feeds a list of missed events into RecyclerView rows. Each row shows an icon chosen from the
 * event's type id, the title, the date followed by an abbreviated weekday, and the clock time with
 * an AM/PM marker. The list is stored by setItems; until then, and whenever it is null, the
 * adapter reports zero rows.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MissedEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Null until setItems is called; getItemCount and getItem both treat null as an empty list.
     */
    private List<MissedEventsManager.MissedEvent> items;

    public MissedEventsAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MissedEventsManager.MissedEvent> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent discards the layout's root params, so they are set here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cf, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new MissedEventsAdapter.EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // getItem yields null for any position outside the list, and the null check below then
        // leaves the row unbound.
        MissedEventsManager.MissedEvent event = this.getItem(position);
        MissedEventsAdapter.EventViewHolder holder = (MissedEventsAdapter.EventViewHolder) viewHolder;
        Calendar calendar = Calendar.getInstance();
        if (holder != null && event != null) {
            // The stored numeric type is mapped to an EventType, which supplies the icon resource.
            EventType type = EventType.fromId(event.type);
            holder.typeIcon.setImageResource(type.getIconRes());
            holder.titleView.setText(event.title);
            calendar.setTimeInMillis(event.time);
            // The "E" pattern uses the default locale, so in English the text ends with a short
            // day name such as "Mon".
            holder.dateView.setText(AlarmUtils.formatIsoDate(calendar) + " " + (new SimpleDateFormat("E")).format(calendar.getTime()));
            // The marker is joined to the time with no space between them.
            holder.timeView.setText(AlarmUtils.formatClockTime(calendar, this.context) + AlarmUtils.getAmPmMarker(this.context, calendar));
        }
    }

    @Override
    public int getItemCount() {
        int count;
        if (this.items != null) {
            count = this.items.size();
        } else {
            count = 0;
        }

        return count;
    }

    /**
     * Returns null for a negative position, a position at or past the end, or a null list, instead
     * of throwing.
     */
    private MissedEventsManager.MissedEvent getItem(int position) {
        MissedEventsManager.MissedEvent item;
        if (this.items != null && position < this.items.size() && position >= 0) {
            item = this.items.get(position);
        } else {
            item = null;
        }

        return item;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, which is why onBindViewHolder can cast each holder to
        // EventViewHolder.
        return 1;
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only sets their contents.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup rootView;
        public TextView titleView;
        public TextView timeView;
        public TextView dateView;
        public TextView noteView;
        public ImageView typeIcon;

        public EventViewHolder(View view) {
            super(view);
            this.rootView = (ViewGroup)view;
            this.titleView = (TextView)this.rootView.findViewById(R.id.tv_title);
            this.timeView = (TextView)this.rootView.findViewById(android.support.v4.R.id.time);
            this.dateView = (TextView)this.rootView.findViewById(R.id.tv_date);
            this.noteView = (TextView)this.rootView.findViewById(R.id.tv_note);
            this.typeIcon = (ImageView)this.rootView.findViewById(R.id.iv_event_type);
        }
    }
}
