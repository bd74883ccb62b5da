package com.zenbedor.ui.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.funvking.R;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.waterfall.MusicListDetailWaterfall;
import com.zenbedor.ui.fragment.BaseSwipeFragment;

/**
 * 一个用户的广播剧: the liked songs (newInstance(uid, name)) or a music list of the server.
 */
public class MyMusicFragment extends BaseSwipeFragment {
	MusicListDetailWaterfall mWaterfall;

	public static MyMusicFragment newInstance(String uid, String name) {
		MyMusicFragment f = new MyMusicFragment();
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("name", name);
		f.setArguments(b);
		return f;
	}

	/** A music list of the server: its songs, fetched by MusicListDetailWaterfall. */
	public static MyMusicFragment newInstance(MusicList ml) {
		MyMusicFragment f = newInstance("" + ml.uid, ml.uname);
		f.getArguments().putSerializable("list", ml);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.musiclist_fragment, container, false);
		((TextView) v.findViewById(R.id.headtitle)).setText(getArguments().getString("name") + "的广播剧");
		v.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		MusicList ml = (MusicList) getArguments().getSerializable("list");
		mWaterfall = new MusicListDetailWaterfall("");
		if (ml != null) {
			mWaterfall.createView(v, "musiclist", getActivity(), ml);
			return v;
		}
		int uid = StringUtils.String2Int(getArguments().getString("uid"), 0);
		// Logged out (uid 0), the waterfall fills the list it is given from the server's answer: a
		// list of its own, so that the liked songs stay
		ml = uid > 0 ? MusicLikeMgr.getInst().getLikeList() : new MusicList();
		ml.uid = uid;
		ml.listnum = ml.getMusicArr().size();
		mWaterfall.createView(v, "mylist", getActivity(), ml);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mWaterfall.destroy();
	}
}
