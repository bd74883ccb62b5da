/*
 * Adapts a GDT ad reference from the duoduo loader to FeedAD. Exposure and click go from
 * FeedAD.onShow and onClick to the reference's own recording, and the text and image fields are
 * read from it.
 */
package com.zenbedor.base.config;

import android.view.View;

import com.duoduo.mobads.gdt.IGdtNativeAdDataRef;

/** A GDT native ad loaded through the duoduo loader: type 1. */
public class DDGDTFeedAD extends FeedAD {
    private static final int LIMIT_MIN_TIME = 30; //分钟

    private final IGdtNativeAdDataRef mData;

    public DDGDTFeedAD(IGdtNativeAdDataRef ad) {
        this.mData = ad;
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    @Override
    public void onAdShow(View view) {
        // Reached through FeedAD.onShow, after the show event is tracked.
        mData.onExposured(view);
    }

    @Override
    public void onAdClick(View view) {
        mData.onClicked(view);
    }

    @Override
    public String getImgUrl() {
        return mData.getImgUrl();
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
        // isAPP answers both questions, so getButtonText picks the download label for app ads.
        return mData.isAPP();
    }

    @Override
    public boolean isDownloadApp() {
        return mData.isAPP();
    }
}
