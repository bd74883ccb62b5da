package com.zenbedor.ui.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbedor.ui.fragment.BaseFragment;

/**
 * The 广播剧 tab (music lists of one tag key). Smallest form until the music part fills it.
 */
public class MusicListLibFragment extends BaseFragment {
    public static final String Tag = "MusicListLibFragment";
    String strKey = "";

    public void setKey(String key) {
        strKey = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
