/*
 * Shows a UserPicWaterfall list for one key inside a fragment. It has the same argument and
 * lifecycle pattern as the feed fragment. The waterfall is built with the "mine" argument and zone
 * mode switched on. executeScrollTop lets the host scroll the list back to the top.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.UserPicWaterfall;

public class UserFuTuFragment extends Fragment {
	private UserPicWaterfall mWaterfall;
	private String key;

	public final static UserFuTuFragment newInstance(String key) {
		UserFuTuFragment fragment = new UserFuTuFragment();
		// An empty key adds no arguments, so the key stays as setKey left it.
		if (!TextUtils.isEmpty(key)) {
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = this.getArguments();
		if (args != null)
			key = args.getString("key");
		View rootView = inflater.inflate(R.layout.userfutu_fragment, container,
				false);
		mWaterfall = new UserPicWaterfall(key);
		// setzone is called only after createView has built the list.
		mWaterfall.createView(rootView, "mine", getActivity());
		mWaterfall.setzone(true);
		return rootView;
	}

	/**
	 * Works only between onCreateView and onDestroy; outside that span mWaterfall is null.
	 */
	public void executeScrollTop() {
		mWaterfall.executeScrollTop();
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWaterfall.destroy();
		mWaterfall = null;
	}
}
