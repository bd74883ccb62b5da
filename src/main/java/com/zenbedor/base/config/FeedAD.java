package com.zenbedor.base.config;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * One native feed ad from one network, shown as a row of a list. ADType: 1 GDT, 2 Baidu, 3 TT,
 * 6 aggregated (JuHe). The row calls onShow when it shows the ad, and onClick when it is tapped;
 * these record the event and hand on to the network's onAdShow / onAdClick. source names the list
 * (UmengEventTracker constants). An ad expires getOutOfTime() minutes after it was loaded.
 */
public abstract class FeedAD {
    public String source;
    private final long loadTime = System.currentTimeMillis();

    /** Minutes the ad stays usable after loading. */
    protected abstract int getOutOfTime();

    public boolean isOutOfTime() {
        return System.currentTimeMillis() - loadTime > getOutOfTime() * 60000L;
    }

    public void onAdShow(View view) {
    }

    public void onAdClick(View view) {
    }

    public abstract String getImgUrl();

    public abstract String getIconUrl();

    public abstract String getDesc();

    public abstract String getTitle();

    public abstract int getADType();

    public abstract boolean isApp();

    public abstract boolean isDownloadApp();

    public ArrayList<String> getImgUrls() {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(getImgUrl());
        return urls;
    }

    /** TT's image modes: 2, 3 one large image, 4 three images, 5 video; 0 for the other networks. */
    public int getImageMode() {
        return 0;
    }

    /** The network's own view (a video), or null when the row shows the images. */
    public View getAdView() {
        return null;
    }

    public View getAdView(boolean autoPlay, boolean muted) {
        return getAdView();
    }

    public String getButtonText() {
        return isDownloadApp() ? "立即下载" : "查看详情";
    }

    /** The activity a download confirmation may show on; only networks that ask for one use it. */
    public void setActivityForDownloadApp(Activity activity) {
    }

    public void onShow(View container, View clickView) {
        UmengEventTracker.trackFeedAdShow(source);
        onAdShow(container);
        if (clickView != null) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedAD.this.onClick(v);
                }
            });
        }
    }

    public void onShow(ViewGroup container, List<View> clickViews, List<View> creativeViews) {
        onShow(container, null);
        List<View> all = new ArrayList<View>(clickViews);
        all.addAll(creativeViews);
        for (View v : all) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedAD.this.onClick(v);
                }
            });
        }
    }

    public void onClick(View view) {
        UmengEventTracker.trackFeedAction(source + "_ad_click");
        onAdClick(view);
    }
}
