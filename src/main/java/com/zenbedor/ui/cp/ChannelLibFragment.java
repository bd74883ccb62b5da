/*
 * Shows the channel library as a waterfall list. The view is inflated and loaded at once in
 * onCreateView. The bload flag keeps the waterfall from being created twice. Resume and Pause mark
 * analytics page start and end.
 */
package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.search.SearchDelegate;
import com.zenbedor.ui.waterfall.ChannelLibWaterfall;
import com.umeng.analytics.MobclickAgent;

public class ChannelLibFragment extends BaseFragment
{
    public static final String Tag = "ChannelLibFragment";

    private ChannelLibWaterfall mWaterfall;
    View rootview;
    boolean bload = false;
    SearchDelegate delegate;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootview = inflater.inflate(R.layout.channellib_fragment,container,false);

        loadData();
        return rootview;
    }

    public void loadData()
    {
        if(bload == false && rootview != null)
        {
            bload = true;
            mWaterfall = new ChannelLibWaterfall();
            mWaterfall.createView(rootview);

            // The delegate reaches the waterfall only here, so setDelegate must be called before
            // the view is created.
            mWaterfall.setDelegate(delegate);
        }
    }

    public void setDelegate(SearchDelegate delegate2)
    {
        delegate = delegate2;
    }

    @Override
    public void Resume()
    {
        super.Resume();
        MobclickAgent.onPageStart("ChannelLibFragment"); // 统计页面
    }

    public void Pause()
    {
        super.Pause();
        MobclickAgent.onPageEnd("ChannelLibFragment");
    }

    public void onDestroy()
    {
        super.onDestroy();
        mWaterfall.destroy();
        mWaterfall = null;
    }

}
