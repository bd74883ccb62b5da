package com.zenbedor.ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbedor.ui.fragment.BaseFragment;

/**
 * The 视频 tab of the pictures tab host. Smallest form until the video part fills it.
 */
public class AnimFragment extends BaseFragment {
    public static final String Tag = "AnimFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
