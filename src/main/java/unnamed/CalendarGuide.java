package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The calendar guide is shown once; GuideDialog writes the same flag when it opens.
 */
public class CalendarGuide {
    private static final String KEY_SHOWN = "KEY_IS_SHOW_GUIDE_DIALOG";

    public static boolean hasShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOWN, false);
    }

    public static void markShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHOWN, true).apply();
    }
}
