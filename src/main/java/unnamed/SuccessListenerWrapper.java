/*
 * Adapts an OnSuccessListener to CompletionListener. onComplete ignores unsuccessful tasks. For
 * successful ones it checks under the lock that cancel has not cleared the listener, then posts a
 * SuccessNotifier for this wrapper and task to the executor.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class SuccessListenerWrapper<TResult> implements CompletionListener<TResult>
{
    final Object lock = new Object();

    private final Executor executor;

    OnSuccessListener<? super TResult> listener;

    public SuccessListenerWrapper(Executor executor, OnSuccessListener<? super TResult> listener)
    {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void cancel()
    {
        synchronized (lock)
        {
            listener = null;
        }
    }

    @Override
    public final void onComplete(Task<TResult> task)
    {
        if (task.isSuccessful())
        {
            synchronized (lock)
            {
                // A cleared listener means cancel already ran, so nothing is scheduled.
                if (listener == null)
                {
                    return;
                }
            }
            executor.execute(new SuccessNotifier(this, task));
        }
    }
}
