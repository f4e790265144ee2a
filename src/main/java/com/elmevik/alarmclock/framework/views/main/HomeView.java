/*
 * Shows the alarm home page: a CoordinatorLayout with a clock, a collapsing app bar, a one-time
 * tip and a RecyclerView of alarm items. App-bar scrolling sets the fade and progress of the
 * clock, tip and toast bar, and shows or hides the fragment's add button with a 0.1 hysteresis.
 * Each clock tick refreshes the countdown to the next alarm, which is the first non-hidden
 * upcoming item in list order. Lists arrive through updateAlarms as a full replacement, or through
 * onDataChanged add, delete and update messages. Those messages patch the list in place with
 * targeted adapter notifications, or fall back to resetAlarms. Scrolling, page and item callbacks
 * use fragment, so setFragment is expected to have run first.
 */
package com.elmevik.alarmclock.framework.views.main;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.R;
import com.elmevik.alarmclock.framework.views.ExpViewPager.ExpViewPager;
import com.elmevik.alarmclock.framework.views.widget.MainDigitalTimeView;
import com.elmevik.alarmclock.module.activity.MainActivity;
import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AlarmItem;
import unnamed.AlarmListLoader;
import unnamed.AlarmListView;
import unnamed.AlarmUtils;
import unnamed.AlarmEntry;
import unnamed.Analytics;
import unnamed.BasePageView;
import unnamed.CalendarEvent;
import unnamed.ClampUtil;
import unnamed.ClockStyle;
import unnamed.ClockThemeConfig;
import unnamed.CustomItemAnimator;
import unnamed.DebugLog;
import unnamed.DensityUtil;
import unnamed.DividerDecoration;
import unnamed.DrawableLoader;
import unnamed.EventAdapter;
import unnamed.MainFragment;
import unnamed.StopwatchManager;
import unnamed.SkinManager;
import unnamed.AppSettings;

public class HomeView extends CoordinatorLayout implements ExpViewPager.PageChangeListener, EventAdapter.ActionListener,BasePageView,  AlarmListView<AlarmItem> {
    private MainFragment fragment;
    private RecyclerView recyclerView;
    private EventAdapter adapter;
    private ClockView clockView = null;
    /**
     * List last set by setData or resetAlarms; onDataChanged edits it in place and sends adapter
     * notifications at the same indices.
     */
    private List<AlarmItem> alarms;
    private View tipView = null;
    private AppBarLayout appBarLayout;
    /**
     * First non-hidden upcoming item of alarms, or null when there is none; setData and
     * updateNextAlarm recompute it.
     */
    private AlarmItem nextAlarm = null;

    private ViewGroup tipLayout;
    private TextView nextTimeView ;
    private TextView nextAlarmView;
    private TextView nextTipView;
    private ImageView bellIcon;
    private DividerDecoration dividerDecoration = null;
    private GestureDetectorCompat gestureDetector;

    /**
     * Progress at which the add button was last toggled; 1.0 means fully expanded. It is the
     * reference point for the 0.1 hysteresis in the offset listener.
     */
    private float scrollProgress = 1.0f;

    /**
     * Starts at -1, outside the 0..1 progress range, so the first offset callback always passes
     * the duplicate check in updateScrollProgress.
     */
    private float lastProgress = -1.0f;
    private boolean pageSelected = true;

    private MainDigitalTimeView digitalTimeView;

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every child is looked up by id once, after inflation, so the layout must contain all of
        // these ids.
        clockView = (ClockView) findViewById(R.id.layout_clock);
        digitalTimeView = (MainDigitalTimeView) findViewById(R.id.main_digital_time_view);
        tipView = findViewById(R.id.tip_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.layout_appbar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list_content);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        //设置item切换动画
        recyclerView.setItemAnimator(new CustomItemAnimator());
        // With change animations off, notifyItemChanged rebinds a row in place instead of
        // cross-fading between two copies of it.
        CustomItemAnimator itemAnimator = (CustomItemAnimator) recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        // A 1dp divider in the skin's divider colour, inset 16dp on each side; applyClockStyle
        // recolours it later.
        dividerDecoration = new DividerDecoration(getContext(), 0,
                DensityUtil.dpToPx(1), getContext().getResources().getColor(R.color.home_recycleview_divider_color));
        dividerDecoration.setStartInset(DensityUtil.dpToPx(16));
        dividerDecoration.setEndInset(DensityUtil.dpToPx(16));
        recyclerView.addItemDecoration(dividerDecoration);
        tipLayout = (ViewGroup) findViewById(R.id.layout_tip);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Progress runs from 1 when expanded to 0 when collapsed: with a range of 300, an
                // offset of 0 gives 1, -150 gives 0.5 and -300 gives 0.
                int totalScrollRange = HomeView.this.appBarLayout.getTotalScrollRange();
                float progress = (float) Math.abs(totalScrollRange + verticalOffset) / totalScrollRange;
                updateScrollProgress(progress);
                // Within the top tenth of the range (|offset| ≤ 30 for a range of 300), the add
                // button is always shown.
                if(Math.abs(verticalOffset) <= totalScrollRange/10){
                    fragment.showAddButton();
                }else{
                    // Toggles only after progress has moved at least 0.1 from the last toggle
                    // point, and collapsing hides the button. For example, from 1.0 a move to 0.85
                    // hides it and stores 0.85, and a further move to 0.8 changes nothing.
                    if (Math.abs(progress-scrollProgress) >= 0.1f){
                        boolean hiddenNow = scrollProgress - progress > 0;
                        if(hiddenNow){
                            fragment.hideAddButton();
                        }else{
                            fragment.showAddButton();
                        }
                        scrollProgress = progress;
                    }else if(progress <= 0.0f && scrollProgress > 0.0f){
                        fragment.showAddButton();
                    }
                    // At full collapse the reference resets to 0, so the next expansion is
                    // measured from the bottom.
                    if(progress <= 0.0f)
                        scrollProgress = 0;
                }
            }
        });


        nextTimeView = (TextView) findViewById(R.id.tv_next_time);
        nextAlarmView = (TextView) findViewById(R.id.tv_next_alarm);
        nextTipView = (TextView) findViewById(R.id.tv_next_tip);
        bellIcon = (ImageView) findViewById(R.id.iv_bell_icon);

        // Each time text arrives on channel 0, refreshClock runs, so the countdown and digital
        // time update at the clock's tick rate and stop when the clock is stopped.
        clockView.setUpdateListener(0, new StopwatchManager.StopwatchTextListener() {
            @Override
            public void onDetailText(String detail) {

            }

            @Override
            public void onTimeText(String text) {
                refreshClock();
            }
        });

        // Only a single tap acts. The zero-delay post hides the tip and runs dismissTip after the
        // current touch event has been dispatched.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                HomeView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipView.setVisibility(GONE);
                        dismissTip();
                    }
                },0);

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        clockView.setClickable(true);
        clockView.setEffectEnabled(false);
        // This runs for every event of a touch, down, moves and up. Returning true consumes them;
        // the gesture detector hides the tip and calls dismissTip once, on the tap's up.
        clockView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Shows the tip while the theme-show setting is on; dismissTip turns the setting off, so
        // the tip stays hidden after the first tap.
        if(AppSettings.getInstance(MainApp.getAppContext()).isThemeShow()){
            tipView.setVisibility(VISIBLE);
        }else{
            tipView.setVisibility(GONE);
        }

        // Applies the current skin at once, before any adapter exists, so only the page's own
        // views are coloured here.
        applyClockStyle(SkinManager.getInstance().getSkin(), 0);
    }

    /**
     * Hides the adapter's last row while the add button's top edge lies inside it, and shows it
     * again once the two vertical spans no longer overlap. Screen coordinates are used for both.
     * getAddButtonInfo is read as height at [0] and top y at [1].
     */
    public static void updateItemVisibility(MainFragment fragment, int mode, RecyclerView list) {
        if (list == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        EventAdapter adapter = (EventAdapter) list.getAdapter();
        if (layoutManager == null || adapter == null) return;

        // A last row that is not currently laid out gives null, and nothing changes.
        View last = layoutManager.findViewByPosition(adapter.getLastPosition());
        if (last == null) return;

        int[] location = new int[2];
        last.getLocationOnScreen(location);
        int top = location[1];
        int bottom= top + last.getHeight();

        int[] addBtnLocation = fragment.getAddButtonInfo();
        int addBtnY = addBtnLocation[1];
        int addBtnBottom = addBtnY + addBtnLocation[0];

        if (DebugLog.isEnabled()) {
            Log.d("lccc", "top: " + top + " bottom:" + bottom);
            Log.d("lccc", "addBtnY: " + addBtnY + " addBtnBottom:" + addBtnBottom);
        }

        // Hide the last item while the add button overlaps it
        if(addBtnBottom < top || addBtnY > bottom ){
            last.setVisibility(VISIBLE);
        }else{
            if(addBtnY > top && addBtnY < bottom){
                last.setVisibility(GONE);
            }
        }


    }


    /**
     * Logs the dismissal, turns off the tip setting and advances the skin to the next theme.
     */
    private void dismissTip(){
        Analytics.trackTipDismissed();
        AppSettings settings = AppSettings.getInstance(MainApp.getAppContext());
        settings.disableThemeShow();
        SkinManager.getInstance().switchToNextTheme();
    }

    /**
     * Posts the restyle after latency ms, so it runs on the UI thread after the views exist. The
     * adapter is restyled and fully rebound only once updateAlarms has created it.
     */
    public void applyClockStyle(final ClockStyle style,long latency){
        if(style == null) return ;
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClockThemeConfig config = style.getConfig();
                String skinName = style.getName();

                // Loads the bell icon named in the skin config, with the built-in bell drawable as
                // the fallback.
                bellIcon.setImageDrawable(DrawableLoader.getInstance().load(skinName,config.bellIcon,R.drawable.cs_ic_main_bell));
                nextTipView.setTextColor(config.tipTextColor);
                nextTimeView.setTextColor(config.tipTextColor);
                nextAlarmView.setTextColor(config.tipTextColor);
                digitalTimeView.setTextColor(config.tipTextColor);
                dividerDecoration.setDividerColor(config.dividerColor);
                if (adapter != null) {
                    adapter.applySkin(style);
                    adapter.notifyDataSetChanged();
                }

            }
        },latency);

    }




    /**
     * Takes expanded progress (1 expanded, 0 collapsed) and skips repeated values. The toast bar
     * gets the raw value; everything else uses the collapse fraction 1 - progress. Example:
     * progress 0.7 gives offset 0.3, so the tip alpha 1 - 1.2 is below zero and the tip reaches 0
     * from an offset of 0.25. Alarm text alpha 1 - 0.3 is 0.7, and it stops falling at 0.5 once
     * offset reaches 0.5.
     */
    private void updateScrollProgress(float offset) {
        if (lastProgress == offset) {
            return;
        } else {
            lastProgress = offset;
        }
        if (fragment != null) {
            fragment.toastBar.setProgress(offset);
        }
        offset = 1 - offset;
        float alarmOffset = offset;
        alarmOffset = 1 - ClampUtil.clamp(alarmOffset, 0.f, 0.5f);
        clockView.setScrollProgress(offset);
        tipView.setAlpha(1 - 4.f * offset);
        tipLayout.setAlpha(alarmOffset);
        digitalTimeView.setAlpha(alarmOffset);
        // Rows move on screen with every scroll step, so the last row's overlap with the add
        // button is checked again each time.
        updateItemVisibility(fragment, 1002, recyclerView);
    }

    @Override
    public void setFragment(MainFragment parentFragment) {
        fragment = parentFragment;
    }

    /**
     * Runs on each clock tick and keeps the countdown text in step with the displayed time.
     */
    private void refreshClock() {
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        updateNextAlarmText();
        if(digitalTimeView != null ){
            digitalTimeView.setTime(now);
        }
    }

    /**
     * With no next alarm it shows the no-alarm string. At 2 days or more (172800000 ms) it shows
     * whole days with the plural unit. From 1 day it shows the single-day unit, so 30 hours reads
     * as 1. Below that it shows h:m:s. Example: 185000000 ms gives 2 days. The text goes to this
     * view and to the fragment's alarm time text.
     */
    private void updateNextAlarmText(){
        String nextTimeLong = getResources().getString(R.string.no_alarm);
        if (nextAlarm != null) {
            AlarmEntry alarm = nextAlarm.getAlarm();
            // An item without an AlarmEntry returns before either text view is written, so the
            // previous text stays shown.
            if (alarm == null) {
                return;
            }
            long timeUntil = alarm.settings.timeUntilNext();
            if (timeUntil >= 172800000L) {
                long diffDays = timeUntil / 86400000L;
                nextTimeLong =String.format(Locale.getDefault(),"%d ",diffDays) +  getResources().getString(R.string.unit_day);
            } else if (timeUntil >= 86400000L) {
                long diffDays = timeUntil / 86400000L;
                nextTimeLong = String.format(Locale.getDefault(),"%d ",diffDays) + getResources().getString(R.string.unit_day_by_one);
            } else {
                // Convert remaining time into hour:minutes:seconds string
                int diffHour = (int)(timeUntil / 3600000L);
                timeUntil = timeUntil % 3600000L;
                int diffMin = (int)(timeUntil / 60000L);
                timeUntil = timeUntil % 60000L;
                int diffSec = (int)(timeUntil / 1000);
                nextTimeLong = AlarmUtils.formatHourMinuteSecond(diffHour,diffMin,diffSec);
            }
        }

        if(nextTimeView != null){
            nextTimeView.setText(nextTimeLong);
        }
        if (fragment!=null && fragment.alarmTimeText != null) {
            fragment.alarmTimeText.setText(nextTimeLong);
        }
    }

    @Override
    public void initPage(){
        // One animation object is shared by all four views: a fade-in over 500 ms that starts
        // after 200 ms.
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(500);
        animation.setStartOffset(200);

        if(fragment!=null&&fragment.toastBar!=null)
            fragment.toastBar.startAnimation(animation);
        if(tipLayout!=null)
            tipLayout.startAnimation(animation);
        if(appBarLayout!=null)
            appBarLayout.startAnimation(animation);
        if(digitalTimeView!= null)
            digitalTimeView.startAnimation(animation);
    }

    /**
     * The adapter is created on the first call. When the adapter held no items before this call,
     * every row gets an insert animation; otherwise the whole list is rebound. setData runs before
     * updateNextAlarmText, so the countdown reads the new list.
     */
    @Override
    public void updateAlarms(List<AlarmItem> alarms) {
        if (adapter == null) {
            adapter = new EventAdapter(getContext(), true);
            recyclerView.setAdapter(adapter);
            adapter.setListener(this);
            recyclerView.setVerticalScrollBarEnabled(true);
        }

        boolean create = adapter.isEmpty();
        adapter.setMode(1002);
        adapter.setItems(alarms);
        setData(alarms);
        updateNextAlarmText();

        if (create) {
            adapter.notifyItemRangeInserted(0, alarms.size());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AlarmItem alarm) {
        // Opens the editor with the item itself, while actions 11 and 12 pass a copy.
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.launchEditor(true, alarm, 13, EditFragment.EDIT_MODE);
    }

    @Override
    public void onAction(int actionType, AlarmItem alarm, Object data1, Object data2) {
        switch (actionType) {
            case 11:
                if (alarm == null) {
                    return;
                }
                // With no list loaded, action 11 skips the analytics and the editor.
                if (alarms == null) {
                    break;
                }
                if (alarms.indexOf(alarm) < 0) {
                    return;
                }
                try {
                    AlarmEntry realAlarm = alarm.getAlarm();
                    CalendarEvent calendarEvent = alarm.getCalendarEvent();
                    Analytics.AnalyticsEvent event = Analytics.AnalyticsEvent.create();
                    event.put("pos", "main");
                    if (realAlarm != null) {
                        // The click event's value comes from the AlarmEntry when there is one,
                        // else from the calendar event.
                        event.put("value", realAlarm.formatValue(getContext()));
                    } else {
                        // show alarm 没有本体，访问calendarEvent
                        event.put("value", calendarEvent.getValueText());
                    }
                    Analytics.getInstance(getContext()).logEvent("itemclick", event.build());

                    // A failing copy only prints its stack trace, and no editor opens. The editor
                    // also opens only when the activity exists and is not finishing.
                    AlarmItem editAlarm = alarm.copy();
                    if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        ((MainActivity) fragment.getActivity()).launchEditor(true, editAlarm, 13, EditFragment.EDIT_MODE);
                    } else {
                        return;
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                if (alarm == null || alarms == null || alarms.indexOf(alarm) == -1) {
                    return;
                }
                try {
                    AlarmItem editAlarm = alarm.copy();
                    ((MainActivity) fragment.getActivity()).launchEditor(true, editAlarm, 13, EditFragment.EDIT_MODE);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                updateNextAlarm();
                break;
            case 15:
                fragment.getActivity();
                break;
            default:
                break;
        }

    }

    /**
     * The next alarm is the first item in list order that is not hidden and whose event is
     * upcoming, so list order decides the result. Every non-hidden item is expected to carry an
     * AlarmEntry here.
     */
    private void updateNextAlarm() {
        // Clearing first means an empty or fully hidden list leaves no next alarm, and the
        // no-alarm text is shown.
        this.nextAlarm = null;
        if (alarms != null && !alarms.isEmpty()) {
            for (AlarmItem alarmItem : alarms) {
                if (alarmItem.isHidden() || !alarmItem.getAlarm().settings.isUpcoming()) {
                    continue;
                }
                nextAlarm = alarmItem;// the first on/hidden == false is next on
                break;
            }
        }
        updateNextAlarmText();
    }

    /**
     * Same scan as updateNextAlarm without touching the text; updateAlarms refreshes the text
     * right after.
     */
    private void setData(List<AlarmItem> newlist) {
        this.alarms = newlist;
        this.nextAlarm = null;
        if (alarms != null && !alarms.isEmpty()) {
            for (AlarmItem alarmItem : alarms) {
                if (alarmItem.isHidden() || !alarmItem.getAlarm().settings.isUpcoming()) {
                    continue;
                }
                nextAlarm = alarmItem;
                break;
            }
        }
    }

    @Override
    public void onDataChanged(List<AlarmItem> cache, int message, Object... argv) {

        switch (message){

            case 1:
                AlarmItem newAlarm = (AlarmItem) argv[0];
                if(adapter !=null){
                    List<AlarmItem> loadAlarms = AlarmListLoader.load(cache, getContext());
                    // Counts hidden items in the current list and records the last index of a
                    // type-2 row.
                    int hiddenCount = 0;
                    int onIndex = -1;
                    if (alarms != null) {
                        for (int i = 0; i < alarms.size(); i++) {
                            AlarmItem oldAlarm = alarms.get(i);
                            if (oldAlarm != null && oldAlarm.isHidden()) {
                                hiddenCount += 1;
                            }
                            if (oldAlarm != null && oldAlarm.getType() == 2) {
                                onIndex = i;
                            }
                        }
                    }

                    // The in-place insert is tried only when the current size plus hidden count
                    // equals the loaded size; for example, 5 items with 1 hidden against 6 loaded.
                    // An item already in the list (oldPos not -1) gets no list change here.
                    if (alarms != null && alarms.size() + hiddenCount == loadAlarms.size()) {
                        int newPos = AlarmUtils.indexOfAlarm(newAlarm, loadAlarms);
                        int oldPos = AlarmUtils.indexOfAlarm(newAlarm, alarms);
                        int newVisiblePos = indexOfEnabled(loadAlarms);
                        if (oldPos == -1) {
                            // Falls back to a reset when the loaded list lacks the item, its index
                            // is past the current end, or a type-2 row exists in only one of the
                            // two lists.
                            if (newPos == -1 || newPos > alarms.size() || (newVisiblePos == -1 && onIndex != -1) || (newVisiblePos != -1 && onIndex == -1)) {
                                resetAlarms(loadAlarms);
                            } else {
                                alarms.add(newPos, newAlarm);
                                recyclerView.smoothScrollToPosition(newPos);
                                int oldOnPos = indexOfEnabled(alarms);
                                adapter.notifyItemInserted(newPos);
                                // An insert at the top pushes the old first row to 1, which is
                                // rebound.
                                if (newPos == 0) {
                                    adapter.notifyItemChanged(1);
                                }
                                // Moves the type-2 row to its index in the loaded list and rebinds
                                // the row after whichever of the two indices is larger.
                                if (newVisiblePos != oldOnPos) {
                                    AlarmItem tempAlarm = alarms.remove(oldOnPos);
                                    alarms.add(newVisiblePos, tempAlarm);
                                    adapter.notifyItemMoved(oldOnPos, newVisiblePos);
                                    if (oldOnPos > newVisiblePos) {
                                        adapter.notifyItemChanged(oldOnPos + 1);
                                    } else {
                                        adapter.notifyItemChanged(newVisiblePos + 1);
                                    }
                                }
                                updateNextAlarm();
                            }
                        }

                    } else {
                        resetAlarms(loadAlarms);

                    }

                }
                // Every add message posts a relayout 500 ms later, even when no adapter exists
                // yet.
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeView.this.requestLayout();
                    }
                },500);

                break;

            case 2:
                AlarmItem deletedAlarm = (AlarmItem) argv[0];
                if(adapter !=null){
                    // An item not found in the current list makes the view rebuild everything from
                    // the cache.
                    int pos = AlarmUtils.indexOfAlarm(deletedAlarm,alarms);
                    if(pos !=-1 ) {
                        alarms.remove(pos);
                        adapter.notifyItemRemoved(pos);
                        if(pos ==0){
                            adapter.notifyItemChanged(pos);
                            int oldOn = indexOfEnabled(alarms);
                            // After a removal at the top, a type-2 row (if listed) goes to index 1 if more
                            // than one item remains, otherwise to index 0.
                            int newOn = alarms.size()> 1? 1:0;
                            // oldOn of -1 means no type-2 row is listed, so nothing moves.
                            if (newOn != oldOn && oldOn != -1) {
                                AlarmItem temp = alarms.remove(oldOn);
                                alarms.add(newOn ,temp);
                                adapter.notifyItemMoved(oldOn ,newOn);
                                if (oldOn > newOn) {
                                    adapter.notifyItemChanged(oldOn + 1);
                                } else {
                                    adapter.notifyItemChanged(newOn + 1);
                                }
                            }
                        }
                        updateNextAlarm();
                    }else{
                        resetAlarms(AlarmListLoader.load(cache, getContext()));
                    }
                }
                break;

            case 3:

                AlarmItem alarm = (AlarmItem) argv[0];

                if(adapter !=null){
                    List<AlarmItem> temp = AlarmListLoader.load(cache, getContext());
                    int pos = AlarmUtils.indexOfAlarm(alarm,alarms);
                    int newPos = AlarmUtils.indexOfAlarm(alarm,temp);
                    int newOnPos = indexOfEnabled(temp);
                    int oldOnPos = indexOfEnabled(alarms);
                    // Resets when the item is missing from either list or the type-2 index differs
                    // between them.
                    if(pos == -1 || newPos == -1 || (newOnPos != oldOnPos)){
                        resetAlarms(temp);
                    }else{
                        // The old entry receives assignFrom(alarm), but the incoming alarm object
                        // itself is what goes back into the list, at its loaded position.
                        alarms.remove(pos).assignFrom(alarm);
                        alarms.add(newPos, alarm);
                        if (pos != newPos) {
                            // Rebinds both the old and new positions and the row after each. For
                            // example, pos 2 and newPos 0 move row 2 to 0 and rebind 0, 1, 2 and
                            // 3.
                            adapter.notifyItemMoved(pos, newPos);
                        }
                        adapter.notifyItemChanged(newPos);
                        adapter.notifyItemChanged(newPos + 1);
                        adapter.notifyItemChanged(pos);
                        adapter.notifyItemChanged(pos + 1);
                        recyclerView.scrollToPosition(newPos);
                        int onPos = indexOfEnabled(alarms);
                        // The move can shift the type-2 row, so it is put back at its loaded index
                        // when both indices exist.
                        if (newOnPos != onPos && newOnPos != -1 && onPos != -1) {
                            AlarmItem tempAlarm = alarms.remove(onPos);
                            alarms.add(newOnPos,tempAlarm);
                            adapter.notifyItemMoved(onPos ,newOnPos);
                            adapter.notifyItemChanged(newOnPos + 1);
                            adapter.notifyItemChanged(onPos + 1);
                        }
                        updateNextAlarm();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns the last index holding a type-2 item, or -1 for a null, empty or type-2-free list.
     * For example, types [1,2,1,2] give 3.
     */
    private int indexOfEnabled(List<AlarmItem> alarmItems) {
        int index = -1;
        if (alarmItems == null || alarmItems.isEmpty()) {
            return index;
        }
        if (alarmItems != null) {
            for (int i = 0; i < alarmItems.size(); i++) {
                AlarmItem al = alarmItems.get(i);
                if (al != null && al.getType() == 2) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Replaces the whole list, rebinds every row and recomputes the next alarm. The adapter must
     * exist, and every caller checks this first.
     */
    private void resetAlarms(List<AlarmItem> alarmList) {
        alarms = alarmList;
        adapter.setItems(alarms);
        adapter.notifyDataSetChanged();
        updateNextAlarm();
    }


    @Override
    public void resumePage() {
        if (clockView != null) {
            clockView.start();
        }
    }

    @Override
    public void pausePage() {
        if (clockView != null) {
            clockView.stop();
        }
    }

    @Override
    public void onPageScrolled(float positionOffset, int positionOffsetPixels) {
            if(pageSelected)
                fragment.toastBar.setVisibility(VISIBLE);
            else
                fragment.toastBar.setVisibility(GONE);
    }

    @Override
    public void setPageSelected(boolean select) {
        this.pageSelected = select;
        if(select){
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeView.this.requestLayout();
                }
            }, 100);
        }

    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onPageDetached() {
    }

}
