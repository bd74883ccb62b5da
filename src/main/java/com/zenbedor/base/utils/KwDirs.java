package com.zenbedor.base.utils;

import com.zenbedor.funvking.App;

import java.io.File;

/**
 * The app's folders on the device, under HOME_PATH (the app's external files folder, or its
 * internal one when there is none). getDir(id) gives the folder for an id, ending in "/",
 * created on demand.
 */
public class KwDirs {
	public static final String HOME_PATH = home();

	/** id → folder name: 0 database copy, 2 data, 6 music cache, 9 logs, 18 saved pictures,
	 *  21 downloads (apk, splash images), 22 saved videos, 23 video cache. */
	private static final String[] NAMES = new String[24];
	static {
		NAMES[0] = "db";
		NAMES[2] = "data";
		NAMES[6] = "musiccache";
		NAMES[9] = "log";
		NAMES[18] = "savepic";
		NAMES[21] = "download";
		NAMES[22] = "video";
		NAMES[23] = "videocache";
	}

	public static String getDir(int id) {
		String name = id >= 0 && id < NAMES.length && NAMES[id] != null ? NAMES[id] : "dir" + id;
		File dir = new File(HOME_PATH + name);
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	private static String home() {
		File f = App.getInstance().getExternalFilesDir(null);
		if (f == null) {
			f = App.getInstance().getFilesDir();
		}
		f.mkdirs();
		return f.getPath() + "/";
	}
}
