/*
 * Shows a screen of short comics for one key, with a return button and the key as the title.
 * newInstance stores the key in the fragment arguments, and onCreateView reads it back and builds
 * a ShortComicWaterfall with source "tag_" + key on the inflated root. Resume and Pause report
 * page start and end under Tag + key, and onDestroy destroys the waterfall.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.ShortComicWaterfall;
import com.umeng.analytics.MobclickAgent;

public class UserSubFragment extends BaseSwipeFragment {

	private String strKey;
	View rootview;
	public static final String Tag = "UserSubFragment";
	boolean bload = false;
	private ShortComicWaterfall mWaterfall;
	
	public static final UserSubFragment newInstance(String strKey) {

		UserSubFragment f = new UserSubFragment();

		// An empty key stores no arguments. strKey then keeps any value from setKey, or stays
		// null, which gives the source "tag_null".
		if (!TextUtils.isEmpty(strKey)) {
			Bundle bdl = new Bundle(1);
			bdl.putString("key", strKey);
			f.setArguments(bdl);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle arg = getArguments();
		// A key from the arguments overrides any value set through setKey.
		if (arg != null) {
			strKey = arg.getString("key");
		}

		View v = inflater.inflate(R.layout.comicsub_fragment, container, false);

		rootview = v;
		BaseImageView btnReturn = (BaseImageView) v
				.findViewById(R.id.returnbtn);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		TextView viewTitle = (TextView) v.findViewById(R.id.headtitle);
		viewTitle.setText(strKey);
		
		// 显示内容
		mWaterfall = new ShortComicWaterfall( "tag_" + strKey );
		mWaterfall.createView(rootview);
		
		return v;
	}

	public void setKey(String strKey) {
		this.strKey = strKey;
	}
	
	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag + strKey); // 统计页面
	}
	
	@Override
	public void Pause() {
		super.Pause();
		
		MobclickAgent.onPageEnd(Tag + strKey);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 释放掉
		mWaterfall.destroy();
		mWaterfall = null;
	}

}
