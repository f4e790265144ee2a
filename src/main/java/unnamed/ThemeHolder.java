/*
 * Holds key, label, data, resources and assets fields beside a public lock.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class ThemeHolder {
	String key;
	String label;
	ImageAware data;
	public ReentrantLock lock;
	ThemeResources resources;
	ThemeAssets assets;
}
