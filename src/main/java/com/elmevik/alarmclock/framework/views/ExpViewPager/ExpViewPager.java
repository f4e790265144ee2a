/*
 * Wraps a PagerAdapterBase in the inner LoopAdapter. For a looped adapter, LoopAdapter repeats the
 * pages LOOPS times and starts in the middle, and toReal turns every virtual position into a real
 * one by modulo. The internal page-change listener sends scroll and selection, in real positions,
 * to three places: the title layout, pages that implement PageChangeListener, and the outer
 * listener. pages and owners record, per real position, the page object and the virtual position
 * that last instantiated it, so destroying an old virtual copy does not tear down a page in use
 * elsewhere.
 */
package com.elmevik.alarmclock.framework.views.ExpViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elmevik.alarmclock.framework.views.widget.TitleLayout;

import unnamed.PagerAdapterBase;

/**
 * A ViewPager over a PagerAdapterBase whose tabs sit in a TitleLayout outside the pager. A looped
 * adapter is shown through many virtual positions, so swiping past the last page reaches the
 * first; callers and listeners only see the real positions 0..getItemCount()-1.
 */
public class ExpViewPager extends ViewPager {
    /**
     * Starting in the middle of 1000 copies leaves about 500 loops of swiping in either direction
     * before an end is reached.
     */
    private static final int LOOPS = 1000;

    private PagerAdapterBase base;
    private TitleLayout titleContainer;
    private boolean outsideTitle;
    private ViewPager.OnPageChangeListener listener;
    private final SparseArray<Object> pages = new SparseArray<>();
    /**
     * Maps each real position to the virtual position that created its current page. destroyItem
     * acts only when asked for that same virtual position.
     */
    private final SparseIntArray owners = new SparseIntArray();
    /**
     * Starts at -1, so the first onPageSelected always counts as a change. No page is found at -1,
     * so nothing is hidden.
     */
    private int selected = -1;

    public ExpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                int real = toReal(position);
                if (titleContainer != null) {
                    titleContainer.setPosition(real, offset);
                }
                Object page = pages.get(real);
                if (page instanceof PageChangeListener) {
                    ((PageChangeListener) page).onPageScrolled(offset, offsetPixels);
                }
                if (listener != null) {
                    listener.onPageScrolled(real, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = toReal(position);
                // Shown and hidden callbacks fire only on a real change, so reselecting a page, or
                // another virtual copy of it, sends none. The title and the outer listener are
                // updated every time.
                if (real != selected) {
                    Object old = pages.get(selected);
                    if (old instanceof PageChangeListener) {
                        ((PageChangeListener) old).onPageHidden();
                    }
                    selected = real;
                    Object page = pages.get(real);
                    if (page instanceof PageChangeListener) {
                        ((PageChangeListener) page).onPageShown();
                    }
                }
                if (titleContainer != null) {
                    titleContainer.setPosition(real, 0f);
                }
                if (listener != null) {
                    listener.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int toReal(int position) {
        // Example: with 4 pages, virtual position 2003 maps to 3. With no adapter or zero items
        // the position passes through unchanged, which also avoids a modulo by zero.
        return base == null || base.getItemCount() == 0 ? position : position % base.getItemCount();
    }

    public void setOutsideTitle(boolean outsideTitle) {
        this.outsideTitle = outsideTitle;
    }

    public void setTitleContainer(TitleLayout container) {
        titleContainer = container;
    }

    /**
     * Never reaches ViewPager: only the listener added in the constructor forwards to it, after
     * turning positions real.
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Fills the outside title container with the adapter's tabs and shows its start page. */
    public void setAdapter(PagerAdapterBase adapter) {
        base = adapter;
        int count = adapter.getItemCount();
        // Tabs are built only if setOutsideTitle(true) and setTitleContainer were both called
        // before setAdapter. Each tab gets equal weight in the row.
        if (outsideTitle && titleContainer != null) {
            titleContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                final int index = i;
                View tab = adapter.createTab(titleContainer, i);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurItem(index);
                    }
                });
                titleContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        }
        super.setAdapter(new LoopAdapter());
        int start = adapter.getStartPosition();
        // A looped adapter starts in the middle copy. With 4 pages and start 1 this is item
        // 4*500+1 = 2001, which toReal maps back to 1.
        setCurrentItem(adapter.isLooped() ? count * (LOOPS / 2) + start : start, false);
    }

    public int getCurItem() {
        return base == null ? 0 : toReal(getCurrentItem());
    }

    /** Moves to a real position the short way round; only a neighbouring page scrolls smoothly. */
    public void setCurItem(int index) {
        if (base == null) {
            return;
        }
        int count = base.getItemCount();
        // Example: in a looped set of 5, at real position 4, going to 0 gives diff -4. That is
        // below -2, so it becomes +1 and moves forward one page across the seam, smoothly.
        int diff = index - getCurItem();
        if (base.isLooped()) {
            if (diff > count / 2) {
                diff -= count;
            } else if (diff < -count / 2) {
                diff += count;
            }
        }
        setCurrentItem(getCurrentItem() + diff, Math.abs(diff) <= 1);
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return base.isLooped() ? base.getItemCount() * LOOPS : base.getItemCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return base.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int real = toReal(position);
            // A jump of more than one page keeps the old pages until it ends, so in a small loop a
            // page's one view may still sit at an old position: it moves to the new one, and the
            // old position's destroyItem leaves it there.
            Object old = pages.get(real);
            if (old instanceof View && ((View) old).getParent() == container) {
                container.removeView((View) old);
            }
            owners.put(real, position);
            Object page;
            // With fixed items, each real position has one view, created once and reused for every
            // virtual copy. Otherwise the base adapter instantiates the page afresh each time.
            if (base.usesFixedItems()) {
                page = pages.get(real);
                if (page == null) {
                    page = base.createPage(container, real);
                    container.addView((View) page);
                }
            } else {
                page = base.instantiateItem(container, real);
            }
            pages.put(real, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Fixed pages are never destroyed. A virtual position that no longer owns its real
            // page leaves it alone, because a newer copy is using it.
            if (base.usesFixedItems() || owners.get(toReal(position)) != position) {
                return;
            }
            base.destroyItem(container, toReal(position), object);
            if (object instanceof PageChangeListener) {
                ((PageChangeListener) object).onPageDetached();
            }
        }
    }

    /** Callbacks a page view gets from the pager it is shown in. */
    public interface PageChangeListener {
        void onPageScrolled(float positionOffset, int positionOffsetPixels);

        void setPageSelected(boolean selected);

        void onPageShown();

        void onPageHidden();

        void onPageDetached();
    }
}
