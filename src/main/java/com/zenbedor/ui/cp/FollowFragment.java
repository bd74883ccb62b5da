/*
 * Shows the followed-content feed, which is built only on demand. onCreateView just inflates the
 * layout. The waterfall is created on the first loadData call after the view exists, which
 * CPIndicatorFragment makes when this tab is selected. Resume and Pause mark analytics page start
 * and end.
 */
package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.ILibRefresh;
import com.zenbedor.ui.waterfall.ContentFollowWaterfall;
import com.umeng.analytics.MobclickAgent;

public class FollowFragment extends BaseFragment implements ILibRefresh {
    public static final String Tag = "FollowFragment";

    private ContentFollowWaterfall mWaterfall;
    View rootview;
    boolean bload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.feedcontent_fragment, container, false);
        return rootview;
    }

    public void loadData() {
        // Does nothing before onCreateView, because rootview is still null, or after the first
        // successful load.
        if (bload == false && rootview != null) {
            bload = true;
            mWaterfall = new ContentFollowWaterfall();
            mWaterfall.createView(rootview);
        }
    }



    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart("FollowFragment"); // 统计页面
    }

    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd("FollowFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a fragment whose tab was never selected, so loadData never created
        // the waterfall.
        if (mWaterfall != null)
            mWaterfall.destroy();
        mWaterfall = null;
    }

    @Override
    public void doLibRefresh() {
    }
}
