/*
 * Declares a string-keyed store of bitmaps that callers can read, list, add to and remove from one
 * key at a time.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
    Bitmap getBitmap(String key);

    Collection<String> getKeys();

    boolean putBitmap(String key, Bitmap bitmap);

    Bitmap removeBitmap(String key);
}
