/*
 * Drives the app under Robolectric through its video upload flow. Before each test a local server
 * is started and used as proxy, user 1001 is logged in and MainActivity is built; logout and
 * server stop follow each test. Both tests open the pictures tab, then reach the upload page
 * through the float button's dialog. The first test picks a file, posts it and checks the toast,
 * the upload count and that the refreshed video list shows it first with the same bytes; the
 * second lowers the upload limit to 1 and checks that only a successful finish closes the page and
 * that the next opening is then refused.
 */
package com.zenbedor.ui.video;

import static com.zenbedor.TestSupport.field;
import static com.zenbedor.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.RealTabHost;
import com.zenbedor.ui.comic.IndicatorFragment.TabInfo;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.video.upload.UploadAnimFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/** Uploading a video from the pictures tab's float button (上传视频), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class VideoUploadTest {
	private Server server;
	private MainActivity main;

	@Before
	public void start() {
		server = Server.start(0);
		server.useAsProxy();
		// The uid 1001 given here is what the first test expects on the listed item, so login must
		// come before the activity is built.
		ModMgr.getUserMgr().onSuccess(3, 1001, "u1001", "");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops activities started during setup, so that getNextStartedActivityForResult in the
		// first test returns the picker opened by the test.
		shadowOf(main).clearNextStartedActivities();
	}

	@After
	public void stop() {
		// Login state lives behind the static ModMgr, so it is undone here and does not leak into
		// the next test.
		ModMgr.getUserMgr().logout();
		server.stop();
	}

	/** The main screen's pictures tab with its 视频 page shown. */
	private CPIndicatorFragment openTab() throws Exception {
		((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTabByTag("tab0");
		CPIndicatorFragment cp = (CPIndicatorFragment) main.getSupportFragmentManager().findFragmentByTag(CPIndicatorFragment.Tag);
		// The fragment's view only exists once the tab switch has created it, so the pager lookup
		// after this must wait.
		waitFor(() -> cp.getView() != null, 15000);
		((ViewPager) field(cp, "mPager")).setCurrentItem(0);
		return cp;
	}

	/** float button → 上传视频; the page it opens, or null. */
	private static UploadAnimFragment openUpload(CPIndicatorFragment cp) {
		cp.getView().findViewById(R.id.floatbtn).performClick();
		// The latest dialog is the one the float button just opened; its uploadanim entry opens
		// the upload page.
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadanim).performClick();
		Fragment top = FragmentControl.getInstance().getTopFragment();
		// Null when the app kept the page from opening, which is what the limit test expects once
		// the limit is reached.
		if (!(top instanceof UploadAnimFragment))
			return null;
		waitFor(() -> top.getView() != null, 5000);
		return (UploadAnimFragment) top;
	}

	@Test
	public void aPickedVideoGoesUpAndIsListedInTheVideoTab() throws Exception {
		CPIndicatorFragment cp = openTab();
		UploadAnimFragment up = openUpload(cp);
		File clip = new File(main.getCacheDir(), "clip.mp4");
		byte[] bytes = "a short clip".getBytes("UTF-8");
		KwFileUtils.writeFile(clip.getPath(), bytes);
		up.getView().findViewById(R.id.addvideoview).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the ACTION_PICK request with the file's Uri, so the page takes clip.mp4 as the
		// chosen video.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		((EditText) up.getView().findViewById(R.id.contentedit)).setText("我的视频");
		up.getView().findViewById(R.id.tv_Right).performClick();
		// The upload page removes itself once publishing ends, which is what this waits for.
		waitFor(() -> !up.isAdded(), 30000);
		assertEquals("发布视频成功", ShadowToast.getTextOfLatestToast());
		// One successful upload, counted on the tab fragment.
		assertEquals(1, cp.curUploadAnimNum);
		// pulled down, the 视频 tab lists it first, served from what the upload put to OSS
		List<TabInfo> tabs = field(cp, "mTabs");
		waitFor(() -> tabs.get(0).fragment != null && tabs.get(0).fragment.getView() != null
				&& tabs.get(0).fragment.getView().findViewById(R.id.waterfall_list) != null, 5000);
		AdapterView<?> list = (AdapterView<?>) tabs.get(0).fragment.getView().findViewById(R.id.waterfall_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 down to y 900 within 50 ms acts as a pull-down, so the list reloads and
		// shows the new upload.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 900, 0));
		waitFor(() -> "我的视频".equals(((VideoItem) list.getItemAtPosition(0)).description), 10000);
		VideoItem mine = (VideoItem) list.getItemAtPosition(0);
		assertEquals("我的视频", mine.description);
		assertEquals(1001, mine.uid);
		// Reads the item's URL back and compares it with the bytes written to clip.mp4 above.
		try (InputStream in = new URL(mine.url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void theLimitRefusesTheNextUploadOnceReached() throws Exception {
		// The current limit, default 4, is kept so the finally block can put it back for other
		// tests.
		int max = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
		// With a limit of 1, a single successful upload reaches it.
		ConfMgr.setIntValue("appconfig", "server_upload_max", 1, false);
		try {
			CPIndicatorFragment cp = openTab();
			UploadAnimFragment up = openUpload(cp);
			// a failed upload does not count
			up.onUploadFinish(false);
			assertEquals("上传视频失败，请稍后再试", ShadowToast.getTextOfLatestToast());
			// After a failure the upload page stays on top.
			assertSame(up, FragmentControl.getInstance().getTopFragment());
			up.onUploadFinish(true);
			// A success closes the page and uses up the one allowed upload, so openUpload then
			// gives null with the refusal toast.
			assertNotSame(up, FragmentControl.getInstance().getTopFragment());
			assertNull(openUpload(cp));
			assertEquals("不要刷屏哦，过会儿再发布吧", ShadowToast.getTextOfLatestToast());
		} finally {
			ConfMgr.setIntValue("appconfig", "server_upload_max", max, false);
		}
	}
}
