/*
 * Drives the main screen's daily tab and the feed, comment and post screens under Robolectric.
 * Every HTTP request goes through a local Server that each test starts fresh. setUp makes that
 * server the proxy and logs out, and each test then logs in as the user it needs through the user
 * manager. tearDown logs out again and resets the ad switch and two config values, so no state
 * leaks to the next test through the app's singletons. Helpers open screens as a tap would: they
 * take the intent the previous activity started from its shadow, build the next activity from it,
 * and poll with waitFor until the asynchronous loads land.
 */
package com.zenbedor.ui.social;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.RealTabHost;
import com.zenbedor.mod.user.IUserMgr;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/** The daily tab (日常) from the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DailyTabTest {
	// A new server for each test, made the proxy in setUp and stopped in tearDown after the app
	// state is reset.
	Server server;
	IUserMgr um;
	MainActivity main;
	SocialFragment social;

	@Before
	public void setUp() {
		server = Server.start(0);
		server.useAsProxy();
		um = ModMgr.getUserMgr();
		um.logout();
	}

	@After
	public void tearDown() throws Exception {
		um.logout();
		// The field is private, so reflection turns the ads back on for the next test.
		Field ads = LocalADMgr.class.getDeclaredField("mbCloseAd"); // an admin's login turned the ads off
		ads.setAccessible(true);
		ads.set(LocalADMgr.getInstance(), false);
		// Puts admin_type back to 0 and life_tab to 1, so the main screen of the next test is not
		// built with the admin tabs a login here turned on.
		ConfMgr.setIntValue("appconfig", "admin_type", 0, false);
		ConfMgr.setIntValue("appconfig", "life_tab", 1, false);
		server.stop();
	}

	void openMain() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() takes the activity through create, start, resume and visible before the test
		// touches it.
		main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Drains every queued started activity, so later getNextStartedActivity calls see only
		// what the test itself triggers.
		while (shadowOf(main).getNextStartedActivity() != null) // the splash the launch opens
			;
	}

	void openDaily() {
		openMain();
		((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTab(2); // 日常
		// Index 2 of the tab host is the daily tab. Its fragment is found by SocialFragment.Tag,
		// but its view may not exist yet, hence the wait.
		social = (SocialFragment) main.getSupportFragmentManager().findFragmentByTag(SocialFragment.Tag);
		waitFor(() -> social.getView() != null, 5000);
	}

	List<String> tabNames() {
		// Reads the titles in pager position order, so the index of a name in this list is also
		// its pager position, which tab() relies on.
		ViewPager pager = (ViewPager) social.getView().findViewById(R.id.pager);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			names.add(pager.getAdapter().getPageTitle(i).toString());
		return names;
	}

	/** Selects the tab and waits for its list to fill from the server. */
	XListView tab(String name) {
		ViewPager pager = (ViewPager) social.getView().findViewById(R.id.pager);
		// name must be one of the titles; indexOf gives -1 for any other.
		int i = tabNames().indexOf(name);
		pager.setCurrentItem(i);
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
		// this finds the page just selected.
		Fragment f = social.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		waitFor(() -> f.getView() != null, 5000);
		XListView list = (XListView) f.getView().findViewById(R.id.waterfall_list);
		// Returns only when the first rows are in, waiting up to 10 s; an adapter with no rows
		// counts as not loaded yet.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
		return list;
	}

	/** What a pull up at the end of the list does. */
	static void loadMore(XListView list) throws Exception {
		// XListView keeps its IXListViewListener in a private field. Calling onLoadMore on it runs
		// the same load a pull-up would, without faking touch events.
		Field f = XListView.class.getDeclaredField("listener");
		f.setAccessible(true);
		((XListView.IXListViewListener) f.get(list)).onLoadMore();
	}

	List<Integer> ids(XListView list) {
		List<Integer> ids = new ArrayList<>();
		// Every adapter item is taken as a FeedItem, in the order the list shows them.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(((FeedItem) list.getAdapter().getItem(i)).id);
		return ids;
	}

	/** Taps the row of the feed and opens the page it starts. */
	FeedDetailActivity openFeed(XListView list, int id) {
		// pos is -1 when the id is not in the list. The click passes no row view. The started
		// intent is checked to target FeedDetailActivity before the page is built from it, so the
		// page gets the extras the list put there.
		int pos = ids(list).indexOf(id);
		list.performItemClick(null, pos, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(FeedDetailActivity.class, started).setup().get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void waitToast(String text) {
		// Only the latest toast is compared. An older toast with the same text satisfies the wait
		// at once, so tests call ShadowToast.reset() before waiting for a message they already
		// saw.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	// Presses the positive button of whatever dialog was shown last; that dialog must be an
	// AlertDialog.
	static void confirm() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A picture on the device, as the picture picker returns it. */
	static String picture() throws Exception {
		// The nanoTime suffix gives each call its own file name. Files.copy without options fails
		// when the target exists, so a fixed name would break a second picture in the same test.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + System.nanoTime() + ".png");
		Files.copy(Paths.get("src/main/res/drawable/add_feed.png"), f.toPath());
		return f.getPath();
	}

	/** Answers the picture picker the activity just started with these paths; returns the picker's limit. */
	static int pick(Activity a, String... paths) {
		// Takes the picker intent from the activity's queue and answers it as a user's choice
		// would: RESULT_OK with a list of PhotoModel under "photos". With no paths the list is
		// empty, which lets a test read only the limit. key_max reads as 0 when the picker intent
		// lacks it.
		Intent picker = shadowOf(a).getNextStartedActivity();
		ArrayList<PhotoModel> photos = new ArrayList<>();
		for (String p : paths)
			photos.add(new PhotoModel(p));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
		return picker.getIntExtra("key_max", 0);
	}

	/** Opens a feed's page as the other screens do (user page, messages), with the feed from the server. */
	FeedDetailActivity openFeedById(int id) {
		// Fetches the feed with the getonecontent action and parses it, so the page gets the
		// server's current copy rather than a row from a list.
		FeedItem feed = (FeedItem) RequestUtils.parseOneMessageContent(HttpSession.getString(
				"http://server.example/php/community/social.php?act=getonecontent&rid=" + id + "&type=0&" + UrlManagerUtils.getUrlSuffix()));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class);
		Bundle b = new Bundle();
		// FeedDetailActivity gets a Bundle under the extra "feed", and that bundle's own "feed"
		// entry is the serialized item.
		b.putSerializable("feed", feed);
		return Robolectric.buildActivity(FeedDetailActivity.class, i.putExtra("feed", b)).setup().get();
	}

	PostFeedActivity openPost(int feedtype) {
		// feedtype picks the kind of post. The tests use 0 for a daily feed, 1 for an original and
		// 2 for a collection, and lengthPictureAndBanRulesOfEachKindOfPost checks the limits of
		// each.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PostFeedActivity.class).putExtra("feedtype", feedtype);
		return Robolectric.buildActivity(PostFeedActivity.class, i).setup().get();
	}

	// Counts upload callbacks so tests can wait on them. started grows on every onUploadStart,
	// each finish adds to ok or failed, and progress is ignored.
	static class Uploads implements UploadDelegate {
		int started, ok, failed;

		public void onUploadStart() {
			started++;
		}

		public void onUploadProgress(int progress) {
		}

		public void onUploadFinish(boolean success) {
			if (success)
				ok++;
			else
				failed++;
		}
	}

	// n copies of one character, so the text is exactly n characters long; tests use it to land
	// just under, on, or just over a length limit.
	static String repeat(int n) {
		return "字".repeat(n);
	}

	// Checks which tabs the daily screen shows to a visitor, to an admin and in the reduced mode,
	// and that each feed list loads and pages by ten.
	@Test
	public void tabsFollowTheAdminTypeAndEachListLoadsAndPages() throws Exception {
		// Logged in as uid 1002 only to post the feeds below.
		um.onSuccess(2, 1002, "阿澈", "");
		Uploads up = new Uploads();
		for (int i = 0; i < 8; i++) { // 11 daily feeds: two pages
			UploadFeedMgr.getInstance().uploadFeed("", "第" + i + "条日常", new ArrayList<>(), 0, 0, up);
			// n is a final copy of i + 1 because the lambda can capture only effectively final
			// locals. Each upload is awaited before the next starts, so they reach the server one
			// at a time and in order.
			int n = i + 1;
			waitFor(() -> up.ok == n, 10000);
		}
		// Logged out again, so the tabs below are those a visitor sees.
		um.logout();
		openDaily();
		assertEquals(List.of("关注", "推荐", "最新", "应用"), tabNames());
		XListView recent = tab("最新");
		// The first load brings ten rows. loadMore asks for the second page, which holds the one
		// remaining feed, giving 11.
		assertEquals(10, recent.getAdapter().getCount());
		loadMore(recent);
		waitFor(() -> recent.getAdapter().getCount() == 11, 10000);
		// Rows 8 to 10 are the oldest feeds, which shows the list is ordered newest first.
		assertEquals(List.of(8005, 8002, 8001), ids(recent).subList(8, 11));
		assertEquals(8001, (int) ids(tab("推荐")).get(0)); // most liked first
		um.onSuccess(2, 1004, "路人甲", ""); // follows 1001
		assertEquals(List.of(8004, 8003, 8001), ids(tab("关注")));

		um.onSuccess(2, 1003, "管理员", ""); // the main screen asks the server for the admin level
		waitFor(() -> ConfMgr.getIntValue("appconfig", "admin_type", 0) == 2, 5000);
		// Reopened because the tab set is read when the screen is built; with admin level 2 a
		// fifth tab appears.
		openDaily();
		assertEquals(List.of("关注", "推荐", "最新", "应用", "审核"), tabNames());
		assertEquals(10, ids(tab("审核")).size()); // every feed, a page of them

		AppInfo.ISFORTIP = "1"; // the reduced mode the admin switches on the main screen
		// ISFORTIP is a static shared with later tests, so finally restores it even when the
		// assertion fails.
		try {
			openDaily();
			assertEquals(List.of("推荐"), tabNames());
		} finally {
			AppInfo.ISFORTIP = "0";
		}
	}

	// The treasure box opens VipRankTipFragment over the main screen, whose rank list holds two
	// users. Tapping a row opens that user's page. The VIP button sends a visitor to log in and
	// opens VipInfoFragment for a logged-in user.
	@Test
	public void theTreasureBoxOpensTheVipRankWhoseRowsAndVipButtonLeadOn() {
		openMain();
		main.findViewById(R.id.baoxiang).performClick(); // the treasure box
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("VipRankTipFragment") != null, 5000);
		VipRankTipFragment rank = (VipRankTipFragment) main.getSupportFragmentManager().findFragmentByTag("VipRankTipFragment");
		waitFor(() -> rank.getView() != null, 5000);
		XListView list = (XListView) rank.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		// getView with no convertView builds a fresh row, so its text can be read without laying
		// the list out.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(first, R.id.user_index));
		assertEquals("小樱", text(first, R.id.user_name));
		assertEquals("到期时间:2027-06-01", text(first, R.id.vipdeadline));
		// The second row opens the user's page, with the UserItem serialized under "user" inside
		// the "user" bundle.
		list.performItemClick(null, 1, 0);
		Intent user = shadowOf(main).getNextStartedActivity();
		assertEquals("com.zenbedor.ui.user.UserInfoActivity", user.getComponent().getClassName());
		assertEquals("阿澈", ((com.zenbedor.base.bean.UserItem) user.getBundleExtra("user").getSerializable("user")).name);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		rank.getView().findViewById(R.id.vipshow).performClick();
		// Still logged out here, so the VIP button starts LoginActivity instead of showing the VIP
		// panel.
		assertEquals(com.zenbedor.funvking.LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		um.onSuccess(2, 1004, "路人甲", "");
		rank.getView().findViewById(R.id.vipshow).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("VipInfoFragment") != null, 5000);
	}

	@Test
	public void aFeedPageShowsTextPicturesCommentsAndABriefFeedsFullText() {
		um.onSuccess(2, 1004, "路人甲", "");
		Uploads up = new Uploads();
		for (int i = 0; i < 9; i++) { // 11 comments: two pages
			PublishFeedCommentMgr.getInstance().publishFeedComment(8001, "第" + i + "楼", new ArrayList<>(), "", up);
			int n = i + 1;
			waitFor(() -> up.ok == n, 10000);
		}
		openDaily();
		XListView follow = tab("关注");
		FeedDetailActivity page = openFeed(follow, 8001);
		assertEquals("今天的樱花开得正好，分享两张照片。", text(page.headview, R.id.contentview));
		// The first page holds ten comments; the eleventh arrives only after the scroll below.
		waitFor(() -> page.commentAdapter.getCount() == 10, 10000);
		ListView rows = (ListView) page.findViewById(R.id.waterfall_list);
		page.onscroll.onScroll(rows, 0, 12, 12); // scrolled to the end (header, 10 rows, footer)
		// The load fires when scrolling goes idle with the end in view, so onScroll reports the
		// end before the state change.
		page.onscroll.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> page.commentAdapter.getCount() == 11, 10000);
		GridView pics = (GridView) page.headview.findViewById(R.id.gridview);
		assertEquals(2, pics.getAdapter().getCount());
		// Tapping the second picture opens FeedImageBrowserDialog, which is then the latest
		// dialog.
		pics.performItemClick(pics.getAdapter().getView(1, null, pics), 1, 0);
		FeedImageBrowserDialog browser = (FeedImageBrowserDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> { // saving copies the shown picture, once it is in Fresco's disk cache, to the pictures folder
			if (String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片保存到"))
				return true;
			browser.findViewById(R.id.savebtn).performClick();
			return false;
		}, 10000);
		// substring(5) drops the five-character prefix 图片保存到 and leaves the saved file's path;
		// that file must hold data.
		assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(5)).length() > 0);

		FeedDetailActivity brief = openFeed(follow, 8003);
		// 8003 comes in the list as a brief. The page then fetches its full text, 103 characters,
		// and shows its title.
		waitFor(() -> text(brief.headview, R.id.contentview).length() == 103, 10000);
		assertEquals("灯塔", text(brief.headview, R.id.titleview));
	}

	@Test
	public void aLikeRaisesTheCountAndIsRememberedAfterARestart() throws Exception {
		um.onSuccess(2, 1004, "路人甲", "");
		openDaily();
		FeedDetailActivity page = openFeed(tab("最新"), 8002);
		page.headview.findViewById(R.id.likebtn).performClick();
		// Waits for the shown count to read 5 after the tap; the button text changes to 已赞.
		waitFor(() -> "5".equals(text(page.headview, R.id.likeview)), 10000);
		assertEquals("已赞", text(page.headview, R.id.likebtn));
		// A second FeedLikeMgr built through its private constructor has none of the singleton's
		// memory, so isFeedLiked answers from what was stored.
		Constructor<FeedLikeMgr> c = FeedLikeMgr.class.getDeclaredConstructor();
		c.setAccessible(true);
		assertTrue(c.newInstance().isFeedLiked(8002)); // read back from the device
	}

	@Test
	public void postADailyFeedWithAPictureAndItShowsInTheNewestList() throws Exception {
		um.onSuccess(2, 1004, "路人甲", "");
		openDaily();
		// floatbtn starts PostFeedActivity from the main screen, and the post screen is built from
		// that intent.
		social.getView().findViewById(R.id.floatbtn).performClick();
		PostFeedActivity post = Robolectric.buildActivity(PostFeedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) post.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0); // the "+" cell
		// A daily post allows nine pictures; one is picked.
		assertEquals(9, pick(post, picture()));
		((EditText) post.findViewById(R.id.contentview)).setText("海边的日落，随手拍的。");
		post.findViewById(R.id.tv_Right).performClick();
		waitToast("发布成功");
		// A successful post finishes the activity. The new feed then heads the 最新 list with its
		// picture's URL on this server's port.
		assertTrue(post.isFinishing());
		XListView recent = tab("最新");
		FeedItem mine = (FeedItem) recent.getAdapter().getItem(0);
		assertEquals("海边的日落，随手拍的。", mine.content);
		assertEquals(1, mine.arrpics.size());
		assertTrue(mine.arrpics.get(0).url.startsWith("http://127.0.0.1:" + server.port() + "/oss/tmp/feedpic/"));
	}

	@Test
	public void postACollectionAndAnOriginalInItThenEditIt() throws Exception {
		um.onSuccess(2, 1004, "路人甲", "");
		// Type 2 is a collection, and 100 characters is its minimum length.
		PostFeedActivity coll = openPost(2);
		((EditText) coll.findViewById(R.id.titleview)).setText("海边合集");
		((EditText) coll.findViewById(R.id.contentview)).setText(repeat(100));
		((GridView) coll.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		pick(coll, picture()); // the cover
		coll.findViewById(R.id.tv_Right).performClick();
		waitToast("发布成功");

		// Type 1 is an original, and 400 characters is its minimum length.
		PostFeedActivity post = openPost(1);
		((EditText) post.findViewById(R.id.titleview)).setText("灯塔二");
		((EditText) post.findViewById(R.id.tagview)).setText("原创");
		((EditText) post.findViewById(R.id.contentview)).setText(repeat(400));
		post.findViewById(R.id.btncollect).performClick(); // the writer's collections
		XListView collections = (XListView) post.findViewById(R.id.waterfall_list);
		// Only the collection posted above belongs to this writer, so the list waits for one row.
		waitFor(() -> collections.getAdapter().getCount() == 1, 10000);
		FeedItem mycoll = (FeedItem) collections.getAdapter().getItem(0);
		// A collection's tags are its title and its tag joined by ##. This collection has no tag,
		// so nothing follows the separator.
		assertEquals("海边合集##", mycoll.tags);
		assertEquals(1, mycoll.arrpics.size());
		collections.performItemClick(null, 0, 0);
		// Picking the collection writes its id into tv_collect; the post carries that id as the
		// parent id checked below.
		assertEquals("" + mycoll.id, text(post.getWindow().getDecorView(), R.id.tv_collect));
		// Without the reset, the collection's 发布成功 toast would end waitToast before this post is
		// sent.
		ShadowToast.reset();
		post.findViewById(R.id.tv_Right).performClick();
		waitToast("发布成功");

		FeedItem mine = (FeedItem) RequestUtils.parseFeedJson(HttpSession.getString("http://server.example/php/getlist.php?act=feed_lib&para=novel&page=1&"
				+ UrlManagerUtils.getUrlSuffix())).feedlist.get(0); // the newest original, as the novels tab lists it
		assertEquals("灯塔二##原创", mine.tags);
		assertEquals(mycoll.id, mine.parentid);
		FeedDetailActivity minePage = openFeedById(mine.id);
		waitFor(() -> text(minePage.headview, R.id.contentview).length() == 400, 10000);
		// tv_Edit starts PostFeedActivity filled with this feed, so its title is already in the
		// title field.
		minePage.findViewById(R.id.tv_Edit).performClick();
		PostFeedActivity edit = Robolectric.buildActivity(PostFeedActivity.class, shadowOf(minePage).getNextStartedActivity()).setup().get();
		assertEquals("灯塔二", text(edit.getWindow().getDecorView(), R.id.titleview));
		((EditText) edit.findViewById(R.id.contentview)).setText(repeat(401));
		// Reset again so that only the toast from the edit's own post can end the wait.
		ShadowToast.reset();
		edit.findViewById(R.id.tv_Right).performClick();
		waitToast("发布成功");
		// Fetched anew, so the page shows the edited text and not the copy from before the edit.
		FeedDetailActivity again = openFeedById(mine.id);
		waitFor(() -> text(again.headview, R.id.contentview).length() == 401, 10000);
	}

	@Test
	public void lengthPictureAndBanRulesOfEachKindOfPost() throws Exception {
		um.onSuccess(2, 1004, "路人甲", "");
		int[][] rules = { { 0, 5, 2000, 9 }, { 1, 400, 7500, 3 }, { 2, 100, 1000, 1 } }; // type, min, max, pictures
		// For each kind, text one character under the minimum and one over the maximum each block
		// the post with a toast, and the picker gets that kind's picture limit. For type 1 this
		// means 399 and 7501 characters and a limit of 3.
		for (int[] r : rules) {
			PostFeedActivity post = openPost(r[0]);
			EditText content = (EditText) post.findViewById(R.id.contentview);
			content.setText(repeat(r[1] - 1));
			post.findViewById(R.id.tv_Right).performClick();
			assertEquals("不能小于" + r[1] + "个字哦", ShadowToast.getTextOfLatestToast());
			content.setText(repeat(r[2] + 1));
			post.findViewById(R.id.tv_Right).performClick();
			assertEquals("最多只能输入" + r[2] + "个字哦", ShadowToast.getTextOfLatestToast());
			((GridView) post.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
			assertEquals(r[3], pick(post));
		}
		um.getUserItem().stat = 1; // banned
		// With stat 1 the post is refused with forbidtip even though five characters meet the
		// daily minimum.
		PostFeedActivity post = openPost(0);
		((EditText) post.findViewById(R.id.contentview)).setText(repeat(5));
		post.findViewById(R.id.tv_Right).performClick();
		assertEquals(post.getString(R.string.forbidtip), ShadowToast.getTextOfLatestToast());
		// stat is put back on the shared user item.
		um.getUserItem().stat = 0;
	}

	@Test
	public void aFailedPictureUploadEndsTheUploadOnceAndTheNextIsAccepted() throws Exception {
		um.onSuccess(2, 1004, "路人甲", "");
		Uploads up = new Uploads();
		server.stop(); // the picture can't reach OSS
		UploadFeedMgr.getInstance().uploadFeed("", repeat(5), new ArrayList<>(List.of(picture())), 0, 0, up);
		// The picture cannot be uploaded, so the upload must report failure once; up to 60 s are
		// allowed for that.
		waitFor(() -> up.failed == 1, 60000);
		UploadFeedMgr.getInstance().uploadFeed("", repeat(5), new ArrayList<>(), 0, 0, up);
		// started is 2 as soon as uploadFeed returns, so the failed upload left the manager free
		// to take another.
		assertEquals(2, up.started); // accepted
		// The server is still down, so the second upload fails as well, and nothing succeeds.
		waitFor(() -> up.failed == 2, 30000);
		assertEquals(0, up.ok);
	}

	@Test
	public void commentWithAPictureReplyLikeAndDelete() throws Exception {
		um.onSuccess(2, 1004, "路人甲", "");
		openDaily();
		FeedDetailActivity page = openFeed(tab("最新"), 8001);
		// Feed 8001 starts with two comments.
		waitFor(() -> page.commentAdapter.getCount() == 2, 10000);
		page.findViewById(R.id.addpicbtn).performClick();
		// A comment also allows nine pictures.
		assertEquals(9, pick(page, picture()));
		EditText bar = (EditText) page.findViewById(R.id.commentbar);
		bar.setText("真好看");
		page.findViewById(R.id.sendbtn).performClick();
		waitToast("评论成功");
		waitFor(() -> page.commentAdapter.getCount() == 3, 10000);
		// The newest comment is row 0, and its picture's URL is under the comment-picture path.
		CommentInfo mine = (CommentInfo) page.commentAdapter.getItem(0);
		assertEquals("真好看", mine.content);
		assertEquals(1, mine.arrpics.size());
		assertTrue(mine.arrpics.get(0).url.contains("/oss/tmp/feedcommentpic/"));

		ListView rows = (ListView) page.findViewById(R.id.waterfall_list);
		View other = page.commentAdapter.getView(2, null, rows); // 阿澈's "好美！", 3 likes
		CommentInfo theirs = (CommentInfo) page.commentAdapter.getItem(2);
		other.findViewById(R.id.likeview).performClick();
		// The like updates the item, so a freshly built view of row 2 shows the count raised from
		// 3 to 4.
		assertEquals("4", text(page.commentAdapter.getView(2, null, rows), R.id.likeview));
		other.findViewById(R.id.moreview).performClick(); // reply
		assertEquals("回复" + theirs.username + ":", bar.getHint().toString());
		bar.setText("同意");
		page.findViewById(R.id.sendbtn).performClick();
		waitFor(() -> page.commentAdapter.getCount() == 4, 10000);
		// The reply becomes row 0 and carries the text of the comment it answers.
		assertEquals(theirs.content, ((CommentInfo) page.commentAdapter.getItem(0)).replycontent);

		page.showCommentMoreDialog((CommentInfo) page.commentAdapter.getItem(1)); // mine, under the reply
		// deletepanel asks for confirmation, and confirm() presses it; the row count drops back to
		// 3.
		ShadowDialog.getLatestDialog().findViewById(R.id.deletepanel).performClick();
		confirm();
		waitFor(() -> page.commentAdapter.getCount() == 3, 10000);

		// After the reply and the delete, row 2 is still the other user's comment.
		CommentInfo refused = (CommentInfo) page.commentAdapter.getItem(2);
		assertEquals(theirs.rid, refused.rid);
		// deleteComment runs without the dialog. bdeleting clears when the request ends, and the
		// count still being 3 shows the row was kept.
		page.commdelegate.deleteComment(refused); // the server refuses another's comment: the row stays
		waitFor(() -> !page.bdeleting, 10000);
		assertEquals(3, page.commentAdapter.getCount());
	}

	@Test
	public void theWriterDeletesTheirFeedAndAnAdminAnyFeed() {
		// Logged in as the writer of 8001.
		um.onSuccess(2, 1001, "小樱", "");
		openDaily();
		XListView recent = tab("最新");
		// The feeddel button on the row asks for confirmation before it deletes.
		recent.getAdapter().getView(ids(recent).indexOf(8001), null, recent).findViewById(R.id.feeddel).performClick();
		confirm();
		waitToast("删除成功,刷新列表即可");
		// The toast asks for a refresh, and startRefresh(false) reloads the list; the deleted feed
		// is then missing.
		recent.startRefresh(false);
		waitFor(() -> !ids(recent).contains(8001), 10000);

		um.onSuccess(2, 1003, "管理员", "");
		// checkAdmin asks the server for the admin level, and the next delete waits until it is 2.
		um.checkAdmin();
		waitFor(() -> um.getAdminType() == 2, 10000);
		ShadowToast.reset();
		// No confirm() follows this tap; the test waits for the success toast right after it.
		recent.getAdapter().getView(ids(recent).indexOf(8002), null, recent).findViewById(R.id.feeddel).performClick();
		waitToast("删除成功,刷新列表即可");
		recent.startRefresh(false);
		waitFor(() -> !ids(recent).contains(8002), 10000);
	}

	@Test
	public void theCollectionPanelJumpsToAFeedOfTheCollection() {
		um.onSuccess(2, 1004, "路人甲", "");
		openDaily();
		FeedDetailActivity page = openFeed(tab("关注"), 8003);
		// tv_Collect opens the panel listing the feeds of 8003's collection, which here is one
		// entry.
		page.findViewById(R.id.tv_Collect).performClick();
		XListView part = (XListView) page.findViewById(R.id.partwaterfall_list);
		waitFor(() -> part.getAdapter().getCount() == 1, 10000);
		part.performItemClick(null, 0, 0);
		// Choosing an entry finishes this page and starts a new one whose bundle carries that
		// feed, here 8003.
		waitFor(() -> page.isFinishing(), 10000);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(8003, ((FeedItem) next.getBundleExtra("feed").getSerializable("feed")).id);
	}

	@Test
	public void linksOpenForAdminsAndOfferMembershipToOthers() {
		um.onSuccess(2, 1004, "路人甲", "");
		// Posted with no delegate and not awaited; the first row of the 最新 list is taken to be
		// this feed.
		UploadFeedMgr.getInstance().uploadFeed("", "看这里 http://example.org/a", new ArrayList<>(), 0, 0, null);
		openDaily();
		FeedDetailActivity page = openFeed(tab("最新"), ((FeedItem) tab("最新").getAdapter().getItem(0)).id);
		TextView tv = (TextView) page.headview.findViewById(R.id.contentview);
		android.text.Spanned sp = (android.text.Spanned) tv.getText();
		// The link in the text is a UrlClickSpan, and calling onClick on it does what tapping the
		// link does.
		UrlClickSpan span = sp.getSpans(0, sp.length(), UrlClickSpan.class)[0];
		span.onClick(tv);
		// A user who is not an admin gets a dialog offering membership instead of the page.
		assertEquals("开通会员", ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		um.onSuccess(2, 1003, "管理员", "");
		um.checkAdmin();
		waitFor(() -> um.getAdminType() == 2, 10000);
		// At admin type 2 the same span starts BrowserActivity with the link's URL.
		span.onClick(tv);
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://example.org/a", browser.getStringExtra("url"));
	}

	@Test
	public void aFeedTabWhoseViewIsRebuiltShowsItsListAgain() {
		um.onSuccess(2, 1004, "路人甲", "");
		openDaily();
		tab("关注");
		tab("推荐");
		FragmentManager fm = social.getChildFragmentManager();
		for (int i = 0; i < 2; i++) { // what the pager does with a page it lets go and takes back
			Fragment f = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			// commitNow runs each transaction at once. detach destroys the page's view and attach
			// builds a new one, which must show the same rows again.
			fm.beginTransaction().detach(f).commitNow();
			fm.beginTransaction().attach(f).commitNow();
		}
		assertEquals(List.of(8004, 8003, 8001), ids(tab("关注")));
		assertEquals(8001, (int) ids(tab("推荐")).get(0));
	}

	@Test
	public void anOriginalWithNoTitleSentAgainAfterAFailureCarriesItsTagOnce() throws Exception {
		um.onSuccess(2, 1004, "路人甲", "");
		// An original with a tag and no title.
		PostFeedActivity post = openPost(1);
		((EditText) post.findViewById(R.id.tagview)).setText("原创");
		((EditText) post.findViewById(R.id.contentview)).setText(repeat(400));
		System.setProperty("http.proxyPort", "1"); // offline
		post.findViewById(R.id.tv_Right).performClick();
		waitToast("发布失败，请稍后再试");
		// The app is routed through the server again before the retry.
		server.useAsProxy();
		post.findViewById(R.id.tv_Right).performClick();
		waitToast("发布成功");
		FeedItem mine = (FeedItem) RequestUtils.parseFeedJson(HttpSession.getString("http://server.example/php/getlist.php?act=feed_lib&para=novel&page=1&"
				+ UrlManagerUtils.getUrlSuffix())).feedlist.get(0); // the newest original
		// The tags are only the tag: with no title there is no ## separator, and the failed first
		// try did not add the tag a second time.
		assertEquals("原创", mine.tags);
	}

	@Test
	public void aCommentPageThatFailedIsAskedForAgainByTheNextScroll() {
		server.setPageSize(1); // 8001's two comments: two pages
		FeedDetailActivity page = openFeedById(8001);
		waitFor(() -> page.commentAdapter.getCount() == 1, 10000);
		ListView rows = (ListView) page.findViewById(R.id.waterfall_list);
		page.onscroll.onScroll(rows, 0, 3, 3); // header, a row, footer
		System.setProperty("http.proxyPort", "1"); // offline
		// Offline, the request made when the scroll goes idle fails; isRequesting going false
		// shows the dispatcher is done with it.
		page.onscroll.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> !page.m_commentdispatcher.isRequesting(), 10000);
		server.useAsProxy();
		// The next idle scroll asks for the same page again and gets the second comment.
		page.onscroll.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> page.commentAdapter.getCount() == 2, 10000);
	}
}
