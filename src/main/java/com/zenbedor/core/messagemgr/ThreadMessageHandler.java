package com.zenbedor.core.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A Handler on its own worker thread. MusicService declares a field of this type and calls none
 * of its members.
 */
public class ThreadMessageHandler extends Handler {
	public ThreadMessageHandler(String name) {
		super(startThread(name).getLooper());
	}

	private static HandlerThread startThread(String name) {
		HandlerThread t = new HandlerThread(name);
		t.start();
		return t;
	}
}
