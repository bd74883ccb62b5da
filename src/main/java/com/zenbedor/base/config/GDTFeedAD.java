/*
 * Adapts GDT unified native data to FeedAD. It overrides neither onAdShow nor onAdClick, so
 * FeedAD.onShow and onClick only track the events and set the click listeners.
 */
package com.zenbedor.base.config;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;

/** A GDT native feed ad: type 1. */
public class GDTFeedAD extends FeedAD {
    private static final int LIMIT_MIN_TIME = 30; //分钟

    private final NativeUnifiedADData mData;

    public GDTFeedAD(NativeUnifiedADData ad) {
        this.mData = ad;
    }

    @Override
    protected int getOutOfTime() {
        // After 30 minutes isOutOfTime reports the ad as stale.
        return LIMIT_MIN_TIME;
    }

    @Override
    public String getImgUrl() {
        return mData.getImgUrl();
    }

    @Override
    public ArrayList<String> getImgUrls() {
        // Returns a new list, so the caller can change it without touching the ad's own list.
        return new ArrayList<String>(mData.getImgList());
    }

    @Override
    public String getIconUrl() {
        return mData.getIconUrl();
    }

    @Override
    public String getDesc() {
        return mData.getDesc();
    }

    @Override
    public String getTitle() {
        return mData.getTitle();
    }

    @Override
    public int getADType() {
        return 1;
    }

    @Override
    public boolean isApp() {
        return mData.isAppAd();
    }

    @Override
    public boolean isDownloadApp() {
        return mData.isAppAd();
    }
}
