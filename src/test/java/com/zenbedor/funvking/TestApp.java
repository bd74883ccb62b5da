package com.zenbedor.funvking;

/**
 * The App under Robolectric (which picks Test&lt;App&gt; by itself): a phone always gives an app a native
 * library folder, which Fresco's SoLoader needs; Robolectric leaves it null.
 */
public class TestApp extends App {
	@Override
	public void onCreate() {
		getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
		super.onCreate();
	}
}
