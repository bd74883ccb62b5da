/*
 * Adapts a Baidu native response from the duoduo loader to FeedAD. FeedAD.onShow and onClick reach
 * the response's impression and click recording through onAdShow and onAdClick, and the title,
 * text and images are read straight from it.
 */
package com.zenbedor.base.config;

import android.view.View;

import com.duoduo.mobads.baidu.INativeResponse;

/** A Baidu native ad loaded through the duoduo loader: type 2. */
public class DDBaiduFeedAD extends FeedAD {
    /**
     * Thirty minutes, so isOutOfTime turns true 1,800,000 ms after construction.
     */
    private static final int LIMIT_MIN_TIME = 30; //分钟

    private final INativeResponse mData;

    public DDBaiduFeedAD(INativeResponse ad) {
        this.mData = ad;
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    @Override
    public void onAdShow(View view) {
        mData.recordImpression(view);
    }

    @Override
    public void onAdClick(View view) {
        mData.handleClick(view);
    }

    @Override
    public String getImgUrl() {
        return mData.getImageUrl();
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
        return 2;
    }

    @Override
    public boolean isApp() {
        // The same flag serves both, so getButtonText shows the download label for download ads.
        return mData.isDownloadApp();
    }

    @Override
    public boolean isDownloadApp() {
        return mData.isDownloadApp();
    }
}
