package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * Passes a failed task's exception to its owner's failure listener, unless the owner was cancelled.
 */
final class ListenerRunnable implements Runnable {
    private final FailureCallback<?> owner;
    private final Task<?> task;

    ListenerRunnable(FailureCallback<?> owner, Task<?> task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            if (owner.failureListener != null) {
                owner.failureListener.onFailure(task.getException());
            }
        }
    }
}
