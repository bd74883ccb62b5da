/*
 * Robolectric tests of the novels tab in MainActivity, with a local Server as the proxy and
 * RealTabHost shadows for the tab host. setUp logs the user out and empties the stored novel list
 * before each launch. library() switches to tab 3, moves to the library page and waits for its
 * rows; open() taps a novel id and builds NovelReadActivity from the intent the app started.
 * restart() clears ModMgr's list manager before a relaunch, which lets a test check read positions
 * across launches. The tests cover downloads, the history panel, the float button's
 * permission-then-login order, the VIP refusal and reader paging.
 */
package com.zenbedor.ui.novel;

import static com.zenbedor.TestSupport.waitFor;
import static com.zenbedor.TestSupport.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.RealTabHost;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.NovelHistoryFragment;
import com.zenbedor.ui.waterfall.NovelLibWaterfall;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import me.maxwin.view.XListView;
import standin.Server;

/** The novels tab's jobs from the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class NovelsTest {
	private Server server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = Server.start(0);
		server.useAsProxy();
		// ModMgr state is static and outlives each test in the same process, so the user is logged
		// out and the novel list is emptied one item at a time.
		ModMgr.getUserMgr().logout();
		while (ModMgr.getListMgr().getNovelList().size() > 0)
			ModMgr.getListMgr().getNovelList().remove(0);
		launch();
	}

	private void launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Activities started during launch are discarded, so each later getNextStartedActivity
		// call sees only what the test caused.
		shadowOf(main).clearNextStartedActivities();
	}

	/** A new start of the app: it reads its lists back from the device. */
	private void restart() throws Exception {
		// Only the list manager is cleared; files on disk stay, so the relaunch finds the
		// downloads and read positions that earlier steps left.
		Field f = ModMgr.class.getDeclaredField("listMgr");
		f.setAccessible(true);
		f.set(null, null);
		launch();
	}

	@After
	public void tearDown() {
		ModMgr.getUserMgr().logout();
		server.stop();
	}

	/** The 小说 list of the novels tab, loaded. */
	private XListView library() {
		((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTab(3);
		// The novels indicator is found by its tag after the switch to tab 3, and pager page 0 is
		// its library.
		NovelIndicatorFragment tab = (NovelIndicatorFragment) main.getSupportFragmentManager()
				.findFragmentByTag(NovelIndicatorFragment.Tag);
		((android.support.v4.view.ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(0);
		// A one-element array lets the lambda keep the found list. Child fragments appear
		// asynchronously, so the search repeats on every poll until at least three novel rows
		// exist.
		XListView[] list = new XListView[1];
		waitFor(() -> {
			for (android.support.v4.app.Fragment f : tab.getChildFragmentManager().getFragments())
				if (f instanceof NovelLibFragment && f.getView() != null)
					list[0] = f.getView().findViewById(R.id.waterfall_list);
			return list[0] != null && ids(list[0]).size() >= 3;
		}, 10000);
		return list[0];
	}

	// Only NovelInfoItem rows count, so other rows such as the history entry are skipped.
	private static List<Integer> ids(XListView list) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof NovelInfoItem)
				ids.add(((NovelInfoItem) list.getItemAtPosition(i)).id);
		return ids;
	}

	// Clicks the first row whose NovelInfoItem has this id, using its adapter position, and fails
	// the test if no row matches.
	private static void tap(XListView list, int id) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof NovelInfoItem && ((NovelInfoItem) list.getItemAtPosition(i)).id == id) {
				list.performItemClick(null, i, 0);
				return;
			}
		fail("no novel " + id);
	}

	/** Taps the novel in the list and opens the reader the app starts. */
	private NovelReadActivity open(XListView list, int id) {
		tap(list, id);
		Intent[] started = new Intent[1];
		// The reader starts asynchronously after the download, so the next started activity is
		// polled and kept in a one-element array for the lambda.
		waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
		assertEquals(NovelReadActivity.class.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(NovelReadActivity.class, started[0]).setup().get();
	}

	@Test
	public void theLibraryListsNovelsATapDownloadsAndReadsAndTheHistoryListsIt() throws Exception {
		XListView list = library();
		// The server lists three novels in this order.
		assertEquals(List.of(4001, 4002, 4003), ids(list));
		NovelReadActivity reader = open(list, 4001);
		// Opening writes the text to the novel's path, and the page factory's size of 141 matches
		// the text served for 4001.
		assertTrue(new File(reader.novelItem.getNovelPath()).exists());
		assertEquals(141, reader.pagefactory.getFileSize());
		// The opened novel becomes the first entry of the stored novel list.
		assertEquals(4001, ModMgr.getListMgr().getNovelList().get(0).id);
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(reader.isFinishing());
		// The last read is on top, under the history row, which opens the history panel listing it.
		assertEquals(4001, (int) ids(list).get(0));
		// Starting at 0, row advances until the row after it is a novel, so it stops on the row
		// just above 4001, the history row clicked next.
		int row = 0;
		while (!(list.getItemAtPosition(row + 1) instanceof NovelInfoItem))
			row++;
		list.performItemClick(null, row, 0);
		NovelHistoryFragment history = (NovelHistoryFragment) FragmentControl.getInstance().getTopFragment();
		waitFor(() -> history.getView() != null, 5000);
		XListView read = (XListView) history.getView().findViewById(R.id.waterfall_list);
		assertEquals(List.of(4001), ids(read));
		assertEquals(4001, open(read, 4001).novelItem.id);
	}

	@Test
	public void aNovelOfUnknownLengthDownloadsAndOpens() {
		XListView list = library();
		NovelInfoItem item = new NovelInfoItem();
		item.id = 4001;
		// Deleting the cached file forces a fresh download; setStreamed has the server stream the
		// text, and the size must still come out at 141.
		new File(item.getNovelPath()).delete();
		server.setStreamed(true);
		assertEquals(141, open(list, 4001).pagefactory.getFileSize());
	}

	@Test
	public void aDownloadEndingAfterTheLibraryWentKeepsTheFileAndOpensNothing() {
		XListView list = library();
		NovelIndicatorFragment tab = (NovelIndicatorFragment) main.getSupportFragmentManager().findFragmentByTag(NovelIndicatorFragment.Tag);
		// The library fragment's waterfall is taken from the tab's child fragments so that it can
		// be destroyed mid-download.
		NovelLibWaterfall waterfall = null;
		for (android.support.v4.app.Fragment f : tab.getChildFragmentManager().getFragments())
			if (f instanceof NovelLibFragment)
				waterfall = field(f, "mWaterfall");
		NovelInfoItem item = new NovelInfoItem();
		item.id = 4002;
		new File(item.getNovelPath()).delete();
		tap(list, 4002);
		waterfall.destroy(); // the screen goes while the novel downloads
		// The file still appears once the download ends, while no reader is started.
		waitFor(() -> new File(item.getNovelPath()).exists(), 10000);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theFloatButtonAsksForStorageThenLoginThenOpensTheWritingEditor() {
		library();
		android.view.View add = NovelIndicatorFragment.getInstance().getView().findViewById(R.id.floatbtn);
		// Starts made while building the library are cleared, so the permission request is the
		// next start seen.
		shadowOf(main).clearNextStartedActivities();
		// Below Android 10 the storage permission comes first.
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 28 only around the click and restored in finally, so the rest of
		// the test runs at the runner's level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		try {
			add.performClick();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
		// Robolectric records requestPermissions as a started activity with this action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
		// Then the login.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// With the SDK level restored and READ_PHONE_STATE granted, the next click starts
		// LoginActivity instead.
		add.performClick();
		assertEquals(com.zenbedor.funvking.LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// onSuccess logs in user 1001, so the third click opens PostFeedActivity with feedtype 1.
		ModMgr.getUserMgr().onSuccess(0, 1001, "u1001", "");
		add.performClick();
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(com.zenbedor.ui.social.PostFeedActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(1, post.getIntExtra("feedtype", 0));
	}

	@Test
	public void aVipNovelAsksToBecomeVip() {
		XListView list = library();
		// Tapping 4003 raises the VIP alert and starts no reader.
		tap(list, 4003);
		assertEquals("该小说暂时只对vip用户开放", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theReaderPagesSeeksAndReopensWhereItWasAfterARestart() throws Exception {
		XListView list = library();
		NovelInfoItem item = new NovelInfoItem();
		item.id = 4002;
		// The 400 numbered lines are written as UTF-8 to the novel's path before opening, giving
		// enough text for many pages.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 400; i++)
			text.append("第").append(i).append("行，雨一直下。\n");
		new File(item.getNovelPath()).getParentFile().mkdirs();
		Files.write(new File(item.getNovelPath()).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		NovelReadActivity reader = open(list, 4002);
		BookPageFactory pages = reader.pagefactory;
		// Volume up on the first page only toasts and leaves the position at 0; volume down then
		// moves to a positive position.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pages.getReadPos());
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		int second = pages.getReadPos();
		assertTrue(second > 0);
		// A tap on the right edge turns forward, one on the left edge back.
		PageWidget page = reader.findViewById(R.id.page);
		// An ACTION_UP at x = width - 1 turns forward; one at x = 1 turns back to exactly the
		// previous position.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, page.getWidth() - 1, 1, 0));
		assertTrue(pages.getReadPos() > second);
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(second, pages.getReadPos());
		// The seek bar jumps to a percentage of the text.
		SeekBar bar = reader.findViewById(R.id.readprogress);
		// Progress 50, applied through the listener's onStopTrackingTouch, jumps to exactly half
		// the file size by integer division.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		int half = pages.getReadPos();
		assertEquals(pages.getFileSize() / 2, half);
		// Night mode from the menu, and back.
		reader.findViewById(R.id.nightMode).performClick();
		// App.isNightMode is static, and the second click turns it off again so later tests start
		// in day mode.
		assertTrue(com.zenbedor.funvking.App.isNightMode);
		reader.findViewById(R.id.nightMode).performClick();
		assertFalse(com.zenbedor.funvking.App.isNightMode);
		// Closed, and opened again after a restart, the reader is where it was.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// After closing and restarting, reopening 4002 restores the half position.
		restart();
		reader = open(library(), 4002);
		assertEquals(half, reader.pagefactory.getReadPos());
		bar = reader.findViewById(R.id.readprogress);
		// Progress 100 lands on the last page, whose final shown line is the text's last line;
		// volume down there only toasts and leaves the position unchanged.
		bar.setProgress(100);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		List<String> shown = field(reader.pagefactory, "lines");
		assertEquals("第399行，雨一直下。", shown.get(shown.size() - 1)); // the book's last page
		int end = reader.pagefactory.getReadPos();
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(end, reader.pagefactory.getReadPos());
		// The first close after the last page asks for a score; not scoring leaves.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The first back press after the end shows a score dialog instead of finishing. The
		// negative button finishes once the looper is idle, and reopening returns to the end
		// position.
		assertFalse(reader.isFinishing());
		android.app.AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(score).getTitle().toString().startsWith("给小说《"));
		score.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());
		assertEquals(end, open(library(), 4002).pagefactory.getReadPos()); // opened again on the last page
	}
}
