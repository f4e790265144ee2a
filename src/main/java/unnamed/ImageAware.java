/*
 * Describes an image target that wraps a view: its scale type, setters for a bitmap or drawable,
 * an id, and a collected check.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public interface ImageAware
{
    ViewScaleType getScaleType();

    View getWrappedView();
    boolean setImageBitmap(Bitmap bitmap);
    boolean setImageDrawable(Drawable drawable);

    boolean isCollected();
    int getId();
}
