/*
 * Hands a failed task to an OnFailureListener through the given executor and ignores successful
 * tasks. cancel clears the listener under the lock, after which onComplete stops posting.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class FailureCallback<TResult> implements CompletionListener<TResult> {
  private final Executor executor;
  final Object lock = new Object();
  /**
   * Null after cancel; read and cleared under lock.
   */
  OnFailureListener failureListener;

  public FailureCallback(Executor executor, OnFailureListener failureListener) {
    this.executor = executor;
    this.failureListener = failureListener;
  }

  @Override
  public final void cancel() {
    synchronized (lock) {
      failureListener = null;
    }
  }

  @Override
  public final void onComplete(Task<TResult> task) {
    if (task.isSuccessful()) {
      return;
    }
    synchronized (lock) {
      if (failureListener == null) {
        return;
      }
    }
    executor.execute(new ListenerRunnable(this, task));
  }
}
