package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Advertising-id lookup and a guarded activity start. The advertising id comes from Google Play
 * services, which this build does not hold, so fetch is a stand-in that finds no id.
 */
public class GoogleAidProvider {

    public static String fetch(Context context) {
        return null;
    }

    /**
     * Starts the activity; false when no activity takes the intent or starting it is refused.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
