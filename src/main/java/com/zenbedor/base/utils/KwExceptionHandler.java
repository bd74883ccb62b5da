package com.zenbedor.base.utils;

import com.zenbedor.base.log.LogMgr;

public class KwExceptionHandler {
	/** Notes on a failure that is about to be rethrown, for the crash log. */
	public static void setAdditionalInfo(String info) {
		LogMgr.e("KwExceptionHandler", info);
	}
}
