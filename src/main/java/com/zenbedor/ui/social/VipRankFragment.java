/*
 * Shows the VIP ranking. The vipshow button sends users who are not logged in to login and
 * everyone else to VipInfoFragment. The ranking list is built on the first loadData call, Resume
 * and Pause report page start and end to analytics, and onDestroy releases the list.
 */
package com.zenbedor.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.waterfall.VipUserWaterfall;
import com.umeng.analytics.MobclickAgent;

public class VipRankFragment extends BaseFragment {

	public final static String Tag = "VipRankFragment";
	View rootview;
	private VipUserWaterfall mWaterfall;
	private String key;

	public VipRankFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.viprank_fragment, container, false);
		rootview = v;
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
	 * Makes loadData build the waterfall only once. Because the waterfall attaches to rootview,
	 * loadData must run after onCreateView.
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

	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment destroyed before loadData ever ran.
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
}
