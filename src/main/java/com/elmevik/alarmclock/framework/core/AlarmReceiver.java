/*
 * Forwards alarm broadcasts to AlarmIntentService, copying the action plus only the data and
 * extras each action needs, so the work runs in the service instead of the receiver. Broadcasts
 * with no action are dropped.
 */
package com.elmevik.alarmclock.framework.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elmevik.alarmclock.MainApp;

import unnamed.AlarmUtils;
import unnamed.ServiceHelper;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        Intent alarmIntent = new Intent(MainApp.getAppContext(), AlarmIntentService.class);
        // The intent already names its class; setting the package also keeps it within this app.
        alarmIntent.setPackage(context.getPackageName());
        alarmIntent.setAction(action);

        if ("clock.alarm.digitalclock.change_state".equals(action)) {
            final Uri alarmUri = intent.getData();
            // State changes without a usable alarm id are dropped here before any service starts,
            // and the service checks them again.
            if (alarmUri == null || AlarmUtils.getAlarmId(alarmUri) == -1) {
                return;
            }
            alarmIntent.setData(alarmUri);
            int globalId = intent.getIntExtra("intent.extra.alarm.global.id", -1);
            //  获取闹钟状态
            int state = intent.getIntExtra("intent.extra.alarm.state", -1);

            // Missing extras are forwarded as -1, and the service treats a -1 state as a request
            // to re-enable the alarm.
            alarmIntent.putExtra("intent.extra.alarm.global.id", globalId);
            alarmIntent.putExtra("intent.extra.alarm.state", state);

        } else if ("show_and_dismiss_alarm".equals(action)) {
            alarmIntent.setData(intent.getData());
        } else if ("clock.alarm.digitalclock.assist".equals(action)) {
            int requestId = intent.getIntExtra("requestId", -1);
            alarmIntent.putExtra("requestId", requestId);
        }
        // Any other non-empty action, such as boot completed, is forwarded with only its action.
        ServiceHelper.startService(context, alarmIntent);
    }

}
