/*
 * Runs a Continuation once an observed task completes. Completion never does work on the calling
 * thread: it hands a TaskRunnable, built from this listener and the finished task, to the supplied
 * executor. The continuation and its task source are package-visible for that runnable.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class ContinuationListener<TResult, TContinuationResult> implements CompletionListener<TResult> {
    private final Executor executor;
    final Continuation<TResult, TContinuationResult> continuation;
    final CompletableTask<TContinuationResult> taskSource;

    public ContinuationListener(Executor executor,
                                Continuation<TResult, TContinuationResult> continuation,
                                CompletableTask<TContinuationResult> taskSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.taskSource = taskSource;
    }

    @Override
    public final void cancel() {
        // This listener has no cancel path, so every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Execution timing and thread depend wholly on the executor passed in.
        this.executor.execute((new TaskRunnable(this, task)));
    }
}
