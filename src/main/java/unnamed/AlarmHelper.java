package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.elmevik.alarmclock.MainApp;

/**
 * Process and device checks for the app's start, and the alarm screen's hooks.
 */
public final class AlarmHelper {

    public static final class DataPaths {
        /** The app's folder on external storage. */
        public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/clock.alarm.digitalclock";
    }

    /** The ringing screen while it is open. */
    public static Activity activeActivity;

    private AlarmHelper() {
    }

    /**
     * Rings a fired alarm: its ongoing "snoozed" notice goes, and the ringing screen, sound and
     * notification start unless a higher-ranked alarm is already ringing.
     */
    public static void showAlarmUi(Context context, Alarm alarm) {
        AlarmNotifier.cancelNotification(context, alarm);
        AlarmNotifier.showAlarm(context, alarm);
        if (AlarmNotifier.lastAlarm == alarm) {
            AlarmNotifier.showAlarmNotification(context, alarm);
        }
    }

    /**
     * Ends the ringing when alarm is the one ringing.
     */
    public static void dismissAlarmUi(Context context, Alarm alarm) {
        if (AlarmNotifier.lastAlarm != null && alarm.equals(AlarmNotifier.lastAlarm)) {
            AlarmNotifier.cleanup(context);
        }
    }

    /**
     * Clears the screen and sound of the alarm ringing before alarm takes over.
     */
    public static void launchAlarm(Context context, Alarm alarm) {
        AlarmNotifier.cleanup(context);
    }

    /**
     * True in the app's main process, where the start-up work runs.
     */
    public static boolean isReady() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        String process = Application.getProcessName();
        return process == null || process.equals(MainApp.getInstance().getPackageName());
    }

    /**
     * True when the device has a calendar provider to sync with.
     */
    public static boolean isSupported() {
        return MainApp.getInstance().getPackageManager().resolveContentProvider("com.android.calendar", 0) != null;
    }
}
