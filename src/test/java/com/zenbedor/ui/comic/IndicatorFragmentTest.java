/*
 * Checks two IndicatorFragment pages on MainActivity's tabs: ComicIndicatorFragment on tab 1 and
 * SocialFragment on tab 2, each found by its fragment tag after showTab builds the main screen and
 * selects the tab. The comic page has a single sub-tab. Detaching and attaching it rebuilds its
 * view but must keep the same child page, which lists its comics again. The social page must load
 * the feed of its current sub-tab, and tapping another title must switch to and load that sub-tab.
 * Every wait polls with waitFor until its timeout.
 */
package com.zenbedor.ui.comic;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.RealTabHost;
import com.zenbedor.ui.social.SocialFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class IndicatorFragmentTest {
	private Server server;

	@Before
	public void startServer() {
		server = Server.start(0);
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches the main screen and shows its tab at index, whose page has the tag. */
	private static IndicatorFragment showTab(int index, String tag) {
		// Builds a new MainActivity on each call. The cast fails if the tagged fragment is not an
		// IndicatorFragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTab(index);
		return (IndicatorFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void theFirstTabShowsItsTitleAndLoadsWithoutAPageChange() {
		final ComicIndicatorFragment comic = (ComicIndicatorFragment) showTab(1, ComicIndicatorFragment.Tag);
		waitFor(() -> comic.mTabs.size() == 1 && comic.mTabs.get(0).fragment != null, 5000);
		assertEquals("热门", ((TextView) comic.mIndicator.getChildAt(0)).getText().toString());
		final HomePageFragment page = (HomePageFragment) comic.mTabs.get(comic.mCurrentTab).fragment;
		// bload marks the child page as loaded even though no page change took place.
		waitFor(() -> page.bload, 5000);
		// the hot comics came from the server into the tab's list
		final AdapterView<?> list = (AdapterView<?>) page.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
		// the tab's view made again (the page keeps its instance) lists the comics again
		comic.getFragmentManager().beginTransaction().detach(comic).commitNow();
		comic.getFragmentManager().beginTransaction().attach(comic).commitNow();
		waitFor(() -> comic.mTabs.size() == 1 && comic.mTabs.get(0).fragment != null, 5000);
		assertSame(page, comic.mTabs.get(0).fragment);
		waitForList(page);
	}

	private static void waitForList(final Fragment page) {
		// The view is waited for first because it is read on the next line.
		waitFor(() -> page != null && page.getView() != null, 5000);
		final AdapterView<?> list = (AdapterView<?>) page.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
	}

	@Test
	public void theSavedTabGetsItsKeyAndLoadsThenATappedTitleShowsAndLoadsItsTab() {
		final SocialFragment social = (SocialFragment) showTab(2, SocialFragment.Tag);
		// More than two sub-tabs means index 2 exists for the switch below.
		waitFor(() -> social.mTabs.size() > 2 && social.mTabs.get(social.mCurrentTab).fragment != null, 5000);
		// the feed list of the tab's key came from the server (an unknown key lists nothing)
		waitForList(social.mTabs.get(social.mCurrentTab).fragment);

		// Picks 1 when the current sub-tab is 2 and 2 otherwise, so it always differs from the
		// current one.
		int other = social.mCurrentTab == 2 ? 1 : 2;
		social.mIndicator.getChildAt(other).performClick();
		waitFor(() -> social.mCurrentTab == other, 5000);
		waitForList(social.mTabs.get(other).fragment);
	}
}
