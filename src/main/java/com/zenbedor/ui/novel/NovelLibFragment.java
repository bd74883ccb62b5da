/*
 * Hosts a NovelLibWaterfall inside the novellib_fragment layout: onCreateView creates it, and the
 * base fragment's Resume and Pause calls are forwarded to it along with Umeng page start and end
 * events under Tag.
 */
package com.zenbedor.ui.novel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.NovelLibWaterfall;
import com.umeng.analytics.MobclickAgent;

public class NovelLibFragment extends BaseFragment {
	private NovelLibWaterfall mWaterfall;
	public static final String Tag = "NovelLibFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.novellib_fragment, container, false);

		mWaterfall = new NovelLibWaterfall("");
		mWaterfall.createView(mView);

		return mView;
	}

	@Override
	public void Resume() {
		super.Resume();
		// mWaterfall is null until onCreateView runs, so an earlier Resume or Pause only sends the
		// analytics event.
		if (mWaterfall!=null)
			mWaterfall.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause() {
		super.Pause();
		if (mWaterfall!=null)
			mWaterfall.Pause();
		MobclickAgent.onPageEnd(Tag);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
