package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Presents not strong caching interface. If we can't find some image in cache than it can be weak reference already finalized by GC
 */
public abstract class BaseMemoryCache implements BitmapCache {

	/**
	 * Values are not strong references, so the collector may clear an entry's bitmap while its key
	 * stays in the map.
	 */
	private final Map<String, Reference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, Reference<Bitmap>>());

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap result = null;
		Reference<Bitmap> reference = cache.get(key);
		if (reference != null) {
			// Null both when the key is absent and when its bitmap was already collected.
			result = reference.get();
		}
		return result;
	}

	@Override
	public boolean putBitmap(String key, Bitmap value) {
		cache.put(key, createReference(value));
		return true;
	}

	@Override
	public Bitmap removeBitmap(String key) {
		Reference<Bitmap> bmpRef = cache.remove(key);
		return bmpRef == null ? null : bmpRef.get();
	}

	@Override
	public Collection<String> getKeys() {
		// Iterating a synchronized map's key set requires holding its lock; the copy gives callers
		// a snapshot.
		synchronized (cache) {
			return new HashSet<String>(cache.keySet());
		}
	}

	/** Creates {@link Reference not strong} reference of value */
	protected abstract Reference<Bitmap> createReference(Bitmap value);
}
