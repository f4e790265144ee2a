package unnamed;

import android.preference.PreferenceManager;

import com.elmevik.alarmclock.MainApp;

public class SettingsFlags {
    /** Whether the user has hidden the world-cup ball of the clock tab. */
    public static boolean isHideWorldCup() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.getAppContext()).getBoolean("key_hide_world_cup", false);
    }
}
