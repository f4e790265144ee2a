package unnamed;

/**
 * One parsed skin: the skin.xml version and its RootLayout config. The name is the theme id the
 * skin was loaded for, which DrawableLoader takes to find the skin's drawables.
 */
public class ClockStyle {
    private final String name;
    public float version;
    public int versionCode;
    private final ClockThemeConfig config = new ClockThemeConfig();

    public ClockStyle(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ClockThemeConfig getConfig() {
        return config;
    }
}
