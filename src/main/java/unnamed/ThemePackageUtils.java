package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells themes installed as apps (from the store) from theme files the app keeps itself.
 */
public class ThemePackageUtils {

    public static boolean isIncludedInGoogle(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
