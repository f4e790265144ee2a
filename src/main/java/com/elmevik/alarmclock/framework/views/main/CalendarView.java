/*
 * Forwards the fragment, the page's shown and hidden state, and start and stop to the SceneView it
 * finds after inflation. It keeps no state of its own.
 */
package com.elmevik.alarmclock.framework.views.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import clock.alarm.digitalclock.R;

import unnamed.MainFragment;

/**
 * The calendar tab's page (layout ar). It holds the scene and passes the page's life cycle to
 * it.
 */
public class CalendarView extends LinearLayout {
    private SceneView sceneView;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every forwarding method below depends on this lookup, so they can be used only after
        // inflation finishes.
        sceneView = (SceneView) findViewById(R.id.scene_view);
    }

    public void setFragment(MainFragment fragment) {
        sceneView.setFragment(fragment);
    }

    public void pageShown() {
        sceneView.setPageVisible(true);
    }

    public void pageHidden() {
        sceneView.setPageVisible(false);
    }

    public void start() {
        sceneView.start();
    }

    public void stop() {
        sceneView.stop();
    }
}
