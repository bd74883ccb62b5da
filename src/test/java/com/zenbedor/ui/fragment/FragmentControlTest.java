/*
 * Checks the back key on FragmentControl's stack of full-screen pages in MainActivity. Two Page
 * fragments are pushed, and back removes the top one and calls Resume on the page below. Once the
 * stack is empty, FragmentControl reports back as unhandled.
 */
package com.zenbedor.ui.fragment;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbedor.funvking.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class FragmentControlTest {
	private Server server;

	/** A full-screen page that counts its Resume() calls. */
	public static class Page extends BaseSwipeFragment {
		/**
		 * Counts Resume calls, so the test can see that back resumes the page below.
		 */
		int resumed;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// An empty frame is enough, because no layout is needed.
			return new FrameLayout(getActivity());
		}

		@Override
		public void Resume() {
			resumed++;
		}
	}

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
	public void backClosesTheTopPageAndResumesTheOneBelowThenIsLeftToTheActivity() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentControl fc = FragmentControl.getInstance();
		Page below = new Page();
		Page top = new Page();
		fc.showMainFrag(below, "Page");
		fc.showMainFrag(top, "Page");
		// Runs the posted fragment transactions before the stack is checked.
		ShadowLooper.idleMainLooper();
		assertSame(top, fc.getTopFragment());
		assertTrue(below.isAdded() && top.isAdded());

		int resumed = below.resumed;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		ShadowLooper.idleMainLooper();
		assertFalse(top.isAdded());
		assertSame(below, fc.getTopFragment());
		assertEquals("Page", fc.getTopFragmentName());
		// Back made exactly one Resume call on the page below.
		assertEquals(resumed + 1, below.resumed);

		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		ShadowLooper.idleMainLooper();
		assertNull(fc.getTopFragment());
		assertFalse(below.isAdded());
		// With the stack empty, FragmentControl returns false, leaving the key to the activity.
		assertFalse(fc.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}
}
