package unnamed;

import android.app.Application;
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

    private AlarmHelper() {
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
