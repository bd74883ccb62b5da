package com.zenbedor.funvking;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost's own code run: Robolectric's default shadow keeps the tabs in a list of its own, with
 * no tab bar, and leaves every tab's page shown.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
