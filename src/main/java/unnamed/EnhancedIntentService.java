package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that works on its intents; IntentTimeoutTask gives up an intent that runs too long.
 */
public abstract class EnhancedIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Marks the intent as done, and the service stops. */
    void finishIntent() {
        stopSelf();
    }
}
