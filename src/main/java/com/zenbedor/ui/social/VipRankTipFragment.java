/*
 * Same ranking screen as VipRankFragment, built on BaseSwipeFragment with its own layout and a
 * return button that calls close(). Unlike VipRankFragment, it builds the list at once inside
 * onCreateView. The vipshow button behaves the same, and Resume and Pause report page start and
 * end under this Tag.
 */
package com.zenbedor.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.waterfall.VipUserWaterfall;
import com.umeng.analytics.MobclickAgent;

public class VipRankTipFragment extends BaseSwipeFragment {

	public final static String Tag = "VipRankTipFragment";
	View rootview;
	private VipUserWaterfall mWaterfall;
	private String key;

	public VipRankTipFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.vipranktip_fragment, container, false);
		rootview = v;
		// Called right after rootview is set, because the waterfall attaches to that view.
		loadData();
		View view  = v.findViewById(R.id.returnbtn);
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				close();
			}});
		
		View vipshow  = v.findViewById(R.id.vipshow);
		vipshow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		 
				if (!ModMgr.getUserMgr().isLogin()) {
					ModMgr.getUserMgr().Login(getActivity());
				} else {
					VipInfoFragment fragment = new VipInfoFragment();
					FragmentControl.getInstance().showMainFrag(fragment, "VipInfoFragment");
				}
			
			}});
		return v;
	}

	/**
	 * Prevents a second waterfall if loadData is also called from outside after onCreateView.
	 */
	boolean bload = false;

	@Override
	public void loadData() {

		if (!bload) {
			bload = true;
			mWaterfall = new VipUserWaterfall(getActivity());
			mWaterfall.createView(rootview);
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag); // 统计页面
	}

	/**
	 * Ends the analytics page opened in Resume under the same Tag.
	 */
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag); 
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The waterfall is destroyed and dropped only if one was created.
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
}
