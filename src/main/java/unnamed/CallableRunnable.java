/*
 * Adapts a Callable into a Runnable: run passes the task's result to onSuccess, and passes any
 * Exception, including one thrown by onSuccess, to onError.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class CallableRunnable implements Runnable {

	private Callable task;
	private CompletableTask callback;

	public CallableRunnable(CompletableTask callback, Callable task) {
		this.callback = callback;
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			Object result = task.call();
			callback.onSuccess(result);
		} catch (Exception e) {
			callback.onError(e);
		}
	}
}
