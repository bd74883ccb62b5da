/*
 * Borrows MyPicFragment's header and back button through initView but fills the page with a
 * MessageWaterfall. The inherited mWaterfall stays null, so the parent's onDestroy skips it.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.ui.waterfall.MessageWaterfall;

/**
 * 消息提醒
 */
public class MessageFragment extends MyPicFragment {
	MessageWaterfall mMsgWaterfall;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = initView(inflater, container, "消息");
		mMsgWaterfall = new MessageWaterfall();
		mMsgWaterfall.createView(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMsgWaterfall.destroy();
	}
}
