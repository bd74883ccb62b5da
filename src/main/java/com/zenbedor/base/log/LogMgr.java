/*
 * Forwards debug, info and error messages to android.util.Log, passing a null message on as the
 * text "null".
 */
package com.zenbedor.base.log;

import android.util.Log;

/** The app's log, through android.util.Log. */
public class LogMgr {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
