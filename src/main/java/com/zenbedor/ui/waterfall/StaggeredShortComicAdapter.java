package com.zenbedor.ui.waterfall;

import android.content.Context;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;

/**
 * Short comic cells: the picture waterfall with the short comic feed ads.
 */
public class StaggeredShortComicAdapter extends StaggeredUserPicAdapter {
    public StaggeredShortComicAdapter(Context context) {
        super(context);
    }

    @Override
    protected void addAds() {
        if (LocalADMgr.getInstance().showShortcomicFeedAd()) {
            LocalADMgr.getInstance().addAdToShortcomicList(m_listInfo, PicItem.class, LocalADMgr.getInstance().getPicFeedAdInter());
        }
    }
}
