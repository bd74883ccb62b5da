/*
 * Shows a FeedLibWaterfall list for one key inside a fragment. The key travels in the fragment
 * arguments and is read when the view is built. The waterfall is created in onCreateView and torn
 * down in onDestroy.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.waterfall.FeedLibWaterfall;

public class UserFeedFragment extends Fragment {
	private FeedLibWaterfall mWaterfall;
	private String key;

	public final static UserFeedFragment newInstance(String key) {
		UserFeedFragment fragment = new UserFeedFragment();
		// An empty key adds no arguments, so onCreateView keeps whatever setKey stored, or null.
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
		// A new waterfall is built each time the view is created.
		mWaterfall = new FeedLibWaterfall(key);
		mWaterfall.createView(rootView, getActivity());
		return rootView;
	}

	/**
	 * A key passed through newInstance overrides this value the next time the view is created.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The waterfall is released here, not when the view goes, and the reference is cleared
		// afterwards.
		mWaterfall.destroy();
		mWaterfall = null;
	}
}
