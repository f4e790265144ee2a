/*
 * Hands out one PrefsStore per store name. A store is created with the application context on its
 * first request and reused on every later one.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

/**
 * Class for simplified creation and get cached instances of PrefsStore
 *
 * @see PrefsStore
 */

public class PreferencesCache {
    /**
     * Created on the first get call and keyed by store name.
     */
    private static HashMap<String, PrefsStore> cache;

    public static PrefsStore get(Context contxt) {
        // Store name used when the caller gives none.
        return get("system_sp", contxt);
    }

    public static PrefsStore get(String store, Context contxt) {
        if (cache == null) {
            cache = new HashMap<>();
        }
        if (cache.containsKey(store)) {
            return cache.get(store);
        } else {
            PrefsStore psp = new PrefsStore(contxt.getApplicationContext(), store);
            cache.put(store, psp);
            return psp;
        }
    }
}
