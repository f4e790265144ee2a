/*
 * Stand-in for the old play-services connection tracker: binds a service through the Context.
 */
package com.google.android.gms.common.stats;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class zza {
    public boolean zza(Context context, String tag, Intent intent, ServiceConnection connection, int flags) {
        return context.bindService(intent, connection, flags);
    }
}
