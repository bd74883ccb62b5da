/*
 * Builds MyPicFragment's page, then replaces its waterfall_list view with a FrameLayout that hosts
 * a UserAnimFragment child for the uid argument. It must be created through newInstance, because
 * onCreateView reads the uid from the arguments.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.user.UserAnimFragment;

/**
 * 我的视频：自己上传的视频
 */
public class MyAnimFragment extends MyPicFragment {

	public static MyAnimFragment newInstance(String uid, String name) {
		MyAnimFragment f = new MyAnimFragment();
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("name", name);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = initView(inflater, container, "我的视频");
		// The cast holds only while the layout's root is a LinearLayout.
		LinearLayout root = (LinearLayout) v;
		root.removeView(v.findViewById(R.id.waterfall_list));
		FrameLayout box = new FrameLayout(v.getContext());
		box.setId(R.id.container);
		root.addView(box, new LinearLayout.LayoutParams(-1, -1));
		// After re-creation the child fragment manager restores the child itself, so adding it
		// again would stack a second one.
		if (savedInstanceState == null) {
			UserAnimFragment f = new UserAnimFragment();
			f.setKey(getArguments().getString("uid"));
			getChildFragmentManager().beginTransaction().replace(R.id.container, f).commit();
		}
		return v;
	}
}
