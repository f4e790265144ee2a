package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside statistics/widget SDK the app starts at launch, which is not part of
 * this build: init only notes the call in the log.
 */
public class WidgetHelper {
    public static void init(Context context) {
        Log.d("WidgetHelper", "init " + context.getPackageName());
    }
}
