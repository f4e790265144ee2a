/*
 * Gates Android logging behind one flag read from DevConfig's "log" entry. Each helper writes at
 * its own Log level, and only when that flag is true.
 */
package unnamed;

import android.util.Log;

public class DebugLog
{
    public static String ARROW = " --> ";

    /**
     * This flag is read once, when the class initialises. Changing the config later does not
     * change it.
     */
    private static boolean enabled = DevConfig.getBoolean("log");

    public static boolean isEnabled() {
        return enabled;
    }

    public static void info(String tag, String msg) {
        if (isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static void debug(String tag) {
        if (isEnabled()) {
            Log.d(tag, " ");
        }
    }

    public static void debugWithMessage(String tag, String msg)
    {
        if (isEnabled())
            Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * The first argument is the tag and the rest are joined with no separator, so debug("Clock",
     * "a", "=", "1") logs "a=1" under "Clock". At least one argument is needed.
     */
    public static void debug(String... message) {
        if (isEnabled()) {
            StringBuilder result = new StringBuilder();

            for (int i = 1; i < message.length; i++) {
                result.append(message[i]);
            }
            Log.d(message[0], result.toString());
        }
    }

    public static void error(String tag, String msg, Throwable tr)
    {
        if (isEnabled())
            Log.e(tag, msg, tr);
    }
}
