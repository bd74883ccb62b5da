/*
 * Shows interstitial ads through a single shared instance, choosing the network from
 * LocalADMgr.getInterType on each showInterAd call. The TT, Baidu and GDT show methods display an
 * ad already held if it can be shown. Otherwise they start a load and set mAutoRender, so the load
 * callback shows the ad as soon as it arrives. mloadingInterAd keeps the TT, Baidu and GDT loaders
 * from starting overlapping requests and is cleared by their callbacks. Dismiss and close
 * callbacks, and some failure callbacks, drop the held ad so the next show loads a new one, and
 * interactivity, set in showInterAd, is the activity used by every loader.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.view.View;

import com.baidu.mobads.sdk.api.InterstitialAd;
import com.baidu.mobads.sdk.api.InterstitialAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zenbedor.funvking.App;
import com.zenbedor.funvking.MainActivity;
import com.facetouch.s.sdk.client.AdController;
import com.facetouch.s.sdk.client.AdRequest;
import com.facetouch.s.sdk.client.interstitial.InterstitialAdExtListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class InterAdControl {
    Activity interactivity;

    InterstitialAd mBDInterAd;  // 百度插屏广告
    UnifiedInterstitialAD mGDTInterAd; // 广点通插屏广告
    TTNativeExpressAd mTTInterAd; // 头条广告
    AdController mJHInterAd;// 聚合广告
    boolean mAutoRender = false; // 加载完成后是否自动展示
    boolean mloadingInterAd = false;  // 正在加载

    /**
     * Created on the first getInstance call and returned from then on.
     */
    private static InterAdControl g_instance;

    public static InterAdControl getInstance() {
        if (g_instance == null) {
            g_instance = new InterAdControl();
        }
        return g_instance;
    }

    /**
     * Uses MainActivity's instance when App reports no current activity, and does nothing if both
     * are null. Otherwise that activity becomes interactivity before the network-specific show
     * runs.
     */
    public void showInterAd() {
        Activity curActivity = App.getInstance().getCurActivity();
        if (curActivity == null) {
            curActivity = MainActivity.getInstance();
        }

        if (curActivity == null) {
            return;
        }

        interactivity = curActivity;

        if (LocalADMgr.getInstance().getInterType() == LocalADMgr.AD_TYPE_TT) { // 头条
            showTTInterAd();
        } else if (LocalADMgr.getInstance().getInterType() == LocalADMgr.AD_TYPE_GDT) { // 广点通
            showGDTInterAd();
        } else if (LocalADMgr.getInstance().getInterType() == LocalADMgr.AD_TYPE_BD) { // 百度
            showBDInterAd();
        } else if (LocalADMgr.getInstance().getInterType() == LocalADMgr.AD_TYPE_JH) { // 聚合
            showJHInterAd();
        }
    }


    // 聚合插屏广告
    void showJHInterAd() {
        // Every call starts a new request, even when mJHInterAd already holds a loaded controller,
        // and mloadingInterAd is not checked. mAutoRender makes onAdLoaded show whatever comes
        // back.
        loadJHInterAd();
        mAutoRender = true;
    }

    void loadJHInterAd() {
        AdRequest adRequest = new AdRequest.Builder(interactivity)
                .setCodeId(LocalADMgr.JH_INTERAD)
                .setAdRequestCount(1)
                .build();
        adRequest.loadInterstitialAd(new InterstitialAdExtListener() {
            @Override
            public void onAdLoaded(AdController adController) {
                mloadingInterAd = false;
                mJHInterAd = adController;
                // mAutoRender is cleared before showing, so one show request leads to at most one
                // display.
                if (mAutoRender) {
                    mAutoRender = false;
                    mJHInterAd.show();
                }
            }

            @Override
            public void onAdError(com.facetouch.s.sdk.client.AdError adError) {
                mloadingInterAd = false;
                mJHInterAd = null;
            }

            @Override
            public void onAdExposure() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdDismissed() {
                mloadingInterAd = false;
                mJHInterAd = null;
            }

            @Override
            public void onAdShow() {

            }
        });
    }

    // 头条
    void destoryTTInterAd() {
        if (mTTInterAd != null) {
            mTTInterAd.destroy();
        }
        mTTInterAd = null;
    }

    /**
     * A held TT ad is rendered, and ttadlistener's onRenderSuccess then displays it. Without a
     * held ad, a load starts with mAutoRender set, so onNativeExpressAdLoad renders the new ad.
     */
    void showTTInterAd() {
        if (mTTInterAd != null) {
            mTTInterAd.render();
        } else {
            loadTTInterAd();
            mAutoRender = true;
        }
    }

    // 百度
    void showBDInterAd() {
        // An ad that exists but is not ready also goes to loadBDInterAd. That method returns at
        // once while a load is pending, and mAutoRender then shows the ad in onAdReady.
        if (mBDInterAd == null || !mBDInterAd.isAdReady()) {
            loadBDInterAd();
            mAutoRender = true;
            return;
        }
        mBDInterAd.showAd();
    }

    /**
     * A single listener shared by every Baidu ad. It reads mBDInterAd, so it acts on whichever ad
     * loadBDInterAd created last.
     */
    InterstitialAdListener bdinterl = new InterstitialAdListener() {
        @Override
        public void onAdReady() {
            mloadingInterAd = false;
            if (mAutoRender) {
                mAutoRender = false;
                mBDInterAd.showAd();
            }
        }

        @Override
        public void onAdPresent() {

        }

        @Override
        public void onAdClick(InterstitialAd arg0) {

        }

        @Override
        public void onAdDismissed() {
            mloadingInterAd = false;
            destoryBDInterAd();
        }

        @Override
        public void onAdFailed(String arg0) {
            mloadingInterAd = false;
            destoryBDInterAd();
        }
    };

    void loadBDInterAd() {
        // mloadingInterAd is shared by the TT, Baidu and GDT loaders, so a load pending on any of
        // them blocks this one.
        if (mloadingInterAd) {
            return;
        }
        mloadingInterAd = true;
        mBDInterAd = new InterstitialAd(interactivity, LocalADMgr.BD_INTERAD);
        mBDInterAd.setListener(bdinterl);
        mBDInterAd.loadAd();
    }

    void destoryBDInterAd() {
        if (mBDInterAd != null) {
            mBDInterAd.destroy();
        }
        mBDInterAd = null;
    }

    // 广点通
    void showGDTInterAd() {
        if (mGDTInterAd == null || !mGDTInterAd.isValid()) {
            loadGDTInterAd();
            mAutoRender = true;
            return;
        }
        // 展示广告
        mGDTInterAd.show();
    }

    void loadGDTInterAd() {
        if (mloadingInterAd) {
            return;
        }
        mloadingInterAd = true;
        // Any previous GDT ad is destroyed before a new UnifiedInterstitialAD is created with
        // interadl.
        destoryGDTInterAd();
        mGDTInterAd = new UnifiedInterstitialAD(interactivity, LocalADMgr.GDT_INTERAD, interadl);
        mGDTInterAd.loadAD();
    }

    void destoryGDTInterAd() {
        if (mGDTInterAd != null) {
            mGDTInterAd.destroy();
        }
        mGDTInterAd = null;
    }

    /**
     * onADReceive shows the ad only when a show was requested. onADClosed and onRenderFail destroy
     * it, so the next showGDTInterAd loads again.
     */
    UnifiedInterstitialADListener interadl = new UnifiedInterstitialADListener() {
        // 广告加载成功，可在此回调后进行广告展示
        @Override
        public void onADReceive() {
            mloadingInterAd = false;

            if (mAutoRender) {
                mAutoRender = false;
                mGDTInterAd.show();
            }
        }

        // 视频素材缓存成功
        @Override
        public void onVideoCached() {
        }

        // 广告曝光
        @Override
        public void onADExposure() {
        }

        // 广告关闭
        @Override
        public void onADClosed() {
            destoryGDTInterAd();
        }

        // 广告被点击
        @Override
        public void onADClicked() {
        }

        // 广告离开应用
        @Override
        public void onADLeftApplication() {
        }

        // 当广告打开浮层 Activity 的时候调用
        @Override
        public void onADOpened() {
        }

        @Override
        public void onRenderFail() {
            destoryGDTInterAd();
        }

        @Override
        public void onRenderSuccess() {

        }

        @Override
        public void onNoAD(AdError error) {
           // The held ad is kept after no-fill, and showGDTInterAd reloads only if isValid reports
           // it unusable.
           mloadingInterAd = false;
        }
    };

    // 头条
    void loadTTInterAd() {
        if (mloadingInterAd) {
            return;
        }
        mloadingInterAd = true;
        // Each load creates a new TTAdNative from TTAdSdk instead of using LocalADMgr's instance,
        // and asks for one 300x300 express interstitial.
        TTAdSdk.getAdManager()
                .createAdNative(interactivity)
                .loadInteractionExpressAd(
                        new AdSlot.Builder()
                                .setCodeId(LocalADMgr.TT_INTER_ID)
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setExpressViewAcceptedSize(300, 300)
                                .build(),
                        new TTAdNative.NativeExpressAdListener() {
                            @Override
                            public void onError(int code, String message) {
                              mloadingInterAd = false;
                            }

                            @Override
                            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                mloadingInterAd = false;
                                if (ads == null || ads.size() == 0) {
                                    return;
                                }

                                // Only the first ad of the batch is kept. Attaching ttadlistener
                                // makes a successful render lead to display and a dismissal lead
                                // to destroy.
                                mTTInterAd = ads.get(0);
                                mTTInterAd.setExpressInteractionListener(ttadlistener);
                                if (mAutoRender) {
                                    mAutoRender = false;
                                    mTTInterAd.render();
                                }
                            }
                        });
    }

    /**
     * Shared by every TT interstitial. Render success shows mTTInterAd on interactivity, and
     * dismiss or render failure drop it so the next show loads again.
     */
    TTNativeExpressAd.AdInteractionListener ttadlistener = new TTNativeExpressAd.AdInteractionListener() {
        @Override
        public void onAdDismiss() {
            destoryTTInterAd();
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // The ad can only be shown on interactivity after rendering succeeds, and
            // LocalADMgr.onShowSplash is called after showing.
            mTTInterAd.showInteractionExpressAd(interactivity);
            LocalADMgr.getInstance().onShowSplash("");
        }

        @Override
        public void onAdClicked(View view, int type) {

        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            destoryTTInterAd();
        }

        @Override
        public void onAdShow(View view, int type) {

        }
    };
}
