/*
 * Acts on a tap of one of the ringing notification's buttons. It looks up the alarm by the
 * instance id extra and hands it to AlarmStateManager to snooze or delete.
 */
package com.elmevik.alarmclock.framework.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Alarm;
import unnamed.AlarmProvider;
import unnamed.AlarmStateManager;

/**
 * Buttons of the ringing notification (cm.notification.action.CLICK_ACTION): 1001 snoozes the
 * alarm, 1002 (close, or swiping the notification away) dismisses it.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"cm.notification.action.CLICK_ACTION".equals(intent.getAction())) {
            return;
        }
        // A missing intent_instance_id gives -1. If the lookup returns null, handling ends with
        // nothing done.
        Alarm alarm = AlarmProvider.getAlarm(context.getContentResolver(), intent.getLongExtra("intent_instance_id", -1));
        if (alarm == null) {
            return;
        }
        // Any button id other than the two below is ignored.
        int button = intent.getIntExtra("intent_button_id", -1);
        if (button == 1001) {
            AlarmStateManager.snoozeAlarm(context.getApplicationContext(), alarm);
        } else if (button == 1002) {
            AlarmStateManager.deleteAlarm(context.getApplicationContext(), alarm);
        }
    }
}
