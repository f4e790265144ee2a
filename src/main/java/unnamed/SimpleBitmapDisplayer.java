package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

/**
 * Simplest implementation of {@link LoadCompleteListener}.
 * <br />
 * Just displays received {@link Bitmap} in {@link ImageAware} - without any animations and so on.
 */
public final class SimpleBitmapDisplayer implements LoadCompleteListener {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// loadedFrom is ignored, so memory, disk and network loads all display at once, without
		// animation.
		imageAware.setImageBitmap(bitmap);
	}
}
