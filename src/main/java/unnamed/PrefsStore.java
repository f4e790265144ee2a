package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file. Each put is applied at once in memory and written to disk in
 * the background. Cached instances come from {@link PreferencesCache}.
 */
public class PrefsStore {
    private final SharedPreferences preferences;

    public PrefsStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * 0 when the key is absent.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * 0 when the key is absent.
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public void put(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }
}
