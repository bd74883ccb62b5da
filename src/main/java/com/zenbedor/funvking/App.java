package com.zenbedor.funvking;

import android.app.Application;

/** The Application. Its instance is set before anything else runs. */
public class App extends Application {
	private static App instance;
	public static boolean isNightMode = false;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}
}
