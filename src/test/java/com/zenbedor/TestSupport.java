package com.zenbedor;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Helpers shared by the tests. */
public class TestSupport {
	/** Idles the main looper until cond holds (worker threads post back to it); fails after ms. */
	public static void waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		ShadowLooper main = ShadowLooper.shadowMainLooper();
		while (true) {
			// a bounded number of due tasks a round, not idleMainLooper(): an animation that posts itself
			// every frame (a list's smooth scroll that meets no new rows) would keep that from returning
			for (int i = 0; i < 1000 && !main.isIdle(); i++)
				main.runOneTask();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
