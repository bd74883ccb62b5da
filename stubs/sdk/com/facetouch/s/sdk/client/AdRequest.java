// Stand-in for the facetouch aggregated ad SDK (com.facetouch.s.sdk.client), which is not served: no ad is ever filled.
package com.facetouch.s.sdk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.facetouch.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.facetouch.s.sdk.client.interstitial.InterstitialAdExtListener;
import com.facetouch.s.sdk.client.splash.SplashAdListener;

/** One ad request: every load reports onAdError on the main thread. */
public class AdRequest {
    public static void init(Context context, SdkConfiguration configuration) {
    }

    private static void noAd(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static AdError error() {
        return new AdError(-1, "no ad");
    }

    public void loadSplashAd(SplashAdListener listener) {
        noAd(() -> listener.onAdError(error()));
    }

    public void loadFeedListNativeAd(FeedListNativeAdListener listener) {
        noAd(() -> listener.onAdError(error()));
    }

    public void loadInterstitialAd(InterstitialAdExtListener listener) {
        noAd(() -> listener.onAdError(error()));
    }

    public void recycle() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Each setter here drops its value, and build returns a bare AdRequest, so the code id,
         * container, timeout and count change nothing about what a load reports.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setAdContainer(ViewGroup container) {
            return this;
        }

        public Builder setTimeoutMs(int ms) {
            return this;
        }

        public Builder setAdRequestCount(int count) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
