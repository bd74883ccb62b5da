package com.zenbedor.ui.setting.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbedor.ui.fragment.BaseFragment;

/**
 * The 应用 tab of SocialFragment. The code around it names only its package and class and treats
 * it as a BaseFragment page (SocialFragment.onPageSelected casts it and calls loadData), so it is
 * an empty page.
 */
public class AppFragment extends BaseFragment {
    public static final String Tag = "AppFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
