/*
 * Stand-in for the outside runtime-permission helper: once a permission is refused for good, the
 * app can only send the user to its system settings page.
 */
package com.snail.utilsdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class RunTimePermissionUtils {
    private RunTimePermissionUtils() {
    }

    public static void requestPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
