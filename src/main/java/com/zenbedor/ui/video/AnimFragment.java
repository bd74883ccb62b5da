package com.zenbedor.ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.user.UserAnimFragment;

/**
 * The 视频 tab of the pictures tab host: the newest videos (the video list of UserAnimFragment with
 * no user); a tap opens PlayAnimActivity from that video on.
 */
public class AnimFragment extends BaseFragment {
    public static final String Tag = "AnimFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout v = new FrameLayout(inflater.getContext());
        v.setId(R.id.animlist);
        if (getChildFragmentManager().findFragmentById(R.id.animlist) == null) {
            UserAnimFragment list = new UserAnimFragment();
            list.setKey("");
            getChildFragmentManager().beginTransaction().add(R.id.animlist, list).commit();
        }
        return v;
    }
}
