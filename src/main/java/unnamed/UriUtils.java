package unnamed;

import android.graphics.Color;
import android.net.Uri;

/**
 * Reads the attribute values of skin.xml and config.xml. A missing (null), empty or malformed
 * value gives null, 0, 0f or false, so a skin may leave out any attribute. Colours are written
 * #RRGGBB or #AARRGGBB.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static String getString(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.length() == 0 ? null : value;
    }

    public static Uri parse(String value) {
        value = getString(value);
        return value == null ? null : Uri.parse(value);
    }

    public static int getInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float getFloat(String value) {
        try {
            return value == null ? 0f : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static boolean getBoolean(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }

    public static int getColor(String value) {
        return getColorOr(value, 0);
    }

    public static int getColorOr(String value, int defaultColor) {
        value = getString(value);
        if (value == null) {
            return defaultColor;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
