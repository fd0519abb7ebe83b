/*
 * Holds the app settings in static fields, loaded from and saved to the private "cfg" shared
 * preferences. load fills every field, using defaults for missing keys. It marks the config valid
 * only when the stored config version matches and host, keyboard and mouse assets are present. It
 * also flags a new app version when the installed versionName differs from the saved one. save
 * writes every field back and stamps the current config and app versions, so a later load sees a
 * valid config once a host has been set.
 */
package plasma.remote.kbd;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import plasma.remote.R;
import plasma.remote.keyboard.KeyboardFactory;
import plasma.remote.mouse.MouseFactory;

public class Config {
	private static final String KEY_HOST = "host";
	private static final String KEY_PORT = "port";
	private static final String KEY_KBD = "keyboard";
	private static final String KEY_MOUSE = "mouse";
	private static final String KEY_KBD_SCALE = "keyboard_scale";
	private static final String KEY_MOUSE_SENS = "mouse_sensitivity";
	private static final String KEY_DOWNLOAD_PORT = "download_port";
	private static final String KEY_CFG_VER = "cfg_ver";
	private static final String KEY_APP_VER = "app_ver";
	
	private static final String cfg_version = "1.0";
	
	public static final String FILE = "cfg";
	
	public static final String DOWNLOAD_FILENAME = "server/remote-kbd-server.zip";
	
	public static boolean isConfigValid;
	
	public static boolean isNewVersion;
		
	public static String NET_HOST;
	public static int NET_PORT;
	public static String KBD_ASSET;
	public static String MOUSE_ASSET;
	public static boolean KBD_SCALE;
	public static float MOUSE_SENS;
	public static int DOWNLOAD_PORT;
	public static String APP_VER;
	
	public static void load(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		// There is no default host, so on first run isConfigValid is false until a host is saved.
		NET_HOST = sp.getString(KEY_HOST, null);
		NET_PORT = sp.getInt(KEY_PORT, 1234);
		
		// The default comes from the factory's map entry for the compact US layout; if that entry
		// is missing the asset is null and the config counts as invalid.
		KBD_ASSET = sp.getString(
				KEY_KBD, 
				KeyboardFactory.getResourceToAssetsMap(ctx).get(R.string.kbd_us_layout_compact));
		
		MOUSE_ASSET = sp.getString(
				KEY_MOUSE, 
				MouseFactory.getResourceToAssetsMap(ctx).get(R.string.mouse_0pad_2btn_scroll));
		
		KBD_SCALE = sp.getBoolean(KEY_KBD_SCALE, true);
		MOUSE_SENS = sp.getFloat(KEY_MOUSE_SENS, 1.5f);
		DOWNLOAD_PORT = sp.getInt(KEY_DOWNLOAD_PORT, 8080);
		
		// Example: prefs written by save with host set give true, but prefs with a different
		// cfg_ver give false even when every value is present.
		isConfigValid =	cfg_version.equals(sp.getString(KEY_CFG_VER, "")) && NET_HOST != null && KBD_ASSET != null && MOUSE_ASSET != null;
		
		String savedVer = sp.getString(KEY_APP_VER, "");
		try {
			// If the package lookup fails, APP_VER and isNewVersion keep their earlier values.
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			APP_VER=pi.versionName;
			isNewVersion = !APP_VER.equals(savedVer);
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	public static void save(Context ctx) { 
		SharedPreferences sp = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(KEY_HOST, NET_HOST);
		ed.putInt(KEY_PORT, NET_PORT);
		ed.putString(KEY_KBD, KBD_ASSET);
		ed.putString(KEY_MOUSE, MOUSE_ASSET);
		ed.putBoolean(KEY_KBD_SCALE, KBD_SCALE);
		ed.putFloat(KEY_MOUSE_SENS, MOUSE_SENS);
		ed.putInt(KEY_DOWNLOAD_PORT, DOWNLOAD_PORT);
		ed.putString(KEY_CFG_VER, cfg_version);
		ed.putString(KEY_APP_VER, APP_VER);
		// commit writes to storage synchronously before returning.
		ed.commit();
	}
}
