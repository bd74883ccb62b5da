/*
 * Checks that never throw: a failed condition writes the given Throwable's stack trace to the
 * error log through LogMgr, and execution goes on; mustMainThread compares the calling thread's
 * looper with the main looper.
 */
package com.zenbedor.base.utils;

import android.os.Looper;

import com.zenbedor.base.log.LogMgr;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Checks that log what failed and let the app go on. */
public class KwDebug {
	public static void classicAssert(boolean ok) {
		// The Throwable is made here, so the logged trace starts in this method and shows its
		// caller below.
		classicAssert(ok, new Throwable("assert failed"));
	}

	public static void classicAssert(boolean ok, Throwable t) {
		if (!ok) {
			LogMgr.e("KwDebug", throwable2String(t));
		}
	}

	public static void mustMainThread() {
		classicAssert(Looper.myLooper() == Looper.getMainLooper(), new Throwable("not on the main thread"));
	}

	public static String throwable2String(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
