package com.zenbedor.ui.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseSwipeFragment;

/**
 * 一个用户的广播剧
 */
public class MyMusicFragment extends BaseSwipeFragment {

	public static MyMusicFragment newInstance(String uid, String name) {
		MyMusicFragment f = new MyMusicFragment();
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("name", name);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sub_list_fragment, container, false);
		((TextView) v.findViewById(R.id.headtitle)).setText(getArguments().getString("name") + "的广播剧");
		v.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		return v;
	}
}
