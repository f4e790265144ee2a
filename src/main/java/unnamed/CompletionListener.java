package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * Hook for task completion; cancel lets the wrapped listener be dropped.
 */
interface CompletionListener<TResult>
{
    /** Drops the wrapped listener. */
    void cancel();

    /** Handles a completed task. */
    void onComplete(Task<TResult> task);
}
