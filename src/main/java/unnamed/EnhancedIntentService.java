package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles each started intent on a worker thread and stops once every intent is finished. An intent
 * still running after the timeout is given up by IntentTimeoutTask.
 */
public abstract class EnhancedIntentService extends Service {
    static final long INTENT_TIMEOUT = 20000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastStartId;
    private int runningIntents;

    protected abstract void handleIntent(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        synchronized (this) {
            lastStartId = startId;
            runningIntents++;
        }
        final IntentTimeoutTask timeout = new IntentTimeoutTask(this, intent);
        handler.postDelayed(timeout, INTENT_TIMEOUT);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleIntent(intent);
                // Checked on the main thread, where the timeout runs, so an intent finishes once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler.hasCallbacks(timeout)) {
                            handler.removeCallbacks(timeout);
                            finishIntent();
                        }
                    }
                });
            }
        });
        return START_REDELIVER_INTENT;
    }

    /** Marks one intent as done; the service stops when none is left. */
    void finishIntent() {
        synchronized (this) {
            if (--runningIntents == 0) {
                stopSelfResult(lastStartId);
            }
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
