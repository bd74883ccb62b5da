package com.zenbedor.ui.music;

import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.IndicatorFragment.TabInfo;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicService;
import com.zenbedor.ui.music.service.NotificationReceiver;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.Server;

/** Music: the 广播剧 tab of the pictures tab, the music service, the player screen, my music list. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	private Server server;
	private MainActivity main;

	@Before
	public void start() {
		server = Server.start(0);
		server.useAsProxy();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	/** Opens the 广播剧 tab, taps its first song and runs the service the tap started. */
	private MusicItem playFirstSong() throws Exception {
		CPIndicatorFragment cp = new CPIndicatorFragment();
		FragmentControl.getInstance().showMainFrag(cp, CPIndicatorFragment.Tag);
		waitFor(() -> cp.getView() != null, 5000);
		List<TabInfo> tabs = field(cp, "mTabs");
		((ViewPager) field(cp, "mPager")).setCurrentItem(4);
		waitFor(() -> tabs.get(4).fragment != null && tabs.get(4).fragment.getView() != null, 5000);
		AdapterView<?> list = (AdapterView<?>) tabs.get(4).fragment.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		MusicItem first = (MusicItem) list.getItemAtPosition(0);
		list.performItemClick(new View(main), 0, 0);
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
			assertEquals(MusicService.class.getName(), i.getComponent().getClassName());
			service.onStartCommand(i, 0, 1);
		}
		return first;
	}

	@Test
	public void aSongOfTheTabPlaysAndThePlayerScreenDrivesIt() throws Exception {
		MusicItem first = playFirstSong();
		waitFor(() -> AudioPlayer.getInstance().isPlaying(), 5000);
		assertEquals(first.id, AudioPlayer.getInstance().getPlayMusic().id);
		Intent player = shadowOf(main).getNextStartedActivity();
		MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class, player).setup().get();
		assertEquals(first.name, ((TextView) screen.findViewById(R.id.title)).getText().toString());
		screen.findViewById(R.id.playbtn).performClick();
		assertFalse(AudioPlayer.getInstance().isPlaying());
		screen.findViewById(R.id.nextbtn).performClick();
		waitFor(() -> AudioPlayer.getInstance().isPlaying(), 5000);
		assertNotEquals(first.id, AudioPlayer.getInstance().getPlayMusic().id);
		waitFor(() -> ((TextView) screen.findViewById(R.id.title)).getText().toString()
				.equals(AudioPlayer.getInstance().getPlayMusic().name), 5000);
	}

	@Test
	public void theNotificationsCloseButtonStopsTheServiceAndLeavesTheApp() throws Exception {
		playFirstSong();
		Intent close = new Intent(NotificationReceiver.ACTION_STATUS_BAR).putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_CLOSE);
		main.getApplication().sendBroadcast(close);
		waitFor(() -> App.isExiting(), 5000);
		Field exiting = App.class.getDeclaredField("bExiting");
		exiting.setAccessible(true);
		exiting.set(null, false);
		assertTrue(main.isFinishing());
		assertEquals(MusicService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aLikedSongIsInMyMusicListUntilItsDeleteButton() throws Exception {
		playFirstSong();
		MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
		MusicItem song = AudioPlayer.getInstance().getPlayMusic();
		screen.findViewById(R.id.likebtn).performClick();
		assertTrue(MusicLikeMgr.getInst().isMusicLiked(song));
		MyMusicFragment mine = MyMusicFragment.newInstance("1001", "me");
		FragmentControl.getInstance().showMainFrag(mine, "MyMusicFragment");
		waitFor(() -> mine.getView() != null, 5000);
		AdapterView<?> rows = (AdapterView<?>) mine.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 5000);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delbtn).getVisibility());
		row.findViewById(R.id.delbtn).performClick();
		assertFalse(MusicLikeMgr.getInst().isMusicLiked(song));
	}
}
