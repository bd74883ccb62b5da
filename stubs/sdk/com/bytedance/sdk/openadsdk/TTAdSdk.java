// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk), which is not served: no ad is ever filled.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK entry. Its manager hands out loaders whose every load ends in the listener's onError, on
 * the main thread.
 */
public class TTAdSdk {
    static final int NO_AD = 20001;

    private static final TTAdManager MANAGER = context -> new TTAdNative() {
        private void noAd(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        public void loadSplashAd(AdSlot slot, SplashAdListener l, int timeoutMs) {
            noAd(() -> l.onError(NO_AD, "no ad"));
        }

        public void loadFeedAd(AdSlot slot, FeedAdListener l) {
            noAd(() -> l.onError(NO_AD, "no ad"));
        }

        public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener l) {
            noAd(() -> l.onError(NO_AD, "no ad"));
        }

        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener l) {
            noAd(() -> l.onError(NO_AD, "no ad"));
        }

        public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener l) {
            noAd(() -> l.onError(NO_AD, "no ad"));
        }

        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener l) {
            noAd(() -> l.onError(NO_AD, "no ad"));
        }
    };

    public static TTAdManager init(Context context, TTAdConfig config) {
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
