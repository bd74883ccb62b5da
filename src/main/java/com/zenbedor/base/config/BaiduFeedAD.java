/*
 * Wraps a native feed ad response behind the FeedAD contract and forwards image, icon, title and
 * description lookups to it. It also counts how many more times the ad may be shown: each onAdShow
 * spends one show and registers the view for interaction. isOutOfTime reports the ad as spent once
 * that count reaches zero or the response reports it is no longer available. Clicks are logged as
 * an analytics event before the response handles them.
 */
package com.zenbedor.base.config;

import android.text.TextUtils;
import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.zenbedor.funvking.App;
import com.zenbedor.umengkit.UmengEventTracker;

public class BaiduFeedAD extends FeedAD {
    private static final int LIMIT_MIN_TIME = 30; //分钟

    /**
     * Remaining shows. The large default is effectively unlimited unless the second constructor
     * receives a positive limit.
     */
    private int mShowTimes = 1000000;

    private Object mData;

    public BaiduFeedAD(NativeResponse object) {
        this.mData = object;
    }

    public BaiduFeedAD(NativeResponse object, int times) {
        this.mData = object;
        // A zero or negative times keeps the default, so such a value never makes the ad expire at
        // once.
        if(times > 0)
            this.mShowTimes = times;
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    @Override
    public boolean isOutOfTime() {
        // Example: built with times 1, one onAdShow drops the count to 0 and this returns true
        // whatever the response reports. The cast holds because both constructors store a
        // NativeResponse.
        return mShowTimes <= 0 || !((NativeResponse)mData).isAdAvailable(App.getInstance());
    }

    /**
     * Every callback is empty. The listener exists only so registerViewForInteraction has one to
     * receive.
     */
    NativeResponse.AdInteractionListener interactionListener = new NativeResponse.AdInteractionListener() {
        @Override
        public void onADExposureFailed(int i) {
        }

        @Override
        public void onADExposed() {
        }

        @Override
        public void onADStatusChanged() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdUnionClick() {
        }
    };

    @Override
    public void onAdShow(View view) {
        // Every call spends a show, including repeat shows of the same view.
        mShowTimes--;
        ((NativeResponse)mData).registerViewForInteraction(view, interactionListener);
    }

    @Override
    public void onAdClick(View view) {
        UmengEventTracker.trackFeedAction("baidu_feed_click");
        ((NativeResponse)mData).handleClick(view);
    }

    @Override
    public String getImgUrl() {
        return ((NativeResponse)mData).getImageUrl();
    }

    @Override
    public String getIconUrl() {
        return ((NativeResponse)mData).getIconUrl();
    }

    @Override
    public String getDesc() {
        String d = ((NativeResponse)mData).getDesc();
        String t = getTitle();

        // Falls back to the title when the description is null or empty, so the result is blank
        // only if both are.
        return TextUtils.isEmpty(d) ? t : d;
    }

    @Override
    public String getTitle() {
        return ((NativeResponse)mData).getTitle();
    }

    @Override
    public int getADType() {
        return 2;
    }

    @Override
    public boolean isApp() {
        return true;
    }

    @Override
    public boolean isDownloadApp() {
        return true;
    }

}
