/*
 * Publishes itself as the static instance, tracks the resumed activity, and at launch starts the
 * image pipeline, push and the user module. Shared clients (WeChat API, OSS storage, audio cache
 * proxy) are built on first request and reused after that. exitApp and isExiting share a static
 * flag that only exitApp sets and nothing here clears.
 */
package com.zenbedor.funvking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.cp.ConfigConstants;
import com.zenbedor.ui.music.service.MusicService;

import java.util.Arrays;

/** The Application. Its instance is set before anything else runs. */
public class App extends Application {
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String OSS_ENDPOINT = "http://oss.example";
	private static App instance;
	public static boolean isNightMode = false;
	private static boolean bExiting = false;
	private static HttpProxyCacheServer proxy;
	private Activity curActivity;
	private IWXAPI wxapi;
	private OSS oss;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// instance is set before super.onCreate and everything after it, because helpers such as
		// KwDirs read App.getInstance().
		instance = this;
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				curActivity = activity;
			}

			public void onActivityPaused(Activity activity) {
				// The check keeps a newer resumed activity from being cleared when some other
				// activity pauses.
				if (curActivity == activity)
					curActivity = null;
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

			public void onActivityStarted(Activity activity) {}

			public void onActivityStopped(Activity activity) {}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			public void onActivityDestroyed(Activity activity) {}
		});
		Fresco.initialize(this, ConfigConstants.getImagePipelineConfig(this));
		PushMessage.onApplicationCreate(this);
		// Calling the getter runs UserMgr.init() at launch, not at its first use elsewhere.
		ModMgr.getUserMgr();
	}

	/** The activity in front, or null while none is resumed. */
	public Activity getCurActivity() {
		return curActivity;
	}

	public IWXAPI getWXAPI() {
		// Created and registered with the app id once, on the first call; the null check is not
		// synchronized.
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
			wxapi.registerApp(WX_APP_ID);
		}
		return wxapi;
	}

	public OSS getOssClient() {
		if (oss == null) {
			ClientConfiguration conf = new ClientConfiguration();
			// the endpoint is the OSS service itself, not a custom domain of one bucket
			conf.setCustomCnameExcludeList(Arrays.asList("oss.example"));
			// Built once, on the first call, from the endpoint, the plain key credentials and the
			// configuration above.
			oss = new OSSClient(this, OSS_ENDPOINT,
					new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET"), conf);
		}
		return oss;
	}

	/** Plays audio from its cached file once fetched whole. */
	public static HttpProxyCacheServer getProxy() {
		// Uses instance, so onCreate must already have run.
		if (proxy == null)
			proxy = new HttpProxyCacheServer(instance);
		return proxy;
	}

	/** The notification's close button: the music service stops and the main screen closes. */
	public static void exitApp() {
		// The flag is set before the service stops and the screen finishes, so code running during
		// those steps already sees isExiting() as true.
		bExiting = true;
		MusicService.disconnect();
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().finish();
	}

	public static boolean isExiting() {
		return bExiting;
	}
}
