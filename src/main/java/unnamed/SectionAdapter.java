/*
 * Flattens a list of foldable sections into RecyclerView positions: every section takes one header
 * position, followed by its rows only while expanded. locate maps a position back to a section and
 * row, and view types, binding and the header click all go through it, so they stay consistent
 * with the expanded flags.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Lists sections as a header row followed by the section's rows. A tap on a header folds or
 * unfolds its section.
 */
public abstract class SectionAdapter<H extends HeaderViewHolder, I extends ItemViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<SectionItem> items;

    public SectionAdapter(List<SectionItem> items) {
        this.items = items;
    }

    public List<SectionItem> getItems() {
        return items;
    }

    public abstract H createHeaderHolder(ViewGroup parent);

    public abstract I createItemHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(H holder, int position, ListEntry entry);

    public abstract void onBindItemViewHolder(I holder, int position, Object entry);

    /**
     * Returns {section, row} for an adapter position; row is -1 for the section's header.
     */
    private int[] locate(int position) {
        // Example: section A expanded with 2 rows and B folded: 0 is {0,-1}, 1 is {0,0}, 2 is
        // {0,1}, 3 is {1,-1}, and 4 lies past the end, giving {-1,-1}.
        for (int section = 0; section < items.size(); section++) {
            if (position == 0) {
                return new int[]{section, -1};
            }
            position--;
            SectionItem item = items.get(section);
            int size = item.expanded ? item.getItems().size() : 0;
            if (position < size) {
                return new int[]{section, position};
            }
            position -= size;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SectionItem item : items) {
            // For the example above this counts 1 + 2 + 1 = 4.
            count += 1 + (item.expanded ? item.getItems().size() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] == -1 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_HEADER) {
            return createItemHolder(parent);
        }
        final H holder = createHeaderHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int section = locate(holder.getAdapterPosition())[0];
                if (section >= 0) {
                    // Folding changes how many rows follow the header, so every later position
                    // shifts and the whole list is refreshed.
                    items.get(section).expanded = !items.get(section).expanded;
                    notifyDataSetChanged();
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        SectionItem section = items.get(place[0]);
        if (place[1] == -1) {
            onBindHeaderViewHolder((H) holder, position, section);
            ((H) holder).setExpanded(section.expanded);
        } else {
            onBindItemViewHolder((I) holder, position, section.getItems().get(place[1]));
        }
    }
}
