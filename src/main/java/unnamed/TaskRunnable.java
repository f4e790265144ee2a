/*
 * Runs a dispatcher's continuation against a task and completes the dispatcher's task source with
 * the outcome: the returned value as the result, or the thrown exception as a failure.
 */
package unnamed;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

final class TaskRunnable implements Runnable {
  private Task task;
  private ContinuationListener dispatcher;

  TaskRunnable(ContinuationListener dispatcher, Task task) {
    this.dispatcher = dispatcher;
    this.task = task;
  }

  @Override
  public final void run() {
    Object result;
    try {
      result = this.dispatcher.continuation.then(this.task);
    } catch (RuntimeExecutionException wrapper) {
      // A RuntimeExecutionException is unwrapped, so the source fails with its underlying
      // exception; a cause that is not an Exception leaves the wrapper itself as the failure.
      if (wrapper.getCause() instanceof Exception) {
        this.dispatcher.taskSource.setException((Exception) wrapper.getCause());
      } else {
        this.dispatcher.taskSource.setException(wrapper);
      }
      return;
    } catch (Exception e) {
      this.dispatcher.taskSource.setException(e);
      return;
    }
    this.dispatcher.taskSource.setResult(result);
  }
}
