/*
 * Reads one int preference when called, holding the preferences, key and default so the read can
 * be deferred and run through the Callable interface.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

public final class IntPreferenceCallable implements Callable<Object> {
    private Integer defaultValue;
    private String key;
    private SharedPreferences preferences;

    public IntPreferenceCallable(SharedPreferences preferences, String key, Integer defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object call() throws Exception {
        // The Integer default is unboxed for getInt, so it must not be null; the int result is
        // boxed back into an Object.
        return this.preferences.getInt(this.key, this.defaultValue);
    }
}
