/*
 * Hosts a FeedFollowWaterfall inside the inflated feed layout and ties its life to the fragment.
 * The waterfall is created in loadData and dropped when the view is inflated again or the fragment
 * is destroyed. Page visibility is reported to Umeng analytics.
 */
package com.zenbedor.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.FeedFollowWaterfall;
import com.umeng.analytics.MobclickAgent;

/**
 * Tab showing the followed-users feed. The waterfall is built lazily on the first loadData after
 * each onCreateView.
 */
public class FollowFeedFragment extends BaseFragment  {
	 	public static final String Tag = "FollowFeedFragment";
	
	    private FeedFollowWaterfall mWaterfall;
	    private String key;
	    
	    
	    View rootview;
	    /**
	     * True once the current view has its waterfall, which keeps loadData from building a
	     * second one.
	     */
	    boolean bload = false;
	    

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    rootview =   inflater.inflate(R.layout.feedlib_fragment, container, false);
	    	// A view made again for this instance is empty: the next loadData builds its waterfall.
	    	if (mWaterfall != null) {
	    		mWaterfall.destroy();
	    		mWaterfall = null;
	    	}
	    	bload = false;
	    	return rootview;
	    }

	    @Override
	    public void loadData() {
	    	if ( !bload)
	    	{
	    		bload = true;
	    		mWaterfall = new FeedFollowWaterfall();
	    		// Uses rootview, so loadData only works after onCreateView has run.
	    		mWaterfall.createView(rootview,getActivity());
	    		
	    		
	    	}
	    	
	    	
	    	
	    }
    

       
    public void setKey(String key) {
        this.key = key;
    }


    @Override
 	public void Resume() {
 		 super.Resume();
 		 // Resume and Pause mark the start and end of this page's analytics timing under Tag.
 		 MobclickAgent.onPageStart(Tag); 
 	}
 	
 	@Override
 	public void Pause() {
 		super.Pause();
 		MobclickAgent.onPageEnd(Tag);
 	}

 	
 	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWaterfall!=null)
		{
			mWaterfall.destroy();
			mWaterfall = null;
		}
		
	}
    

}
