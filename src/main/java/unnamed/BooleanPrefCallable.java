/*
 * Reads one boolean preference lazily: the value is looked up each time call() runs, not when the
 * object is built.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

public final class BooleanPrefCallable implements Callable {
    private SharedPreferences preferences;
    private Boolean defaultValue;
    private String key;

    public BooleanPrefCallable(SharedPreferences sharedPrefs, String key, Boolean defValue) {
        preferences = sharedPrefs;
        this.key = key;
        defaultValue = defValue;
    }

    @Override
    public final Object call() throws Exception {
        // The default is unboxed, so it must not be null.
        return Boolean.valueOf(preferences.getBoolean(key, defaultValue.booleanValue()));
    }
}
