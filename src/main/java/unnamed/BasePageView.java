package unnamed;

import com.elmevik.alarmclock.framework.views.ExpViewPager.ExpViewPager;

import java.util.List;

/**
 * A page of the home pager that MainFragment drives: it gets the fragment, is started and paused
 * with it, and receives the loaded alarm list.
 */
public interface BasePageView extends ExpViewPager.PageChangeListener {
    void setFragment(MainFragment fragment);

    void initPage();

    void resumePage();

    void pausePage();

    void updateAlarms(List<AlarmItem> alarms);
}
