package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public HeaderViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows whether the section is expanded. Subclasses draw the state.
     */
    public void setExpanded(boolean expanded) {
    }
}
