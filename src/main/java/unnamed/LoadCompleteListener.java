/*
 * Callback given a loaded Bitmap, its target ImageAware and the LoadedFrom source.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public interface LoadCompleteListener{
  void display(Bitmap bmp, ImageAware view, LoadedFrom from);
}
