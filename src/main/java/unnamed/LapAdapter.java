/*
 * Feeds a list of stopwatch laps to a RecyclerView, with the newest lap at the top. Each mutator
 * changes the backing list and then calls notifyDataSetChanged, so every visible row is bound
 * again. Binding shows the lap number, the lap's time and its difference from the previous lap.
 * Each holder sets its text colors from resources when it is created. Every bind then overrides
 * those colors from the current skin, if one is set.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import java.util.ArrayList;

public class LapAdapter extends RecyclerView.Adapter<LapAdapter.LapViewHolder> {
    private ArrayList<Lap> laps;
    private Context context;
    private LayoutInflater inflater;

    public LapAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        laps = new ArrayList<>();
    }

    public void addAll(ArrayList<Lap> laps) {
        this.laps.addAll(laps);
        notifyDataSetChanged();
    }

    public void add(Lap l) {
        laps.add(l);
        notifyDataSetChanged();
    }

    public void clear() {
        laps.clear();
        notifyDataSetChanged();
    }

    @Override
    public LapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LapViewHolder(inflater.inflate(R.layout.cm, parent, false));
    }

    @Override
    public void onBindViewHolder(LapViewHolder holder, int position) {
        // Newest lap is shown first
        int pos = laps.size() - position - 1;
        // With 3 laps, adapter position 0 maps to pos 2 and shows the number 3; position 2 maps to
        // pos 0 and shows 1.
        holder.numberText.setText(pos + 1 + "");
        holder.timeText.setText(holder.formatTime(laps.get(pos)));
        // The first lap has no earlier lap, so its delta is its own time; every later lap shows
        // its difference from the lap before it, using minus.
        if (pos == 0) {
            holder.deltaTimeText.setText(holder.formatTime(laps.get(pos)));
        } else {
            holder.deltaTimeText.setText(holder.formatTime(laps.get(pos).minus(laps.get(pos - 1))));
        }
        // Runs on every bind, so the skin colors replace the resource colors set in the
        // constructor.
        holder.refreshColors();
    }

    @Override
    public int getItemCount() {
        return laps.size();
    }

    public class LapViewHolder extends RecyclerView.ViewHolder {
        public TextView numberText;
        public TextView timeText;
        public TextView deltaTimeText;
        public TextView lapText;
        public TextView deltaText;

        public LapViewHolder(View itemView) {
            super(itemView);

            numberText = (TextView) itemView.findViewById(R.id.stopwatch_item_number);
            timeText = (TextView) itemView.findViewById(R.id.stopwatch_item_time);
            deltaTimeText = (TextView) itemView.findViewById(R.id.stopwatch_item_delta_time);
            lapText = (TextView) itemView.findViewById(R.id.stopwatch_item_lap);
            deltaText = (TextView) itemView.findViewById(R.id.stopwatch_item_delta);

            numberText.setTextColor(context.getResources().getColor(R.color.an));
            timeText.setTextColor(context.getResources().getColor(R.color.aq));
            deltaTimeText.setTextColor(context.getResources().getColor(R.color.aq));

            // These lookups return the same views already held in lapText and deltaText.
            TextView l = (TextView) itemView.findViewById(R.id.stopwatch_item_lap);
            TextView d = (TextView) itemView.findViewById(R.id.stopwatch_item_delta);

            l.setTextColor(context.getResources().getColor(R.color.an));
            d.setTextColor(context.getResources().getColor(R.color.aq));
        }

        private String formatTime(Lap l) {
            // A precision of 0 appends a dot and the label to the display text; any other
            // precision shows the display text alone.
            if (l.precision == 0) {
                return l.getDisplayText() + "." + l.getLabel();
            } else {
                return l.getDisplayText();
            }
        }

        public void refreshColors() {
            ClockStyle currentSkin = SkinManager.getInstance().getSkin();
            // With no skin set, the holder keeps its constructor colors, or whatever colors an
            // earlier bind left.
            if (currentSkin != null) {
                numberText.setTextColor(currentSkin.getConfig().timerView.orderColor);
                timeText.setTextColor(currentSkin.getConfig().timerView.recordColor);
                deltaTimeText.setTextColor(currentSkin.getConfig().timerView.recordColor);
                lapText.setTextColor(currentSkin.getConfig().timerView.orderColor);
                deltaText.setTextColor(currentSkin.getConfig().timerView.recordColor);
            }
        }
    }

}
