/*
 * Checks that pausing and resuming MainActivity refreshes the shown tab: with tab 4 selected, the
 * night switch reflects App.isNightMode only after a resume.
 */
package com.zenbedor.ui.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TabHost;

import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.funvking.RealTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class BaseFragmentTest {
	private Server server;

	@Before
	public void startServer() {
		server = Server.start(0);
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		// isNightMode is static, so it is reset to keep later tests in day mode.
		App.isNightMode = false;
		server.stop();
	}

	@Test
	public void theMainScreenComingBackResumesTheShownTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((TabHost) main.get().findViewById(R.id.myTabHost)).setCurrentTab(4);
		View night = main.get().findViewById(R.id.nightswitch);
		// the settings page shows the mode when it resumes
		App.isNightMode = true;
		// Changing the flag alone leaves the switch as it was.
		assertFalse(night.isSelected());
		main.pause().resume();
		assertTrue(night.isSelected());
	}
}
