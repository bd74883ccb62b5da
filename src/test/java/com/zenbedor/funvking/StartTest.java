/*
 * Launches MainActivity as the launcher would, under Robolectric, with a fresh local Server
 * started on port 0 and set as proxy before each test and stopped after it. newProcess resets the
 * update and ad singletons by reflection and zeroes the VIP and ad-removal settings, so each
 * launch starts like a new process would. launch resolves the package's launcher intent, checks
 * that it names MainActivity, and builds the activity through setup. The tests check the tab count
 * with normal and delayed channel settings, tab switching, the new-fans badge, the splash and back
 * handling, the search tap, and the ignore-this-version choice on the update prompt.
 */
package com.zenbedor.funvking;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbedor.base.config.ConfDef;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.search.SearchOtherFragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Server;

/** The start, through MainActivity as the launcher opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartTest {
	// Replaced in every setUp and stopped in tearDown, so settings made with setConfig last only
	// for the current test.
	Server server;

	@Before
	public void setUp() throws Exception {
		// Port 0 as the argument, and proxying is set before newProcess and before any activity is
		// built in the test.
		server = Server.start(0);
		server.useAsProxy();
		newProcess();
	}

	/** Each launch here is a new start of the app on a device with no VIP: its per-process state goes. */
	static void newProcess() throws Exception {
		// The update manager's _inst gets a new instance and the ad manager's g_instance is
		// nulled, which drops what an earlier launch in this JVM left. vipstatus and removeadv set
		// to 0 make the next launch see a user without VIP and without ad removal.
		setStatic(UpdateAppManager.class, "_inst", new UpdateAppManager());
		setStatic(LocalADMgr.class, "g_instance", null);
		ConfMgr.setIntValue("appconfig", "vipstatus", 0, false);
		ConfMgr.setIntValue("appconfig", "removeadv", 0, false);
	}

	// getDeclaredField looks only at fields declared by c itself, and passing null as the target
	// works only for static fields. A wrong name throws NoSuchFieldException out of the test.
	static void setStatic(Class<?> c, String name, Object v) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, v);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The assertion fails if the manifest's launcher entry stops pointing at MainActivity. setup()
	// drives the activity through create, start, resume and visible before it is returned.
	static MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	// Counts depth first. An AdapterView with a visible rectangle adds its whole getCount and is
	// not searched further, any other ViewGroup sums its children, and a plain view adds 0. For
	// example, one visible list of 12 items beside a leaf view gives 12.
	static int itemsShown(View v) {
		if (v instanceof AdapterView && v.getGlobalVisibleRect(new Rect()))
			return ((AdapterView<?>) v).getCount();
		int n = 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += itemsShown(((ViewGroup) v).getChildAt(i));
		return n;
	}

	@Test
	public void launchShowsFiveTabsAndTheFirstPageFillsAndADelayedChannelBuildThree() {
		// With the default channel the bar holds 5 tabs, and the first tab's page must show items
		// from the server within 10 s.
		MainActivity main = launch();
		TabHost tabs = (TabHost) main.findViewById(R.id.myTabHost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		waitFor(() -> itemsShown(main.findViewById(R.id.tabview1)) > 0, 10000);
		main.finish();

		// The static channel and the ad_json setting are put back in finally so that later tests
		// see the defaults.
		String channel = AppInfo.CHANNEL;
		try {
			AppInfo.CHANNEL = "huawei";
			// An install time of now, plus a delayshow entry keyed by this version code in ad_json
			// and the channel set to that name, is the case in which the test expects only 3 tabs.
			ConfMgr.setLongValue("appconfig", "InstalTime_" + AppInfo.VERSION_NAME, System.currentTimeMillis(), false);
			ConfMgr.setStringValue("appconfig", "ad_json", "{\"delayshow_" + AppInfo.VERSION_CODE + "\":1}", false);
			MainActivity delayed = launch();
			assertEquals(3, ((TabHost) delayed.findViewById(R.id.myTabHost)).getTabWidget().getTabCount());
		} finally {
			AppInfo.CHANNEL = channel;
			ConfMgr.setStringValue("appconfig", "ad_json", "", false);
		}
	}

	@Test
	public void changingTabResumesItsPageAndKeepsTheTab() {
		MainActivity main = launch();
		View night = main.findViewById(R.id.nightswitch);
		// Set before the switch because the settings page reads the mode when it resumes. Until
		// tab 4 is shown the switch stays unselected, which the first assert checks.
		App.isNightMode = true; // the settings page shows it when it resumes
		try {
			assertFalse(night.isSelected());
			((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTab(4);
			assertTrue(night.isSelected());
			// The chosen tab index is stored under maintab.
			assertEquals(4, ConfMgr.getIntValue("appconfig", "maintab", -1));
		} finally {
			App.isNightMode = false;
		}
	}

	@Test
	public void theHeaderShowsNewFansUntilTheUserHasSeenTheirFanList() {
		ModMgr.getUserMgr().onSuccess(3, 1001, "u1001", ""); // 2 fans in the seed
		try {
			// Marks 1 fan as seen. With the seeded 2 fans, the badge should show 2 − 1 = 1.
			ConfMgr.setIntValue("appconfig", ConfDef.KEY_APP_USERFANS, 1, false);
			TextView badge = (TextView) launch().findViewById(R.id.newfans);
			waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000);
			assertEquals("1", badge.getText().toString());
			// When the seen count equals the fan count there is nothing new, so after the user
			// info arrives the badge stays INVISIBLE.
			ConfMgr.setIntValue("appconfig", ConfDef.KEY_APP_USERFANS, 2, false); // as opening the fan list does
			MainActivity again = launch();
			waitFor(() -> again.findViewById(R.id.userinfo).getVisibility() == View.VISIBLE, 10000); // info fetched
			assertEquals(View.INVISIBLE, again.findViewById(R.id.newfans).getVisibility());
		} finally {
			// Logout and the seen count are reset in finally so the login and badge state don't
			// carry into other tests.
			ModMgr.getUserMgr().logout();
			ConfMgr.setIntValue("appconfig", ConfDef.KEY_APP_USERFANS, 0, false); // none seen
		}
	}

	@Test
	public void splashShowsOverTheMainScreenAndEndsWithNoAdAndBackClosesAFullScreenPage() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = launch();
		// MainActivity itself starts SplashActivity. Robolectric only records the intent, so the
		// test builds the splash from it and waits until it finishes by itself.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		waitFor(splash::isFinishing, 10000);

		View search = main.findViewById(R.id.search_bar_et);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, so the search page must open on the down event alone.
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof SearchOtherFragment);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A return of true with the activity not finishing means back was consumed by closing the
		// top fragment.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		ShadowLooper.idleMainLooper();
		assertNull(FragmentControl.getInstance().getTopFragment());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aTapOnTheSearchFieldOpensOneSearchPage() {
		MainActivity main = launch();
		View search = main.findViewById(R.id.search_bar_et);
		long t = SystemClock.uptimeMillis();
		// A full down/up pair is sent. After closeFragment the top is null, which shows that
		// exactly one search page was pushed.
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof SearchOtherFragment);
		FragmentControl.getInstance().closeFragment();
		assertNull(FragmentControl.getInstance().getTopFragment());
	}

	@Test
	public void aNewerVersionOnTheServerAsksOnceIgnoredItAsksNoMore() throws Exception {
		// The server reports version 101, and the launch is expected to raise an AlertDialog with
		// the update title.
		server.setConfig("appconfig", "server_recent_version", "101");
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		assertEquals("忽略此版本", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The negative button is the ignore choice. ShadowDialog.reset clears the latest dialog so
		// that the later assertNull refers only to the second launch.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowDialog.reset();

		// The new update manager makes the second launch check again. Waiting until
		// server_updatetip holds the new value proves the config was fetched before asserting that
		// no dialog came.
		newProcess();
		server.setConfig("appconfig", "server_updatetip", "新版本");
		launch();
		waitFor(() -> "新版本".equals(ConfMgr.getStringValue("appconfig", "server_updatetip", "")), 10000);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
