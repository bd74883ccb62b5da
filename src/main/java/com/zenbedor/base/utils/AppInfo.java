package com.zenbedor.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zenbedor.base.config.ConfMgr;

/** The app's version, channel and run mode, and its permission checks. */
public class AppInfo {
	public static final String VERSION_CODE = "100";
	public static final String VERSION_NAME = "1.0.0";
	public static String CHANNEL = "official";
	public static final boolean IS_DEBUG = false;
	/** "1" while an admin has switched the app to its review look (MainController), else "0". */
	public static String ISFORTIP = "0";
	/** The user id that last logged in on this device (setLocalDevice). */
	public static int LOCALDEVICEID = ConfMgr.getIntValue("appconfig", "localdeviceid", 0);

	private static final int REQUEST_STORAGE = 3;
	private static final int REQUEST_PHONE = 4;

	public static void setLocalDevice(int uid) {
		LOCALDEVICEID = uid;
		ConfMgr.setIntValue("appconfig", "localdeviceid", uid, false);
	}

	/** True while the server's "forb_ip" setting holds for this device. */
	public static boolean isForbIP() {
		return ConfMgr.getBoolValue("appconfig", "forb_ip", false);
	}

	/** Flips "forb_ip" (the search box's hidden key). */
	public static void changeforb() {
		ConfMgr.setBoolValue("appconfig", "forb_ip", !isForbIP(), false);
	}

	/** From Android 10 the app's own folders (KwDirs) need no storage permission. */
	public static boolean hasStoragePermissions(Context context) {
		return Build.VERSION.SDK_INT >= 29 || granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void requestStoragePermissions(Context context) {
		if (context instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) context,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE);
		}
	}

	public static boolean hasPhonePermissions(Activity activity) {
		return granted(activity, Manifest.permission.READ_PHONE_STATE);
	}

	public static void requestPhonePermissions(Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_PHONE);
	}

	private static boolean granted(Context context, String permission) {
		return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
