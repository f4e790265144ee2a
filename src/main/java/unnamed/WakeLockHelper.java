package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Makes the partial wake lock that keeps a running countdown ticking with the screen off. The
 * caller acquires and releases it.
 */
public class WakeLockHelper {

    public static PowerManager.WakeLock newWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "clock:timer");
        wakeLock.setReferenceCounted(false);
        return wakeLock;
    }
}
