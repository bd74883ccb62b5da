/*
 * Builds a CommentListAdapter directly over a MainActivity, with a delegate that records the
 * comment it is asked to reply to. It gives the adapter one comment whose text holds a link, adds
 * the row to the main fragment container, and taps it at positions computed from the text's
 * Layout. A tap on the link opens BrowserActivity for a member or admin and a prompt dialog for
 * anyone else. A tap before the link opens CommentMoreDialog without the delete panel, and its
 * reply panel hands the comment to the delegate.
 */
package com.zenbedor.ui.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.ui.social.CommentMoreDialog;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class CommentListAdapterTest {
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

	/**
	 * Sends a down and an up at one point 50 ms apart, then idles the main looper so the posted
	 * click handling runs before any assert.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aLinkIsForMembersOnlyAndATapBesideItOpensTheCommentSheet() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ModMgr.getUserMgr().logout();
		final CommentInfo[] replied = new CommentInfo[1];
		CommentListAdapter adapter = new CommentListAdapter(act, new CommentMoreDialog.commentdelegate() {
			@Override
			public void replyComment(CommentInfo info) {
				replied[0] = info;
			}

			@Override
			public void deleteComment(CommentInfo info) {
			}
		});
		PicItem pic = new PicItem();
		pic.id = 5;
		pic.userid = 99;
		adapter.setPic(pic);
		// With a total of 3 and the comment at row 0, the floor label is expected to read 3.
		adapter.setTotalNum(3);
		CommentInfo c = new CommentInfo();
		c.rid = "7";
		c.uid = "42";
		c.username = "a";
		c.content = "看看 http://a.example/x";
		adapter.addItemTop(Collections.singletonList(c));

		ViewGroup host = (ViewGroup) act.findViewById(R.id.main_frag_container);
		View row = adapter.getView(0, null, host);
		host.addView(row);
		ShadowLooper.idleMainLooper();
		assertEquals("3楼", ((TextView) row.findViewById(R.id.floor)).getText().toString());

		TextView text = (TextView) row.findViewById(R.id.contentview);
		Layout layout = text.getLayout();
		// "http" starts at index 3 of the content, so the offset is 7, inside the link. The tap
		// goes 2 px above that line's bottom, shifted by the view's top and left plus its padding.
		int link = c.content.indexOf("http") + 4;
		float y = text.getTop() + text.getTotalPaddingTop() + layout.getLineBottom(layout.getLineForOffset(link)) - 2;
		float x = text.getLeft() + text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(link);
		tap(row, x, y);
		// the user module is shared by the tests: a member (or admin) left by another gets the page
		if (ModMgr.getUserMgr().vipStatus() == 1 || ModMgr.getUserMgr().getAdminType() > 0) {
			assertEquals(BrowserActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
			assertNull(ShadowDialog.getLatestDialog());
		} else {
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals("直接打开链接暂时只对会员开放哦:", shadowOf((android.app.AlertDialog) prompt).getMessage().toString());
			prompt.dismiss();
		}

		float y0 = text.getTop() + text.getTotalPaddingTop() + layout.getLineBottom(0) - 2;
		tap(row, text.getLeft() + text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(1), y0);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof CommentMoreDialog);
		// neither writer, owner nor admin
		assertEquals(View.GONE, sheet.findViewById(R.id.deletepanel).getVisibility());
		sheet.findViewById(R.id.replypanel).performClick();
		assertSame(c, replied[0]);
	}
}
