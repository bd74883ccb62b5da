package com.zenbedor.ui.video;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.IndicatorFragment.TabInfo;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.fragment.FragmentControl;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.Server;

/** Videos: the 视频 tab of the pictures tab opens the player, which plays through the caching proxy. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private Server server;
	private MainActivity main;

	@Before
	public void start() {
		server = Server.start(0);
		server.useAsProxy();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clearNextStartedActivities();
	}

	@After
	public void stop() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getSuperclass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The shown page's video view of the player screen, once it has been handed a URI. */
	private static VideoView playing(PlayAnimActivity player) {
		for (Fragment f : player.getSupportFragmentManager().getFragments()) {
			if (f.getUserVisibleHint()) {
				VideoView v = (VideoView) f.getView().findViewById(R.id.surfaceView);
				waitFor(() -> shadowOf(v).getVideoURIString() != null, 10000);
				return v;
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void aTappedVideoStreamsThroughTheProxyAndPlaysFromTheCacheNextTime() throws Exception {
		CPIndicatorFragment cp = new CPIndicatorFragment();
		FragmentControl.getInstance().showMainFrag(cp, CPIndicatorFragment.Tag);
		waitFor(() -> cp.getView() != null, 5000);
		List<TabInfo> tabs = field(cp, "mTabs");
		((ViewPager) field(cp, "mPager")).setCurrentItem(0);
		waitFor(() -> tabs.get(0).fragment != null && tabs.get(0).fragment.getView() != null
				&& tabs.get(0).fragment.getView().findViewById(R.id.waterfall_list) != null, 5000);
		AdapterView<?> list = (AdapterView<?>) tabs.get(0).fragment.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
		VideoItem first = (VideoItem) list.getItemAtPosition(0);
		list.performItemClick(new View(main), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		PlayAnimActivity player = Robolectric.buildActivity(PlayAnimActivity.class, intent).setup().get();
		assertEquals(list.getAdapter().getCount(), ((ViewPager) player.findViewById(R.id.animpager)).getAdapter().getCount());
		VideoView video = playing(player);
		assertEquals(first.description, ((TextView) ((View) video.getParent()).findViewById(R.id.usercontent)).getText().toString());
		// the first play goes through the local proxy; read it to the end as the player would
		String url = shadowOf(video).getVideoURIString();
		assertTrue(url, url.startsWith("http://127.0.0.1:") && !url.contains(":" + server.port() + "/"));
		try (InputStream in = new URL(url).openStream()) {
			while (in.read(new byte[8192]) != -1) ;
		}
		File cached = new File(KwDirs.getDir(23) + first.id + "-" + first.filesize + ".vdat");
		waitFor(cached::exists, 10000);
		player.finish();
		// the second play starts from the cached file
		PlayAnimActivity again = Robolectric.buildActivity(PlayAnimActivity.class, intent).setup().get();
		assertEquals("file://" + cached.getAbsolutePath(), shadowOf(playing(again)).getVideoURIString());
	}
}
