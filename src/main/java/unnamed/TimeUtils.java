package unnamed;

import android.content.Context;
import android.provider.Settings;

public class TimeUtils {
    /** True while the system sets its clock from the network. */
    public static boolean shouldUpdateTime(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1) == 1;
    }
}
