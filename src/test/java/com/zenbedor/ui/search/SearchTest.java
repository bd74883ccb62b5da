package com.zenbedor.ui.search;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.RealTabHost;
import com.zenbedor.mod.comiclib.SearchHistory;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.fragment.FragmentControl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
		main.findViewById(R.id.search_bar_et).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		SearchOtherFragment s = (SearchOtherFragment) FragmentControl.getInstance().getTopFragment();
		waitFor(() -> s.getView() != null && s.mTabs.get(0).fragment != null && s.mTabs.get(0).fragment.getView() != null, 30000);
		return s;
	}

	private static void type(SearchOtherFragment s, String key) {
		((EditText) s.getView().findViewById(R.id.searchbar)).setText(key);
		s.getView().findViewById(R.id.search_bar_btn_search).performClick();
	}

	/** The results tab's list once it holds results. */
	private static XListView results(SearchOtherFragment s, int tab) {
		View v = s.mTabs.get(tab).fragment.getView();
		XListView list = v.findViewById(R.id.waterfall_list);
		waitFor(() -> items(list).size() > 0, 30000);
		return list;
	}

	private static List<Object> items(XListView list) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) != null)
				items.add(list.getItemAtPosition(i));
		return items;
	}

	@Test
	public void aWordShowsResultsEachTabSearchesItAndAComicResultOpensItsPage() {
		SearchOtherFragment s = openSearch();
		type(s, "猫");
		assertEquals(View.VISIBLE, s.getView().findViewById(R.id.searchresult).getVisibility());
		assertEquals(2003, ((PicItem) items(results(s, 0)).get(0)).id);
		s.mPager.setCurrentItem(1);
		assertEquals(5003, ((VideoItem) items(results(s, 1)).get(0)).id);
		s.mPager.setCurrentItem(2);
		type(s, "白石");
		XListView comics = results(s, 2);
		assertEquals("3001", ((ComicInfoBase) items(comics).get(0)).rid);
		for (int i = 0; i < comics.getCount(); i++)
			if (comics.getItemAtPosition(i) != null) {
				comics.performItemClick(null, i, 0);
				break;
			}
		assertTrue(FragmentControl.getInstance().getTopFragment() instanceof ComicInfoFragment);
	}

	@Test
	public void fvAndDigitsOpenThatComic() {
		type(openSearch(), "fv3001");
		assertEquals("3001", ((ComicInfoBase) FragmentControl.getInstance().getTopFragment().getArguments().getSerializable("comicInfo")).rid);
	}

	@Test
	public void historyListsPastSearchesAndClears() {
		SearchOtherFragment s = openSearch();
		type(s, "猫");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s = openSearch();
		ViewGroup tips = s.getView().findViewById(R.id.search_tip_list);
		assertEquals(2, tips.getChildCount());
		assertEquals("猫", ((TextView) tips.getChildAt(0)).getText().toString());
		tips.getChildAt(1).performClick();
		assertEquals(0, tips.getChildCount());
		assertTrue(SearchHistory.getInstance().getHistory().isEmpty());
	}

	@Test
	public void blockedAndEmptyWordsAreRefusedAndBackHidesTheResultsBeforeClosing() {
		SearchOtherFragment s = openSearch();
		type(s, "");
		assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
		type(s, "禁词");
		assertEquals("没有搜索结果", ShadowToast.getTextOfLatestToast());
		assertNotEquals(View.VISIBLE, s.getView().findViewById(R.id.searchresult).getVisibility());
		type(s, "猫");
		results(s, 0);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(s, FragmentControl.getInstance().getTopFragment());
		assertEquals(View.INVISIBLE, s.getView().findViewById(R.id.searchresult).getVisibility());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotSame(s, FragmentControl.getInstance().getTopFragment());
	}
}
