package unnamed;

import android.content.Context;

public class ResourceUtils {
    /**
     * Type code of raw resources, the only type callers look up.
     */
    public static final int TYPE_RAW = 10;

    /**
     * Looks the name up among the app's own resources. Returns 0 when there is no such resource
     * or the type code is unknown.
     */
    public static int getResourceId(Context context, String name, int type) {
        if (type != TYPE_RAW) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
