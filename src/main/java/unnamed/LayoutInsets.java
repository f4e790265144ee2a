package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

import com.elmevik.alarmclock.MainApp;

/**
 * System-bar sizes for screens that draw under a translucent status bar: their top bars are moved
 * down by the status-bar height, and their bottoms up by the navigation-bar height when that bar
 * is translucent too.
 */
public class LayoutInsets {

    public static void applyStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static int getStatusBarHeight() {
        return systemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null || (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0) {
            return 0;
        }
        return systemDimen("navigation_bar_height");
    }

    private static int systemDimen(String name) {
        Resources res = MainApp.getAppContext().getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
