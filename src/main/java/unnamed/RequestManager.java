/*
 * Holds per-request state: names looked up by item id, per-key locks, started, finished and
 * cancelled flags, and a shared monitor object. Runnables passed to execute go to a task
 * distributor from the library's default configuration factory. The UI and background executors
 * taken from the config are kept alongside it.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

public class RequestManager {

	/**
	 * Wrapped with synchronizedMap, so each get and remove runs under the map's own lock.
	 */
	private final Map<Integer, String> namesById = Collections.synchronizedMap(new HashMap<Integer, String>());
	/**
	 * Keys are held weakly, so an entry can disappear once nothing else references its key string.
	 */
	private final Map<String, ReentrantLock> locksByKey = new WeakHashMap<String, ReentrantLock>();

	private final AtomicBoolean started = new AtomicBoolean(false);
	private final AtomicBoolean finished = new AtomicBoolean(false);
	private final AtomicBoolean cancelled = new AtomicBoolean(false);

	private final Object lock = new Object();

	final ServiceConfig config;

	private Executor uiExecutor;
	private Executor backgroundExecutor;
	private Executor executor;

	RequestManager(ServiceConfig config) {
		this.config = config;
		uiExecutor = config.uiExecutor;
		backgroundExecutor = config.backgroundExecutor;
		executor = DefaultConfigurationFactory.createTaskDistributor();
	}

	/** Returns the name stored for the id of the given item */
	public String getName(ImageAware imageAware) {
		// Returns null when no name is stored for that id.
		return namesById.get(imageAware.getId());
	}

	void removeName(ImageAware imageAware) {
		namesById.remove(imageAware.getId());
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	/**
	 * Returns the flag object itself rather than its value, so callers can set or compareAndSet
	 * it.
	 */
	public AtomicBoolean getStarted() {
		return started;
	}

	public Object getLock() {
		return lock;
	}

	public boolean isFinished() {
		return finished.get();
	}

	public boolean isCancelled() {
		return cancelled.get();
	}
}
