/*
 * Keeps the live wallpaper's settings as strings in one private preferences file, checks whether a
 * service class is running, and opens the system screen that previews a given live wallpaper
 * service.
 */
package com.zenbedor.ui.wallpaper.utils;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 动态壁纸的设置 ("wp_data": video path, "wp_mute": "true"/"false") and its system preview.
 */
public class WallpaperUtil {
	private static final String PREFS = "wallpaper";

	public static void updateWallpaperSetting(Context context, String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getWallpaperSetting(Context context, String key) {
		// A key never written comes back as null, so callers must handle null before comparing the
		// value.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	/** true when the app's wallpaper service of that name runs (it runs while it is the live wallpaper) */
	public static boolean isWallpaperServiceRunning(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// Only the class name is compared, so a same-named service in another package also
			// counts as running.
			if (serviceName.equals(info.service.getClassName()))
				return true;
		}
		return false;
	}

	public static void startWallpaperPreview(Context context, String pkg, String serviceName) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, serviceName));
		// Without this flag, starting an activity from a Context that is not an Activity fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
