package unnamed;

import android.content.Context;
import android.support.multidex.MultiDex;

public class MultiDexHelper {
    /** Adds the secondary dex files to the class loader on runtimes without native multidex. */
    public static void install(Context context) {
        MultiDex.install(context);
    }
}
