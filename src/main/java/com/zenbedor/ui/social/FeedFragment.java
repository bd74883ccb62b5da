package com.zenbedor.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.FeedLibWaterfall;
import com.umeng.analytics.MobclickAgent;

public class FeedFragment extends BaseFragment {
    public final static String Tag="FeedFragment";
    /**
     * Makes loadData build the waterfall only once per view. setKey must be called before the
     * first loadData, because that is when the key is read.
     */
    boolean  bload=false;
    private FeedLibWaterfall mWaterfall;
    View rootview;
    private String key;
    public int curUploadPicNum=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview= inflater.inflate(R.layout.feedlib_fragment, container, false);
        // A view made again for this instance is empty: the next loadData builds its waterfall.
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
        bload = false;
        return rootview;
    }
    @Override
    public void  loadData()
    {
        if(bload==false)
        {
            bload=true;
            mWaterfall =new FeedLibWaterfall(this.key);
            mWaterfall.createView(rootview,getActivity());
        }

    }

    public   void  setKey(String key)
    {
        this.key=key;
    }

    @Override
    public void Resume() {

        super.Resume();
        MobclickAgent.onPageStart(Tag);
    }

    @Override
    public void Pause() {

        super.Pause();
        MobclickAgent.onPageEnd(Tag);
    }

    /**
     * Drops the waterfall. loadData will not create it again, because bload stays true.
     */
    @Override
    public void  onDestroy() {

        super.onDestroy();
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall=null;
        }

    }

}
