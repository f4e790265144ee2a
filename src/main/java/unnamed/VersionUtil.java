/*
 * Platform-level flags, each computed once at class load from Build.VERSION.SDK_INT; on API 21,
 * for example, HAS_LOLLIPOP is true and HAS_LOLLIPOP_MR1 is false. getVersionName ignores its
 * context.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class VersionUtil {
	
	/**
	 * The values are fixed when the class is initialized and are read as plain constants
	 * afterwards.
	 */
	public static final boolean HAS_JELLY_BEAN = Build.VERSION.SDK_INT >= 16;
    public static final boolean HAS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	public static final boolean HAS_ICE_CREAM_SANDWICH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	public static final boolean HAS_KITKAT = Build.VERSION.SDK_INT >= 19;
	public static final boolean HAS_LOLLIPOP = Build.VERSION.SDK_INT >= 21;
	public static final boolean HAS_LOLLIPOP_MR1 = Build.VERSION.SDK_INT >= 22;
	/**
	 * Always returns an empty string.
	 */
	public static String getVersionName(Context context) {
		return "";
	}
}
