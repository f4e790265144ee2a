package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elmevik.alarmclock.MainApp;

/**
 * Finds the drawables a skin names. A theme's own drawable comes first, then the app's drawable of
 * the same name, then the default resource the caller passes (0 for none).
 */
public class DrawableLoader {
    private static DrawableLoader instance;

    public static synchronized DrawableLoader getInstance() {
        if (instance == null) {
            instance = new DrawableLoader();
        }
        return instance;
    }

    public Drawable load(String theme, String name) {
        return load(theme, name, 0);
    }

    /**
     * theme is a theme package; null, "default" and the app's own package mean the app itself.
     */
    public Drawable load(String theme, String name, int defaultRes) {
        Context context = MainApp.getInstance().getApplicationContext();
        Drawable drawable = null;
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(theme) && !"default".equals(theme)
                    && !theme.equals(context.getPackageName())) {
                drawable = new ThemeResources(ThemeManager.getThemeResources(context, theme), theme)
                        .getDrawable(name);
            }
            if (drawable == null) {
                drawable = new ThemeResources(context.getResources(), context.getPackageName())
                        .getDrawable(name);
            }
        }
        if (drawable == null && defaultRes != 0) {
            drawable = context.getResources().getDrawable(defaultRes);
        }
        return drawable;
    }
}
