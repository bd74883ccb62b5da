/*
 * Adapts a TT feed ad to FeedAD. Clicks go to TT through handleClick, and the button text, image
 * mode and video view come from TT. The draw-video subclass reuses all of this unchanged.
 */
package com.zenbedor.base.config;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;

/** A Pangle (TT) feed ad: type 3, with TT's image mode and, for a video ad, TT's own view. */
public class TOUTFeedAD extends FeedAD {
    private static final int LIMIT_MIN_TIME = 30; //分钟

    /**
     * Protected so the draw subclass can reach the same ad object.
     */
    protected final TTFeedAd mData;

    public TOUTFeedAD(TTFeedAd ad) {
        this.mData = ad;
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    @Override
    public void onAdClick(View view) {
        mData.handleClick(view);
    }

    @Override
    public String getImgUrl() {
        // Returns the first image, or null when TT gives none. A caller that needs every image
        // uses getImgUrls.
        return mData.getImageUrls().isEmpty() ? null : mData.getImageUrls().get(0);
    }

    @Override
    public ArrayList<String> getImgUrls() {
        return new ArrayList<String>(mData.getImageUrls());
    }

    @Override
    public String getIconUrl() {
        return mData.getIconUrl();
    }

    @Override
    public String getDesc() {
        return mData.getDescription();
    }

    @Override
    public String getTitle() {
        return mData.getTitle();
    }

    @Override
    public String getButtonText() {
        return mData.getButtonText();
    }

    @Override
    public int getImageMode() {
        // Mode 4 (three images) tells the row to use getImgUrls rather than the single image.
        return mData.getImageMode();
    }

    @Override
    public View getAdView() {
        // FeedAD.getAdView(autoPlay, muted) falls through to this, so those two flags have no
        // effect for TT.
        return mData.getAdView();
    }

    @Override
    public int getADType() {
        return 3;
    }

    @Override
    public boolean isApp() {
        // False for every TT ad. The button label comes from TT's getButtonText instead.
        return false;
    }

    @Override
    public boolean isDownloadApp() {
        return false;
    }
}
