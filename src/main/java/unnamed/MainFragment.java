/*
 * Runs the main screen: a looping four-page pager (clock, calendar, stopwatch, timer) with a tab
 * strip, a title bar, an add button, a more menu and two floating ball views. onCreateView
 * inflates the root layout once and keeps it, initViews wires the views, and the current skin is
 * applied on the UI queue. Pages are built lazily through getter methods that cache each page in a
 * field, and the adapter reuses them. A loader started with the clock page feeds alarms to the
 * clock page and scene view. EventBus events refresh the time, next alarm and skin, and lifecycle
 * calls start, stop, pause or resume the cached pages and switch stopwatch and timer output
 * between screen and notifications.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.framework.views.ExpViewPager.ExpViewPager;
import com.elmevik.alarmclock.framework.views.main.CalendarView;
import com.elmevik.alarmclock.framework.views.main.HomeView;
import com.elmevik.alarmclock.framework.views.main.SceneView;
import com.elmevik.alarmclock.framework.views.plugin.SwRootView;
import com.elmevik.alarmclock.framework.views.plugin.TimerRootView;
import com.elmevik.alarmclock.framework.views.ripple.RippleImageView;
import com.elmevik.alarmclock.framework.views.widget.FloatBallView;
import com.elmevik.alarmclock.framework.views.widget.MainAddButton;
import com.elmevik.alarmclock.framework.views.widget.MenuLayout;
import com.elmevik.alarmclock.framework.views.widget.NavTitleBar;
import com.elmevik.alarmclock.framework.views.widget.TitleItemView;
import com.elmevik.alarmclock.framework.views.widget.TitleLayout;
import com.elmevik.alarmclock.framework.views.widget.ToastBar;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.worldcup.WorldCupActivity;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MainFragment extends Fragment implements  LoaderManager.LoaderCallbacks,
        View.OnClickListener, GuideDialog.GuideDialogListener, EventBus.SettingsListener {

    public NavTitleBar titleBar;
    private RippleImageView moreButton;
    private MainAddButton addButton;
    public ToastBar toastBar;
    private ImageView alarmIcon;
    public View alarmTipContent;
    public TextView alarmTimeText;
    public TextView alarmNextText;
    public TextView alarmDescText;
    private TitleLayout titleLayout;
    private ExpViewPager viewPager;

    private LayoutInflater inflater;
    private TabPagerAdapter pagerAdapter;

    private BasePageView clockPage;
    private View calendarPage;
    private SceneView sceneView;
    private SwRootView stopwatchView;
    private TimerRootView timerView;
    private FloatBallView worldCupBall;
    private FloatBallView christmasBall;

    /**
     * Pixel height read in onCreateView before inflation; applyTitleMargins uses it to place the
     * pager below the bar and to size the toast bar.
     */
    private int titleBarHeight;
    private int effectColor;

    /**
     * Page index asked for by selectPage before the pager exists; -1 means none, and initViews
     * applies and clears it.
     */
    private int pendingPage = -1;
    /**
     * True until onResume runs and again after each onPause; while true, updateCurrentTime does
     * nothing.
     */
    private boolean firstResume = true;
    /**
     * -1 means no back press has been counted yet.
     */
    private long lastBackPressTime = -1L;

    private MenuLayout menuLayout;
    private View rootView;
    /**
     * Null until the first onResume; event 3002 replaces it with a calendar in a given zone.
     */
    private Calendar calendar;
    /**
     * Stamp taken from EventBus when the views are wired; getLastTimestamp returns it.
     */
    private long baseTimeMillis;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw callback casts the data to a List; the loader made in onCreateLoader yields a
        // List<AlarmItem>.
        onAlarmsLoaded(loader, (List) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for getClockPage, which inflates the clock page with it later.
        this.inflater = inflater;
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.alarm_title_bar_height);
        // The root view outlives view recreation, so later calls return the same view without
        // wiring listeners or applying the skin again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.au, container, false);
            initViews();
            // A zero delay still posts the skin work to the root view's queue, so it runs after
            // this method returns.
            applySkin(SkinManager.getInstance().getSkin(), 0L);
        }
        return rootView;
    }

    private void applySkin(final ClockStyle skin, long delay) {
        if (skin == null) {
            return;
        }
        // Runs on the UI thread after the delay; onEvent passes 400 ms for a skin change,
        // onCreateView passes 0.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = skin.getName();
                ClockThemeConfig clockConfig = skin.getConfig();
                effectColor = clockConfig.effectColor;
                moreButton.setImageDrawable(DrawableLoader.getInstance().load(name, clockConfig.menuIcon));
                moreButton.getEffect().setColor(effectColor);
                addButton.applySkin(skin);
                menuLayout.applySkin(skin);
                alarmIcon.setImageDrawable(DrawableLoader.getInstance().load(name, clockConfig.bellIcon, R.drawable.cs_ic_main_bell));
                int textColor = clockConfig.tipTextColor;
                alarmTimeText.setTextColor(textColor);
                alarmNextText.setTextColor(textColor);
                alarmDescText.setTextColor(textColor);
                toastBar.setBackgroundDrawable(DrawableLoader.getInstance().load(name, clockConfig.toastBackground));
                rootView.setBackgroundColor(clockConfig.backgroundColor);
                // Only a HomeView clock page takes the clock style; other BasePageView kinds keep
                // their look.
                if (clockPage != null && clockPage instanceof HomeView) {
                    ((HomeView)clockPage).applyClockStyle(skin, 0L);
                }
                titleLayout.applySkin(skin);
                // Stopwatch and timer pages are built lazily, so only pages that already exist are
                // themed here; getStopwatchView themes a new stopwatch itself.
                if (stopwatchView != null) {
                    stopwatchView.applyTheme();
                }
                if (timerView != null) {
                    timerView.applyTheme();
                }
                FloatBallHelper.setup(getContext(), christmasBall);
            }
        }, delay);
    }

    /**
     * initViews passes the status bar height as topMargin and the navigation bar height as
     * bottomMargin. Example: bar 56 px, status 24, nav 48 gives the pager a top margin of 80 and a
     * bottom of 48, title bar and menu a top of 24, and a toast bar 2*56+24 = 136 px tall.
     */
    private void applyTitleMargins(int topMargin, int bottomMargin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)viewPager.getLayoutParams();
        lp.topMargin = titleBarHeight + topMargin;
        lp.bottomMargin = bottomMargin;
        lp = (FrameLayout.LayoutParams)titleBar.getLayoutParams();
        lp.topMargin = topMargin;
        lp = (FrameLayout.LayoutParams)menuLayout.getLayoutParams();
        lp.topMargin = topMargin;
        lp = (FrameLayout.LayoutParams)toastBar.getLayoutParams();
        lp.height = 2 * titleBarHeight + topMargin;
        lp = (FrameLayout.LayoutParams)addButton.getLayoutParams();
        // Unlike the other values, the add button margin is increased rather than assigned, so it
        // keeps its layout margin plus the inset.
        lp.bottomMargin += bottomMargin;
        viewPager.requestLayout();
    }

    /**
     * The page is built once: it is marked selected if the pager is on page 0, given this
     * fragment, and loader 0 is started, whose results arrive in onLoadFinished. AlarmListView
     * pages are registered with AlarmCache and removed again in onDestroy.
     */
    private View getClockPage(ViewGroup parent) {
        if (clockPage == null) {
            clockPage = (BasePageView)inflater.inflate(R.layout.c_, parent, false);
            if (viewPager.getCurItem() == 0) {
                clockPage.setPageSelected(true);
            }
            clockPage.setFragment(this);
            clockPage.initPage();
            getLoaderManager().initLoader(0, null, this);
            if (clockPage instanceof AlarmListView) {
                AlarmCache.getInstance().addListener((AlarmListView)clockPage);
            }
        }
        // Runs on every call, so each time the adapter instantiates page 0 the clock page is
        // resumed.
        clockPage.resumePage();
        return (View)clockPage;
    }

    /**
     * Page 0 selects the clock page and hides the calendar; page 1 does the reverse; pages 2 and 3
     * deselect both. Example: moving to the stopwatch (2) runs resetPages and then hides the add
     * button.
     */
    private void onPageChanged(int currentItem) {
        if (currentItem == 0) {
            if (clockPage != null) {
                clockPage.setPageSelected(true);
            }
            if (calendarPage != null) {
                ((CalendarView)calendarPage).pageHidden();
            }
        }
        else if (currentItem == 1) {
            if (clockPage != null) {
                clockPage.setPageSelected(false);
            }
            if (calendarPage != null) {
                ((CalendarView)calendarPage).pageShown();
            }
        }
        else {
            resetPages();
        }
        if (worldCupBall != null) {
            // Same rule as in initViews: the ball shows only on the clock page and only when the
            // settings flag does not hide it.
            worldCupBall.setVisibility((currentItem == 0 && !SettingsFlags.isHideWorldCup())?View.VISIBLE:View.GONE);
        }
        if (christmasBall != null) {
            FloatBallHelper.setup(getContext(), christmasBall);
        }
        // The add button is hidden on the stopwatch and timer pages; showAddButton refuses those
        // same pages.
        if (currentItem > 1) {
            hideAddButton();
        }
    }

    private void resetPages() {
        if (clockPage != null) {
            clockPage.setPageSelected(false);
        }
        if (calendarPage != null) {
            ((CalendarView)calendarPage).pageHidden();
        }
    }

    /**
     * -1 matches the "none" value of pendingPage and is ignored. Before the pager exists the
     * request is stored, and only the latest one is kept.
     */
    public void selectPage(int pageIndex) {
        if (pageIndex == -1) {
            return;
        }
        if (viewPager != null) {
            viewPager.setCurItem(pageIndex);
        }
        else {
            if (pendingPage != pageIndex) {
                pendingPage = pageIndex;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clockPage != null) {
            clockPage.resumePage();
        }
        // onPause cleared page selection through resetPages, so the current page is selected again
        // here.
        onPageChanged(viewPager.getCurItem());
        if (firstResume) {
            firstResume = false;
            // A new calendar in the default zone is made on each resume after a pause, so a zone
            // set by event 3002 does not survive a pause.
            calendar = Calendar.getInstance();
            updateCurrentTime();
        }
        // While the fragment is in front, stopwatch and timer notifications are turned off; onStop
        // turns both on again.
        StopwatchManager.getInstance(MainApp.getInstance().getApplicationContext()).stopNotifying();
        TimerManager.getInstance().cancelNotification();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only pages already built are started; getCalendarPage starts a new calendar page itself.
        if (calendarPage != null) {
            ((CalendarView)calendarPage).start();
        }
        if (sceneView != null) {
            sceneView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (calendarPage != null) {
            ((CalendarView)calendarPage).stop();
        }
        if (sceneView != null) {
            sceneView.stop();
        }
        TimerManager.getInstance().showNotification();
        StopwatchManager.getInstance(MainApp.getInstance().getApplicationContext()).startNotifying();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<List<AlarmItem>> onCreateLoader(int i, Bundle bundle) {
        // Loader id and arguments are ignored; every id gets an alarm list loader.
        return new AlarmListLoader(getContext());
    }

    /**
     * Both consumers are optional; if neither page exists yet the list is not kept anywhere.
     */
    public void onAlarmsLoaded(Loader<List<AlarmItem>> listLoader, List<AlarmItem> list) {
        if (clockPage != null) {
            clockPage.updateAlarms(list);
        }
        if (sceneView != null) {
            sceneView.refresh();
        }
    }

    @Override
    public void onLoaderReset(Loader listLoader) {

    }

    @Override
    public void onDestroy() {
        // Undoes the AlarmCache registration made in getClockPage and the EventBus registration
        // made in initViews.
        super.onDestroy();
        if (clockPage instanceof AlarmListView) {
            AlarmCache.getInstance().removeListener((AlarmListView)clockPage);
        }
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (clockPage != null) {
            clockPage.pausePage();
        }
        // Setting the flag back makes the next onResume rebuild the calendar and refresh the time.
        if (!firstResume) {
            firstResume = true;
        }
        resetPages();
    }

    @Override
    public void onClick(final View v) {
        // ClickGuard filters rapid repeat clicks before any action is scheduled.
        if (!ClickGuard.getInstance().canClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_add:
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onAddClick();
                    }
                }, 200L);
                break;
            case R.id.btn_more:
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        menuLayout.show();
                        Analytics.logMoreClicked();
                    }
                }, 200L);
                break;
        }
    }

    public void onAddClick() {
        // A tap while the more menu is open only closes it; otherwise the scene view animates the
        // add button, and getSceneView finds the scene view if it is not set yet.
        if (menuLayout.isShown()) {
            menuLayout.hide();
            return;
        }
        getSceneView().animateAddButton(addButton);
    }

    // The first back press only shows a hint; a second one within 3 seconds is let through.
    public boolean onBackPressed() {
        // Checks run in order: the scene view, then an open menu, then the exit hint; true means
        // the press is consumed.
        if ((sceneView != null) && (sceneView.handleBackPress())) {
            return true;
        }
        if (menuLayout != null && menuLayout.isShown()) {
            menuLayout.hide();
            return true;
        }
        boolean show = false;
        final long currentTime = System.currentTimeMillis();
        // Example: a press at t=0 shows the hint and returns true; one at t=2000 is within 3000 ms
        // and returns false; one at t=5000 after the first shows the hint again. The stamp is not
        // updated when false is returned.
        if ((lastBackPressTime == -1L) || ((currentTime - lastBackPressTime) > 3000L)) {
            lastBackPressTime = currentTime;
            Toast.makeText(getContext(), getString(R.string.hh), Toast.LENGTH_LONG).show();
            show = true;
        }
        return show;
    }

    @Override
    public boolean onEvent(Object sender, final int event, int subEvent, final Object... args) {
        // Unknown event codes return false so the caller knows the event was not used here.
        boolean handled = true;
        switch (event) {
            case 3000:
            case 3001:
                // These codes only refresh the calendar, which is a no-op while firstResume is
                // true.
                updateCurrentTime();
                break;
            case 3002:
                // args[0] must be a zone id string; TimeZone.getTimeZone gives GMT for an id it
                // does not know.
                calendar = Calendar.getInstance(TimeZone.getTimeZone((String) args[0]));
                updateCurrentTime();
                break;
            case 3003:
                AlarmStateManager.refreshNextAlarm(getContext());
                break;
            case 3005:
                // The 400 ms delay defers restyling; the scene view is reset and the host's
                // switcher list refreshed at once.
                applySkin(SkinManager.getInstance().getSkin(), 400L);
                if (sceneView != null) {
                    sceneView.reset();
                };
                ((MainActivity) getActivity()).getSwitcher().refreshList();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public long getLastTimestamp() {
        // Returns the stamp captured from EventBus in initViews.
        return baseTimeMillis;
    }

    @Override
    public void onShow() {
        onPageReset();
        Analytics.logGuideShown();
    }

    @Override
    public void onChoice(boolean isCancel) {
        // Only a choice that is not a cancel goes on to onPageHidden.
        if (!isCancel) {
            onPageHidden();
        }
    }

    private void onPageReset() {

    }

    private void onPageHidden() {

    }

    @Override
    public long getEventId() {
        // Fixed id this fragment reports as an EventBus listener.
        return 2001L;
    }

    private SceneView getSceneView() {
        // The scene view comes from the calendar page's layout, which sets and starts it when the
        // page is built.
        if (sceneView == null) {
            sceneView = (SceneView)rootView.findViewById(R.id.scene_view);
            sceneView.setFragment(this);
            sceneView.start();
        }
        return sceneView;
    }

    /**
     * Inflated once with no parent so the adapter can add it; it is bound to the StopwatchManager
     * singleton and themed right away.
     */
    private View getStopwatchView() {
        if (stopwatchView == null) {
            stopwatchView = (SwRootView)LayoutInflater.from(getContext()).inflate(R.layout.c6, null);
            stopwatchView.setManager(StopwatchManager.getInstance(null));
            stopwatchView.applyTheme();
        }
        return stopwatchView;
    }

    private View getTimerView() {
        // Inflated once with no parent; the adapter adds it to the pager.
        if (timerView == null) {
            timerView = (TimerRootView)LayoutInflater.from(getContext()).inflate(R.layout.c7, null);
        }
        return timerView;
    }

    /**
     * The parent argument is unused; the page is inflated with no parent and added by the adapter.
     */
    private View getCalendarPage(ViewGroup parent) {
        if (calendarPage == null) {
            calendarPage = LayoutInflater.from(getContext()).inflate(R.layout.ar, null);
            // If the pager already sits on page 1 the new page is shown at once, since
            // onPageChanged ran before it existed.
            if (viewPager.getCurItem() == 1) {
                ((CalendarView)calendarPage).pageShown();
            }
            ((CalendarView)calendarPage).setFragment(this);
            ((CalendarView)calendarPage).start();
            // The scene view is taken from this page, so once it is built getSceneView returns
            // this view without another lookup.
            sceneView = (SceneView)calendarPage.findViewById(R.id.scene_view);
        }
        return calendarPage;
    }

    public void setSceneTime(Calendar calendar, int mode) {
        // Does nothing until the calendar page or getSceneView has set the scene view.
        if (sceneView != null) {
            sceneView.setTime(calendar, mode);
        }
    }

    public void showAddButton() {
        // Refused on the stopwatch and timer pages (index above 1) and before the views exist.
        if (viewPager.getCurItem() > 1) {
            return;
        }
        if (addButton == null) {
            return;
        }
        addButton.show();
    }

    public void hideAddButton() {
        if (addButton == null) {
            return;
        }
        addButton.hide();
    }

    /**
     * Returns {0, 0} when the button does not exist, otherwise whatever the button reports.
     */
    public int[] getAddButtonInfo() {
        int[] info = new int[2];
        if (addButton == null) {
            return info;
        }

        return addButton.getAddBtnInfo();
    }

    private void updateCurrentTime() {
        // Skipping while firstResume is true also avoids using the calendar before the first
        // onResume creates it.
        if (firstResume) {
            return;
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    /**
     * Must run after rootView is inflated and before applySkin, whose posted work uses these
     * fields. The pager gets its adapter and listener before insets are applied and any pending
     * page is selected; EventBus registration comes last.
     */
    private void initViews() {
        titleBar = (NavTitleBar) rootView.findViewById(R.id.layout_toolbar);
        toastBar = (ToastBar) rootView.findViewById(R.id.layout_alarm_tip);
        moreButton = (RippleImageView) rootView.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        menuLayout = (MenuLayout) rootView.findViewById(R.id.layout_more);
        addButton = (MainAddButton) rootView.findViewById(R.id.btn_alarm_add);
        addButton.setClickListener(this);
        alarmIcon = (ImageView) rootView.findViewById(R.id.iv_alarm);
        alarmTipContent = rootView.findViewById(R.id.layout_alarm_tip_content);
        alarmTimeText = (TextView) rootView.findViewById(R.id.tv_alarm_time);
        alarmNextText = (TextView) rootView.findViewById(R.id.tv_alarm_next);
        alarmDescText = (TextView) rootView.findViewById(R.id.tv_alarm_desc);
        titleLayout = (TitleLayout) rootView.findViewById(R.id.layout_title_container);
        titleLayout.setLinePercent(0.33F);
        titleLayout.setLineBottomPadding(getResources().getDimensionPixelSize(R.dimen.tab_base_line_padding));
        viewPager = (ExpViewPager) rootView.findViewById(R.id.vp_home);
        worldCupBall = (FloatBallView) rootView.findViewById(R.id.world_cup_ball);
        worldCupBall.setCallback(new FloatBallView.Callback() {
            @Override
            public void onBallClick(View view) {
                Analytics.logEvent("fifa_icon_c");
                WorldCupActivity.start(getContext());
            }
        });
        worldCupBall.setVisibility((viewPager.getCurItem() == 0 && !SettingsFlags.isHideWorldCup())?View.VISIBLE:View.GONE);
        christmasBall = (FloatBallView) rootView.findViewById(R.id.christmas_ball);
        // Starts hidden; it is passed to FloatBallHelper.setup on each skin apply and page change.
        christmasBall.setVisibility(View.GONE);
        viewPager.setOutsideTitle(true);
        viewPager.setTitleContainer(titleLayout);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stays empty for a position outside 0..3, and an empty name is still logged.
                String tabName = "";
                onPageChanged(position);
                switch (position) {
                    case 0:
                        tabName = "clock";
                        break;
                    case 1:
                        tabName = "calendar";
                        // With the calendar feature on, permission is requested if not granted and
                        // the prefs allow asking. The guide is shown only once permission is
                        // granted, and marked so it is not shown again.
                        if (CalendarFeature.isEnabled()) {
                            if (!CalendarPrefs.getInstance(MainApp.getInstance()).isCalendarGranted()
                                    && CalendarPrefs.getInstance(MainApp.getInstance()).shouldRequestCalendar()) {
                                CalendarPermissionHelper.request(getActivity());
                            }
                            if (!CalendarGuide.hasShown(getActivity())
                                    && CalendarPrefs.getInstance(MainApp.getInstance()).isCalendarGranted()) {
                                ((MainActivity) getActivity()).showGuide(0);
                                CalendarGuide.markShown(getActivity());
                            }
                        }
                        break;
                    case 2:
                        tabName = "stopwatch";
                        break;
                    case 3:
                        tabName = "timer";
                        break;
                    default:
                        break;
                }
                Analytics.logTabSelected(tabName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        applyTitleMargins(LayoutInsets.getStatusBarHeight(), LayoutInsets.getNavigationBarHeight(getActivity()));
        // Applied only now, after the adapter is set, so the pager can move to the stored page.
        if (pendingPage != -1) {
            viewPager.setCurItem(pendingPage);
            pendingPage = -1;
        }
        baseTimeMillis = EventBus.getInstance().getTimestamp();
        EventBus.getInstance().addListener(this);
    }

    /**
     * Serves the four pages through the fragment's cached getters, so a page view is built once
     * and reused. The page view is also its own key, which is why isViewFromObject compares
     * identity.
     */
    class TabPagerAdapter extends PagerAdapterBase {

        @Override
        public View createTab(ViewGroup parent, int position) {
            View tab = null;
            switch (position) {
                case 0:
                    tab = new TitleItemView(getContext());
                    ((TitleItemView) tab).setTagIndex(0);
                    ((TitleItemView) tab).setTitleImage(R.drawable.cs_ic_nav_clock);
                    ((TitleItemView) tab).setText(getResources().getString(R.string.h1));
                    ((TitleItemView) tab).setFlag(0);
                    break;
                case 1:
                    tab = new TitleItemView(getContext());
                    ((TitleItemView) tab).setTagIndex(1);
                    ((TitleItemView) tab).setTitleImage(R.drawable.cs_ic_nav_calendar);
                    ((TitleItemView) tab).setText(getResources().getString(R.string.by));
                    ((TitleItemView) tab).setFlag(1);
                    break;
                case 2:
                    tab = new TitleItemView(getContext());
                    ((TitleItemView) tab).setTagIndex(2);
                    ((TitleItemView) tab).setTitleImage(R.drawable.cs_ic_menu_stopwatch);
                    ((TitleItemView) tab).setText(getResources().getString(R.string.h3));
                    ((TitleItemView) tab).setFlag(3);
                    break;
                case 3:
                    tab = new TitleItemView(getContext());
                    ((TitleItemView) tab).setTagIndex(3);
                    ((TitleItemView) tab).setTitleImage(R.drawable.cs_ic_menu_timer);
                    ((TitleItemView) tab).setText(getResources().getString(R.string.hf));
                    ((TitleItemView) tab).setFlag(4);
                    break;
            }
            return tab;
        }

        @Override
        public View createPage(ViewGroup parent, int position) {
            // Uses the same getters as instantiateItem, so both return the cached view for a
            // position; a position outside 0..3 yields null.
            View page = null;
            switch (position) {
                case 0:
                    page = getClockPage(parent);
                    break;
                case 1:
                    page = getCalendarPage(parent);
                    break;
                case 2:
                    page = getStopwatchView();
                    break;
                case 3:
                    page = getTimerView();
                    break;
            }
            return page;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup page = null;
            switch (position) {
                case 0:
                    page = (ViewGroup) getClockPage(container);
                    break;
                case 1:
                    page = (ViewGroup) getCalendarPage(container);
                    break;
                case 2:
                    page = (ViewGroup) getStopwatchView();
                    break;
                case 3:
                    page = (ViewGroup) getTimerView();
                    break;
            }
            // Child clipping is turned off when FeatureFlags.clipDisabled is set.
            page.setClipChildren(!FeatureFlags.clipDisabled);
            // Reuse depends on destroyItem having removed the cached view from its container
            // before the same page is added again.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                // Only detaches the view; the fragment keeps its reference, so the next
                // instantiateItem reuses it.
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        @Override
        public boolean isLooped() {
            // The pager loops over the four pages and starts at page 0.
            return true;
        }

        @Override
        public boolean usesFixedItems() {
            return false;
        }

        @Override
        public int getStartPosition() {
            return 0;
        }
    }

}
