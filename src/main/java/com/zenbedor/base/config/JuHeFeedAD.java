package com.zenbedor.base.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facetouch.s.sdk.client.NativeAdData;

import java.util.ArrayList;

/** An aggregated (JuHe, facetouch) feed ad: type 6. Its row is tied to the ad through bindview. */
public class JuHeFeedAD extends FeedAD {
    private static final int LIMIT_MIN_TIME = 30; //分钟

    private final NativeAdData mData;

    public JuHeFeedAD(NativeAdData ad) {
        this.mData = ad;
    }

    /** Ties container (clicks on clickView) to the ad; returns the view to put in the list in its place. */
    public View bindview(ViewGroup container, View clickView, Context context) {
        return mData.bindView(container, clickView);
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    @Override
    public String getImgUrl() {
        return mData.getImageUrl();
    }

    @Override
    public ArrayList<String> getImgUrls() {
        return new ArrayList<String>(mData.getImageList());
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
        return 6;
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
