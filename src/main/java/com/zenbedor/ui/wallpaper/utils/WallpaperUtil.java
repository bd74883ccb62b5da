package com.zenbedor.ui.wallpaper.utils;

import android.app.WallpaperInfo;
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
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getWallpaperSetting(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	/** true when the live wallpaper in use is the given service */
	public static boolean isWallpaperServiceRunning(Context context, String serviceName) {
		WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
		return info != null && serviceName.equals(info.getServiceName());
	}

	public static void startWallpaperPreview(Context context, String pkg, String serviceName) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, serviceName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
