/*
 * Hosts a MusicLibWaterfall for one key in the musiclib_fragment layout; the waterfall is built in
 * onCreateView and destroyed in onDestroyView.
 */
package com.zenbedor.ui.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.MusicLibWaterfall;

/**
 * The 广播剧 tab: the songs of one tag key, through MusicLibWaterfall; a tapped song plays.
 */
public class MusicListLibFragment extends BaseFragment {
    public static final String Tag = "MusicListLibFragment";
    String strKey = "";
    MusicLibWaterfall mWaterfall;

    /**
     * Must be called before the view is created, because onCreateView reads strKey only then; an
     * unset key stays empty.
     */
    public void setKey(String key) {
        strKey = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.musiclib_fragment, container, false);
        mWaterfall = new MusicLibWaterfall(strKey);
        mWaterfall.createView(v, Tag, getActivity());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mWaterfall is null if no view was ever created.
        if (mWaterfall != null) mWaterfall.destroy();
    }
}
