package com.zenbedor;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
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

	/** The value of the field name of o, declared in its class or a superclass, whatever its access. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError(name);
	}
}
