package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks for the calendar permission from the calendar page. The hosting activity passes the
 * answer to onRequestPermissionsResult: granted turns sync on and reloads the alarms with the
 * calendar's events; refused keeps sync off, the page does not ask again and the exit reminder
 * offers the sync.
 */
public class CalendarPermissionHelper {

    public static void request(Activity activity) {
        PermissionHelper.requestPermissions(activity);
    }

    public static boolean onRequestPermissionsResult(final Context context, int requestCode, int[] grantResults) {
        if (requestCode != PermissionHelper.REQUEST_CODE) {
            return false;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        CalendarPrefs.getInstance(context).setRefused(!granted);
        AppSettings.getInstance(context).setSyncGoogleCalendar(granted);
        if (granted) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlarmCache.getInstance().refreshAlarms(context.getApplicationContext());
                }
            });
        } else {
            AppSettings.getInstance(context).setNeedShowCalendarReminder(true);
        }
        return true;
    }
}
