package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's services, tolerating a start the platform refuses from the background.
 */
public final class ServiceHelper {
    private ServiceHelper() {
    }

    public static ComponentName startService(Context context, Intent intent) {
        try {
            return context.startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }
}
