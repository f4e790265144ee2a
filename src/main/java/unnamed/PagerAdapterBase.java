package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of an ExpViewPager: besides the pages it makes each page's tab for the title container.
 * A looped adapter lets the pager run past its last page back to the first.
 */
public abstract class PagerAdapterBase extends PagerAdapter {

    public abstract View createTab(ViewGroup parent, int position);

    /** Used instead of instantiateItem when the adapter uses fixed items, which are never removed. */
    public abstract View createPage(ViewGroup parent, int position);

    /** The number of distinct pages. */
    public abstract int getItemCount();

    public abstract boolean isLooped();

    public abstract boolean usesFixedItems();

    public abstract int getStartPosition();
}
