package unnamed;

import java.util.concurrent.Executor;

/**
 * The executors a {@link RequestManager} takes over when it is created.
 */
public class ServiceConfig {
	final Executor uiExecutor;
	final Executor backgroundExecutor;

	public ServiceConfig(Executor uiExecutor, Executor backgroundExecutor) {
		this.uiExecutor = uiExecutor;
		this.backgroundExecutor = backgroundExecutor;
	}
}
