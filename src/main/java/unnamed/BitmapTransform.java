/*
 * Single-method contract that takes one Bitmap and returns its transformed Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapTransform {
    Bitmap transform(Bitmap bitmap);
}
