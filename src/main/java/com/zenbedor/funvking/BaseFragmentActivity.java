package com.zenbedor.funvking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's FragmentActivity screens: each one registers with push when it is created.
 */
public class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushMessage.onAnyActivityCreate(this);
	}
}
