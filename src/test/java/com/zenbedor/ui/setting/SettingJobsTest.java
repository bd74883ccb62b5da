/*
 * Exercises the settings tab and the user pages from a running MainActivity, with a fresh Server
 * set as proxy for each test. setUp makes sure SettingFragment is shown, adding it through
 * FragmentControl if MainActivity has not, and keeps its view as root, which click and text
 * search. tearDown closes every fragment on FragmentControl's stack before reusing
 * AccountTest.reset, so no screen, login or VIP state carries over. Robolectric only records
 * activity starts, so next finds the recorded intent for a class and builds that activity. Tests
 * log in either through onSuccess or through the phone screens, then click through the UI and wait
 * on the asynchronous results.
 */
package com.zenbedor.ui.setting;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.LoginActivity;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.PhLoginActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.UpdateAppManager;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.mod.user.IUserMgr;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.ui.user.FansActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.user.UserFaceActivity;
import com.zenbedor.ui.user.UserInfoActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/** The jobs of the settings tab and the user pages, through MainActivity and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
	Server server;
	IUserMgr um;
	MainActivity main;
	View root;

	@Before
	public void setUp() {
		server = Server.start(0);
		server.useAsProxy();
		um = ModMgr.getUserMgr();
		um.logout();
		shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (main.getSupportFragmentManager().findFragmentByTag("SettingFragment") == null) { // until MainController has its tabs
			FragmentControl.getInstance().showMainFrag(new SettingFragment(), "SettingFragment");
			// The fragment transaction only commits once the main looper runs, and
			// findFragmentByTag below needs it committed.
			ShadowLooperIdle();
		}
		root = main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
	}

	@After
	public void tearDown() throws Exception {
		// Fragments opened by a test stay on the shared FragmentControl stack, so they are closed
		// one by one until none is left.
		while (FragmentControl.getInstance().getTopFragment() != null)
			FragmentControl.getInstance().closeFragment();
		AccountTest.reset(um, server);
	}

	<T extends Activity> T next(Class<T> cls) {
		// Activities started from the application context are recorded on App's shadow; intents
		// for other classes are consumed and lost while searching.
		Intent it = shadowOf(App.getInstance()).getNextStartedActivity();
		while (it != null && !cls.getName().equals(it.getComponent().getClassName()))
			it = shadowOf(App.getInstance()).getNextStartedActivity();
		// When App recorded no matching start, the next start recorded on main is taken instead,
		// whatever its class.
		if (it == null)
			it = shadowOf(main).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", it);
		// The activity is built from the recorded intent so that it gets its extras.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	void click(int id) {
		root.findViewById(id).performClick();
		// Idling runs the work the click posted, such as fragment transactions, before the caller
		// asserts.
		ShadowLooperIdle();
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Same steps as AccountTest.phoneLogin with the code the server sent; the caller waits for the
	 * outcome.
	 */
	void phone(Activity act, String phone) {
		((EditText) act.findViewById(R.id.phonenum)).setText(phone);
		act.findViewById(R.id.getinfo).performClick();
		AccountTest.waitToast("获取验证码成功，请输入【柚次元】验证码");
		((EditText) act.findViewById(R.id.infotv)).setText(server.lastSmsCode(phone));
		act.findViewById(R.id.ok).performClick();
	}

	void login(int id, String name) {
		// Logs in without the login screens; idling lets the settings view pick up the new user.
		um.onSuccess(2, id, name, "");
		ShadowLooperIdle();
	}

	static void ShadowLooperIdle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/**
	 * Throws if the newest dialog is missing or is not an AlertDialog.
	 */
	static void positive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void loginFromTheHeaderShowsTheUserThenLogout() {
		main.findViewById(R.id.feedback).performClick(); // the main screen's header login
		LoginActivity login = next(LoginActivity.class);
		login.findViewById(R.id.phonelogin).performClick();
		phone(next(PhLoginActivity.class), "13800000001");
		// The settings header shows the user name once the phone login has finished.
		waitFor(() -> "小樱".equals(text(root, R.id.username)), 5000);
		assertEquals(View.VISIBLE, root.findViewById(R.id.login_success).getVisibility());

		// After logout the settings header falls back to its login tip.
		click(R.id.logout_panel);
		waitFor(() -> root.findViewById(R.id.logintip).getVisibility() == View.VISIBLE, 5000);
		assertFalse(um.isLogin());
		assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindPhoneKeepsTheNumber() {
		login(1004, "路人甲");
		click(R.id.bindphone);
		PhLoginActivity act = next(PhLoginActivity.class);
		assertEquals("绑定手机号", text(act.getWindow().getDecorView(), R.id.tv_Title));
		phone(act, "13900000004");
		AccountTest.waitToast("绑定成功");
		assertEquals("13900000004", um.getUserItem().phone);
		// Binding also stores the number under login_phone, which is what a restart reads back.
		assertEquals("13900000004", ConfMgr.getStringValue("appconfig", "login_phone", ""));

		click(R.id.bindphone); // bound: the dialog offers a new number
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooperIdle();
		act = next(PhLoginActivity.class);
		assertEquals("绑定新手机号", text(act.getWindow().getDecorView(), R.id.tv_Title));
		phone(act, "13900000005");
		waitFor(() -> "13900000005".equals(um.getUserItem().phone), 5000);
	}

	@Test
	public void vipScreenListsGoodsBuyingStaysUnpaidTrialCodeRefused() {
		login(1004, "路人甲");
		click(R.id.buyvip);
		assertEquals("VipInfoFragment", FragmentControl.getInstance().getTopFragmentName());
		View vip = FragmentControl.getInstance().getTopFragment().getView();
		LinearLayout goods = vip.findViewById(R.id.goodspanel);
		// The goods arrive asynchronously; the server lists two of them.
		waitFor(() -> goods.getChildCount() == 2, 5000);
		assertTrue(((TextView) goods.getChildAt(0)).getText().toString().startsWith("一个月会员  15.0元"));
		goods.getChildAt(0).performClick();
		// Until the payment app's package is known to the package manager, buying stops at a
		// toast.
		assertEquals("您未安装微信客户端或当前微信版本太低", ShadowToast.getTextOfLatestToast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(wechat);
		goods.getChildAt(0).performClick(); // an order is made and handed to WeChat, which can't pay here
		AccountTest.waitToast("正在生成订单,请稍后");
		// tradeID is set once an order has been created.
		waitFor(() -> AccountTest.get(um, "tradeID") != null, 5000);
		um.checkVip();
		// Without a completed payment, the check ends in status 3 rather than VIP.
		waitFor(() -> um.vipStatus() == 3, 5000);

		vip.findViewById(R.id.removead).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.adtip) != null, 5000);
		// The ad-removal offer opens a dialog whose adtip text gives the price.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.adtip).endsWith("仅需6元"));

		SettingFragment sf = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("SettingFragment");
		// An empty code and a six-digit one are both refused with the same toast.
		for (String code : new String[] { "", "123456" }) {
			sf.getFreeVip();
			View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			((EditText) dlg.findViewById(R.id.vipcode)).setText(code);
			dlg.findViewById(R.id.getbtn).performClick();
			assertEquals("请输入正确的试用码", ShadowToast.getTextOfLatestToast());
		}
		assertNotEquals(5, um.vipStatus());
		// No free trial is recorded: freevipdate stays empty and the status is not 5.
		assertEquals("", ConfMgr.getStringValue("appconfig", "freevipdate", ""));
	}

	@Test
	public void eachPanelOpensItsScreen() {
		login(1001, "小樱");
		// panels and tags are parallel arrays: each panel at index i must open the fragment named
		// tags[i], so both lists change together.
		int[] panels = { R.id.download_panel, R.id.history_panel, R.id.advise_panel, R.id.about_panel, R.id.local_panel,
				R.id.novelhistory_panel, R.id.upload_panel, R.id.uploadanim_panel, R.id.musiclikepanel, R.id.message_panel,
				R.id.mycomment_panel, R.id.buyvip };
		String[] tags = { "DownFragment", "HistoryFragment", "AdviseFragment", "AboutFragment", "MyComicFragment",
				"NovelHistoryFragment", "MyPicFragment", "MyAnimFragment", "MyMusicFragment", "MessageFragment",
				"CommentIndicatorFragment", "VipInfoFragment" };
		for (int i = 0; i < panels.length; i++) {
			click(panels[i]);
			assertEquals(tags[i], FragmentControl.getInstance().getTopFragmentName());
			// Closing each screen lets the next click's fragment be the top one.
			FragmentControl.getInstance().closeFragment();
		}

		ComicList history = ModMgr.getListMgr().getList(ListType.LIST_HISTORY);
		ComicInfoBase comic = new ComicInfoBase();
		comic.rid = "3001";
		comic.name = "星之旅人";
		// The history list comes from ModMgr and outlives the test, hence the removal after the
		// check.
		history.add(comic);
		click(R.id.history_panel);
		ListView rows = FragmentControl.getInstance().getTopFragment().getView().findViewById(R.id.list);
		// The adapter's items are the comic names.
		assertEquals("星之旅人", rows.getAdapter().getItem(0));
		rows.performItemClick(null, 0, 0);
		ShadowLooperIdle();
		assertEquals("ComicInfoFragment", FragmentControl.getInstance().getTopFragmentName());
		history.remove(history.indexOfEx(comic));

		click(R.id.clear_cache_panel);
		// Clearing the cache updates the size text asynchronously until it reads 0M.
		waitFor(() -> "0M".equals(text(root, R.id.cachesize)), 5000);

		click(R.id.nightswitch);
		assertTrue(App.isNightMode && ConfMgr.getBoolValue("appconfig", "nightmode", false));
		// Switching twice leaves night mode off for the tests that follow.
		click(R.id.nightswitch);
		assertFalse(App.isNightMode);

		click(R.id.rewardpanel); // the reward video is an ad (Pangle or Baidu as the ad config says): none fills here
		// Either failure toast is accepted, since the ad source depends on the ad config.
		waitFor(() -> "暂时没有视频可看哦".equals(ShadowToast.getTextOfLatestToast())
				|| "广告获取失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000);

		click(R.id.policy_panel);
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), it.getComponent().getClassName());
		// The privacy page opens in BrowserActivity, with its address passed in the url extra.
		assertTrue(it.getStringExtra("url").endsWith("private_policy_fu.html"));

		click(R.id.evaluate_panel);
		// Rating opens a market Uri for the app's own package.
		assertEquals("market://details?id=com.zenbedor.funvking", shadowOf(main).getNextStartedActivity().getDataString());

		click(R.id.delaccount_panel);
		// Deleting the account asks for confirmation; once confirmed the user is logged out.
		positive();
		waitFor(() -> !um.isLogin(), 5000);
	}

	@Test
	public void userPageFollowAndFans() {
		login(1004, "路人甲");
		UserItem other = new UserItem();
		other.id = 1002;
		// showUserActivity starts the page from the application context, which is why next looks
		// there first.
		SocialMgr.getInstance().showUserActivity(other);
		UserInfoActivity page = next(UserInfoActivity.class);
		View v = page.getWindow().getDecorView();
		waitFor(() -> "阿澈".equals(text(v, R.id.user_name_tv)), 5000);
		// The fan count is read before following, so the change can be checked as +1 and then
		// back.
		int fans = Integer.parseInt(text(v, R.id.fannum));
		v.findViewById(R.id.followbtn).performClick();
		waitFor(() -> v.findViewById(R.id.followbtn).isSelected(), 5000);
		assertEquals("" + (fans + 1), text(v, R.id.fannum));
		v.findViewById(R.id.followbtn).performClick();
		// Unfollowing needs the confirmation dialog accepted.
		positive();
		waitFor(() -> !v.findViewById(R.id.followbtn).isSelected(), 5000);
		assertEquals("" + fans, text(v, R.id.fannum));
		// The user page holds three pages in its pager.
		assertEquals(3, ((android.support.v4.view.ViewPager) v.findViewById(R.id.pager)).getAdapter().getCount());
		android.widget.AdapterView<?> pics = v.findViewById(R.id.waterfall_list); // 腐图: this user's six pictures
		waitFor(() -> pics.getAdapter() != null && pics.getAdapter().getCount() == 6, 5000);

		v.findViewById(R.id.fanspanel).performClick();
		FansActivity list = next(FansActivity.class);
		// The fans panel opens FansActivity, whose list fills asynchronously.
		waitFor(() -> ((android.widget.AdapterView<?>) list.findViewById(R.id.waterfall_list)).getAdapter().getCount() > 0, 5000);
	}

	@Test
	public void adminBansAUserFromTheUserPage() {
		login(1003, "管理员");
		um.checkAdmin();
		// The admin type must be known before the page opens, since it is what lets the header tap
		// offer the ban.
		waitFor(() -> um.getAdminType() == 2, 5000);
		UserItem other = new UserItem();
		other.id = 1004;
		SocialMgr.getInstance().showUserActivity(other);
		UserInfoActivity page = next(UserInfoActivity.class);
		// As admin, tapping the user's header asks whether to ban the user; positive confirms.
		page.findViewById(R.id.user_header).performClick();
		positive();
		AccountTest.waitToast("已禁言");
		UserItem again = new UserItem();
		again.id = 1004;
		// The flag sits in an array so the callback lambda can set it.
		boolean[] done = { false };
		SocialMgr.getInstance().fetchUserInfo(again, ok -> done[0] = ok);
		waitFor(() -> done[0], 5000);
		// Reading the user again shows the ban stored on the server: stat is now 1.
		assertEquals(1, again.stat);
	}

	@Test
	public void messagesAreCountedAndListed() {
		login(1001, "小樱");
		// Reset before requesting, so a value stored by an earlier test cannot affect the unread
		// count.
		ConfMgr.setIntValue("appconfig", "readmsgid", 0, false);
		SocialMgr.getInstance().requestRecentMsg(true);
		waitFor(() -> root.findViewById(R.id.msgcount).getVisibility() == View.VISIBLE, 5000);
		click(R.id.message_panel);
		View list = FragmentControl.getInstance().getTopFragment().getView();
		android.widget.AdapterView<?> rows = list.findViewById(R.id.waterfall_list);
		waitFor(() -> rows.getAdapter().getCount() > 0, 5000);
		// Opening the list leaves no new messages to load.
		assertFalse(SocialMgr.getInstance().needLoadNewMessage());
		// A row built by the adapter is enough to click its moreinfo button.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.moreinfo).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000); // the message's content opens
	}

	@Test
	public void updatePromptAfterTheSettingsFetch() throws Exception {
		Field f = UpdateAppManager.class.getDeclaredField("bshow");
		f.setAccessible(true);
		// UpdateAppManager is a singleton, so bshow keeps what an earlier test set unless it is
		// reset here.
		f.set(UpdateAppManager.getInstance(), false); // a new process
		// The server hands out a higher version and the tip flag in the settings MainActivity
		// fetches on startup.
		server.setConfig("appconfig", "server_recent_version", "101");
		server.setConfig("appconfig", "youtip", true);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> ShadowDialog.getShownDialogs().size() == 2, 5000); // the update, then the sister app's tip
			// The update dialog has to come first of the two.
			assertEquals("更新提示", shadowOf(ShadowDialog.getShownDialogs().get(0)).getTitle());
		} finally { // the settings outlive this test in memory
			ConfMgr.setStringValue("appconfig", "server_recent_version", "", false);
			ConfMgr.setBoolValue("appconfig", "youtip", false, false);
		}
	}

	@Test
	public void updateDownloadsTheApkOverTlsAndHandsItToTheInstaller() throws Exception {
		// A higher version than the app's makes init show the update dialog.
		ConfMgr.setStringValue("appconfig", "server_recent_version", "101", false);
		try {
			new UpdateAppManager().init();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			System.setProperty("http.proxyPort", "1"); // cleartext reaches no server
			// KwDirs keeps the folder of the run's first test; the installer's file provider is to see the same one
			Field ext = ShadowEnvironment.class.getDeclaredField("EXTERNAL_FILES_DIR");
			ext.setAccessible(true);
			// The path is cut before /Android/, so a home path such as /x/Android/data/app gives
			// /x as the external files directory.
			ext.set(null, Paths.get(KwDirs.HOME_PATH.substring(0, KwDirs.HOME_PATH.indexOf("/Android/"))));
			// The positive button starts downloading the APK.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> {
				// Each poll consumes one recorded start, until one carries the APK mime type that
				// the installer handles.
				Intent i = shadowOf(main).getNextStartedActivity();
				return i != null && "application/vnd.android.package-archive".equals(i.getType());
			}, 10000);
		} finally {
			// The version setting stays in memory, so it is cleared even when the test fails.
			ConfMgr.setStringValue("appconfig", "server_recent_version", "", false);
		}
	}
}
