/*
 * Answers two connectivity questions from the active network reported by ConnectivityManager. Both
 * methods return false when the context is null, when ACCESS_NETWORK_STATE is not held, or when no
 * service or active network exists.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

  public static boolean isNetworkAvailable(Context context) {
    if (context == null || !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
      return false;
    }
    boolean availableTag = false;
    if (null != context) {
      ConnectivityManager con = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (null != con) {
        NetworkInfo info = con.getActiveNetworkInfo();
        // isAvailable() is the check here, so a network that is available but not yet connected
        // still counts.
        if (null != info && info.isAvailable()) {
          availableTag = true; // 连接
        }
      }
    }
    return availableTag;
  }

  public static boolean isWifiConnected(Context context) {
    if (context == null || !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
      return false;
    }
    ConnectivityManager connManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connManager != null ? connManager.getActiveNetworkInfo() : null;
    // The network must be connected and of type Wi-Fi, so mobile data gives false.
    return networkInfo != null && networkInfo.isConnected()
        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }
}
