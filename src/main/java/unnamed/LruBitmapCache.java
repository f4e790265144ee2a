package unnamed;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.nostra13.universalimageloader.utils.L;

/**
 * Base memory cache for {@link android.graphics.Bitmap bitmap} objects.
 * <p/>
 * Provides common features for memory cache. Extends this class if you want to realize your own bitmap memory cache
 * (don't forget realize all abstract methods).
 */
public abstract class LruBitmapCache extends BaseMemoryCache {
	private final int maxSize;
	private final AtomicInteger currentSize;
	private final List<Bitmap> bitmaps = Collections.synchronizedList(new LinkedList<Bitmap>());

	/**
	 * @param bitmapSize Maximum memory size (in bytes) for cached bitmaps
	 */
	public LruBitmapCache(int bitmapSize) {
		maxSize = bitmapSize;
		currentSize = new AtomicInteger();
		// Above 16 MB (16,777,216 bytes) this only logs a warning, and the size is still used.
		if (bitmapSize > 1024 * 1024 * 16)
			L.w("You set too large memory cache size (more than %1$d Mb)", 16);
	}

	@Override
	public boolean putBitmap(String key, Bitmap value) {
		boolean putSuccessfully = false;

		int valueSize = getSize(value);
		int maxSize = getMaxSize();
		// Despite its name, this holds the used size, not the space left.
		int sizeLeft = currentSize.get();

		// A value of maxSize or more is neither counted nor evicted for, yet super.putBitmap still
		// stores it and putBitmap returns false.
		if (valueSize < maxSize) {
			// cache size is less than the max size.
			// remove the lru cache until there is enough space to put the new value.
			while (sizeLeft + valueSize > maxSize) {
				Bitmap removedValue = removeOldest();
				// Size drops only for bitmaps this list actually tracked.
				if (bitmaps.remove(removedValue)) {
					sizeLeft = currentSize.addAndGet(-getSize(removedValue));
				}
			}

			// add the new value.
			bitmaps.add(value);
			currentSize.addAndGet(valueSize);
			putSuccessfully = true;
		}

		super.putBitmap(key, value);
		return putSuccessfully;
	}

	@Override
	public Bitmap removeBitmap(String key) {
		Bitmap previousValue = super.getBitmap(key);
		// Size is reduced only if the bitmap was tracked, which keeps the count in step with the
		// list.
		if (previousValue != null && bitmaps.remove(previousValue)) {
			currentSize.addAndGet(-getSize(previousValue));
		}
		return super.removeBitmap(key);
	}


	protected int getMaxSize() {
		return maxSize;
	}

	/**
	 * Returns size of <b>value</b> for limiting memory cache size (e.g. you can return value's size in bytes).
	 * This method invokes for each {@link android.graphics.Bitmap bitmap} that is put to memory cache.
	 *
	 * @return Size of bitmap
	 */
	protected abstract int getSize(Bitmap value);

	/**
	 * Returns oldest {@link android.graphics.Bitmap bitmap} from memory cache.
	 *
	 * @return Oldest bitmap
	 */
	protected abstract Bitmap removeOldest();

}
