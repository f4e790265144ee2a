/*
 * Fragment holding the timer and stopwatch screens in two containers, showing one of them
 * according to the selected tab, with a themed toolbar and back button. While the fragment is in
 * front, the timer and stopwatch notifications are cancelled. When it stops, or is hidden while
 * the main screen is not in front, the notifications are shown again. The view tree and both root
 * views are built once and reused when the view is created again.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.framework.views.plugin.SwRootView;
import com.elmevik.alarmclock.framework.views.plugin.TimerRootView;
import com.elmevik.alarmclock.module.activity.MainActivity;

public class TimerStopwatchFragment extends Fragment {

    private View rootView;

    private FrameLayout timerContainer;
    private FrameLayout stopwatchContainer;

    private View backButton;
    private TextView titleView;
    private View toolbarView;

    private TimerRootView timerView;
    private SwRootView stopwatchView;

    /**
     * 1 selects the timer. Any other value, including the initial 0, selects the stopwatch.
     */
    private int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On returning to the front, both notifications are dropped while the on-screen views are
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        StopwatchManager manager = StopwatchManager.getInstance(MainApp.getInstance().getApplicationContext());
        manager.stopNotifying();
        TimerManager.getInstance().cancelNotification();
    }

    /**
     * Shows the timer and stopwatch notifications again, reversing what onResume did.
     */
    @Override
    public void onStop() {
        super.onStop();
        TimerManager.getInstance().showNotification();
        StopwatchManager manager = StopwatchManager.getInstance(MainApp.getInstance().getApplicationContext());
        manager.startNotifying();
    }

    /**
     * Hiding while the main screen is not in front mirrors onStop, and showing (or hiding for
     * another screen of the app) mirrors onResume, because a fragment hidden or shown by a
     * transaction gets neither lifecycle callback.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && !MainActivity.isScreenOn()) {
            TimerManager.getInstance().showNotification();
            StopwatchManager manager = StopwatchManager.getInstance(MainApp.getInstance().getApplicationContext());
            manager.startNotifying();
        } else {
            StopwatchManager manager = StopwatchManager.getInstance(MainApp.getInstance().getApplicationContext());
            manager.stopNotifying();
            TimerManager.getInstance().cancelNotification();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated only the first time. Later calls return the same rootView, so
        // the containers and the root views in them are kept when the fragment's view is created
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.at, container, false);
            timerContainer = (FrameLayout) rootView.findViewById(R.id.layout_timer_content);
            stopwatchContainer = (FrameLayout) rootView.findViewById(R.id.layout_stopwatch_content);

            backButton = rootView.findViewById(R.id.btn_back);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Navigation runs 200 ms after the tap, through ThreadUtils.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateBack();
                        }
                    }, 200L);
                }
            });

            // The bottom padding equals the navigation bar height, and the toolbar is made 56 dp
            // tall plus the status bar height.
            int statusBarHeight = LayoutInsets.getStatusBarHeight();
            int navBarHeight = LayoutInsets.getNavigationBarHeight(getActivity());
            rootView.setPadding(0, 0, 0, navBarHeight);
            toolbarView = rootView.findViewById(R.id.layout_toolbar);
            toolbarView.getLayoutParams().height = statusBarHeight + DensityUtil.dpToPx(56.0F);
        }

        return rootView;
    }

    /**
     * Order matters here. Visibility is set first from currentTab, then the root views are added,
     * and only then is the theme applied, so it reaches the newly added timer view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTabVisibility();
        addRootViews();
        applyTheme();
    }

    /**
     * 1 shows the timer, any other value the stopwatch; takes effect at once when the view exists.
     */
    public void setTab(int tab) {
        currentTab = tab;
        if (rootView != null) {
            updateTabVisibility();
        }
    }

    /**
     * Uses the same navigation as the toolbar back button, but without the 200 ms delay.
     */
    public void onBackPressed() {
        navigateBack();
    }

    public void refreshList() {
        applyTheme();
    }

    /**
     * Does nothing when the fragment is detached. Otherwise it asks the host to navigate back with
     * a null Bundle, which needs the host to be a MainActivity.
     */
    public void navigateBack() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).navigateBack((Bundle) null);
        }
    }

    /**
     * Each root view is inflated once and added to its container. The null checks on the fields
     * stop a repeated onViewCreated from adding duplicates. The stopwatch view gets its manager
     * and theme here, while the timer view is themed later by applyTheme.
     */
    private void addRootViews() {
        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            if (timerView == null) {
                timerView = (TimerRootView) inflater.inflate(R.layout.c7, null);
                if (timerContainer != null) {
                    timerContainer.addView(timerView);
                }
            }

            if (stopwatchView == null) {
                stopwatchView = (SwRootView) inflater.inflate(R.layout.c6, null);
                stopwatchView.setManager(StopwatchManager.getInstance((Context) null));
                stopwatchView.applyTheme();
                if (stopwatchContainer != null) {
                    stopwatchContainer.addView(stopwatchView);
                }
            }
        }
    }

    /**
     * Hides one container, shows the other and sets the matching title string. The container being
     * shown is used without a null check, so this must run only after onCreateView has found it.
     */
    private void updateTabVisibility() {
        if (currentTab == 1) {
            if (stopwatchContainer != null) {
                stopwatchContainer.setVisibility(View.GONE);
            }
            timerContainer.setVisibility(View.VISIBLE);
            if (titleView != null) {
                titleView.setText(R.string.hf);
            }
        } else {
            if (timerContainer != null) {
                timerContainer.setVisibility(View.GONE);
            }
            stopwatchContainer.setVisibility(View.VISIBLE);
            if (titleView != null) {
                titleView.setText(R.string.h3);
            }
        }
    }

    /**
     * When the title exists and a skin is loaded, sets the title colour, the back icon and the
     * page background from the current skin. It then re-themes whichever root views exist.
     * backButton must be an ImageView for the cast to succeed.
     */
    public void applyTheme() {
        ClockStyle clockStyle;
        if (titleView != null && (clockStyle = SkinManager.getInstance().getSkin()) != null) {
            titleView.setTextColor(clockStyle.getConfig().primaryTextColor);
            Drawable drawable = DrawableLoader.getInstance().load(SkinManager.getInstance().currentTheme, clockStyle.getConfig().commonView.backIcon, R.drawable.timer_back_icon);
            ImageView imageView = (ImageView) backButton;
            imageView.setImageDrawable(drawable);
            if (rootView != null) {
                rootView.setBackgroundColor(clockStyle.getConfig().backgroundColor);
            }
        }

        if (stopwatchView != null) {
            stopwatchView.applyTheme();
        }

        if (timerView != null) {
            timerView.applyTheme();
        }
    }
}
