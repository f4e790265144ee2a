package unnamed;

import android.os.Build;

/**
 * Switches that depend on the platform level, and the calendar-reminder switch of DevConfig.
 */
public final class FeatureFlags {
    /** setExact is needed from KitKat on, where set() is inexact. */
    public static final boolean EXACT_ALARMS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean priorityEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    /** Lock-screen visibility and heads-up views exist from Lollipop on. */
    public static final boolean expandedEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** Mobile data can no longer be switched by apps from Lollipop on; its settings open instead. */
    public static final boolean OPEN_SETTINGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /** Pages let their children draw outside (shadows, ripples) from Lollipop on. */
    public static final boolean clipDisabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private FeatureFlags() {
    }

    /**
     * True when the app's own calendar reminder replaces the calendar sync.
     */
    public static boolean isEnabled() {
        return DevConfig.getBoolean("calendar_reminder");
    }
}
