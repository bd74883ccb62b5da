/*
 * Runs background jobs on one shared cached pool, which makes threads when needed and reuses idle
 * ones.
 */
package com.zenbedor.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs jobs on background threads. */
public class KwThreadPool {
	public enum JobType {
		IMMEDIATELY, NET, NORMAL
	}

	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "KwThreadPool");
			// Daemon threads do not keep the process alive when it exits.
			t.setDaemon(true);
			return t;
		}
	});

	public static void runThread(JobType type, Runnable r) {
		pool.execute(r);
	}
}
