/*
 * Loads a named raw resource as a JSON object and keeps each parsed object in a static map, so
 * later calls for the same name skip resource access. The map is read without locking, and only a
 * miss enters the class-wide lock to resolve, read and parse the resource. If the plain name has
 * no resource, the name with an "_s" suffix is tried and its text is passed through ConfigDecoder
 * before parsing. An empty name, a missing resource, empty content, or a read or parse failure all
 * yield null.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    private static ConcurrentHashMap<String, JSONObject> cache = new ConcurrentHashMap<>(20);
    private static int resourceLookups = 0;

    private static int resolveResourceId(Context context, String name) {
        return ResourceUtils.getResourceId(context, name, ResourceUtils.TYPE_RAW);
    }

    public static JSONObject loadConfig(Context context) {
        // Uses a fixed default resource name.
        return loadConfig(context, "lians_ad");
    }

    public static JSONObject loadConfig(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            // This is the lock-free fast path; a hit never touches resources.
            JSONObject cached = cache.get(name);
            if (cached != null) {
                return cached;
            } else {
                // Holding the class lock means at most one resource read and parse runs at a time,
                // across all names.
                synchronized (ConfigLoader.class) {
                    int resId = resolveResourceId(context, name);
                    boolean encoded = false;
                    // A zero id is treated as "no such raw resource" here and at the next check.
                    if (resId == 0) {
                        // fall back to the "_s" resource, whose content has to be decoded
                        resId = resolveResourceId(context, name + "_s");
                        encoded = true;
                    }

                    if (resId == 0) {
                        return null;
                    } else {
                        try {
                            // Empty content skips parsing and falls through to the final null
                            // return.
                            String content = StreamUtils.readString(context.getResources().openRawResource(resId), "");
                            if (!TextUtils.isEmpty(content)) {
                                if (encoded) {
                                    content = ConfigDecoder.decode(content);
                                }

                                JSONObject config;
                                config = new JSONObject(content);
                                // Only successful parses are stored, so a missing or broken name
                                // is looked up again on every call.
                                cache.put(name, config);
                                return config;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Execution reaches here only after a cache miss, so cached is null
                            // and a failure returns null.
                            return cached;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return cached;
                        }

                        return null;
                    }
                }
            }
        }
    }
}
