/*
 * Robolectric tests that drive the music features against a local Server that the app uses as its
 * HTTP proxy. The features covered are the music page of the pictures indicator, MusicService, the
 * MusicPlayActivity screen, the liked list and the playback notification. start() releases the
 * AudioPlayer singleton and clears it by reflection, and it makes ShadowMediaPlayer report every
 * source as 600000 ms long. openTab waits for the list rows, playFirstSong taps a song, and
 * runService feeds every queued service start into one MusicService per test. Tests that depend on
 * config relaunch MainActivity after setting a server value, and they restore the stored value in
 * finally blocks.
 */
package com.zenbedor.ui.music;

import static com.zenbedor.TestSupport.field;
import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.IndicatorFragment.TabInfo;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.music.service.MusicService;
import com.zenbedor.ui.music.service.NotificationReceiver;
import com.zenbedor.ui.waterfall.MusicLibWaterfall;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/** Music: the 广播剧 tab of the pictures tab, the music service, the player screen, my music list. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Started on a free port with start(0) and installed as the proxy so the app's requests reach
	 * it; stopped after every test.
	 */
	private Server server;
	private MainActivity main;
	/**
	 * Built lazily by runService and reused for the rest of the test, so every queued start
	 * command reaches the same MusicService object.
	 */
	private MusicService service;
	/**
	 * Set by openTab to the fragment on pager page 4; aNewKeyShowsNoSongOfTheKeyBefore reads its
	 * waterfall.
	 */
	private MusicListLibFragment libTab;

	@Before
	public void start() throws Exception {
		server = Server.start(0);
		server.useAsProxy();
		// Every data source reports a duration of 600000 ms and no preparation delay, so tracks
		// start at once and the seek bar's max later equals 600000.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The previous test's player is released first, and only when its inner player field is
		// set, before the static reference is dropped below.
		if (field(AudioPlayer.getInstance(), "player") != null) AudioPlayer.getInstance().release();
		// Clearing the static instance means the next getInstance() call does not return the
		// earlier test's object.
		Field instance = AudioPlayer.class.getDeclaredField("instance"); // each test is a new start of the app
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Opens the 广播剧 tab and waits for its rows: its music list, then its songs. */
	private AdapterView<?> openTab() throws Exception {
		// A new pictures indicator is shown as the main fragment; each waitFor polls with its own
		// timeout in milliseconds.
		CPIndicatorFragment cp = new CPIndicatorFragment();
		FragmentControl.getInstance().showMainFrag(cp, CPIndicatorFragment.Tag);
		waitFor(() -> cp.getView() != null, 5000);
		List<TabInfo> tabs = field(cp, "mTabs");
		((ViewPager) field(cp, "mPager")).setCurrentItem(4);
		// The pager creates page 4's fragment only after the switch, so the wait polls until both
		// the fragment and its view exist.
		waitFor(() -> tabs.get(4).fragment != null && tabs.get(4).fragment.getView() != null, 5000);
		libTab = (MusicListLibFragment) tabs.get(4).fragment;
		AdapterView<?> list = (AdapterView<?>) libTab.getView().findViewById(R.id.waterfall_list);
		// Three rows are expected: row 0 is a music list and later rows are songs, which is why
		// callers take position 1 as the first song.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
		return list;
	}

	/** Runs the music service on the intents that the app sent it. */
	private void runService() {
		if (service == null) {
			service = Robolectric.buildService(MusicService.class).create().get();
		}
		// Drains every service start queued on the shadow application, in order; Robolectric
		// records startService calls without running them, so each intent must name MusicService
		// and is handed to onStartCommand directly.
		for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
			assertEquals(MusicService.class.getName(), i.getComponent().getClassName());
			service.onStartCommand(i, 0, 1);
		}
	}

	/** Taps the tab's first song and runs the service the tap started. */
	private MusicItem playFirstSong() throws Exception {
		AdapterView<?> list = openTab();
		// Position 1 is the first song; the same value is passed as the click's id.
		MusicItem first = (MusicItem) list.getItemAtPosition(1);
		list.performItemClick(new View(main), 1, 1);
		runService();
		return first;
	}

	/** Tracks of the given length (seconds) at the stand-in, played from the first through MusicControl. */
	private ArrayList<MusicItem> play(int n, int seconds) {
		ArrayList<MusicItem> tracks = new ArrayList<MusicItem>();
		for (int i = 0; i < n; i++) {
			MusicItem m = new MusicItem();
			// Ids count up from 9100 and each URL combines the server's port with the id, so track
			// i fetches /audio/(9100+i).wav.
			m.id = 9100 + i;
			m.name = "track " + i;
			m.url = "http://127.0.0.1:" + server.port() + "/audio/" + m.id + ".wav";
			// duration is in seconds here: 1000 in the membership tests, 100 in the skip test.
			m.duration = seconds;
			tracks.add(m);
		}
		// playList starts at index 0; the service intents it queues take effect only when
		// runService replays them.
		MusicControl.getInstance().playList(tracks, 0, "test");
		runService();
		return tracks;
	}

	/**
	 * Text of the most recently shown AlertDialog, used to check prompts.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The app again with this setting of the server's config (each launch fetches it). */
	private void restartWith(String key, int value) {
		// The value is set on the server first and a new MainActivity then fetches it. The wait
		// polls ConfMgr, with -1 as the default when the key is absent, until the stored value
		// matches.
		server.setConfig("appconfig", key, value);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ConfMgr.getIntValue("appconfig", key, -1) == value, 15000);
	}

	@Test
	public void aSongOfTheTabPlaysAndThePlayerScreenDrivesIt() throws Exception {
		AdapterView<?> list = openTab();
		MusicItem first = (MusicItem) list.getItemAtPosition(1);
		list.performItemClick(new View(main), 1, 1);
		runService();
		// Playback starts asynchronously after the service handles the intent, so the test polls
		// before checking which item plays.
		waitFor(() -> AudioPlayer.getInstance().isPlaying(), 5000);
		assertEquals(first.id, AudioPlayer.getInstance().getPlayMusic().id);
		// tapping the song that plays goes on with it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds of main-looper time have moved the shadow player's position, so a position
		// of at least 2000 ms after this second tap shows the track went on rather than
		// restarting.
		list.performItemClick(new View(main), 1, 1);
		runService();
		assertTrue(AudioPlayer.getInstance().getCurrentPosition() >= 2000);
		// The intent the taps started is replayed into a real MusicPlayActivity to test the player
		// screen.
		Intent player = shadowOf(main).getNextStartedActivity();
		MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class, player).setup().get();
		assertEquals(first.name, ((TextView) screen.findViewById(R.id.title)).getText().toString());
		screen.findViewById(R.id.nextbtn).performClick();
		waitFor(() -> AudioPlayer.getInstance().isPlaying(), 5000);
		// Next moves to a different item; the title changes asynchronously, so it is polled
		// against whatever now plays.
		assertNotEquals(first.id, AudioPlayer.getInstance().getPlayMusic().id);
		waitFor(() -> ((TextView) screen.findViewById(R.id.title)).getText().toString()
				.equals(AudioPlayer.getInstance().getPlayMusic().name), 5000);
		// One click moves to random play, and both the button label and AudioPlayer's mode reflect
		// it.
		screen.findViewById(R.id.modebtn).performClick();
		assertEquals("随机播放", ((TextView) screen.findViewById(R.id.modebtn)).getText().toString());
		assertEquals(AudioPlayer.PLAYMODE_RAND, AudioPlayer.getInstance().getPlayMode());
		// the bar follows the track each second, and moving it seeks
		SeekBar bar = screen.findViewById(R.id.seekbar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a one-second tick the bar's max equals the 600000 ms duration from start(), so
		// progress is counted in milliseconds.
		assertEquals(600000, bar.getMax());
		// Setting progress alone does not seek; calling the listener's onStopTrackingTouch does,
		// and one more second of playback must leave progress past 300000.
		bar.setProgress(300000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(bar.getProgress() > 300000);
	}

	@Test
	public void theNotificationsCloseButtonStopsTheServiceAndLeavesTheApp() throws Exception {
		playFirstSong();
		// The close request travels as a broadcast carrying the close extra and is handled
		// asynchronously, so App.isExiting is polled.
		Intent close = new Intent(NotificationReceiver.ACTION_STATUS_BAR).putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_CLOSE);
		main.getApplication().sendBroadcast(close);
		waitFor(() -> App.isExiting(), 5000);
		// bExiting is static, so it is reset by reflection straight after the wait, before later
		// tests in the same process read it.
		Field exiting = App.class.getDeclaredField("bExiting");
		exiting.setAccessible(true);
		exiting.set(null, false);
		assertTrue(main.isFinishing());
		// The shadow application records the service stop rather than performing it.
		assertEquals(MusicService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aLikedSongIsInMyMusicListUntilItsDeleteButton() throws Exception {
		playFirstSong();
		// Built without an intent; the like button acts on whatever AudioPlayer is playing.
		MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
		MusicItem song = AudioPlayer.getInstance().getPlayMusic();
		screen.findViewById(R.id.likebtn).performClick();
		assertTrue(MusicLikeMgr.getInst().isMusicLiked(song));
		MyMusicFragment out = MyMusicFragment.newInstance("0", ""); // logged out: the server's answer, empty
		FragmentControl.getInstance().showMainFrag(out, "MyMusicFragment");
		// The wait covers both the view and the waterfall's dispatcher going idle, so the
		// logged-out request has finished before the fragment is closed.
		waitFor(() -> out.getView() != null && !((RequestDispatcher) field(out.mWaterfall, "m_dispatcher")).isRequesting(), 5000);
		FragmentControl.getInstance().closeFragment();
		MyMusicFragment mine = MyMusicFragment.newInstance("1001", "me");
		FragmentControl.getInstance().showMainFrag(mine, "MyMusicFragment");
		waitFor(() -> mine.getView() != null, 5000);
		AdapterView<?> rows = (AdapterView<?>) mine.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 5000);
		// Row 0 is inflated straight from the adapter; in the logged-in user's list it shows a
		// visible delete button, and one click removes the like at once.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delbtn).getVisibility());
		row.findViewById(R.id.delbtn).performClick();
		assertFalse(MusicLikeMgr.getInst().isMusicLiked(song));
	}

	@Test
	public void aNewKeyShowsNoSongOfTheKeyBefore() throws Exception {
		AdapterView<?> list = openTab();
		MusicLibWaterfall songs = libTab.mWaterfall;
		RequestDispatcher before = field(songs, "m_dispatcher");
		songs.onRefresh(true); // pulled down: the old key's first page is on its way
		songs.setKey("tag_nosuch"); // a key with no songs yet
		// The dispatcher captured before setKey and the one present now must both be idle, since
		// the field is read again after the key change; an empty adapter then shows that no row of
		// the old key's page remains.
		waitFor(() -> !before.isRequesting() && !((RequestDispatcher) field(songs, "m_dispatcher")).isRequesting(), 10000);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aMusicListOfTheTabOpensItsTracksAndATrackPlays() throws Exception {
		AdapterView<?> tab = openTab();
		// Row 0 of the tab is the music list; clicking its inflated view puts a MyMusicFragment on
		// top.
		View row = tab.getAdapter().getView(0, null, tab);
		assertEquals("雨夜书店广播剧", ((TextView) row.findViewById(R.id.titleview)).getText().toString());
		row.performClick();
		MyMusicFragment detail = (MyMusicFragment) FragmentControl.getInstance().getTopFragment();
		waitFor(() -> detail.getView() != null, 5000);
		AdapterView<?> tracks = (AdapterView<?>) detail.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() == 2, 10000);
		// The detail lists two tracks, and its play tip states the same count.
		assertEquals("播放全部(共2首)", ((TextView) detail.getView().findViewById(R.id.playtip)).getText().toString());
		// As in the tab, position 0 of the detail list is not a track, so position 1 is the first
		// track.
		MusicItem second = (MusicItem) tracks.getItemAtPosition(1);
		tracks.performItemClick(new View(main), 1, 1);
		runService();
		waitFor(() -> AudioPlayer.getInstance().isPlaying(), 5000);
		assertEquals(second.id, AudioPlayer.getInstance().getPlayMusic().id);
		// the notification names the track, and the main screen's panel shows it
		View shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0x111).contentView.apply(main, null);
		// The notification's RemoteViews are inflated with apply so that its title and artist can
		// be read like ordinary views.
		assertEquals(second.name, ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals(second.artist, ((TextView) shown.findViewById(R.id.artist)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.musicplaypanel).getVisibility());
	}

	@Test
	public void unpluggingTheHeadsetPausesAndEachScreenFollowsPlayPause() throws Exception {
		playFirstSong();
		waitFor(() -> AudioPlayer.getInstance().isPlaying(), 5000);
		MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
		ImageView playbtn = screen.findViewById(R.id.playbtn);
		// A plug broadcast with state 1 leaves playback running and one with state 0 pauses it;
		// the main looper is idled after each broadcast before checking.
		main.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AudioPlayer.getInstance().isPlaying());
		main.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AudioPlayer.getInstance().isPlaying());
		assertEquals(R.drawable.play_n, shadowOf(playbtn.getDrawable()).getCreatedFromResId());
		// PlayPause(true) from Resume, (false) from Pause: the player screen's button and the main screen's cover follow
		ObjectAnimator cover = field(field(main, "mainController"), "animator");
		cover.start(); // Robolectric turns an endless animator only once: turn it again
		// Playback starts paused, so the three clicks resume, pause and resume; after each click
		// the cover must be paused exactly when playback is not.
		for (boolean playing : new boolean[] {true, false, true}) {
			playbtn.performClick();
			assertEquals(playing, AudioPlayer.getInstance().isPlaying());
			assertEquals(!playing, cover.isPaused());
			assertEquals(playing ? R.drawable.pause_n : R.drawable.play_n, shadowOf(playbtn.getDrawable()).getCreatedFromResId());
		}
		// a Bluetooth headset going away pauses too, once none is left connected
		main.getApplication().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
		// The connection-change intent carries no extras, and playback still pauses once the
		// looper is idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AudioPlayer.getInstance().isPlaying());
	}

	@Test
	public void aLongTrackAsksNonMembersToJoinWhenDramavipIsOn() throws Exception {
		// The finally block clears the stored dramavip flag so later tests do not inherit it.
		restartWith("dramavip", 1);
		try {
			// Two tracks of 1000 seconds each; starting the first raises the membership alert, and
			// after idle nothing plays.
			play(2, 1000);
			assertEquals("广播剧暂时只对会员用户开放", alert());
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(AudioPlayer.getInstance().isPlaying());
		} finally {
			ConfMgr.setBoolValue("appconfig", "dramavip", false, false);
		}
	}

	/** The count takes long tracks that start ten minutes or more after the last one: let ten minutes pass. */
	private static void tenMinutesPass() throws Exception {
		// curplaytime is moved back by 10 * 60 * 1000 + 1 = 600001 ms, so the next track counts as
		// starting more than ten minutes after the last one.
		Field started = AudioPlayer.class.getDeclaredField("curplaytime");
		started.setAccessible(true);
		started.setLong(AudioPlayer.getInstance(), started.getLong(AudioPlayer.getInstance()) - 10 * 60 * 1000 - 1);
	}

	/** Long tracks one after another, ten minutes apart, until the reward prompt stops one: how many played. */
	private static int longTracksUntilTheRewardPrompt() throws Exception {
		// The dialog shown before the loop is the baseline. The loop ends when a newer alert
		// appears, n counts the tracks started before it, and the cap of 10 fails the test instead
		// of looping forever.
		android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		int n = 0;
		for (; ShadowAlertDialog.getLatestAlertDialog() == before; n++) {
			assertTrue(n < 10);
			waitFor(() -> AudioPlayer.getInstance().isPlaying(), 5000);
			tenMinutesPass();
			// Each pass waits for playback, backdates the start time, then moves to the next
			// track, which is where the count is checked.
			AudioPlayer.getInstance().nextMusic();
		}
		assertEquals("非会员需要观看一个广告视频才能继续收听，是否现在观看", alert());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AudioPlayer.getInstance().isPlaying());
		return n;
	}

	@Test
	public void theRewardVideoComesAfterDramaadstartsepLongTracksThenAfterDramaadsep() throws Exception {
		// dramaadsep is set on the server before restartWith sets dramaadstartsep, so one relaunch
		// fetches both: the prompt comes after 2 long tracks the first time and after 3 from then
		// on.
		server.setConfig("appconfig", "dramaadsep", 3);
		restartWith("dramaadstartsep", 2);
		try {
			play(2, 1000);
			assertEquals(2, longTracksUntilTheRewardPrompt());
			// no reward video fills: the app says so and the track stays stopped
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> "广告获取失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertFalse(AudioPlayer.getInstance().isPlaying());
			// play again: later the same day the count must reach dramaadsep, so it plays on
			AudioPlayer.getInstance().PlayOrResume();
			waitFor(() -> AudioPlayer.getInstance().isPlaying(), 5000);
			// a watched video plays the track and starts the count again, now up to dramaadsep
			AudioPlayer.getInstance().onADFinish(true);
			assertEquals(3, longTracksUntilTheRewardPrompt());
		} finally {
			// The three stored values are reset to 1, 1 and 0, including the play count that the
			// loops built up.
			ConfMgr.setIntValue("appconfig", "dramaadstartsep", 1, false);
			ConfMgr.setIntValue("appconfig", "dramaadsep", 1, false);
			ConfMgr.setIntValue("appconfig", "dramaplaycount", 0, false);
		}
	}

	@Test
	public void aFailingTrackIsSkippedAtMostFourTimesInARow() throws Exception {
		// A negative preparation delay keeps loading from completing on its own, so only the
		// injected errors move playback.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, -1));
		ArrayList<MusicItem> tracks = play(6, 100);
		// each track fails to load twice (the first failure retries its address without the cache)
		MediaPlayer loading = field(field(AudioPlayer.getInstance(), "player"), "mp");
		// Errors arrive two per track, so the first eight carry playback from track 0 to track 4
		// through four skips; the remaining four do not move it further, which the assertSame on
		// index 4 checks.
		for (int i = 0; i < 12; i++) {
			shadowOf(loading).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		assertSame(tracks.get(4), AudioPlayer.getInstance().getPlayMusic());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("播放错误2，请检查网络连接", ShadowToast.getTextOfLatestToast());
	}
}
