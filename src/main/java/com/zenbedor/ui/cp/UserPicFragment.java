/*
 * Shows a waterfall list of user pictures for the key given through setKey. The waterfall is
 * created lazily, once, the first time loadData runs after the view exists; onDestroy tears it
 * down, and doLibRefresh asks it to reload.
 */
package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.ILibRefresh;
import com.zenbedor.ui.waterfall.UserPicWaterfall;
import com.umeng.analytics.MobclickAgent;

public class UserPicFragment extends BaseFragment implements ILibRefresh
{
	public static final String Tag = "UserPicFragment";
	private UserPicWaterfall mWaterfall;
	View rootview;
	private String strKey = "";
	boolean bload = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
		return rootview;
	}

	@Override
	public void loadData()
	{
		// Skips repeat calls, and calls made before onCreateView has inflated the root view.
		if (bload || rootview == null)
			return;

		bload = true;

		// The key is passed in only here, so setKey must run before loadData; otherwise the empty
		// default is used.
		mWaterfall = new UserPicWaterfall(strKey);
		mWaterfall.createView(rootview, "", getActivity());
	}

	public void setKey(String key)
	{
		strKey = key;
	}

	@Override
	public void Resume()
	{
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause()
	{
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mWaterfall != null)
			mWaterfall.destroy();
		mWaterfall = null;
	}

	@Override
	public void doLibRefresh()
	{
		mWaterfall.refreshList();
	}
}
