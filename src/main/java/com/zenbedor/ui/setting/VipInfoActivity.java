/*
 * Hosts the member page as a standalone screen: on a fresh start it adds a VipInfoFragment filling
 * the content area, and after recreation the fragment manager restores it instead.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;

import com.zenbedor.funvking.BaseFragmentActivity;

/**
 * 会员页的Activity形式，内容是VipInfoFragment
 */
public class VipInfoActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VipInfoFragment()).commit();
		}
	}
}
