package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Memory cache that holds its bitmaps through weak references, so the collector may free any entry
 * nothing else uses. It sets no size limit.
 */
public class MemoryCacheBase extends BaseMemoryCache {
	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}
}
