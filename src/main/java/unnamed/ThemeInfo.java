package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the theme list: what config.xml says about a theme package, plus its label, icon
 * and installed version.
 */
public class ThemeInfo {
    public String packageName;
    public String label;
    public Drawable icon;
    public int style;
    public final List<String> previews = new ArrayList<String>();
    public String backgroundName;
    public String brightnessName;
    public String settingActivity;
    public int minApplyVersion;
    public Uri wallpaperPreview;
    public Uri wallpaper;
    public boolean selected;
    public String versionCode;
    public String versionName;
    private boolean local;

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean hasVersion() {
        return versionCode != null;
    }

    /**
     * Drops the icon once the entry leaves the list.
     */
    public void recycle() {
        icon = null;
    }
}
