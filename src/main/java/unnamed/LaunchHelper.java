package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside launch/ad service that shows its screen at start, which is not part of
 * this build: show only notes the request in the log and shows nothing.
 */
public class LaunchHelper {
    private static final LaunchHelper instance = new LaunchHelper();

    public static LaunchHelper getInstance() {
        return instance;
    }

    public void show(Context context, int position, int flags, String tag) {
        Log.d("LaunchHelper", "show " + position + " " + flags + " " + tag);
    }
}
