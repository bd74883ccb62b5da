/*
 * Shows the home page content as a HomePageWaterfall that is built lazily. onCreateView inflates
 * the layout and drops any earlier waterfall, loadData builds the waterfall for the "comichotv"
 * key once per inflated view, and onDestroy releases it. Resume and Pause report the page start
 * and end to MobclickAgent.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.HomePageWaterfall;
import com.umeng.analytics.MobclickAgent;

public class HomePageFragment extends BaseFragment {

    public static final String Tag = "HomePageFragment";


    private HomePageWaterfall mWaterfall;
    private String strKey;
    View rootview;
    /**
     * True once loadData has built the waterfall for the current rootview; onCreateView resets it.
     */
    boolean bload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview =  inflater.inflate(R.layout.homepage_fragment,container,false);
        // A view made again for this instance is empty: the next loadData builds its waterfall.
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
        bload = false;

        return  rootview;
    }

    @Override
    public void loadData() {

        // Does nothing before onCreateView has run or after the first build for this view, so
        // repeated calls cost nothing.
        if (!bload && rootview != null){

            bload = true;

            mWaterfall = new HomePageWaterfall("comichotv");
            mWaterfall.createView(rootview);
        }
    }

    public void setKey(String strKey){
        this.strKey = strKey;
    }







    public HomePageFragment() {

    }

    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart("HomePageFragment");
    }

    @Override
    public void Pause() {
        super.Pause();

        MobclickAgent.onPageEnd("HomePageFragment");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Still null if loadData never ran for the last view.
        if (mWaterfall != null){
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }

}
