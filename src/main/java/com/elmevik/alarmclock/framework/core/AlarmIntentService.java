/*
 * Handles alarm intents one at a time on IntentService's worker thread, choosing by action. The
 * actions are a state change for one alarm, showing the main screen for an alarm and then deleting
 * it, rescheduling every alarm after boot, or scheduling by a request code. Missing, empty or
 * unknown actions are ignored. Each branch reads the alarm and its extras, checks them, and hands
 * the work to AlarmStateManager, AlarmCache or AlarmScheduler.
 */
package com.elmevik.alarmclock.framework.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.module.activity.MainActivity;

import unnamed.Alarm;
import unnamed.AlarmProvider;
import unnamed.AlarmCache;
import unnamed.AlarmScheduler;
import unnamed.AlarmStateManager;
import unnamed.AlarmUtils;
import unnamed.IntentFactory;

public class AlarmIntentService extends IntentService {

    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        dispatch(MainApp.getAppContext(), intent);
    }

    private void dispatch(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        final boolean shouldChangeState = "clock.alarm.digitalclock.change_state".equals(action);
        final boolean shouldShowLockScreen = "show_and_dismiss_alarm".equals(action);
        final boolean shouldRescheduleAllAlarms = action.equals(Intent.ACTION_BOOT_COMPLETED);

        if (shouldChangeState) {
            Uri alarmUri = intent.getData();
            // Drops intents with no URI or no usable id (-1) before touching the provider.
            if (alarmUri == null || AlarmUtils.getAlarmId(alarmUri) == -1) {
                return;
            }
            Alarm alarm = AlarmProvider.getAlarm(context.getContentResolver(), AlarmUtils.getAlarmId(alarmUri));
            if (alarm == null) {
                return;
            }
            int globalId = AlarmCache.getInstance().getGlobalId();
            // A missing extra reads as -1. The intent is dropped unless this value equals the
            // cache's current global id, so an intent carrying any other id does nothing.
            int iGlobalId = intent.getIntExtra("intent.extra.alarm.global.id", -1);

            int state = intent.getIntExtra("intent.extra.alarm.state", -1);

            if (iGlobalId != globalId) {
                return;
            }

            // A state of 0 or more goes through handleChangeState; a negative or missing state
            // only re-enables the alarm.
            if (state >= 0) {
                handleChangeState(context, alarm, state);
            } else {
                AlarmStateManager.setEnabled(context, alarm, true);
            }
        } else if (shouldShowLockScreen) {
            Uri uri = intent.getData();

            Alarm alarm = AlarmProvider.getAlarm(context.getContentResolver(), AlarmUtils.getAlarmId(uri));
            if (alarm == null) {
                return;
            }
            // A null trigger time is passed on as -1.
            long triggerTime = alarm.triggerTime == null ? (long) -1 : alarm.triggerTime;
            Intent intent2 = IntentFactory.create(context, MainActivity.class, triggerTime, alarm.getId());
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
            // The alarm is deleted only after the launch intent is built, so that intent already
            // carries its time and id.
            AlarmStateManager.deleteAlarm(context, alarm);
        } else if (shouldRescheduleAllAlarms) {
            // AlarmCache reschedules first, and the alarm states are refreshed after it.
            AlarmCache.getInstance().rescheduleAll();
            AlarmStateManager.refreshAllAlarms(context);
        } else if ("clock.alarm.digitalclock.assist".equals(action)) {
            int requestId = intent.getIntExtra("requestId", -1);
            // A missing requestId reaches the scheduler as -1.
            AlarmScheduler.getInstance(context).scheduleByCode(requestId);
        }
    }

    private void handleChangeState(Context context, Alarm alarm, int state) {

        // Each listed state maps to one AlarmStateManager call; 5 and 6 both fire the alarm, and 7
        // or any other value does nothing.
        switch (state) {
            case 0:
                AlarmStateManager.resetAlarm(context, alarm);
                break;
            case 1:
                AlarmStateManager.skipAlarm(context, alarm);
                break;
            case 2:
                AlarmStateManager.silenceAlarm(context, alarm);
                break;
            case 3:
                AlarmStateManager.missAlarm(context, alarm);
                break;
            case 4:
                AlarmStateManager.snoozeAlarm(context, alarm);
                break;
            case 5:
                AlarmStateManager.fireAlarm(context, alarm);
                break;
            case 6:
                AlarmStateManager.fireAlarm(context, alarm);
                break;
            case 8:
                AlarmStateManager.triggerAlarm(context, alarm);
                break;
            case 9:
                AlarmStateManager.deleteAlarm(context, alarm);
                break;
        }
    }

}
