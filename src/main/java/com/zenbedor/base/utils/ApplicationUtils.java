package com.zenbedor.base.utils;

import android.media.MediaScannerConnection;

import com.zenbedor.funvking.App;

public class ApplicationUtils {
	/** Lets the gallery know about a picture the app saved. */
	public static void notifySystemImage(String path, String title) {
		MediaScannerConnection.scanFile(App.getInstance(), new String[] { path }, null, null);
	}
}
