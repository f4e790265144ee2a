/*
 * Called by SkinManager.reloadThemes with the theme map it has just rebuilt.
 */
package unnamed;

import java.util.LinkedHashMap;

public interface ThemeLoadCallback {
    void onThemesLoaded(LinkedHashMap<String, ThemeInfo> themes);
}
