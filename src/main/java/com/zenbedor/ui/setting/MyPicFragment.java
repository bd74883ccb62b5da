/*
 * Shows the images of the user whose uid is in the arguments in a UserPicWaterfall, under a header
 * with a back button. initView builds that header for subclasses too, and onDestroy tears the
 * waterfall down.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.UserPicWaterfall;

/**
 * 我的图片：一个用户上传的图
 */
public class MyPicFragment extends BaseSwipeFragment {
	UserPicWaterfall mWaterfall;

	public static MyPicFragment newInstance(String uid, String name) {
		MyPicFragment f = new MyPicFragment();
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("name", name);
		f.setArguments(b);
		return f;
	}

	/**
	 * Shared with subclasses: it only inflates the layout, sets the title and wires the back
	 * button, leaving the content to the caller.
	 */
	protected View initView(LayoutInflater inflater, ViewGroup container, String title) {
		View v = inflater.inflate(R.layout.sub_waterfall_fragment, container, false);
		((TextView) v.findViewById(R.id.headtitle)).setText(title);
		v.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		return v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = initView(inflater, container, "我的图片");
		mWaterfall = new UserPicWaterfall(getArguments().getString("uid"));
		mWaterfall.createView(v, "mine", getActivity());
		mWaterfall.setzone(true);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Subclasses that override onCreateView leave mWaterfall null.
		if (mWaterfall != null) {
			mWaterfall.destroy();
		}
	}
}
