/*
 * Registers one receiver for four system broadcasts in onCreate and unregisters it in onDestroy,
 * so events are posted only while the service lives. START_STICKY asks the system to restart the
 * service after it is killed. Binding returns no binder.
 */
package com.elmevik.alarmclock.framework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.AppSettings;
import unnamed.EventBus;
import unnamed.IntentFactory;

/**
 * The app's long-running service: turns the system's time broadcasts into EventBus events (3000
 * minute tick, 3001 time set, 3002 zone with its id) and opens the bedside clock when charging
 * starts inside the bedside auto-launch window.
 */
public class MainService extends Service {

    /**
     * ACTION_TIME_TICK is delivered only to receivers registered in code, so this receiver is a
     * field registered in onCreate rather than declared in the manifest.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                EventBus.getInstance().post(MainService.this, 3000, 0);
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                EventBus.getInstance().post(MainService.this, 3001, 0);
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                // Falls back to the default zone's id when the broadcast lacks the extra, so
                // listeners always get a zone id.
                String zone = intent.getStringExtra("time-zone");
                EventBus.getInstance().post(MainService.this, 3002, 0, zone != null ? zone : TimeZone.getDefault().getID());
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                AppSettings settings = AppSettings.getInstance(context);
                if (settings.isBedsideAutoLaunch() && inWindow(Calendar.getInstance(), settings.getBedsideStartTime(), settings.getBedsideEndTime())) {
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context.
                    startActivity(IntentFactory.createActivityIntent(context, "auto").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    };

    /** start and end are minutes of the day; a window whose end is before its start runs past midnight. */
    static boolean inWindow(Calendar now, int start, int end) {
        // Example: a window from 22:00 to 07:00 is start 1320, end 420. At 23:30 the minute is
        // 1410, which is at least 1320, so it is inside. At 12:00 (720) neither test holds. When
        // start equals end the window is empty.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
