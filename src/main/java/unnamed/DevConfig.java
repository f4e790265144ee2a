/*
 * Builds a flag and value set from the names of files in two "dev" folders on external storage,
 * and reads it through one lazily created DevProperties. The constructor scans the plain "dev"
 * folder first and then the folder under Android/obb named after the app's install directory. A
 * file name with no dot becomes a key: "key_value" stores value, any other name stores "true".
 * Because Bundle.putString replaces, a key found in both folders keeps the obb folder's value.
 * Scanning happens only once, so files added later are not seen by the existing instance.
 */
package unnamed;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import dalvik.system.PathClassLoader;

import java.io.File;

public class DevConfig {

	public static String TRUE_VALUE = "true";
	public static String FALSE_VALUE = "false";
	private static String DOT_SEPARATOR = ".";
	private static String KEY_SEPARATOR ="_";
	private static DevProperties instance;
	
	/**
	 * The instance, and with it the scan of both folders, is made on the first call; later calls
	 * reuse it.
	 */
	public static DevProperties getInstance(){
		if(instance ==null)
			instance = new DevProperties();
		return instance;
	}
	
	public static boolean getBoolean(String key) {
		return getInstance().getBoolean(key);
	}

	/**
	 * Null or empty gives false; otherwise the trimmed text is parsed case-insensitively, so "
	 * TRUE " gives true and "yes" or "1" gives false.
	 */
	public static boolean toBoolean(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		return Boolean.parseBoolean(str.trim());
	}

	public static class DevProperties {
		
		private Bundle props = null;
		private File obbDir = null;
		private File devDir = null;
		private String devPath;
		private String packageName;
		private String obbPath;
		
		private DevProperties(){
			props= new Bundle();
			loadDevDir();
			loadObbDir();
		}

		private void loadDevDir() {
			devPath = Environment.getExternalStorageDirectory() + File.separator + "dev" + File.separator;
			devDir = new File(devPath);
			loadProps(devDir);
		}

		private void loadObbDir() {
			// packageName is still null here because only the constructor calls this method, so
			// the name always comes from getAppDirName().
			packageName = TextUtils.isEmpty(packageName) ? getAppDirName() : packageName;
			obbPath = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
					+ "obb" + File.separator + packageName + File.separator + "dev" + File.separator;
			obbDir = new File(obbPath);
			loadProps(obbDir);
		}

		public boolean getBoolean(String key) {
			return toBoolean(getString(key));
		}
		
		/**
		 * A missing key returns null, which getBoolean turns into false through toBoolean.
		 */
		public String getString(String key) {
			if (props == null) {
				return null;
			}
			return props.getString(key);
		}


		private void loadProps(File propsDir) {
			if (propsDir ==null || !propsDir.isDirectory() || !propsDir.exists()) {
				return;
			}
			File[] devFiles = propsDir.listFiles();
			if (devFiles == null || devFiles.length == 0) {
				return;
			}
			for (File file : devFiles) {
				if (file == null) { 
					continue;
				}
				String name = file.getName();
				//Skip files with extension
				if(name.contains(DOT_SEPARATOR)){
					continue;
				}
				//combination data: key_value
				if(name.contains(KEY_SEPARATOR) && name.indexOf(KEY_SEPARATOR) >0 && name.indexOf(KEY_SEPARATOR) <name.length()-1){
					String[] combination = name.split(KEY_SEPARATOR);
					if(combination.length ==2){
						props.putString(combination[0], combination[1]);
					}
				}
				else{
					props.putString(name, TRUE_VALUE);
				}
			}

		}
	}
	
	/**
	 * Takes the text after "/data/app/" up to the next "-" in the class loader's toString(), e.g.
	 * "...[/data/app/com.example.app-1/base.apk]" gives "com.example.app".
	 */
	private static String getAppDirName() {
		ClassLoader loader = DevProperties.class.getClassLoader();
		if(loader instanceof PathClassLoader){
			String text = ((PathClassLoader)loader).toString();
			if(!TextUtils.isEmpty(text)){
				String prefix= File.separator +"data"+File.separator+"app"+File.separator;
				int start = text.indexOf(prefix) + prefix.length();
				int end = text.indexOf("-", start);
				// If the prefix is missing, indexOf gives -1 and start becomes prefix.length() -
				// 1, which the first test rejects; a missing "-" gives end -1, rejected by the
				// third.
				if(start >= prefix.length() && start< text.length() && end>=0 && end< text.length()){
					return text.substring(start,end);
				}
			}
		}
		return "";
	}

}
