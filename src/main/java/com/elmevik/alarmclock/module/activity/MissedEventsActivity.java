/*
 * Shows missed events in a RecyclerView and keeps the list in step with the MissedEventsManager
 * singleton. The activity registers as a listener in onCreate and leaves in onDestroy; every
 * change reloads the manager's whole list.
 */
package com.elmevik.alarmclock.module.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import clock.alarm.digitalclock.R;

import java.util.List;

import unnamed.AlarmListView;
import unnamed.MissedEventsAdapter;
import unnamed.MissedEventsManager;

/**
 * Lists the missed alarms (opened from the missed notification, extra click_entrance "0") and
 * clears them all on request. The list follows MissedEventsManager while the screen is open.
 */
public class MissedEventsActivity extends Activity
        implements AlarmListView<MissedEventsManager.MissedEvent> {
    private MissedEventsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missed_events);
        adapter = new MissedEventsAdapter(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_missed_events);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.btn_missed_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the manager is cleared; the list empties when the manager reports the
                // change back through onDataChanged.
                MissedEventsManager.getInstance().clearAll();
            }
        });
        // Registered before the first refresh, so a change made between the two still reaches the
        // list.
        MissedEventsManager.getInstance().addListener(this);
        refresh();
    }

    @Override
    public void onDataChanged(List<MissedEventsManager.MissedEvent> list, int action, Object... args) {
        // The list and action arguments are not used; the refresh is posted to the UI thread and
        // reads the whole list again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        adapter.setItems(MissedEventsManager.getInstance().getMissedEvents());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener keeps the singleton from holding on to the closed activity.
        MissedEventsManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
