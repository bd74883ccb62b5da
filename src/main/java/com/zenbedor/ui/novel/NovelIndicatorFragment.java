/*
 * Builds the novel section's tab pager on top of IndicatorFragment and adds a floating button for
 * posting a new novel feed. onCreateView keeps a static reference to the most recently created
 * instance for getInstance. supplyTabs fills the tab list according to ad and tip flags, and
 * onPageSelected has the chosen tab's fragment load its data.
 */
package com.zenbedor.ui.novel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.social.FeedFragment;
import com.zenbedor.ui.social.PostFeedActivity;

import java.util.List;

public class NovelIndicatorFragment extends IndicatorFragment {
	public static final String Tag = "NovelIndicatorFragment";
	private static NovelIndicatorFragment instance;

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		instance = this;

		ImageView floatbtn = (ImageView) view.findViewById(R.id.floatbtn);
		floatbtn.setVisibility(View.VISIBLE);
		floatbtn.setImageResource(R.drawable.add_novel);

		// The checks run in order and each returns early, so after granting storage or logging in
		// the user must tap again; PostFeedActivity with feedtype 1 starts only once both pass.
		floatbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AppInfo.hasStoragePermissions(getActivity())) {
					AppInfo.requestStoragePermissions(getActivity());
					return;
				}
				if (!ModMgr.getUserMgr().isLogin()) {
					ModMgr.getUserMgr().Login(getActivity());
					return;
				}
				Intent intent = new Intent(getActivity(), PostFeedActivity.class);
				intent.putExtra("feedtype", 1);
				startActivity(intent);
			}
		});

		return view;
	}
	
	/**
	 * Returns null until some instance has run onCreateView.
	 */
	public static NovelIndicatorFragment getInstance() {
		return instance;
	}
	public int curUploadPicNum = 0;

	@Override
	protected int supplyTabs(List<TabInfo> tabList) {
		if (LocalADMgr.getInstance().isDelayShowAD() || "1".equals(AppInfo.ISFORTIP)) {
			tabList.add(new TabInfo(0, "原创", "novelhot", FeedFragment.class));
			return 0;
		} else {
			tabList.add(new TabInfo(0, "小说", "", NovelLibFragment.class));
		}

		tabList.add(
				new TabInfo(0, "原创最新", "novel", FeedFragment.class));
		tabList.add(new TabInfo(1, "原创热门", "novelhot", FeedFragment.class));
		return 1;

	}
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// A tab's fragment can still be null here, hence the guard before loadData.
		BaseFragment fragment = (BaseFragment) mTabs.get(position).fragment;
		if (fragment!=null)
			fragment.loadData();
	}
}
