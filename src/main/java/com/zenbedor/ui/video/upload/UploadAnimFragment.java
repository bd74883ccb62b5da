package com.zenbedor.ui.video.upload;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbedor.ui.fragment.BaseFragment;

/**
 * The video upload screen opened from the pictures tab's upload menu. Smallest form until the
 * video part fills it; back closes it.
 */
public class UploadAnimFragment extends BaseFragment {
    public static final String Tag = "UploadAnimFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout v = new FrameLayout(inflater.getContext());
        v.setBackgroundColor(Color.WHITE);
        v.setClickable(true);
        return v;
    }
}
