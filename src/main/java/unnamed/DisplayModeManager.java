/*
 * Keeps one shared charging and dock state and fans events out to DisplayModeListener objects.
 * Charging is first read from the battery intent that apply gets back on registering, and
 * onReceive updates both flags. A battery or dock broadcast reaches listeners only when one of the
 * flags actually flips. Unlock, touch and settings events always go to every listener.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.elmevik.alarmclock.MainApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the charging and dock state (the bedside clock's display modes) and tells its listeners
 * when either changes, the user unlocks the device or touches the bedside screen, or the bedside
 * settings are saved.
 */
public class DisplayModeManager extends BroadcastReceiver {
    private static DisplayModeManager instance;

    private final List<DisplayModeListener> listeners = new ArrayList<>();
    private boolean charging;
    private boolean dockMode;
    /**
     * Guards apply against registering the receiver twice. Nothing here resets it or unregisters
     * the receiver.
     */
    private boolean applied;

    public static synchronized DisplayModeManager getInstance() {
        if (instance == null) {
            instance = new DisplayModeManager();
        }
        return instance;
    }

    /** Registers for the battery, dock and unlock broadcasts and reads the current state. */
    public void apply() {
        if (applied) {
            return;
        }
        applied = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_DOCK_EVENT);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        Context context = MainApp.getAppContext();
        // registerReceiver returns the current sticky ACTION_BATTERY_CHANGED intent, so charging
        // is right before any broadcast arrives. dockMode is only set from later dock broadcasts.
        Intent battery = context.registerReceiver(this, filter);
        if (battery != null) {
            charging = isPlugged(battery);
        }
    }

    private static boolean isPlugged(Intent battery) {
        // EXTRA_PLUGGED is 0 on battery and a nonzero plug type otherwise, so any power source
        // counts as charging.
        return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // Iterating over a copy lets a listener add or remove listeners during its callback
            // without a ConcurrentModificationException.
            for (DisplayModeListener l : new ArrayList<>(listeners)) {
                l.onUserActivity();
            }
            return;
        }
        // The old values are kept so that a repeated battery broadcast with the same plug state
        // notifies no one.
        boolean oldCharging = charging, oldDock = dockMode;
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            charging = isPlugged(intent);
        } else if (Intent.ACTION_DOCK_EVENT.equals(action)) {
            // Any dock state other than undocked counts as docked, and a missing extra reads as
            // undocked.
            dockMode = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED) != Intent.EXTRA_DOCK_STATE_UNDOCKED;
        }
        if (oldCharging != charging || oldDock != dockMode) {
            for (DisplayModeListener l : new ArrayList<>(listeners)) {
                l.onDisplayModeChanged();
            }
        }
    }

    /** A touch on the bedside screen. */
    public void notifyTouch() {
        for (DisplayModeListener l : new ArrayList<>(listeners)) {
            l.onTouchActivity();
        }
    }

    /** The bedside settings were saved. */
    public void notifySettingsChanged() {
        for (DisplayModeListener l : new ArrayList<>(listeners)) {
            l.onSettingsChanged();
        }
    }

    public boolean isCharging() {
        return charging;
    }

    public boolean isDockMode() {
        return dockMode;
    }

    public void addListener(DisplayModeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DisplayModeListener listener) {
        listeners.remove(listener);
    }

    public interface DisplayModeListener {
        void onDisplayModeChanged();

        void onUserActivity();

        void onTouchActivity();

        void onSettingsChanged();
    }
}
