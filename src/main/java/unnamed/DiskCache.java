package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache for {@link android.graphics.Bitmap Bitmap}s and streams.
 */
public interface DiskCache {

	/**
	 * Looks up the cached file stored under key.
	 */
	File get(String key);

	/**
	 * Stores a stream under key, reporting progress through the callback.
	 */
	boolean put(String key, InputStream imageStream, StreamUtils.ProgressCallback progressCallback) throws IOException;

	boolean put(String key, Bitmap bitmap) throws IOException;

}
