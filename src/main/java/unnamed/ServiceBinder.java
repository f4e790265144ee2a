package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.stats.zza;

/**
 * What a ConnectionRecord shares with the others of its context: the lock, the main-thread handler
 * its bind timeout is posted to, the connection tracker and the timeout itself.
 */
public final class ServiceBinder {
    final Object lock = new Object();
    final Handler handler;
    final zza connectionTracker = new zza();
    final Context context;
    final long bindTimeout;

    public ServiceBinder(Context context, long bindTimeout) {
        this.context = context.getApplicationContext();
        this.bindTimeout = bindTimeout;
        this.handler = new Handler(Looper.getMainLooper());
    }
}
