/*
 * The launcher screen: on creation it registers with FragmentControl and LocalADMgr, may open the
 * splash, builds MainController and passes each lifecycle step on to it, restores night mode, and
 * starts a single fetch of server settings. The settings are fetched on a pool thread, stored in
 * ConfMgr on the main thread, and only after that handed to UpdateAppManager. Night mode is a
 * window overlay plus a stored flag, which ChangeToNight, ChangeToDay and onDestroy keep in step.
 */
package com.zenbedor.funvking;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.ui.fragment.FragmentControl;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The launcher: hosts the main tab screen built by MainController and the full-screen fragments of
 * FragmentControl (R.id.main_frag_container), and opens the splash over itself when one is due.
 */
public class MainActivity extends BaseFragmentActivity {
	private static final String CONFIG_URL = "http://server.example/app/server.php?act=getconfig&";
	private static MainActivity instance;
	private MainController mainController;
	private View mNightView;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that getInstance() already returns this screen while
		// creation runs.
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FragmentControl.getInstance().setMainActivity(this);
		LocalADMgr.getInstance().onCreate(this);
		// The splash opens on top, and this screen still builds its content underneath.
		if (LocalADMgr.getInstance().showSplash()) {
			startActivity(new Intent(this, SplashActivity.class));
		}
		mainController = new MainController(this);
		mainController.onCreate();
		LocalADMgr.getInstance().initAds();
		// The stored night flag is applied again on every creation.
		if (ConfMgr.getBoolValue("appconfig", "nightmode", false))
			ChangeToNight();
		loadServerConfig();
	}

	/**
	 * Fetches the server's settings once into ConfMgr under the names their readers use, then lets
	 * UpdateAppManager read them (with the values kept from the last start if the fetch fails).
	 */
	private void loadServerConfig() {
		KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
			@Override
			public void run() {
				// A blocking network call, so it runs on a pool thread; saveServerConfig skips a
				// null or empty answer.
				final String ret = HttpSession.getString(CONFIG_URL + UrlManagerUtils.getUrlSuffix());
				// This runs on the pool thread, so syncRun posts the work to the main thread,
				// where ConfMgr is written and UpdateAppManager then reads it.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						saveServerConfig(ret);
						// The screen may be destroyed before the answer arrives; instance is then
						// null and the update check is skipped, but the settings are still saved.
						if (instance != null)
							UpdateAppManager.getInstance().init();
					}
				});
			}
		});
	}

	/**
	 * Expects an object of sections, each an object of key/value pairs:
	 * {"appconfig":{"nightmode":true,"ver":3,"url":"x"}} stores a bool, an int and a string under
	 * appconfig. Any other value type, such as a long, a double or a nested object, is stored as
	 * its String.valueOf text.
	 */
	static void saveServerConfig(String json) {
		if (TextUtils.isEmpty(json))
			return;
		try {
			JSONObject sections = new JSONObject(json);
			for (Iterator<String> it = sections.keys(); it.hasNext(); ) {
				String section = it.next();
				// getJSONObject throws when a section is not an object; the catch then ends both
				// loops, and the pairs already stored stay stored.
				JSONObject values = sections.getJSONObject(section);
				for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
					String key = keys.next();
					Object v = values.get(key);
					if (v instanceof Boolean)
						ConfMgr.setBoolValue(section, key, (Boolean) v, false);
					else if (v instanceof Integer)
						ConfMgr.setIntValue(section, key, (Integer) v, false);
					else
						ConfMgr.setStringValue(section, key, String.valueOf(v), false);
				}
			}
		} catch (Exception e) {
			// a broken answer leaves the settings of the last start
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainController.onResume();
	}

	@Override
	protected void onPause() {
		// The controller pauses before the activity does, the reverse of the order in onResume.
		mainController.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The overlay is removed while the window manager still holds it, before the controller
		// and the activity are torn down.
		removeNightView();
		mainController.onDestroy();
		// The statics are cleared only when no newer MainActivity has replaced this one.
		if (instance == this) {
			instance = null;
			FragmentControl.getInstance().setMainActivity(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// FragmentControl sees the key first; true means a fragment used it, so the activity's
		// default handling, such as closing on back, is skipped.
		if (FragmentControl.getInstance().onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public int getStatusHeight() {
		// Looks up the platform's status_bar_height dimen by name; gives 0 when the id is not
		// found.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Night mode dims the whole window with an overlay that lets touches and keys through.
	 */
	public void ChangeToNight() {
		App.isNightMode = true;
		ConfMgr.setBoolValue("appconfig", "nightmode", true, false);
		// The flag and the setting are updated even when the overlay already exists, so a second
		// call adds no second overlay.
		if (mNightView != null)
			return;
		// NOT_TOUCHABLE and NOT_FOCUSABLE pass touches and keys to the window below; TRANSPARENT
		// gives the overlay a pixel format with alpha.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSPARENT);
		mNightView = new View(this);
		mNightView.setBackgroundResource(R.color.night_mask);
		getWindowManager().addView(mNightView, lp);
	}

	public void ChangeToDay() {
		App.isNightMode = false;
		ConfMgr.setBoolValue("appconfig", "nightmode", false, false);
		removeNightView();
	}

	private void removeNightView() {
		if (mNightView != null) {
			// Clearing the field lets ChangeToNight add a new overlay later and makes a second
			// removal do nothing.
			getWindowManager().removeView(mNightView);
			mNightView = null;
		}
	}
}
