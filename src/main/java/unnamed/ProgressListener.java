/*
 * Callback that reports current and total progress for an image URI and view.
 */
package unnamed;

import android.view.View;

public interface ProgressListener
{
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
