package com.zenbedor.ui.cp;

import com.zenbedor.base.log.LogMgr;

/**
 * Hears how long each instrumented picture took to load, or that it failed, and logs it.
 */
public class PerfListener {
    private static final String TAG = "PerfListener";

    public void reportSuccess(String tag, long waitMs) {
        LogMgr.d(TAG, tag + " loaded in " + waitMs + " ms");
    }

    public void reportFailure(String tag, long waitMs, Throwable error) {
        LogMgr.e(TAG, tag + " failed after " + waitMs + " ms: " + error);
    }
}
