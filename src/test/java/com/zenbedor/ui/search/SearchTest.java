/*
 * Robolectric tests of SearchOtherFragment and SearchResultFragment, reached from MainActivity
 * with a local Server as the proxy; before each test the user is logged out and the search history
 * cleared. openSearch touches the main search bar and waits for the first tab's fragment, and type
 * sets the bar text and presses search. shows polls a tab's list until its ids, joined by commas,
 * equal the expected string, and started pops the next started activity and checks its class. The
 * tests cover pull-up paging, tab switches, handed-in words, the two-tab delay mode, result taps,
 * channels and history, number words, blocked words, back handling and admin codes.
 */
package com.zenbedor.ui.search;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.RealTabHost;
import com.zenbedor.mod.comiclib.SearchHistory;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicService;
import com.zenbedor.ui.novel.NovelReadActivity;
import com.zenbedor.ui.user.UserInfoActivity;
import com.zenbedor.ui.video.PlayAnimActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;
import standin.Server;

/** The search screen's jobs from the main screen's search bar, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SearchTest {
	private Server server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = Server.start(0);
		server.useAsProxy();
		ModMgr.getUserMgr().logout();
		// SearchHistory is a shared singleton, so it is cleared for the tests that count its
		// entries.
		SearchHistory.getInstance().clearHistory();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Touches the main screen's search bar and returns the search screen it opens. */
	private SearchOtherFragment openSearch() {
		// A single ACTION_DOWN on the bar opens the search fragment on top; the wait allows 30 s
		// for the first tab's view.
		main.findViewById(R.id.search_bar_et).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		SearchOtherFragment s = (SearchOtherFragment) FragmentControl.getInstance().getTopFragment();
		waitFor(() -> s.getView() != null && s.mTabs.get(0).fragment != null && s.mTabs.get(0).fragment.getView() != null, 30000);
		return s;
	}

	private static void type(SearchOtherFragment s, String key) {
		((EditText) s.getView().findViewById(R.id.searchbar)).setText(key);
		// The search runs through the button's click, the same path a user's tap takes.
		s.getView().findViewById(R.id.search_bar_btn_search).performClick();
	}

	/** Waits until the tab's list shows just these results (ids; rids for comics; "list" for a music list) and returns it. */
	private static XListView shows(SearchOtherFragment s, int tab, String ids) {
		// The list is looked up again on every poll because the tab's fragment and view appear
		// later. The comparison is exact, so extra or missing rows keep the wait going until its
		// timeout.
		waitFor(() -> s.getView() != null && s.mTabs.get(tab).fragment != null && s.mTabs.get(tab).fragment.getView() != null
				&& ids.equals(ids(s.mTabs.get(tab).fragment.getView().findViewById(R.id.waterfall_list))), 30000);
		return s.mTabs.get(tab).fragment.getView().findViewById(R.id.waterfall_list);
	}

	private static String ids(XListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// A null row prints as list, a comic prints its rid, and pictures, videos and music
			// print their id; any other row type fails the MusicItem cast.
			b.append(i == 0 ? "" : ",").append(o == null ? "list" : o instanceof ComicInfoBase ? ((ComicInfoBase) o).rid : o instanceof PicItem
					? ((PicItem) o).id : o instanceof VideoItem ? ((VideoItem) o).id : ((MusicItem) o).id);
		}
		return b.toString();
	}

	/** A finger's pull up at the end of the list. */
	private static void pullUp(XListView list) {
		// Scrolls to the last row and waits until it shows. A down at y 400 and an up at y 100
		// then make a 300-pixel upward drag that loads the next page.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, 5000);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	/** The next screen the app started, which must be of class c. */
	private Intent started(Class<?> c) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private void back() {
		// Back goes through MainActivity.onKeyDown, as a hardware key would.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aWordPagesEachTabSearchesItAndAComicResultOpensItsPage() {
		// With three results per page, the list grows from 2007–2009 to six rows, then to eight
		// when the last page brings only two.
		server.setPageSize(3);
		SearchOtherFragment s = openSearch();
		type(s, "练习");
		assertEquals(View.VISIBLE, s.getView().findViewById(R.id.searchresult).getVisibility());
		pullUp(shows(s, 0, "2007,2008,2009"));
		pullUp(shows(s, 0, "2007,2008,2009,2010,2011,2012"));
		shows(s, 0, "2007,2008,2009,2010,2011,2012,2013,2014");
		type(s, "猫");
		shows(s, 0, "2003");
		// Page 1 holds the video results for the same word.
		s.mPager.setCurrentItem(1);
		shows(s, 1, "5003");
		// the switch searches 猫 here too; its late (empty) answer must not wipe 白石's results
		s.mPager.setCurrentItem(2);
		type(s, "白石");
		// Page 2 lists comics by rid; clicking position 0 puts ComicInfoFragment on top.
		shows(s, 2, "3001").performItemClick(new View(main), 0, 0);
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof ComicInfoFragment);
	}

	@Test
	public void aWordHandedInSearchesOnItsTabAndTheDelayModeHasOnlyThePictureAndVideoTabs() throws Exception {
		// The word and COMIC_TAB are handed in, so the fragment opens on page 2 and searches
		// there.
		SearchOtherFragment cartoonist = SearchOtherFragment.newInstance("白石", SearchOtherFragment.COMIC_TAB);
		FragmentControl.getInstance().showMainFrag(cartoonist, SearchOtherFragment.Tag);
		shows(cartoonist, 2, "3001");
		assertEquals(2, cartoonist.mPager.getCurrentItem());
		// mbDelayShow is turned on by reflection and restored in finally; with it set, the
		// fragment builds only two tabs, and the picture tab comes first.
		Field delay = LocalADMgr.class.getDeclaredField("mbDelayShow");
		delay.setAccessible(true);
		Object was = delay.get(LocalADMgr.getInstance());
		delay.set(LocalADMgr.getInstance(), true);
		try {
			SearchOtherFragment s = SearchOtherFragment.newInstance("猫", SearchOtherFragment.COMIC_TAB);
			FragmentControl.getInstance().showMainFrag(s, SearchOtherFragment.Tag);
			shows(s, 0, "2003");
			assertEquals(2, s.mTabs.size());
			assertEquals("腐图", s.mTabs.get(0).name);
			s.mPager.setCurrentItem(1);
			shows(s, 1, "5003");
		} finally {
			delay.set(LocalADMgr.getInstance(), was);
		}
	}

	@Test
	public void aPictureOpensTheViewerAVideoThePlayerAndATrackPlaysWithThePlayerScreen() {
		// Media reports 600000 ms with no preparation delay, so the searched track can start
		// playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		SearchOtherFragment s = openSearch();
		type(s, "猫");
		shows(s, 0, "2003").performItemClick(new View(main), 0, 0);
		Bundle pic = started(PicPreviewActivity.class).getBundleExtra("pic");
		// The viewer gets the whole result list and a position one greater than the list index, so
		// pos - 1 selects picture 2003.
		assertEquals(2003, ((PicLibResponse) pic.getSerializable("picarr")).funnyPicList.get((Integer) pic.getSerializable("pos") - 1).id);
		s.mPager.setCurrentItem(1);
		shows(s, 1, "5003").performItemClick(new View(main), 0, 0);
		// The player receives the video list with 5003 at index 0.
		List<?> videos = (List<?>) started(PlayAnimActivity.class).getBundleExtra("anim").getSerializable("animarr");
		assertEquals(5003, ((VideoItem) videos.get(0)).id);
		s.mPager.setCurrentItem(3);
		type(s, "雨夜书店");
		// The music list's row, a null item, comes first on page 3, so position 2 is track 6004.
		shows(s, 3, "list,6003,6004").performItemClick(new View(main), 2, 0);
		started(MusicPlayActivity.class);
		// Service starts are only recorded, so each queued intent is handed to a new MusicService
		// by hand.
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; )
			service.onStartCommand(i, 0, 1);
		try {
			waitFor(() -> AudioPlayer.getInstance().isPlaying(), 30000);
			assertEquals(6004, AudioPlayer.getInstance().getPlayMusic().id);
			type(s, "夜航"); // no list matches: the last search's list goes
			shows(s, 3, "6002");
		} finally {
			// Pausing in finally stops the shared player from playing into later tests.
			AudioPlayer.getInstance().Pause();
		}
	}

	@Test
	public void aChannelPickSearchesItsNameAndTheHistoryListsAndClears() {
		SearchOtherFragment s = openSearch();
		GridView channels = s.getView().findViewById(R.id.gridview);
		// The channel grid fills with three entries from the server; position 0 puts its name into
		// the bar and searches it.
		waitFor(() -> channels.getCount() == 3, 30000);
		channels.performItemClick(new View(main), 0, 0); // 日常
		assertEquals("日常", ((EditText) s.getView().findViewById(R.id.searchbar)).getText().toString());
		shows(s, 0, "2001,2004");
		// Two backs close the results and then the search screen; after reopening, the history
		// shows the word and a second child whose click empties both the view and SearchHistory.
		back();
		back();
		s = openSearch();
		ViewGroup tips = s.getView().findViewById(R.id.search_tip_list);
		assertEquals(2, tips.getChildCount());
		assertEquals("日常", ((TextView) tips.getChildAt(0)).getText().toString());
		tips.getChildAt(1).performClick();
		assertEquals(0, tips.getChildCount());
		assertTrue(SearchHistory.getInstance().getHistory().isEmpty());
	}

	@Test
	public void fvDigitsOpenThatComicAndANumberOverAThousandThatUsersPage() {
		SearchOtherFragment s = openSearch();
		// fv followed by digits opens the comic with that rid directly as the top fragment.
		type(s, "fv3001");
		assertEquals("3001", ((ComicInfoBase) FragmentControl.getInstance().getTopFragment().getArguments().getSerializable("comicInfo")).rid);
		// 1000 starts no activity, while 1004 opens the user page for id 1004.
		type(s, "1000");
		assertNull(shadowOf(main).getNextStartedActivity());
		type(s, "1004");
		assertEquals(1004, ((UserItem) started(UserInfoActivity.class).getBundleExtra("user").getSerializable("user")).id);
		// Enter in the bar (its key-down and key-up) searches once, as the button does
		EditText bar = s.getView().findViewById(R.id.searchbar);
		// With 1004 still in the bar, the down and up of Enter start exactly one UserInfoActivity,
		// and the null check after it shows that the key-up did not search again.
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		started(UserInfoActivity.class);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aNovelSearchListsItsNovelsAndATapOpensTheReader() {
		// SearchResultFragment is used on its own with key novel, and search() is called on it
		// directly.
		SearchResultFragment novels = new SearchResultFragment();
		novels.setKey("novel");
		FragmentControl.getInstance().showMainFrag(novels, SearchResultFragment.Tag);
		waitFor(() -> novels.getView() != null, 30000);
		XListView list = novels.getView().findViewById(R.id.waterfall_list);
		novels.search("星河"); // a members' novel: refused to a non-member, as in the novel library
		waitFor(() -> list.getCount() == 1, 30000);
		list.performItemClick(new View(main), 0, 0);
		// The members' novel is refused here with a toast, not with the library's alert.
		assertEquals("该小说暂时只对vip用户开放", ShadowToast.getTextOfLatestToast());
		novels.search("雨夜");
		// The wait also requires the row to differ from 4003, so the earlier result still in the
		// list is not taken for the new one.
		waitFor(() -> list.getCount() == 1 && ((NovelInfoItem) list.getItemAtPosition(0)).id != 4003, 30000);
		assertEquals(4001, ((NovelInfoItem) list.getItemAtPosition(0)).id);
		list.performItemClick(new View(main), 0, 0);
		Intent[] reader = new Intent[1];
		waitFor(() -> (reader[0] = shadowOf(main).getNextStartedActivity()) != null, 30000);
		assertEquals(NovelReadActivity.class.getName(), reader[0].getComponent().getClassName());
		// The reader intent carries the novel id as its rid extra.
		assertEquals(4001, reader[0].getIntExtra("rid", 0));
	}

	@Test
	public void blockedAndEmptyWordsAreRefusedAndBackHidesTheResultsBeforeClosing() {
		SearchOtherFragment s = openSearch();
		// An empty word only toasts; a blocked word toasts that there are no results and leaves
		// the results panel hidden.
		type(s, "");
		assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
		type(s, "禁词");
		assertEquals("没有搜索结果", ShadowToast.getTextOfLatestToast());
		assertNotEquals(View.VISIBLE, s.getView().findViewById(R.id.searchresult).getVisibility());
		type(s, "禁词们"); // only the whole word is blocked
		assertEquals(View.VISIBLE, s.getView().findViewById(R.id.searchresult).getVisibility());
		// The accepted word is first in the history.
		assertEquals("禁词们", SearchHistory.getInstance().getHistory().get(0));
		type(s, "猫");
		shows(s, 0, "2003");
		// The first back only makes the results INVISIBLE and keeps the fragment on top; the
		// second back closes it.
		back();
		assertSame(s, FragmentControl.getInstance().getTopFragment());
		assertEquals(View.INVISIBLE, s.getView().findViewById(R.id.searchresult).getVisibility());
		back();
		assertNotSame(s, FragmentControl.getInstance().getTopFragment());
	}

	@Test
	public void anAdminsCacheKeysReachTheServerAndTheDiagnosticCodesShowTheirValues() throws Exception {
		SearchOtherFragment s = openSearch();
		type(s, "1"); // for a user a word like any other
		shows(s, 0, "2007");
		// onSuccess with type 2 logs in an admin, and the wait lets getAdminType report 2 before
		// typing.
		ModMgr.getUserMgr().onSuccess(2, 1003, "管理员", "");
		try {
			waitFor(() -> ModMgr.getUserMgr().getAdminType() == 2, 30000);
			// For the admin, 1 now clears a cache and toasts, while 888888 and 999 show alerts
			// with the user id and a temp value.
			type(s, "1");
			waitFor(() -> "最新上传图片缓存已清除".equals(ShadowToast.getTextOfLatestToast()), 30000);
			type(s, "888888");
			assertEquals("userid:1003", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			type(s, "999");
			assertEquals("temp:0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			// Cleanup logs out and resets the stored admin_type to 0 along with the ad flag.
			ModMgr.getUserMgr().logout();
			Field ads = LocalADMgr.class.getDeclaredField("mbCloseAd"); // an admin's login turned the ads off
			ads.setAccessible(true);
			ads.set(LocalADMgr.getInstance(), false);
			ConfMgr.setIntValue("appconfig", "admin_type", 0, false);
		}
	}
}
