/*
 * Keeps the app's themes in one shared instance: a map of ThemeInfo keyed by package name, the
 * selected theme name stored in AppSettings, and the ClockStyle parsed for it. scanThemeFiles
 * finds theme files in the internal and external theme folders, and reloadThemes turns each one
 * into a ThemeInfo through ThemeConfigParser. loadThemes then adds a built-in "default" entry and
 * marks the selected one. applyTheme and switchToNextTheme save a new name, parse its skin with
 * SkinXmlParser and post event 3005 on EventBus. The map is built lazily, so methods that read it
 * first call loadThemes or getThemes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 皮肤切换管理类.
 */
public class SkinManager {

	private static SkinManager instance;
	// 皮肤信息集合
	private LinkedHashMap<String, ThemeInfo> themes;
	// 当前皮肤包名
	public String currentTheme;
	/**
	 * Skin of the applied theme; it stays null until loadSkin or applyThemeInfo sets it, and until
	 * then getSkin serves defaultSkin.
	 */
	private ClockStyle skin;
	/**
	 * Parsed from package clock.alarm.digitalclock on the first getDefaultSkin call and reused
	 * while it is non-null.
	 */
	private ClockStyle defaultSkin;

	/**
	 * Set before the constructor body runs, so init can use it; it is the application context, not
	 * one passed in by a caller.
	 */
	private Context context = MainApp.getInstance().getApplicationContext();

	/**
	 * The first call builds the instance, and its constructor runs init, so that call already
	 * scans theme files and parses a skin.
	 */
	public static synchronized SkinManager getInstance() {
		synchronized ("ThemeManager") {
			if (instance == null) {
				instance = new SkinManager();
			}
			return instance;
		}
	}

	private SkinManager() {
		currentTheme = AppSettings.getInstance(context).getThemeName();
		init();
	}

	/**
	 * "default" is always valid. Any other name is valid only if ThemeManager.hasTheme finds
	 * its file.
	 */
	public static boolean isValidTheme(Context context, String packageName) {
		if ("default".equals(packageName)) {
			return true;
		} else if (ThemeManager.hasTheme(packageName)) {
			return true;
		} else {
			return false;
		}
	}

	public String getCurrentTheme() {
		return AppSettings.getInstance(context).getThemeName();
	}

	public void setCurrentTheme(String packageName) {
		AppSettings.getInstance(context).setThemeName(packageName);
	}

	/**
	 * Applies the theme that follows the saved one in the map's insertion order, wrapping to the
	 * first; nothing happens when the map holds fewer than two themes.
	 */
	public void switchToNextTheme() {
		String theme = getCurrentTheme();
		loadThemes(context);
		if (themes != null && themes.size() > 1) {
			int index = 0;
			List<String> themeNames = new ArrayList<String>(
					themes.size() - 1);
			Iterator<String> it = themes.keySet().iterator();
			while (it.hasNext()) {
				String name = it.next();
				themeNames.add(name);
			}

			// If the saved name is not in the list, index stays 0 and the switch goes to position
			// 1.
			for (int i = 0; i < themeNames.size(); i++) {
				if (themeNames.get(i).equals(theme)) {
					index = i;
					break;
				}
			}

			// Wraps around: with 3 themes and index 2, the next index is 0.
			if (index < themeNames.size() - 1) {
				index = index + 1;
			} else {
				index = 0;
			}
			// 浮球未显示时跳过圣诞皮肤
			String nextPackage = themeNames.get(index);
			// Advanced one more step, with wrap-around: for [default, A, christmas] and current A,
			// index 2 becomes 0 while the float ball is hidden, so default is applied.
			if (TextUtils.equals(nextPackage, "com.cm.alarmclock.theme.christmas")
					&& !FloatBallHelper.isFloatBallShown()) {
				if (index < themeNames.size() - 1) {
					index = index + 1;
				} else {
					index = 0;
				}
			}
			String nextTheme = themeNames.get(index);
			applyTheme(MainApp.getInstance().getApplicationContext(), nextTheme);
		}
	}

	public ClockStyle getSkin() {
		if (skin == null) {
			return getDefaultSkin();
		}
		return skin;
	}

	/**
	 * 获取默认皮肤.
	 */
	public ClockStyle getDefaultSkin() {
		if (defaultSkin == null) {
			defaultSkin = new SkinXmlParser().loadSkin(context,
					"clock.alarm.digitalclock");
		}

		return defaultSkin;
	}

	/**
	 * Returns true only when a ThemeInfo is found for a name other than the current theme; the
	 * name is then saved in the field and in AppSettings, and the skin is parsed and stored. Null
	 * arguments, unknown names and the current name return false and post no event.
	 */
	public boolean applyTheme(Context context, String packageName) {
		if (packageName == null || context == null) {
			return false;
		}

		if (!packageName.equals("default")) {
			// A non-default package missing from an existing map is loaded into it first, so a
			// newly added theme can be applied by name; a null map is filled by the full load
			// below instead.
			if (themes != null && !themes.containsKey(packageName)) {
				addTheme(context, packageName, true);
			}
		}

		if (themes == null) {
			themes = loadThemes(context);
		}

		ThemeInfo themeInfo = themes.get(packageName);
		if (themeInfo == null) {
			return false;
		}

		if (currentTheme == null) {
			currentTheme = getCurrentTheme();
		}

		if (TextUtils.equals(currentTheme, packageName)) {
			return false;
		}

		currentTheme = packageName;
		setCurrentTheme(packageName);

		// 应用皮肤
		applyThemeInfo(context, themeInfo, true);
		return true;
	}

	/**
	 * Replaces the skin parsed from the theme package. The theme info is saved only when save is
	 * true. Event 3005 is posted either way.
	 */
	private void applyThemeInfo(Context context, ThemeInfo themeInfo,
			boolean save) {
		if (themeInfo == null) {
			return;
		}
		skin = new SkinXmlParser().loadSkin(context,
				themeInfo.packageName);

		// 保存当前的皮肤信息
		if (save) {
			AppSettings.getInstance(this.context).setThemeInfo(themeInfo);
		}
		// 通知皮肤变化的消息
		EventBus.getInstance().post(this,
				3005, -1);
	}

	/**
	 * Stores a freshly loaded ThemeInfo under the name, replacing any earlier entry; a package
	 * whose config cannot be parsed leaves the map as it was.
	 */
	public void addTheme(Context context, String packageName, boolean async) {
		if (packageName == null) {
			return;
		}

		if (themes == null) {
			themes = loadThemes(context);
		}

		ThemeInfo themeInfo = loadThemeInfo(packageName, async);
		if (themeInfo != null) {
			// Recycles the old entry first; if the package is the selected theme, this call also
			// moves the selection to default as described in removeTheme.
			removeTheme(context, packageName);
			themes.put(packageName, themeInfo);
		}
	}

	/**
	 * Drops a package from the map and recycles its ThemeInfo. If it is the selected theme, the
	 * selection is first set to "default", saved, broadcast and applied, so the saved name stops
	 * pointing at the removed package.
	 */
	public void removeTheme(Context context, String packageName) {
		if (packageName == null) {
			return;
		}

		if (themes == null || themes.size() <= 0) {
			return;
		}

		// removeTheme leaves the app's own package in place.
		if (packageName.equals("clock.alarm.digitalclock")) {
			return;
		}

		currentTheme = getCurrentTheme();
		boolean isCurrent = false;
		ThemeInfo currentInfo = null;
		if (currentTheme != null && currentTheme.equals(packageName)) {
			currentTheme = "default";
			setCurrentTheme(currentTheme);
			// Null when the map has no default entry; then the broadcast still goes out but no
			// skin is re-applied.
			currentInfo = themes.get(currentTheme);
			isCurrent = true;
		}

		if (isCurrent) { // 当前应用的皮肤要被删除
			sendKillOtherBroadcast(context, currentTheme);
		}

		if (currentInfo != null) {
			applyThemeInfo(context, currentInfo, true);
		}

		if (themes.containsKey(packageName)) {
			ThemeInfo info = themes.remove(packageName);
			info.recycle();
		}

	}

	private void sendKillOtherBroadcast(Context context, String currentPackage) {
		if (currentPackage == null) {
			currentPackage = "";
		}
		Intent intent = new Intent();
		intent.setAction("com.cm.alarmclock.theme.killother.action");
		intent.putExtra("current_package", currentPackage);
		// Read after the name is saved, so when called from removeTheme both extras hold
		// "default".
		String currentSkinPackage = getCurrentTheme();
		intent.putExtra("current_skin_package",
				currentSkinPackage);

		context.sendBroadcast(intent);
	}

	/**
	 * Parses and stores a skin without touching settings or posting an event; the previous skin is
	 * kept when the name is unknown or parsing yields null.
	 */
	private boolean loadSkin(String packageName) {
		if (packageName == null) {
			return false;
		}

		ThemeInfo themeInfo = getTheme(packageName);
		if (themeInfo == null) {
			return false;
		}
		// 加载皮肤包
		ClockStyle loadedSkin = new SkinXmlParser().loadSkin(context,
				themeInfo.packageName);

		if (loadedSkin == null) {
			return false;
		} else {
			this.skin = loadedSkin;
			return true;
		}
	}

	/**
	 * Checks the map first, then builds the default theme, then parses the package's config; the
	 * last two results are not put in the map, so each such call creates a new object.
	 */
	public ThemeInfo getTheme(String packageName) {
		if (packageName == null) {
			return null;
		}

		if (themes != null && themes.get(packageName) != null) {
			return themes.get(packageName);
		}

		if (packageName.equals("default")) {
			return createDefaultTheme();
		}

		return loadThemeInfo(packageName, true);
	}

	/**
	 * A new object each call, with one preview, style 0 and fixed background and brightness
	 * resource names.
	 */
	private ThemeInfo createDefaultTheme() {
		ThemeInfo themeInfo = new ThemeInfo();
		themeInfo.packageName = "default";
		themeInfo.icon = context.getResources().getDrawable(R.mipmap.app_logo);
		themeInfo.label = context.getString(R.string.b5);
		themeInfo.style = 0;
		themeInfo.previews.add("preview1");
		themeInfo.backgroundName = "cs_background_app";
		themeInfo.brightnessName = "pre_theme_bright";
		return themeInfo;
	}

	/**
	 * Returns null when the parser yields nothing; packageName must not be null, since equals is
	 * called on it.
	 */
	public ThemeInfo loadThemeInfo(String packageName, boolean loadDetailInfo) {
		if (packageName.equals("default")) {
			return createDefaultTheme();
		}

		ThemeConfigParser parser = new ThemeConfigParser();
		PackageManager pm = context.getPackageManager();
		ThemeInfo themeInfo = parser.parseThemeConfig(context, packageName);
		if (themeInfo != null) {
			themeInfo.setLocal(!ThemePackageUtils.isIncludedInGoogle(context, packageName));

			themeInfo.packageName = packageName;

			initThemeVersion(pm, themeInfo);
		}
		return themeInfo;
	}	
	
	
	/**
	 * Uses the cached map, or a full reload if there is none, adds a "default" entry when missing
	 * and updates every entry's selected flag from currentTheme; a null context returns null and
	 * leaves the map alone.
	 */
	public synchronized LinkedHashMap<String, ThemeInfo> loadThemes(Context context) {
		if (context == null) {
			return null;
		}
		
		themes = getThemes(context, null, true);

		if (themes.get("default") == null) {
			ThemeInfo info = createDefaultTheme();
			themes.put("default", info);
		}
		
		for (ThemeInfo themeInfo : themes.values()) {
			if (themeInfo.packageName.equals(currentTheme)) {
				themeInfo.selected = true;
			} else {
				themeInfo.selected = false;
			}
		}
		
		return themes;
	}
	
	/**
	 * 只扫描本地文件，获取有效的主题列表
	 * withoutGmailThemes为true则返回去掉用现有ThemeInfo的主题
	 */
	public LinkedHashMap<String, ThemeInfo> scanThemeFiles(boolean withoutGmailThemes) {
		// Lists theme files without parsing them: internal files for the known packages, then
		// external files ending in .cm; each becomes a placeholder ThemeInfo labelled "loading".
		File dir = new File(ThemeManager.getThemesDir());
		File internalDir = new File(ThemeManager.getInternalDir());

		FilenameFilter filter = new FilenameFilter() {
			private Pattern pattern = Pattern.compile("cm");

			@Override
			public boolean accept(File dir, String filename) {
				File file = new File(filename);
				String name = file.getName();
				// Keeps names whose text after the last dot is exactly "cm": "x.cm" passes,
				// "x.cmz" fails, and a name without a dot is tested whole.
				name = name.substring(name.lastIndexOf(".") + 1);
				return pattern.matcher(name).matches();
			}
		};

		ArrayList<String> dirFileNames = null;
		ArrayList<String> fileNames = null;
		if (dir.exists()) {
			// list gives null for a folder that can't be read; the internal themes are still scanned.
			String[] dirList = dir.list(filter);
			dirFileNames = dirList == null ? null : new ArrayList<String>(Arrays.asList(dirList));
		}

		if (internalDir.exists()) {
			int len = ThemeManager.themePackages.length;
			fileNames = new ArrayList<String>();
			// Starts at 1, so the first entry of ThemeManager.themePackages is not looked up here.
			for (int i = 1; i < len; i++) {
				String name = ThemeManager.toThemeFileName(ThemeManager.themePackages[i]);
				File file = new File(internalDir, name);
				if(file.exists()){
					fileNames.add(name);
				}
			}
		}

		// Internal entries go in first; an external file for the same package replaces the value
		// but keeps the earlier insertion position.
		LinkedHashMap<String, ThemeInfo> themes = new LinkedHashMap<String, ThemeInfo>();
		if (fileNames != null) {
			addThemeEntries(themes,
					ThemeManager.getInternalDir(),
					fileNames, withoutGmailThemes);
		}
		if (dirFileNames != null) {
			addThemeEntries(themes,
					ThemeManager.getThemesDir(),
					dirFileNames, withoutGmailThemes);
		}
		return themes;
	}
	
	/**
	 * The themes parameter shadows the field; this.themes is only read, to skip packages already
	 * known when withoutGmailThemes is true.
	 */
	private void addThemeEntries(HashMap<String, ThemeInfo> themes,
			String prefix, ArrayList<String> fileNames, boolean withoutGmailThemes) {
		if (themes == null || fileNames == null || fileNames.size() <= 0) {
			return;
		}
		Iterator<String> it = fileNames.iterator();
		String fileName;
		String packageName;
		while (it.hasNext()) {
			fileName = it.next();
			packageName = ThemeManager.getThemePackageName(prefix + fileName);
			if (packageName != null && packageName.contains("com.cm.alarmclock.theme")) {
				if(!withoutGmailThemes || this.themes == null || this.themes.get(packageName) == null){
					ThemeInfo themeInfo = new ThemeInfo();
					themeInfo.packageName = packageName;
					themeInfo.label = "loading";
					themeInfo.setLocal(true);
					themes.put(packageName, themeInfo);
				}
			}
		}
	}
	
	/**
	 * 返回已有的主题列表
	 */
	public LinkedHashMap<String, ThemeInfo> getThemes(Context context,
			ThemeLoadCallback listener, boolean async) {

		if (themes == null) {
			return reloadThemes(context, false, listener, async);
		} else {
			return themes;
		}

	}
	
	/**
	 * 重新从文件、包管理器加载皮肤信息实例，并更新
	 */
	public LinkedHashMap<String, ThemeInfo> reloadThemes(
			Context context, boolean readCache, ThemeLoadCallback listener, boolean async) {
		if (context == null) {
			return null;
		}
		// With readCache the current map, possibly null, is returned without scanning.
		if (readCache) {
			return themes;
		} else {
			try {
				// Old entries are recycled before a new map replaces them, so callers holding the
				// old map see it emptied.
				if (themes != null) {
					Iterator<ThemeInfo> it = themes.values().iterator();
					while (it.hasNext()) {
						ThemeInfo info = it.next();
						info.recycle();
					}
					themes.clear();
				}

				themes = new LinkedHashMap<String, ThemeInfo>();
				
				// The field is empty at this point, so the filter in addThemeEntries skips none of
				// the scanned packages.
				LinkedHashMap<String, ThemeInfo> scannedLists = scanThemeFiles(true);

				if (scannedLists != null && !scannedLists.isEmpty()) {
					for (String name : scannedLists.keySet()) {
						if (themes.get(name) == null) {
							// Each placeholder is replaced by a parsed ThemeInfo; packages whose
							// config fails to parse are left out.
							ThemeInfo info = loadThemeInfo(name, true);
							if (info != null) {
								info.setLocal(true);
								themes.put(name, info);
							}
						}
					}
				}
				
				if (listener != null) {
					listener.onThemesLoaded(themes);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return themes;
		}

	}
	
	/**
	 * Reads versionCode and versionName from the package manager unless a version is already set;
	 * a failed lookup is logged and leaves them unset.
	 */
	private void initThemeVersion(PackageManager pm, ThemeInfo themeInfo) {
		if (themeInfo.hasVersion()) {
			return;
		}
		try {
			PackageInfo packageInfo = pm
					.getPackageInfo(
							themeInfo.packageName,
							PackageManager.GET_INSTRUMENTATION);
			themeInfo.versionCode = String
					.valueOf(packageInfo.versionCode);
			themeInfo.versionName = packageInfo.versionName;
		} catch (Exception e) {
			DebugLog.error("ThemeManager", "initTheme exception", e);
		}
	}
	
	/**
	 * If the saved name fails isValidTheme, applyTheme switches to "default"; it loads the map
	 * itself because the map is still null. A successful skin parse for currentTheme then saves
	 * that name back.
	 */
	private void init() {
		currentTheme = getCurrentTheme();
		boolean isValid = isValidTheme(context, currentTheme);
		if (!isValid) {
			applyTheme(context, "default");
		}
		loadThemes(context);
		tryApplyTheme(currentTheme);
	}
	
	private boolean tryApplyTheme(String themename) {
		return applyThemeIfValid(themename);
	}
	
	/**
	 * Unlike applyTheme, this stores the skin without posting an event, and it saves the name only
	 * when parsing succeeds.
	 */
	private boolean applyThemeIfValid(String themename) {
		boolean isValid = isValidTheme(context, themename);
		boolean result = false;
		if (isValid) {
			result = this.loadSkin(themename);
			if (result) {
				setCurrentTheme(themename);
			}
		}

		return result;
	}

}
