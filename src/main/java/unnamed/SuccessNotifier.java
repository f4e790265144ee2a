/*
 * Runnable that passes a finished task's result to the wrapper's success listener, holding the
 * wrapper's lock and skipping the call if the listener is null.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

final class SuccessNotifier implements Runnable {
    private SuccessListenerWrapper owner;
    private Task task;

    SuccessNotifier(SuccessListenerWrapper wrapper, Task task) {
        this.owner = wrapper;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            if (owner.listener != null) {
                owner.listener.onSuccess(task.getResult());
            }
        }
    }
}
