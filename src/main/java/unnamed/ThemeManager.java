/*
 * Finds theme packages stored as ".cm" archive files and loads a Resources object from one by its
 * package name. extractTheme copies the bundled themes from raw resources into the app's files
 * directory. Other archives are looked for in a themes directory under the OBB dir. listThemeFiles
 * gathers the candidate files, and getThemePackageName reads each archive's package name by
 * reflection, caching name-to-path pairs in packageCache. getThemeResources then builds a
 * Resources over the matching archive, keeping the last result and the current theme's result in
 * static fields shared by every caller.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class ThemeManager {

    /**
     * These are parallel arrays: index i in themePackages, themeVersions and themeRawIds describes
     * the same theme. Entry 0, "default", has no bundled file, so its raw id and version are 0.
     */
    public static final String[] themePackages = {
            "default",
            "com.cm.alarmclock.theme.cool",
            "com.cm.alarmclock.theme.mechanical",
            "com.cm.alarmclock.theme.golden",
            "com.cm.alarmclock.theme.worldcup",
            "com.cm.alarmclock.theme.christmas"
    };

    public static final int[] themeVersions = {
            0,
            1,
            2,
            1,
            1,
            1
    };

    public static final int[] themeRawIds = {
            0, R.raw.cool, R.raw.lady, R.raw.golden, R.raw.worldcup, R.raw.christmas
    };

    /**
     * getThemeResources compares against this to decide which loaded Resources go into the default
     * slot. It starts as "default".
     */
    public static String currentTheme = themePackages[0];

    /**
     * Two single-entry caches. The default slot holds the Resources loaded while their theme was
     * currentTheme, and the cached slot holds the most recent load of any theme.
     */
    private static Resources defaultThemeResources;
    private static String defaultThemeName;
    private static Resources cachedThemeResources;
    private static String cachedThemeName;
    /**
     * Maps a theme package name to the archive path it was read from. It is created lazily by
     * getThemeResources or getThemePackageName, and searched by key in one and by value in the
     * other.
     */
    private static ConcurrentHashMap<String, String> packageCache;

    /**
     * Falls back to AlarmHelper.DataPaths.ROOT when the app has no OBB directory. Both branches
     * end with "/themes/".
     */
    public static synchronized String getThemesDir() {
        File obbDir = MainApp.getInstance().getApplicationContext().getObbDir();
        if (obbDir == null) {
            return AlarmHelper.DataPaths.ROOT + "/themes/";
        }
        return obbDir.getAbsolutePath() + "/themes/";
    }

    /**
     * The app's files directory, where the bundled themes are copied out. Ends with a slash.
     */
    public static String getInternalDir() {
        return MainApp.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/";
    }

    public static boolean hasTheme(String packageName) {
        return findThemeByPackage(packageName) != null;
    }

    /**
     * Starts at 1 because entry 0 is the built-in default theme, which has no raw file to copy.
     */
    public static void preloadThemes(Context context) {
        int length = themeRawIds.length;
        for (int i = 1; i < length; i++) {
            extractTheme(context, i);
        }
    }

    /**
     * Example: "com.cm.alarmclock.theme.cool" becomes "com.cm.alarmclock.theme.cool.cm", the name
     * that extractTheme writes and that listThemeFiles accepts.
     */
    public static String toThemeFileName(String packageName) {
        return packageName + ".cm";
    }

    /**
     * Copies the bundled archive for themePackages[index] into the files directory in 4 KB chunks.
     * IO errors are printed and not rethrown.
     */
    public static void extractTheme(Context context, int index) {
        String path = getInternalDir() + toThemeFileName(themePackages[index]);
        File themePath = new File(path);
        // keep an existing file unless it is older than the bundled version
        if (themePath.exists()) {
            // The mechanical theme is bundled at version 2, so an existing copy with versionCode 1
            // is deleted and rewritten. An unreadable file counts as version 1, so it is kept for
            // every theme bundled at version 1.
            if (getThemeVersion(context, path) >= themeVersions[index]) {
                return;
            }
            themePath.delete();
        }

        // Creates the files directory if needed so that FileOutputStream can open the path.
        if (!themePath.getParentFile().exists()) {
            themePath.getParentFile().mkdirs();
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = context.getResources().openRawResource(themeRawIds[index]);
            outputStream = new FileOutputStream(path);
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads versionCode from the archive's manifest through PackageManager. When the file cannot
     * be parsed as a package, the version is taken as 1.
     */
    private static int getThemeVersion(Context context, String packagePath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(packagePath, PackageManager.GET_ACTIVITIES);
        int version = packageInfo != null ? packageInfo.versionCode : 1;
        return version;
    }

    /**
     * Returns the bare file name of the first listed .cm archive whose package name equals
     * packageName. It returns null if none match or no files exist. Each name is tried in the
     * external themes directory first, then in the files directory.
     */
    public static String findThemeByPackage(String packageName) {
        String[] themes = listThemeFiles();
        if (themes == null) {
            return null;
        }

        int length = themes.length;

        for (int i = 0; i < length; i++) {
            String path = getThemesDir() + themes[i];
            File file = new File(path);
            if (!file.exists()) {
                path = getInternalDir() + themes[i];
            }
            // When parsing fails, the call returns the fixed name "clock.alarm.digitalclock", so
            // such a file matches only a request for that name.
            String themePackage = getThemePackageName(path);
            if (themePackage != null && themePackage.equals(packageName)) {
                return themes[i];
            }
        }
        return null;
    }

    /**
     * Resolves a theme package name to Resources in this order: the last-loaded theme, then the
     * current theme's default slot, then a path from packageCache or a scan of all archives. Any
     * failure falls back to the app's own resources.
     */
    public static Resources getThemeResources(Context context, String theme) {
        if (theme == null || theme.length() < 0) {
            return context.getResources();
        }

        if (cachedThemeName != null && theme.equals(cachedThemeName) && cachedThemeResources != null) {
            return cachedThemeResources;
        }

        if (theme.equals(currentTheme) && theme.equals(defaultThemeName) && defaultThemeResources != null) {
            return defaultThemeResources;
        }

        String[] themes = listThemeFiles();
        if (themes != null) {
            String themePath = null;
            if (packageCache == null) {
                packageCache = new ConcurrentHashMap<String, String>();
            } else {
                themePath = packageCache.get(theme); // cached path for this package, if any
            }

            // The scan and the reflective load run while holding packageCache's monitor.
            // getThemePackageName takes the same monitor while searching the map by path.
            synchronized (packageCache) {
                if (themePath == null) {
                    // path not cached yet: scan the theme files
                    int length = themes.length;
                    // Unlike findThemeByPackage, this scan tries the files directory before the
                    // external themes directory. Every package read is cached, not just the match,
                    // so a later request for another theme can skip the scan.
                    for (int i = 0; i < length; i++) {
                        themePath = getInternalDir() + themes[i];
                        File file = new File(themePath);
                        if (file.exists() == false) {
                            themePath = getThemesDir() + themes[i];
                        }

                        String themePackage = getThemePackageName(themePath);
                        if (themePackage != null) {
                            packageCache.put(themePackage, themePath);
                        }

                        if (themePackage != null && themePackage.equals(theme)) {
                            break;
                        }

                        // Reset so that finishing the loop without a match leaves themePath null
                        // and nothing is loaded.
                        themePath = null;
                    }
                }

                if (themePath != null) {
                    // Builds an AssetManager through its no-argument constructor and adds the
                    // archive with addAssetPath. It then wraps the manager in a Resources that
                    // uses the app's display metrics and configuration.
                    try {
                        Class[] typeArgs = new Class[1];
                        typeArgs[0] = String.class;
                        Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
                        Constructor assetManCons = assetMagCls.getConstructor((Class<?>[]) null);
                        Object assetManObj = assetManCons.newInstance((Object[]) null);
                        Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
                        Object[] valueArgs = new Object[1];
                        valueArgs[0] = themePath;
                        ((Integer) assetMag_addAssetPathMtd.invoke(assetManObj, valueArgs)).intValue();
                        Class<Resources> resCls = Resources.class;

                        Resources resources = context.getResources();

                        Constructor<Resources> resCons = resCls.getConstructor(new Class[]{
                                assetManObj.getClass(), resources.getDisplayMetrics().getClass(), resources.getConfiguration().getClass()
                        });

                        cachedThemeResources = resCons.newInstance(assetManObj,
                                resources.getDisplayMetrics(), resources.getConfiguration());
                        // Loading the current theme also fills the default slot. With currentTheme
                        // "cool", loading cool and then golden leaves golden in the cached slot,
                        // while cool is still served from the default slot without reloading.
                        if (theme.equals(currentTheme)) {
                            defaultThemeResources = cachedThemeResources;
                            defaultThemeName = theme;
                        }
                        cachedThemeName = theme;
                        return cachedThemeResources;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return context.getResources();
    }

    /**
     * Returns the package name of the archive at themePath. It first searches packageCache for an
     * entry with that path. Otherwise it parses the archive through
     * android.content.pm.PackageParser by reflection and caches the result. Any exception yields
     * "clock.alarm.digitalclock".
     */
    public static String getThemePackageName(String themePath) {
        if (themePath == null || themePath.length() < 0) {
            return "clock.alarm.digitalclock";
        }

        if (packageCache != null) {
            synchronized (packageCache) {
                // look up package name by path
                for (Map.Entry<String, String> entry : packageCache.entrySet()) {
                    String packageName = entry.getKey();
                    String path = entry.getValue();
                    if (path != null && path.equals(themePath)) {
                        return packageName;
                    }
                }
            }
        }

        try {
            Class packageParserCls = Class.forName("android.content.pm.PackageParser");
            Object packageParser = null;
            Method method = null;
            DisplayMetrics displayMetrics = null;
            Object pkg = null;

            // Below API level 21, the code uses the constructor that takes the path and the
            // four-argument parsePackage with default DisplayMetrics. From 21 on, it uses the
            // no-argument constructor and parsePackage(File, int).
            if (Build.VERSION.SDK_INT < 21) {
                Constructor packageParserConstruct = packageParserCls.getConstructor(new Class[]{
                        String.class
                });
                packageParser = packageParserConstruct.newInstance(new Object[]{
                        themePath
                });

                displayMetrics = new DisplayMetrics();
                displayMetrics.setToDefaults();
                method = packageParserCls.getDeclaredMethod("parsePackage", new Class[]{
                        File.class, String.class, DisplayMetrics.class, int.class
                });
                pkg = method.invoke(packageParser, new Object[]{
                        new File(themePath),
                        themePath,
                        displayMetrics, 0
                });
            } else {
                Constructor packageParserConstruct = packageParserCls.getConstructor(null);
                packageParser = packageParserConstruct.newInstance(null);

                method = packageParserCls.getDeclaredMethod("parsePackage", new Class[]{
                        File.class, int.class
                });
                pkg = method.invoke(packageParser, new Object[]{
                        new File(themePath),
                        0
                });
            }

            // The parsed package's ApplicationInfo is read from its applicationInfo field to get
            // packageName.
            Class packageParserPackageCls = pkg.getClass();
            java.lang.reflect.Field appInfoFld = packageParserPackageCls.getDeclaredField("applicationInfo");
            ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkg);
            if (packageCache == null) {
                packageCache = new ConcurrentHashMap<String, String>();
            }

            if (info.packageName != null) {
                packageCache.put(info.packageName, themePath);
            }

            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "clock.alarm.digitalclock";
    }

    /**
     * Lists .cm archives from the files directory, followed by those from the external themes
     * directory, as bare file names. It returns null when neither directory has any. The filter
     * needs the text after the last dot to be exactly "cm", so "a.cm" passes but "a.cmx" and
     * "a.cm.bak" do not.
     */
    public static String[] listThemeFiles() {
        File externalDir = new File(getThemesDir());
        File internalDir = new File(getInternalDir());

        FilenameFilter filter = new FilenameFilter() {

            private Pattern pattern = Pattern.compile("cm");

            @Override
            public boolean accept(File dir, String filename) {
                File file = new File(filename);
                String name = file.getName();
                String suffix = name.substring(name.lastIndexOf(".") + 1);
                return pattern.matcher(suffix).matches();
            }
        };

        String[] externalFiles = externalDir.exists() ? externalDir.list(filter) : null;
        String[] internalFiles = internalDir.exists() ? internalDir.list(filter) : null;
        int externalLength = externalFiles == null ? 0 : externalFiles.length;
        int internalLength = internalFiles == null ? 0 : internalFiles.length;
        int total = externalLength + internalLength;

        // Internal names fill the first internalLength slots and external names the rest. With 2
        // internal and 3 external files, index 3 takes externalFiles[1].
        if (total > 0) {
            String[] allFiles = new String[total];
            for (int i = 0; i < total; i++) {
                if (i < internalLength) {
                    allFiles[i] = internalFiles[i];
                } else {
                    allFiles[i] = externalFiles[i - internalLength];
                }
            }
            return allFiles;
        }
        return null;
    }
}
