/*
 * Covers the video player screen under Robolectric: opening a video from the list, streaming
 * through the app's local caching proxy, resuming from a partial file, likes and deletion, the
 * more dialog's switches and wallpaper, comments, and the retry limit. Each test gets a fresh
 * Server as the HTTP proxy and a MainActivity with its launch activities cleared.
 * ShadowMediaPlayer reports every source as a 60-second clip so the VideoView can prepare. Helpers
 * reach the video list through private fields of CPIndicatorFragment, start PlayAnimActivity from
 * the intent a tap queued, and find the shown page by its user-visible hint. Two tests read over
 * raw sockets or run a small video host to see exactly which bytes the proxy serves.
 */
package com.zenbedor.ui.video;

import static com.zenbedor.TestSupport.field;
import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.ListMgr;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.comic.IndicatorFragment.TabInfo;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.wallpaper.LiveWallpaperService;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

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
		// MediaInfo(60000, 0) gives every source a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops what the launch started, so the next getNextStartedActivity is the test's own.
		shadowOf(main).clearNextStartedActivities();
	}

	@After
	public void stop() {
		// Logging out first keeps a login from carrying into the next test; the server stops last.
		ModMgr.getUserMgr().logout();
		server.stop();
	}

	private static void login(int uid) {
		ModMgr.getUserMgr().onSuccess(3, uid, "u" + uid, "");
	}

	/** The 视频 tab's list (the first tab of the pictures tab), loaded. */
	private AdapterView<?> videoList() throws Exception {
		// A new CPIndicatorFragment is shown as the main fragment. Its tab list and pager are
		// private, so field() reads them.
		CPIndicatorFragment cp = new CPIndicatorFragment();
		FragmentControl.getInstance().showMainFrag(cp, CPIndicatorFragment.Tag);
		waitFor(() -> cp.getView() != null, 15000);
		List<TabInfo> tabs = field(cp, "mTabs");
		((ViewPager) field(cp, "mPager")).setCurrentItem(0);
		waitFor(() -> tabs.get(0).fragment != null && tabs.get(0).fragment.getView() != null
				&& tabs.get(0).fragment.getView().findViewById(R.id.waterfall_list) != null, 15000);
		AdapterView<?> list = (AdapterView<?>) tabs.get(0).fragment.getView().findViewById(R.id.waterfall_list);
		// More than one row must be in before the list counts as loaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 30000);
		return list;
	}

	/** Taps the row of video id in the list and starts the player screen the tap asked for. */
	private ActivityController<PlayAnimActivity> open(AdapterView<?> list, int id) {
		// Only rows already loaded are searched; an id not among them ends in AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((VideoItem) list.getItemAtPosition(i)).id == id) {
				// A fresh View is passed as the tapped row. setup() returns the controller, so
				// tests can later pause, stop and destroy the player.
				list.performItemClick(new View(main), i, 0);
				return Robolectric.buildActivity(PlayAnimActivity.class, shadowOf(main).getNextStartedActivity()).setup();
			}
		}
		throw new AssertionError("no row for " + id);
	}

	/** The player's shown page. */
	private static View page(PlayAnimActivity player) {
		// The pager gives only its current page a true user-visible hint, and the first such
		// fragment is taken.
		for (Fragment f : player.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint())
				return f.getView();
		throw new AssertionError("no page shown");
	}

	/** The shown page's video view of the player screen, once it has been handed a URI. */
	private static VideoView playing(PlayAnimActivity player) {
		VideoView v = (VideoView) page(player).findViewById(R.id.surfaceView);
		// The URI is set once the page has chosen where to play from, the proxy or a cached file,
		// so it is polled for.
		waitFor(() -> shadowOf(v).getVideoURIString() != null, 30000);
		return v;
	}

	/** The video as the server lists it now, null when it is gone. */
	private static VideoItem listed(int id) {
		// Only page 1 of the anim_lib list is searched, so null also results when the video is
		// past the first page.
		String json = HttpSession.getString("http://server.example/php/getlist.php?act=anim_lib&para=&page=1&"
				+ UrlManagerUtils.getUrlSuffix());
		for (VideoItem v : RequestUtils.parseAnimJson(json).videoList)
			if (v.id == id)
				return v;
		return null;
	}

	/** Opens the shown page's more dialog. */
	private static Dialog more(PlayAnimActivity player) {
		page(player).findViewById(R.id.morebtn).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aTappedVideoStreamsThroughTheProxyAndPlaysFromTheCacheNextTime() throws Exception {
		AdapterView<?> list = videoList();
		VideoItem first = (VideoItem) list.getItemAtPosition(0);
		list.performItemClick(new View(main), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		PlayAnimActivity player = Robolectric.buildActivity(PlayAnimActivity.class, intent).setup().get();
		// The player's pager gets every row of the list as a page.
		assertEquals(list.getAdapter().getCount(), ((ViewPager) player.findViewById(R.id.animpager)).getAdapter().getCount());
		VideoView video = playing(player);
		assertEquals(first.description, ((TextView) page(player).findViewById(R.id.usercontent)).getText().toString());
		// the first play goes through the local proxy; read it to the end as the player would
		String url = shadowOf(video).getVideoURIString();
		// The URI is on the loopback host but not on the server's port, so it is the proxy's
		// address.
		assertTrue(url, url.startsWith("http://127.0.0.1:") && !url.contains(":" + server.port() + "/"));
		// Reading to the end lets the proxy hold the whole file, which it then writes to the cache
		// as <id>-<filesize>.vdat.
		try (InputStream in = new URL(url).openStream()) {
			while (in.read(new byte[8192]) != -1) ;
		}
		File cached = new File(KwDirs.getDir(23) + first.id + "-" + first.filesize + ".vdat");
		waitFor(cached::exists, 30000);
		page(player).findViewById(R.id.returnbtn).performClick();
		assertTrue(player.isFinishing()); // the return button closes the player over the list
		// the second play starts from the cached file
		PlayAnimActivity again = Robolectric.buildActivity(PlayAnimActivity.class, intent).setup().get();
		assertEquals("file://" + cached.getAbsolutePath(), shadowOf(playing(again)).getVideoURIString());
	}

	@Test
	public void aLikeCountsReachesTheServerAndIsKeptAndTheUploaderOrAnAdminDeletes() throws Exception {
		// Logged in as 1002, who did not upload 5001.
		login(1002);
		AdapterView<?> list = videoList();
		ActivityController<PlayAnimActivity> player = open(list, 5001); // uid 1001's, 21 likes
		View page = page(player.get());
		TextView num = (TextView) page.findViewById(R.id.likenum);
		assertEquals("21", num.getText().toString());
		page.findViewById(R.id.likebtn).performClick();
		// The count rises at the tap, before the server knows of the like.
		assertEquals("22", num.getText().toString());
		VideoItem liked = listed(5001);
		assertTrue(AnimLikeMgr.getInst().isAnimLiked(liked));
		assertEquals(View.GONE, more(player.get()).findViewById(R.id.delpanel).getVisibility()); // not the uploader
		// loglikeidarr is the list behind isLogLiked. Inserting a large id checks that the stored
		// log keeps such ids.
		List<Integer> logged = field(AnimLikeMgr.getInst(), "loglikeidarr");
		logged.add(0, 2000000000); // an earlier like of a video with a large id
		player.pause().stop().destroy(); // the like goes to the server when the video closes
		// isLogLiked turns true once closing has sent the like, and the server's prefer count is
		// then 22.
		waitFor(() -> AnimLikeMgr.getInst().isLogLiked(liked), 30000);
		assertEquals(22, listed(5001).prefer);
		// a restart reads both back from the device
		ListMgr restarted = new ListMgr();
		// A new ListMgr reads the stored lists in init(), and the liked video must be in its anim
		// list.
		restarted.init();
		assertNotEquals(-1, restarted.getAnimList().indexOfEx(liked));
		// A fresh AnimLikeMgr from the private constructor holds only what was stored, and still
		// knows both the sent like and the inserted id.
		Constructor<AnimLikeMgr> c = AnimLikeMgr.class.getDeclaredConstructor();
		c.setAccessible(true);
		assertTrue(c.newInstance().isLogLiked(liked));
		assertTrue(c.newInstance().isLogLiked(video(2000000000, "")));

		ModMgr.getUserMgr().logout();
		login(1001); // the uploader deletes
		// The uploader's more dialog offers delpanel, and deleting takes 5001 off the server's
		// list.
		Dialog dialog = more(open(list, 5001).get());
		dialog.findViewById(R.id.delpanel).performClick();
		waitFor(() -> "删除成功,刷新列表即可消失".equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertNull(listed(5001));
		// 5003 is not this user's video, so its delete panel is hidden.
		assertEquals(View.GONE, more(open(list, 5003).get()).findViewById(R.id.delpanel).getVisibility());

		ModMgr.getUserMgr().logout();
		login(1003); // admin type 2 deletes any video
		// The admin level arrives after login, so it is awaited before deleting.
		waitFor(() -> ModMgr.getUserMgr().getAdminType() == 2, 30000);
		more(open(list, 5003).get()).findViewById(R.id.delpanel).performClick();
		waitFor(() -> listed(5003) == null, 30000);
	}

	@Test
	public void theMoreDialogSavesForAdminsReportsKeepsItsSwitchesAndSetsTheWallpaper() throws Exception {
		AdapterView<?> list = videoList();
		PlayAnimActivity player = open(list, 5002).get();
		more(player).findViewById(R.id.savepanel).performClick();
		// A user who is not an admin gets the VIP offer instead of a save.
		assertEquals("保存视频是VIP功能,你是否要开通会员", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		login(1003);
		waitFor(() -> ModMgr.getUserMgr().getAdminType() == 2, 30000);
		more(player).findViewById(R.id.savepanel).performClick();
		// Saved as 视频_<id>.mp4, and the file must be 64 KiB.
		File saved = new File(KwDirs.getDir(18) + "视频_5002.mp4");
		waitFor(() -> ("视频保存成功,路径:" + saved.getPath()).equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertEquals(64 * 1024, saved.length());

		more(player).findViewById(R.id.reportpanel).performClick();
		// The report is confirmed through the alert's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 15000);

		// both switches, kept after a restart (the settings read back from the device)
		Dialog dialog = more(player);
		// The labels name the action each switch offers: hot comments start on. After both clicks
		// background play is on, as its label now offers to close it.
		assertEquals("关闭评论字幕", ((TextView) dialog.findViewById(R.id.hotcomment_tv)).getText().toString());
		dialog.findViewById(R.id.hotcommentpanel).performClick();
		dialog.findViewById(R.id.playbackgroundpanel).performClick();
		assertEquals("关闭后台播放", ((TextView) dialog.findViewById(R.id.playbackground)).getText().toString());
		// Clearing ConfMgr's private sections map drops the loaded values, so the next dialog
		// reads both switches from storage: hot comments off, background play still on.
		Field f = ConfMgr.class.getDeclaredField("sections");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
		dialog = more(player);
		assertEquals("打开评论字幕", ((TextView) dialog.findViewById(R.id.hotcomment_tv)).getText().toString());
		assertEquals("关闭后台播放", ((TextView) dialog.findViewById(R.id.playbackground)).getText().toString());
		dialog.findViewById(R.id.hotcommentpanel).performClick();
		dialog.findViewById(R.id.playbackgroundpanel).performClick();
		// A second click on each gives hot comments on and background play off.
		assertTrue(AnimHotCommentMgr.getInstance().isShowHotComment());
		assertFalse(VideoControl.getInstance().isPlayBackgroud());

		// live wallpaper: the video is saved and the system preview opens on the app's service
		more(player).findViewById(R.id.wallpanel).performClick();
		AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
		// While the app's wallpaper service is not running, the mute panel is invisible.
		assertEquals(View.INVISIBLE, wall.findViewById(R.id.mutepanel).getVisibility());
		wall.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The video is saved before the preview is started, so the intent is polled for.
		waitFor(() -> shadowOf(player).peekNextStartedActivity() != null, 30000);
		Intent preview = shadowOf(player).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		ComponentName service = new ComponentName(player, LiveWallpaperService.class);
		assertEquals(service, preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// wp_data holds the path of the saved video.
		String path = WallpaperUtil.getWallpaperSetting(player, "wp_data");
		assertEquals(64 * 1024, new File(path).length());
		// once it is the wallpaper, the dialog offers sound; the choice is kept for the service
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = service;
		// Listing the service as running makes the dialog treat the app as the current wallpaper,
		// so it shows the mute button.
		shadowOf((ActivityManager) player.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		more(player).findViewById(R.id.wallpanel).performClick();
		View mute = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mutebtn);
		assertFalse(mute.isSelected()); // muted at first
		mute.performClick();
		assertTrue(mute.isSelected());
		// Selected means sound on: wp_mute reads "false" while it is selected and "true" after the
		// second click.
		assertEquals("false", WallpaperUtil.getWallpaperSetting(player, "wp_mute"));
		mute.performClick();
		assertEquals("true", WallpaperUtil.getWallpaperSetting(player, "wp_mute"));
	}

	@Test
	public void commentsOpenPageAndPostWithAReply() throws Exception {
		for (int i = 0; i < 11; i++) { // another user's comments, posted as the app posts them
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("uid", "1002");
			p.put("author", "1002");
			p.put("anim", "5002");
			p.put("content", "评论" + i);
			// Each comment is posted as uid 1002 on video 5002; a null answer fails the test at
			// once.
			assertNotNull(HttpSession.getStringByPost("http://mobile.example/animcommentpublish", p, true));
		}
		Field f = CommentLikeMgr.class.getDeclaredField("preMarkid");
		f.setAccessible(true);
		f.set(CommentLikeMgr.getInst(), null); // no comment posted before this test in this process
		login(1001);
		View root = page(open(videoList(), 5002).get());
		root.findViewById(R.id.commentshowbtn).performClick();
		ListView comments = (ListView) root.findViewById(R.id.comment_list);
		waitFor(() -> comments.getCount() == 11, 30000); // the header row and the first page
		// The title counts all 11 comments, though only ten are listed so far.
		assertEquals(" 评论(11条)", ((TextView) root.findViewById(R.id.commenttitle)).getText().toString());
		// scrolled by hand to the top, the next page loads
		AbsListView.OnScrollListener scroll = shadowOf(comments).getOnScrollListener();
		// The state is set to touch scroll first. onScroll with first visible row 0 then asks for
		// the next page, which adds the eleventh comment.
		scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(comments, 0, 5, comments.getCount());
		waitFor(() -> comments.getCount() == 12, 30000);

		EditText bar = (EditText) root.findViewById(R.id.commentbar);
		bar.setText("好看的视频");
		root.findViewById(R.id.sendbtn).performClick();
		// After sending, the list reloads to the header and the first page, with the new comment
		// right after the header.
		waitFor(() -> comments.getCount() == 11 && "好看的视频".equals(((CommentInfo) comments.getItemAtPosition(1)).content), 30000);
		// reply through a comment's more sheet
		View row = comments.getAdapter().getView(2, null, comments); // 评论10, by 1002
		String name = ((TextView) row.findViewById(R.id.username)).getText().toString();
		// Tapping the row opens its more sheet, and replypanel sets the bar's hint to the reply
		// target.
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.replypanel).performClick();
		assertEquals("回复" + name + ":", bar.getHint().toString());
		bar.setText("同感");
		root.findViewById(R.id.sendbtn).performClick();
		// A reply is sent as @name, a space and the text, and the hint returns to the default
		// afterwards.
		waitFor(() -> ("@" + name + " 同感").equals(((CommentInfo) comments.getItemAtPosition(1)).content), 30000);
		assertEquals("说点什么吧", bar.getHint().toString());
	}

	/** Starts the player screen on one video, as a search result opens it. */
	private ActivityController<PlayAnimActivity> play(VideoItem item) {
		Bundle b = new Bundle();
		b.putSerializable("anim", item);
		b.putSerializable("source", "search");
		// The item and a source of "search" travel in a Bundle under the extra "anim".
		return Robolectric.buildActivity(PlayAnimActivity.class, new Intent(main, PlayAnimActivity.class).putExtra("anim", b)).setup();
	}

	private static VideoItem video(int id, String url) {
		VideoItem v = new VideoItem();
		v.id = id;
		v.url = url;
		// 64 KiB is the size of the test videos and part of the cache file names, as in
		// 9001-65536.cat.
		v.filesize = 64 * 1024;
		// Text fields are set to empty strings, never null.
		v.thumb = v.upic = v.uname = v.description = "";
		return v;
	}

	private static String header(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		// Reads one byte at a time up to the blank line that ends the headers, so no body byte is
		// consumed. Each byte becomes one char, which is enough for ASCII headers.
		while (!b.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1)
			b.append((char) c);
		return b.toString();
	}

	/** Reads url from its start as the video view does; the body. */
	private static byte[] read(String url) throws IOException {
		URL u = new URL(url);
		try (Socket s = new Socket(u.getHost(), u.getPort())) {
			// A bare HTTP/1.1 GET with Connection: close, so readAllBytes ends when the proxy
			// closes the socket.
			s.getOutputStream().write(("GET " + u.getFile() + " HTTP/1.1\r\nHost: " + u.getHost() + ":" + u.getPort()
					+ "\r\nConnection: close\r\n\r\n").getBytes());
			// The headers are read and discarded, leaving only the body for the return.
			header(s.getInputStream());
			return s.getInputStream().readAllBytes();
		}
	}

	@Test
	public void aStoppedDownloadKeepsItsPartAndPlayContinuesFromIt() throws Exception {
		// Seed 1 makes the 64 KiB body the same on every run.
		byte[] body = new byte[64 * 1024];
		new Random(1).nextBytes(body);
		AtomicBoolean first = new AtomicBoolean(true);
		// a video host whose first answer breaks off after 20000 bytes; it answers a range in one write
		ServerSocket host = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			while (true) {
				try (Socket s = host.accept()) {
					String req = header(s.getInputStream());
					Matcher m = Pattern.compile("Range: bytes=(\\d+)-").matcher(req);
					// A Range header gives the start offset; without one, from is 0.
					int from = m.find() ? Integer.parseInt(m.group(1)) : 0;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// A range request gets 206 with Content-Range, others get 200. Content-Length
					// always claims the rest of the body, so a cut answer ends short. From 20000
					// this gives bytes 20000-65535/65536 and a length of 45536.
					out.write(((from > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (body.length - 1)
							+ "/" + body.length : "HTTP/1.1 200 OK") + "\r\nContent-Length: " + (body.length - from)
							+ "\r\nConnection: close\r\n\r\n").getBytes());
					if (req.startsWith("GET"))
						out.write(body, from, (from == 0 && first.getAndSet(false) ? 20000 : body.length) - from);
					s.getOutputStream().write(out.toByteArray());
				} catch (IOException e) {
					// Closing host makes accept throw, which ends the thread; any other I/O error
					// drops only that connection.
					if (host.isClosed())
						return;
				}
			}
		}).start();
		try {
			VideoItem item = video(9001, "http://127.0.0.1:" + host.getLocalPort() + "/v.mp4");
			ActivityController<PlayAnimActivity> player = play(item);
			// The first play reads just the 20000 bytes sent, and the proxy keeps them as a .cat
			// part of the same length.
			assertEquals(20000, read(shadowOf(playing(player.get())).getVideoURIString()).length);
			File part = new File(KwDirs.getDir(23) + "9001-65536.cat");
			assertEquals(20000, part.length());
			// Closing the player leaves the part on disk.
			player.pause().stop().destroy();
			// the next play starts on the part; at its end the rest comes through the proxy
			VideoView video = playing(play(item).get());
			assertEquals("file://" + part.getAbsolutePath(), shadowOf(video).getVideoURIString());
			// Error extra -1004 is MediaPlayer.MEDIA_ERROR_IO, the error that ends playback of the
			// part; the page then switches to the proxy.
			shadowOf(video).getOnErrorListener().onError(null, 1, -1004);
			waitFor(() -> shadowOf(video).getVideoURIString().startsWith("http://127.0.0.1:"), 30000);
			// The proxy serves the 20000 stored bytes and then the 45536 it fetches from the host,
			// matching all 65536.
			assertArrayEquals(body, read(shadowOf(video).getVideoURIString()));
			File whole = new File(KwDirs.getDir(23) + "9001-65536.vdat");
			// Once the whole body has passed, it is cached under .vdat.
			waitFor(whole::exists, 30000);
			assertArrayEquals(body, Files.readAllBytes(whole.toPath()));
		} finally {
			// Closing the socket stops the host thread.
			host.close();
		}
	}

	@Test
	public void eachVideoIsAskedForAtMostFiveTimesInARow() throws Exception {
		VideoItem item = video(9002, "http://127.0.0.1:" + server.port() + "/video/9002.mp4");
		// Playing the video is its first request.
		VideoView video = playing(play(item).get());
		for (int i = 0; i < 4; i++) // the page asks again after each of four errors
			shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		// The fifth error is not retried, since five requests have been made; the toast shows what
		// and extra.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals("重试播放错误，请截图联系官方。错误码：1, 0", ShadowToast.getTextOfLatestToast());
		play(item); // the sixth request in a row for this video is refused
		waitFor(() -> "网络不佳，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 30000);
		// The refusal applies to one video only; 9003 still plays.
		playing(play(video(9003, "http://127.0.0.1:" + server.port() + "/video/9003.mp4")).get()); // another video plays
	}
}
