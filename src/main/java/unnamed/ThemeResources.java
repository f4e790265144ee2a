package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The resources of one theme package, with its drawables looked up by name.
 */
public class ThemeResources {
    private final String packageName;
    private final Resources resources;

    public ThemeResources(Resources resources, String packageName) {
        this.resources = resources;
        this.packageName = packageName;
    }

    /**
     * Returns null when the package has no drawable of that name.
     */
    public Drawable getDrawable(String name) {
        int id = resources.getIdentifier(name, "drawable", packageName);
        if (id == 0) {
            return null;
        }
        try {
            return resources.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
