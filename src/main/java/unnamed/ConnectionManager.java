package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bedside screen's connection switches: key 1 Wi-Fi (WifiToggle), key 2 mobile data
 * (MobileDataToggle). A switch is created, and registers for its state, when first used; all are
 * released when the last listener goes. Each state change reaches the listeners as a one-item
 * list with bits 1.
 */
public class ConnectionManager implements DataListener {
    private static ConnectionManager instance;

    private Context context;
    private WifiToggle wifiToggle;
    private MobileDataToggle mobileDataToggle;
    private List<AlarmListView<DataItem>> listeners = new ArrayList<>();

    private ConnectionManager(Context context) {
        this.context = context;
    }

    public static synchronized ConnectionManager from(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context.getApplicationContext());
        }
        return instance;
    }

    private ConnectionToggle getToggle(int key) {
        if (key == 1) {
            if (wifiToggle == null) {
                wifiToggle = new WifiToggle(context);
                wifiToggle.setListener(this);
            }
            return wifiToggle;
        } else if (key == 2) {
            if (mobileDataToggle == null) {
                mobileDataToggle = new MobileDataToggle(context);
                mobileDataToggle.setListener(this);
            }
            return mobileDataToggle;
        }
        return null;
    }

    /**
     * The current state of a key; an unknown key reads as off.
     */
    public DataItem getItem(int key) {
        ConnectionToggle toggle = getToggle(key);
        return new DataItem(key, toggle == null ? 0 : toggle.getState());
    }

    public void switchNetwork(int key) {
        ConnectionToggle toggle = getToggle(key);
        if (toggle != null) {
            toggle.toggle();
        }
    }

    public void addListener(AlarmListView<DataItem> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AlarmListView<DataItem> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            if (wifiToggle != null) {
                wifiToggle.unregister();
                wifiToggle = null;
            }
            if (mobileDataToggle != null) {
                mobileDataToggle.unregister();
                mobileDataToggle = null;
            }
        }
    }

    @Override
    public void onStateChanged(int key, int state, String extra) {
        List<DataItem> changed = Collections.singletonList(new DataItem(key, state));
        for (AlarmListView<DataItem> listener : new ArrayList<>(listeners)) {
            listener.onDataChanged(changed, 1);
        }
    }
}
