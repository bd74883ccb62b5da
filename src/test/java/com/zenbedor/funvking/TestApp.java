package com.zenbedor.funvking;

import com.zenbedor.core.messagemgr.MessageManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The App under Robolectric (which picks Test&lt;App&gt; by itself), made anew for each test as a new start
 * of the app is. A phone always gives an app a native library folder, which Fresco's SoLoader needs;
 * Robolectric leaves it null. The screens of earlier tests stay in memory here, unlike after a
 * restart, so they are made to stop hearing the app's messages.
 */
public class TestApp extends App {
	@Override
	public void onCreate() {
		getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
		try {
			Field f = MessageManager.class.getDeclaredField("observers");
			f.setAccessible(true);
			for (List<?> l : ((Map<?, List<?>>) f.get(MessageManager.getInstance())).values())
				l.clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		super.onCreate();
	}
}
