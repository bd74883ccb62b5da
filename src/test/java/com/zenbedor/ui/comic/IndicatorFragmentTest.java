package com.zenbedor.ui.comic;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.widget.AdapterView;
import android.widget.TextView;

import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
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

	@Test
	public void theFirstTabShowsItsTitleAndLoadsWithoutAPageChange() {
		Robolectric.buildActivity(MainActivity.class).setup();
		final ComicIndicatorFragment comic = new ComicIndicatorFragment();
		FragmentControl.getInstance().showMainFrag(comic, ComicIndicatorFragment.Tag);
		waitFor(() -> comic.mTabs.size() == 1 && comic.mTabs.get(0).fragment != null, 5000);
		assertEquals("热门", ((TextView) comic.mIndicator.getChildAt(0)).getText().toString());
		final HomePageFragment page = (HomePageFragment) comic.mTabs.get(comic.mCurrentTab).fragment;
		waitFor(() -> page.bload, 5000);
		// the hot comics came from the server into the tab's list
		final AdapterView<?> list = (AdapterView<?>) page.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
	}
}
