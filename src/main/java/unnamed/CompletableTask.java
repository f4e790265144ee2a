/*
 * Completes a Play services Task once and then hands it to listeners. One lock guards the
 * completion flag, the outcome and the pending listener list, but every listener runs outside the
 * lock. That happens either in flush, right after setResult or setException, or in add, when the
 * task is already done. Cancellation is never reported.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A task completed once, with a result or an exception; its listeners run when it completes, or at
 * once when added to a completed task.
 */
public class CompletableTask<T> extends Task<T> {
    /**
     * Runs a callback on the calling thread. The overloads without an executor and the Activity
     * overloads use it, and the activity itself is not kept, so their listeners run on whichever
     * thread completes the task or adds the listener.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private final Object lock = new Object();
    private final List<CompletionListener<T>> listeners = new ArrayList<>();
    /**
     * complete goes from false to true once and never back, and it is set together with result or
     * exception under the lock.
     */
    private boolean complete;
    private T result;
    private Exception exception;

    public void setResult(T result) {
        synchronized (lock) {
            // A second completion of either kind throws IllegalStateException before anything is
            // changed, so the first outcome stays and flush is reached once per completion.
            checkNotComplete();
            this.result = result;
            complete = true;
        }
        // flush is called after the lock is released, so a listener that reads the result or adds
        // another listener does not run while the lock is held.
        flush();
    }

    public void setException(Exception exception) {
        synchronized (lock) {
            checkNotComplete();
            this.exception = exception;
            complete = true;
        }
        flush();
    }

    @SuppressWarnings("unchecked")
    public void onSuccess(Object result) {
        // The cast is unchecked, so a wrongly typed value only fails where a caller uses the
        // result as T.
        setResult((T) result);
    }

    public void onError(Exception exception) {
        setException(exception);
    }

    private void checkNotComplete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    private void flush() {
        List<CompletionListener<T>> pending;
        synchronized (lock) {
            // Copying and clearing under the lock hands each waiting listener out exactly once. A
            // listener added at the same moment either is in the list before the copy, or sees
            // complete in add and runs there.
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CompletionListener<T> listener : pending) {
            listener.onComplete(this);
        }
    }

    private void add(CompletionListener<T> listener) {
        synchronized (lock) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        // Reached only when the task is already complete, so a late listener runs at once on the
        // adding thread.
        listener.onComplete(this);
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // Passing null to setException leaves exception null, so the task then reads as
            // successful with a null result.
            return complete && exception == null;
        }
    }

    @Override
    public T getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        synchronized (lock) {
            // isInstance is false for a null exception, so success or an incomplete task falls
            // through to getResult, which still throws IllegalStateException while incomplete.
            if (type.isInstance(exception)) {
                throw type.cast(exception);
            }
        }
        return getResult();
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(DIRECT, listener);
    }

    @Override
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(DIRECT, listener);
    }

    @Override
    public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        add(new SuccessListenerWrapper<>(executor, listener));
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(DIRECT, listener);
    }

    @Override
    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(DIRECT, listener);
    }

    @Override
    public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        add(new FailureCallback<>(executor, listener));
        return this;
    }
}
