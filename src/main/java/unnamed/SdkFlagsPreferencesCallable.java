/*
 * Wraps the opening of a fixed SharedPreferences file in a Callable, returning it as an Object, so
 * callers must cast the result.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Opens the "google_sdk_flags" preferences in MODE_PRIVATE when called.
 */
public final class SdkFlagsPreferencesCallable implements Callable<Object> {
    /**
     * Provides the getSharedPreferences call and is used only when call runs.
     */
    private Context context;

    public SdkFlagsPreferencesCallable(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() throws Exception {
        return this.context.getSharedPreferences("google_sdk_flags", Context.MODE_PRIVATE);
    }
}
