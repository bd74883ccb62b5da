/*
 * Exercises the main screen's pictures tab end to end under Robolectric, against a local Server
 * that each test starts, sets as proxy and stops. Every test begins from reset config values
 * (saved tab, admin type, upload count and time) and a freshly built MainActivity. The helpers
 * chain together: openTab shows the tab fragment, openList selects a pager page and waits for its
 * list to fill, and tap builds the PicPreviewActivity that a row's click asked for. Loading runs
 * asynchronously, so results are awaited with waitFor and a timeout. Several assertions query the
 * server directly through get and lists to see what an action stored there.
 */
package com.zenbedor.ui.cp;

import static com.zenbedor.TestSupport.field;
import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.RealTabHost;
import com.zenbedor.ui.comic.IndicatorFragment.TabInfo;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory.RequestType;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.waterfall.UserPicWaterfall;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/** The pictures tab (腐图) from the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PicturesTabTest {
	// Created in start and stopped in stop for each test; some tests also change its config
	// through setConfig.
	private Server server;
	// Replaced by restart, so the helpers that read main (openTab, tap, picture) always use the
	// newest instance.
	private MainActivity main;

	@Before
	public void start() {
		server = Server.start(0);
		server.useAsProxy();
		// The saved tab is reset to -1, the same default the tests read it back with, so openTab
		// opens on the default tab and not the one a previous test left.
		ConfMgr.setIntValue("appconfig", "pic_tab", -1, false);
		// Admin type 0 keeps the review tabs out of the tab set; see
		// theTabSetFollowsTheAdminTypeAndTheDelayMode.
		ConfMgr.setIntValue("appconfig", "admin_type", 0, false);
		// A zero count and a zero time reset the upload rate limit that
		// theUploadLimitHoldsForHalfAnHour checks.
		ConfMgr.setIntValue("appconfig", "upload_pic_num", 0, false);
		ConfMgr.setLongValue("appconfig", "upload_pic_time", 0, false);
		// The activity is built only after the config is written, because the tab host reads it
		// while being built.
		restart();
	}

	/** Starts the app as the launcher does (a new main screen). */
	private void restart() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clearing the queue means later getNextStartedActivity calls see only intents fired by
		// the test itself.
		shadowOf(main).clearNextStartedActivities();
	}

	@After
	public void stop() throws Exception {
		// Logs out before the next test, so each test starts without a user unless it calls login.
		ModMgr.getUserMgr().logout();
		server.stop();
		// an admin login closes the ads for the rest of the run
		Field closed = com.zenbedor.base.config.LocalADMgr.class.getDeclaredField("mbCloseAd");
		// mbCloseAd is private, so it is reset by reflection on the singleton.
		closed.setAccessible(true);
		closed.set(com.zenbedor.base.config.LocalADMgr.getInstance(), false);
	}

	/** The main screen's pictures tab (腐图). */
	private CPIndicatorFragment openTab() {
		final CPIndicatorFragment cp;
		// An existing MainActivity may already hold the fragment under its tag; switching to tab0
		// shows it rather than adding a second copy.
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag(CPIndicatorFragment.Tag);
		if (tab != null) {
			((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTabByTag("tab0");
			cp = (CPIndicatorFragment) tab;
		} else {
			cp = new CPIndicatorFragment();
			FragmentControl.getInstance().showMainFrag(cp, CPIndicatorFragment.Tag);
		}
		// The wait ends only when the view exists and the pager has made the fragment at index 3;
		// mTabs is private and read through field.
		waitFor(() -> cp.getView() != null && ((List<TabInfo>) field(cp, "mTabs")).get(3).fragment != null, 15000);
		return cp;
	}

	/** Selects a tab of the pictures tab host and waits for its list to hold n rows. */
	private AdapterView<?> openList(CPIndicatorFragment cp, int tab, int n) {
		((ViewPager) field(cp, "mPager")).setCurrentItem(tab);
		// The fragment is looked up after setCurrentItem, and the cast holds only for tabs backed
		// by UserPicFragment.
		final UserPicFragment page = (UserPicFragment) ((List<TabInfo>) field(cp, "mTabs")).get(tab).fragment;
		final AdapterView<?> list = (AdapterView<?>) page.getView().findViewById(R.id.waterfall_list);
		// The wait ends only when the count equals n exactly, so a caller that expects the wrong
		// page size runs into the timeout.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n, 30000);
		return list;
	}

	/** Taps row pos of the list and opens the viewer the tap asked for. */
	private PicPreviewActivity tap(AdapterView<?> list, int pos) {
		// performItemClick calls the list's item click listener for row pos; the new View is only
		// what the listener receives as the clicked view.
		list.performItemClick(new View(main), pos, 0);
		// Robolectric records started activities instead of running them, so the queued intent is
		// checked and then used to build the viewer.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PicPreviewActivity.class.getName(), intent.getComponent().getClassName());
		PicPreviewActivity viewer = Robolectric.buildActivity(PicPreviewActivity.class, intent).setup().get();
		// The viewer's fragment lays out asynchronously, and callers read fragment.getView() only
		// after this wait.
		waitFor(() -> viewer.fragment.getView() != null, 15000);
		return viewer;
	}

	/** The row of picture id in the list. */
	private static int rowOf(AdapterView<?> list, int id) {
		// A linear scan by picture id, so tests can find picture 2004 wherever the server's list
		// places it.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((PicItem) list.getItemAtPosition(i)).id == id)
				return i;
		throw new AssertionError("no row for " + id);
	}

	private static ViewPager pager(PicPreviewActivity viewer) {
		return (ViewPager) viewer.fragment.getView().findViewById(R.id.viewpager);
	}

	/** The page view of the viewer that shows picture id. */
	private static View page(PicPreviewActivity viewer, int id) {
		// Only pages the pager currently holds as children can be found; each page's flower panel
		// carries its PicItem as tag, which identifies the page.
		ViewPager pager = pager(viewer);
		for (int i = 0; i < pager.getChildCount(); i++) {
			Object tag = pager.getChildAt(i).findViewById(R.id.flowerpanel).getTag();
			if (tag instanceof PicItem && ((PicItem) tag).id == id)
				return pager.getChildAt(i);
		}
		throw new AssertionError("no page for " + id);
	}

	private static void login(int uid) {
		// Marks uid as logged in by calling the user manager's success callback directly, with the
		// name "u" followed by the uid.
		ModMgr.getUserMgr().onSuccess(3, uid, "u" + uid, "");
	}

	private static String get(RequestType type, String para) throws Exception {
		// For example, PIC_COMMENT with "2004" gives act=pic_comment&para=2004&page=1 followed by
		// the app's URL suffix; para is URL-encoded as UTF-8 and only page 1 is read.
		return HttpSession.getString("http://server.example/php/getlist.php?act=" + type.name().toLowerCase() + "&para="
				+ java.net.URLEncoder.encode(para, "UTF-8") + "&page=1&" + com.zenbedor.base.log.UrlManagerUtils.getUrlSuffix());
	}

	private static boolean lists(RequestType type, String para, int id) {
		try {
			// A text match on the JSON, with the trailing comma included so that id 200 does not
			// match the entry "id":2004, of another picture.
			return get(type, para).contains("\"id\":" + id + ",");
		} catch (Exception e) {
			// Any failure becomes a test failure, so callers can use lists inside wait conditions
			// without a catch clause.
			throw new AssertionError(e);
		}
	}

	@Test
	public void theTabsListTheirPicturesAndPageOn() {
		CPIndicatorFragment cp = openTab();
		List<TabInfo> tabs = field(cp, "mTabs");
		String[] names = {"视频", "短漫", "花花榜", "最新", "广播剧", "关注"};
		assertEquals(names.length, tabs.size());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], tabs.get(i).name);
		// With the saved tab reset to -1, the tab host starts on index 1.
		assertEquals(1, (int) field(cp, "mCurrentTab"));
		// 最新: ten pictures a page; the next page comes on load-more
		AdapterView<?> list = openList(cp, 3, 10);
		// Selecting a tab saves its index under pic_tab.
		assertEquals(3, ConfMgr.getIntValue("appconfig", "pic_tab", -1));
		UserPicWaterfall waterfall = field(((List<TabInfo>) field(cp, "mTabs")).get(3).fragment, "mWaterfall");
		// Calling onLoadMore directly asks for page 2; a count of 13 means the server's second
		// page added 3 rows.
		waterfall.onLoadMore();
		waitFor(() -> list.getAdapter().getCount() == 13, 30000);
	}

	@Test
	public void theTabSetFollowsTheAdminTypeAndTheDelayMode() {
		List<TabInfo> tabs = new ArrayList<TabInfo>();
		ConfMgr.setIntValue("appconfig", "admin_type", 1, false);
		// supplyTabs only fills the given list, so the tab set can be checked without building the
		// fragment's view.
		new CPIndicatorFragment().supplyTabs(tabs);
		// Admin type 1 gives seven tabs, with the two review tabs at indexes 5 and 6.
		assertEquals(7, tabs.size());
		assertEquals("审图片", tabs.get(5).name);
		assertEquals("审日常", tabs.get(6).name);
		tabs.clear();
		ConfMgr.setIntValue("appconfig", "admin_type", 0, false);
		String fortip = AppInfo.ISFORTIP;
		// The static flag is replaced here and restored in finally, so the following tests keep
		// the normal tab set.
		AppInfo.ISFORTIP = new String("1");
		try {
			// a saved tab beyond the delay set's four tabs reopens the second
			ConfMgr.setIntValue("appconfig", "pic_tab", 5, false);
			// supplyTabs returns the tab to open: a saved 5 is out of range for four tabs, so it
			// falls back to 1.
			assertEquals(1, new CPIndicatorFragment().supplyTabs(tabs));
			assertEquals(4, tabs.size());
			assertEquals("关注", tabs.get(3).name);
		} finally {
			AppInfo.ISFORTIP = fortip;
		}
	}

	@Test
	public void aTapOpensTheViewerWhichLoadsTheNextPageAtTheEnd() {
		AdapterView<?> list = openList(openTab(), 3, 10);
		// Tapping row 8 of 10 starts the viewer on item 8, with all 10 loaded pictures in its
		// adapter.
		PicPreviewActivity viewer = tap(list, 8);
		ViewPager pager = pager(viewer);
		assertEquals(8, pager.getCurrentItem());
		assertEquals(10, pager.getAdapter().getCount());
		PicItem shown = (PicItem) list.getItemAtPosition(8);
		// The page for the tapped picture shows the same usercontent as its list row.
		assertEquals(shown.usercontent, ((TextView) page(viewer, shown.id).findViewById(R.id.contentview)).getText().toString());
		// Moving to the last item, 9, makes the viewer ask for the next page, which grows its
		// adapter to 13 just as load-more grows the list.
		pager.setCurrentItem(9);
		waitFor(() -> pager.getAdapter().getCount() == 13, 30000);
	}

	@Test
	public void aViewerMadeAgainFromItsSavedStateShowsOnePreview() {
		AdapterView<?> list = openList(openTab(), 3, 10);
		list.performItemClick(new View(main), 8, 0);
		ActivityController<PicPreviewActivity> c = Robolectric.buildActivity(PicPreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// recreate destroys the activity and rebuilds it from its saved state.
		c.recreate();
		PicPreviewActivity viewer = c.get();
		waitFor(() -> viewer.fragment.getView() != null, 15000);
		// Exactly one fragment after recreation means the restored preview was reused and no
		// second one was added on top.
		assertEquals(1, viewer.getSupportFragmentManager().getFragments().size());
		assertEquals(8, pager(viewer).getCurrentItem());
	}

	@Test
	public void aLikeIsCountedAndRememberedAfterARestart() throws Exception {
		login(1002);
		AdapterView<?> list = openList(openTab(), 3, 10);
		PicPreviewActivity viewer = tap(list, rowOf(list, 2004));
		View flower = page(viewer, 2004).findViewById(R.id.flowerpanel);
		int before = ((PicItem) flower.getTag()).prefer;
		flower.performClick();
		// The liked state is set only after the request completes, so the test waits on PicLikeMgr
		// before checking the count.
		waitFor(() -> PicLikeMgr.getInst().isPicLiked(2004), 30000);
		assertEquals("" + (before + 1), ((TextView) flower.findViewById(R.id.flowernum)).getText().toString());
		// The like is also written to piclike.jpg under KwDirs.getDir(2), and the file text
		// contains the id.
		assertTrue(KwFileUtils.fileRead(KwDirs.getDir(2) + "piclike.jpg").contains("2004"));
		// a new start reads the likes back from the device
		Constructor<PicLikeMgr> c = PicLikeMgr.class.getDeclaredConstructor();
		// The constructor is private; a fresh instance reads the file back as a new start would,
		// without reusing the singleton.
		c.setAccessible(true);
		assertTrue(c.newInstance().isPicLiked(2004));
		// and a second flower is refused
		flower.performClick();
		assertEquals("您已送过花了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsListThenAPostAndAReplyAppear() throws Exception {
		login(1002);
		AdapterView<?> list = openList(openTab(), 3, 10);
		PicPreviewActivity viewer = tap(list, rowOf(list, 2004));
		View root = viewer.fragment.getView();
		// The comment list appears only after commentshowbtn is pressed.
		root.findViewById(R.id.commentshowbtn).performClick();
		final ListView comments = (ListView) root.findViewById(R.id.comment_list);
		// the list's header row; picture 2004 has no comments yet
		waitFor(() -> comments.getAdapter().getCount() == 1, 30000);
		EditText bar = (EditText) root.findViewById(R.id.commentbar);
		bar.setText("真好看");
		root.findViewById(R.id.sendbtn).performClick();
		// Two rows means the header plus the newly posted comment.
		waitFor(() -> comments.getAdapter().getCount() == 2, 30000);
		// reply through a comment's more sheet
		View row = comments.getAdapter().getView(1, null, comments);
		String name = ((TextView) row.findViewById(R.id.username)).getText().toString();
		row.performClick();
		// The reply panel sets the bar hint to 回复, the name and a colon, and the next send is made
		// as a reply.
		ShadowDialog.getLatestDialog().findViewById(R.id.replypanel).performClick();
		assertEquals("回复" + name + ":", bar.getHint().toString());
		bar.setText("同意");
		root.findViewById(R.id.sendbtn).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 3, 30000);
		// The comment stored on the server contains @, the name and the reply text.
		assertTrue(get(RequestType.PIC_COMMENT, "2004").contains("@" + name + " 同意"));
	}

	private static String alert() {
		// The latest alert's message, used to tell which rule refused the picture comment.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aCommentPictureNeedsDaysScoreOrMembership() throws Exception {
		// The server config changes take effect only after restart, when the app fetches config;
		// the wait confirms the 100000-day threshold reached ConfMgr.
		server.setConfig("appconfig", "server_commentpicday", 100000);
		server.setConfig("appconfig", "server_compicscore", 10);
		restart();
		waitFor(() -> ConfMgr.getIntValue("appconfig", "server_commentpicday", 7) == 100000, 15000);
		login(1004); // score 5 on the server too
		// The local user item is given the same score of 5, the value the final wait counts down
		// from.
		ModMgr.getUserMgr().getUserItem().score = 5;
		AdapterView<?> list = openList(openTab(), 3, 10);
		PicPreviewActivity viewer = tap(list, rowOf(list, 2004));
		View addpic = viewer.fragment.getView().findViewById(R.id.addpicbtn);
		// the switch off: only accounts older than server_commentpicday days
		addpic.performClick();
		// The refusal quotes the day threshold from config.
		assertTrue(alert().contains("腐龄大于100000天"));
		// the switch on: non-members pay score, and too little score offers a video
		ConfMgr.setBoolValue("appconfig", "server_vipcommentpic", true, false);
		try {
			addpic.performClick();
			// A score of 5 is below the 10 required, so the comment is refused.
			assertTrue(alert().contains("肉肉不足"));
			// With 2 required, a score of 5 is enough and the photo picker is started.
			ConfMgr.setIntValue("appconfig", "server_compicscore", 2, false);
			addpic.performClick();
			Intent pick = shadowOf(viewer).getNextStartedActivity();
			assertEquals(com.photoselector.ui.PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
			// the picked picture goes with the comment
			ArrayList<com.photoselector.model.PhotoModel> photos = new ArrayList<com.photoselector.model.PhotoModel>();
			photos.add(new com.photoselector.model.PhotoModel(picture("c.png").getPath()));
			// Hands the picker's result back to the viewer as if the picker had finished with one
			// photo.
			shadowOf(viewer).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("photos", photos));
			View root = viewer.fragment.getView();
			// A picked photo shows otherpanel, and the photo is sent with the next comment.
			assertEquals(View.VISIBLE, root.findViewById(R.id.otherpanel).getVisibility());
			((EditText) root.findViewById(R.id.commentbar)).setText("配图评论");
			root.findViewById(R.id.sendbtn).performClick();
			waitFor(() -> {
				try {
					// The stored comment links a file under /oss/tmp/piccommentpic/, which shows
					// the photo was uploaded.
					return get(RequestType.PIC_COMMENT, "2004").contains("/oss/tmp/piccommentpic/");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}, 30000);
			// a non-member pays the picture's score
			waitFor(() -> ModMgr.getUserMgr().getUserItem().score == 3, 15000);
		} finally {
			ConfMgr.setBoolValue("appconfig", "server_vipcommentpic", false, false);
			// Restores the 7-day threshold, the same default used in the wait above.
			ConfMgr.setIntValue("appconfig", "server_commentpicday", 7, false);
		}
	}

	@Test
	public void theMoreSheetSavesSharesReportsAndSearchesByTag() {
		AdapterView<?> list = openList(openTab(), 3, 10);
		PicPreviewActivity viewer = tap(list, rowOf(list, 2004));
		// saving copies the shown picture from Fresco's disk cache into the pictures folder
		final String url = ((PicItem) page(viewer, 2004).findViewById(R.id.flowerpanel).getTag()).url;
		// Saving copies from the disk cache, so the test waits until Fresco has the picture's url
		// on disk.
		waitFor(() -> com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().isInDiskCacheSync(android.net.Uri.parse(url)), 30000);
		page(viewer, 2004).findViewById(R.id.sharebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.savepanel).performClick();
		// The file is named by picture id plus .png under KwDirs.getDir(18).
		assertTrue(new File(KwDirs.getDir(18) + "2004.png").exists());
		page(viewer, 2004).findViewById(R.id.sharebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sharepanel).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		// Sharing goes through the system chooser.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// a report takes the picture out of the list
		page(viewer, 2004).findViewById(R.id.sharebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.reportpanel).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		try {
			// After the confirmed report the list drops from 10 rows to 9.
			waitFor(() -> list.getAdapter().getCount() == 9, 15000);
		} finally {
			// The report is kept under report/pic2004, and clearing it keeps picture 2004 listed
			// for later tests.
			ConfMgr.setBoolValue("report", "pic2004", false, false);
		}
		// searching by the picture's tags closes the viewer and opens the search page
		page(viewer, 2004).findViewById(R.id.sharebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.searchpanel).performClick();
		// The search panel finishes the viewer and puts the search page on top of
		// FragmentControl's stack.
		assertTrue(viewer.isFinishing());
		assertEquals("SearchOtherFragment", FragmentControl.getInstance().getTopFragmentName());
	}

	private File picture(String name) throws Exception {
		File f = new File(main.getCacheDir(), name);
		java.io.InputStream in = main.getResources().openRawResource(R.drawable.addpic);
		// available() is taken as the full length, and the assert checks that one read got every
		// byte.
		byte[] b = new byte[in.available()];
		assertEquals(b.length, in.read(b));
		// Each call writes the addpic drawable's bytes under the given name in the cache
		// directory.
		KwFileUtils.writeFile(f.getPath(), b);
		return f;
	}

	@Test
	public void anUploadWithATagGoesUpAndAnAdminPassesOrDeletes() throws Exception {
		login(1001);
		CPIndicatorFragment cp = openTab();
		// The float button opens a dialog whose uploadpic entry starts UploadPicFragment as an
		// activity.
		cp.getView().findViewById(R.id.floatbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadpic).performClick();
		UploadPicFragment up = Robolectric.buildActivity(UploadPicFragment.class, shadowOf(main).getNextStartedActivity()).setup().get();
		List<String> paths = new ArrayList<String>();
		paths.add(picture("a.png").getPath());
		paths.add(picture("b.png").getPath());
		up.setImageArr(paths);
		// Posting without a tag is refused with a toast and nothing is sent.
		up.findViewById(R.id.tv_Right).performClick();
		assertEquals("请输入标签", ShadowToast.getTextOfLatestToast());
		((EditText) up.findViewById(R.id.cpedit)).setText("上传");
		((EditText) up.findViewById(R.id.contentedit)).setText("两张图");
		up.findViewById(R.id.tv_Right).performClick();
		// The upload activity finishes once the post succeeds.
		waitFor(up::isFinishing, 30000);
		// A successful post adds one to the upload count.
		assertEquals(1, ConfMgr.getIntValue("appconfig", "upload_pic_num", 0));
		PicItem mine = null;
		// Finds the upload by its text on page 1 of user 1001's list; if it is missing, mine stays
		// null and the childnum check fails.
		for (PicItem p : RequestUtils.parsePicJson(get(RequestType.USER_PIC, "1001")).funnyPicList)
			if ("两张图".equals(p.usercontent))
				mine = p;
		// Both pictures are counted under the one post.
		assertEquals(2, mine.childnum);
		// an admin sees delete and pass in the viewer of the review tab
		login(1003);
		// checkAdmin asks the server, which reports admin type 2 for user 1003.
		ModMgr.getUserMgr().checkAdmin();
		waitFor(() -> ModMgr.getUserMgr().getAdminType() == 2, 15000);
		try {
			restart(); // the review tabs are made when the tab host is built
			// Tab 5 is the first review tab here and holds 2 pictures.
			AdapterView<?> review = openList(openTab(), 5, 2);
			PicPreviewActivity viewer = tap(review, 0);
			View page = page(viewer, mine.id);
			assertEquals(View.VISIBLE, page.findViewById(R.id.picsafe).getVisibility());
			// Passing makes the picture appear in the USER_PIC list asked for with an empty para.
			page.findViewById(R.id.picsafe).performClick();
			final int id = mine.id;
			waitFor(() -> lists(RequestType.USER_PIC, "", id), 15000);
			// Deleting takes it out of user 1001's list.
			page.findViewById(R.id.picdel).performClick();
			waitFor(() -> !lists(RequestType.USER_PIC, "1001", id), 15000);
		} finally {
			// Logging back in as non-admin 1002 resets the admin type to 0 so later tests see no
			// review tabs.
			login(1002);
			ModMgr.getUserMgr().checkAdmin();
			waitFor(() -> ModMgr.getUserMgr().getAdminType() == 0, 15000);
		}
	}

	@Test
	public void theUploadLimitHoldsForHalfAnHour() {
		login(1001);
		CPIndicatorFragment cp = openTab();
		ConfMgr.setIntValue("appconfig", "upload_pic_num", 8, false);
		// Eight uploads, with a window that began 29 minutes ago, are over the limit.
		ConfMgr.setLongValue("appconfig", "upload_pic_time", System.currentTimeMillis() - 29 * 60 * 1000, false);
		cp.getView().findViewById(R.id.floatbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadpic).performClick();
		assertEquals("不要刷屏哦，过半小时再发布吧", ShadowToast.getTextOfLatestToast());
		// A refused upload starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		// after 30 minutes the window starts again
		ConfMgr.setLongValue("appconfig", "upload_pic_time", System.currentTimeMillis() - 30 * 60 * 1000, false);
		cp.getView().findViewById(R.id.floatbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadpic).performClick();
		assertNotNull(shadowOf(main).getNextStartedActivity());
		// When a new window starts, the upload count is reset to 0.
		assertEquals(0, ConfMgr.getIntValue("appconfig", "upload_pic_num", -1));
	}

	@Test
	public void deletingAPictureAfterAnotherRemovesTheRightOne() throws Exception {
		// Built with no intent; the pictures are set directly through setImageArr.
		UploadPicFragment up = Robolectric.buildActivity(UploadPicFragment.class).setup().get();
		List<String> paths = new ArrayList<String>();
		for (String n : new String[]{"a.png", "b.png", "c.png"})
			paths.add(picture(n).getPath());
		up.setImageArr(paths);
		android.widget.LinearLayout gallery = (android.widget.LinearLayout) up.findViewById(R.id.gallerypanel);
		// After the first delete, b.png's view moves to child 0, so the second delete removes
		// b.png and not a.png.
		gallery.getChildAt(0).findViewById(R.id.delview).performClick();
		gallery.getChildAt(0).findViewById(R.id.delview).performClick();
		// One picture left out of the nine allowed.
		assertEquals("1/9", ((TextView) up.findViewById(R.id.picnum)).getText().toString());
		// the add button and the last picture are left
		assertEquals(2, gallery.getChildCount());
		// The picture view's tag holds its path, which shows that c.png is the one left.
		assertEquals(paths.get(2), gallery.getChildAt(0).findViewById(R.id.picview).getTag());
	}

	@Test
	public void theFollowTabShowsFollowedUsersFeedsAndAChannelPickSearches() {
		login(1001);
		CPIndicatorFragment cp = openTab();
		((ViewPager) field(cp, "mPager")).setCurrentItem(5);
		// In the normal tab set the follow tab sits at index 5 and is a FollowFragment.
		FollowFragment follow = (FollowFragment) ((List<TabInfo>) field(cp, "mTabs")).get(5).fragment;
		final AdapterView<?> list = (AdapterView<?>) follow.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 30000);
		// The single feed comes from user 1002, whom 1001 follows on the server.
		assertEquals(1002, ((com.zenbedor.base.bean.FeedItem) list.getItemAtPosition(0)).uid);
		// the channel panel of the search page
		com.zenbedor.ui.search.SearchOtherFragment search = com.zenbedor.ui.search.SearchOtherFragment.newInstance(null, 0);
		FragmentControl.getInstance().showMainFrag(search, "SearchOtherFragment");
		// The channel grid fills asynchronously, and the test waits for its three channels.
		waitFor(() -> search.getView() != null && search.getView().findViewById(R.id.gridview) != null
				&& ((AdapterView<?>) search.getView().findViewById(R.id.gridview)).getCount() == 3, 30000);
		AdapterView<?> channels = (AdapterView<?>) search.getView().findViewById(R.id.gridview);
		// Picking the first channel writes 日常 into the search bar and shows the results panel.
		channels.performItemClick(new View(main), 0, 0);
		assertEquals("日常", ((EditText) search.getView().findViewById(R.id.searchbar)).getText().toString());
		assertEquals(View.VISIBLE, search.getView().findViewById(R.id.searchresult).getVisibility());
	}
}
