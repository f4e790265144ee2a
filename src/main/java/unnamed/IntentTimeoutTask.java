package unnamed;

import android.content.Intent;
import android.util.Log;

/**
 * A {@link Runnable} which runs once the execution of the intent times out.
 */
final class IntentTimeoutTask implements Runnable {
  private EnhancedIntentService service;
  private Intent intent;

  /**
   * @param intent intent which is being processed.
   */
  IntentTimeoutTask(EnhancedIntentService service, Intent intent) {
    this.service = service;
    this.intent = intent;
  }

  @Override
  public final void run() {
    // String.valueOf turns a null action into "null", so logging cannot fail on it.
    String action = String.valueOf(intent.getAction());
    Log.w(
        "EnhancedIntentService",
        new StringBuilder(61 + String.valueOf(action).length()).append(
            "Service took too long to process intent: ").append(action).append(
            " App may get closed.").toString());
    // Called on timeout even if the intent's work is still running.
    service.finishIntent();
  }
}
