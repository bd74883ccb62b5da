/*
 * Shows a launch splash ad inside a container supplied by the caller, picking the provider from
 * LocalADMgr settings, and reports the outcome through a SplashDelegate. showSplash stores the
 * container, activity and delegate in fields that every loader and listener reads later, so it
 * must run before any of them. Most loaders record the splash show, set the bottom welcome image,
 * make the container visible, request an ad and start a 5 or 6 second timer that calls hideAD
 * whatever the ad does. Listener callbacks call initUI when an ad appears and hideAD when it is
 * dismissed, skipped, times out or fails. A GDT failure falls back to a TT ad inside the adsRl
 * child, and events are reported through UmengEventTracker.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.duoduo.dynamicdex.DuoMobAdUtils;
import com.duoduo.mobads.baidu.ISplashAdListener;
import com.duoduo.mobads.gdt.IGdtAdError;
import com.duoduo.mobads.gdt.splash.IGdtSplashAdListener;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.funvking.R;
import com.zenbedor.umengkit.UmengEventTracker;
import com.facetouch.s.sdk.client.AdRequest;
import com.facetouch.s.sdk.client.splash.SplashAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashControl {

    /**
     * The splash root passed to showSplash. Loaders either fill it whole (Baidu, aggregated) or
     * look up its adsRl child (GDT, TT).
     */
    ViewGroup containview;

    Activity context;
    /**
     * Receives the two outcomes. initUI builds the app screen, and hideAD ends the splash. hideAD
     * can come from several sources for one splash, such as a callback and a timer, so it may be
     * invoked more than once.
     */
    SplashDelegate delegate;

    /**
     * initUI is called when an ad becomes visible or when no splash is due. hideAD is called when
     * the splash should end.
     */
    public interface SplashDelegate {
        void initUI();

        void hideAD();
    }

    public SplashControl() {
    }

    /**
     * Must be called before any loader or listener runs, because the stored fields are read from
     * callbacks that fire later.
     */
    public void showSplash(ViewGroup containview, Activity context, SplashDelegate delegate) {

        this.containview = containview;
        this.context = context;
        this.delegate = delegate;


        // When no splash is due, only initUI is called and hideAD is not. When an interstitial is
        // chosen instead, only hideAD is called.
        if (LocalADMgr.getInstance().showSplash()) {
            if (LocalADMgr.getInstance().getStartType() == LocalADMgr.START_TYPE_INTER) {
                LocalADMgr.getInstance().showInterAd();
                delegate.hideAD();
            } else {
                // Splash types: 1 Baidu, 2 GDT with TT as fallback, 3 TT, 4 aggregated. Any other
                // value starts no ad and ends the splash at once with hideAD.
                switch (LocalADMgr.getInstance().getSplashType()) {
                    case LocalADMgr.AD_TYPE_BD:
                        initBaiduSplashAD(containview);
                        break;
                    case LocalADMgr.AD_TYPE_GDT:
                        initSplashAD();
                        break;
                    case LocalADMgr.AD_TYPE_TT:
                        initTTSplashAD(containview);
                        break;
                    case LocalADMgr.AD_TYPE_JH:
                        initJHSplashAD(containview);
                        break;
                    default:
                        delegate.hideAD();
                        break;
                }
            }
        } else {
            delegate.initUI();
        }
    }

    /**
     * Shows a locally stored image and forwards taps to LocalADMgr.ClickLocalSplash, then calls
     * hideAD after 5000 ms. It returns before starting the timer if the layout has no localsplash
     * view, so in that case nothing here ends the splash.
     */
    private void initLocalSplash() {
        final RelativeLayout adsParent = (RelativeLayout) containview.findViewById(R.id.adsRl);
        final ImageView localImageView = (ImageView) containview.findViewById(R.id.localsplash);
        if (localImageView == null) {
            return;
        }
        Bitmap bm = ImageManager.getBitmap(LocalADMgr.getInstance().getLocalSplashImagePath(), false);
        localImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalADMgr.getInstance().ClickLocalSplash(context);
            }
        });
        localImageView.setVisibility(View.VISIBLE);
        localImageView.setImageBitmap(bm);
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);

        ImageView welcomeIcon = (ImageView) containview.findViewById(R.id.welcome_bottom);
        if (welcomeIcon != null) {
            welcomeIcon.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }
        if (containview != null)
            containview.setVisibility(View.VISIBLE);
        // KwTimer drives this 5 second limit, whereas the GDT, TT, Baidu and aggregated paths use
        // MessageManager.asyncRun.
        new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                delegate.hideAD();
            }
        }).start(5000);
    }

    /**
     * Holds the SplashAD built by initGDTSplashAD. Its events go to the listener field.
     */
    SplashAD splashADGDT;

    private void initGDTSplashAD(ViewGroup containview) {
        // The SDK reports to the listener field, and fetchAndShowIn loads the ad and renders it
        // into the given group. initSplashAD passes the adsRl child here.
        splashADGDT = new SplashAD(context,
                null,
                LocalADMgr.GdtMobAd_APP_ID, LocalADMgr.GDT_MOB_SPLASH_ID, listener, 0);
        splashADGDT.fetchAndShowIn(containview);
    }

    /**
     * 穿山甲
     */
    private void initTTSplashAD(ViewGroup containview) {
        // Declared final because the load callback below adds the ad view to it.
        final RelativeLayout adsParent = (RelativeLayout) containview.findViewById(R.id.adsRl);
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);


        ImageView welcomeIcon = (ImageView) containview.findViewById(R.id.welcome_bottom);
        if (welcomeIcon != null) {
            welcomeIcon.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }
        if (containview != null)
            containview.setVisibility(View.VISIBLE);
        TTAdManager ttAdManager = LocalADMgr.getInstance().getTTMgr();
        if (ttAdManager == null) {
            delegate.hideAD();
            return;
        }

        TTAdNative ttAdNative = ttAdManager.createAdNative(context);
        if (ttAdNative == null) {
            delegate.hideAD();
            return;
        }
        // Requests the TT splash slot with deep links allowed and a 480 by 800 image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(LocalADMgr.TT_MOB_SPLASH_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(480, 800)
                .build();

        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                delegate.hideAD();
                UmengEventTracker.trackSplashStatus("tt_onError");
            }

            @Override
            public void onTimeout() {
                delegate.hideAD();
                UmengEventTracker.trackSplashStatus("tt_onTimeout");
            }


            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad leaves the splash up without calling hideAD, so only the 5 second
                // timer below ends it.
                if (ttSplashAd == null) {
                    return;
                }
                View ttAdView = ttSplashAd.getSplashView();
                // Clears adsRl first so the ad view becomes its only child.
                adsParent.removeAllViews();
                adsParent.addView(ttAdView);
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // 4: download-type interaction
                        if (type == 4) {
                            BaseToast.show("开始下载");
                        }
                        UmengEventTracker.trackSplashStatus("tt_onAdClicked");
                    }

                    // The app UI is built as soon as the ad is visible. The splash itself stays
                    // until a skip, the time running out, or the timer.
                    @Override
                    public void onAdShow(View view, int i) {
                        delegate.initUI();
                        UmengEventTracker.trackSplashStatus("tt_onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        delegate.hideAD();
                    }

                    @Override
                    public void onAdTimeOver() {
                        delegate.hideAD();
                    }
                });
            }
        }, 3000);


        // Fires even while a loaded ad is still on screen, so a TT splash lasts at most about 5
        // seconds. If a skip or error already ended it, this is a second hideAD call.
        MessageManager.getInstance().asyncRun(5000, new MessageManager.Runner() {
            @Override
            public void call() {
                // 设置5秒超时,直接继续执行,
                delegate.hideAD();
            }
        });
    }

    /**
     * Serves as the TT fallback after a GDT onNoAD. It fills the given group directly, since
     * callers already pass adsRl. It starts no timer of its own and relies on the one armed by
     * initSplashAD. Its "splash" log tags 6 to 15 continue the 1 to 5 used by initSplashAD and the
     * GDT listener, so a log trace reads in order.
     */
    void loadTTSplashAD(ViewGroup containview) {
        LogMgr.d("splash", "6");
        final ViewGroup adsParent = containview;
        TTAdManager ttAdManager = LocalADMgr.getInstance().getTTMgr();
        if (ttAdManager == null) {
            LogMgr.d("splash", "7");
            // Only the early exits check delegate for null. The SDK callbacks below call it
            // unguarded.
            if (delegate != null)
                delegate.hideAD();
            return;
        }

        TTAdNative ttAdNative = ttAdManager.createAdNative(context);
        if (ttAdNative == null) {
            LogMgr.d("splash", "8");
            if (delegate != null)
                delegate.hideAD();

            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(LocalADMgr.TT_MOB_SPLASH_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(480, 800)
                .build();

        // The trailing 3000 is the load time limit handed to the SDK, in milliseconds.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                LogMgr.d("splash", "9");
                delegate.hideAD();
                UmengEventTracker.trackSplashStatus("tt_onError");
            }

            @Override
            public void onTimeout() {
                LogMgr.d("splash", "10");
                delegate.hideAD();
                UmengEventTracker.trackSplashStatus("tt_onTimeout");
            }


            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad returns without hideAD, leaving the caller's timer to end the splash.
                if (ttSplashAd == null) {
                    LogMgr.d("splash", "11");
                    return;
                }
                LogMgr.d("splash", "12");
                View ttAdView = ttSplashAd.getSplashView();
                adsParent.removeAllViews();
                adsParent.addView(ttAdView);
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // 4: download-type interaction
                        if (type == 4) {
                            BaseToast.show("开始下载");
                        }
                        UmengEventTracker.trackSplashStatus("tt_onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        LogMgr.d("splash", "14");
                        delegate.initUI();
                        UmengEventTracker.trackSplashStatus("tt_onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        LogMgr.d("splash", "13");
                        delegate.hideAD();
                    }

                    @Override
                    public void onAdTimeOver() {
                        LogMgr.d("splash", "15");
                        delegate.hideAD();
                    }
                });
            }
        }, 3000);
    }

    /**
     * Baidu splash events. A closed landing page, a dismissed ad and a failed load all end the
     * splash, guarded against a null delegate. onAdPresent is empty, so on this path initUI is
     * never called from this class.
     */
    SplashInteractionListener bdlistener = new SplashInteractionListener() {
        @Override
        public void onLpClosed() {
        if (delegate!=null){
            delegate.hideAD();
        }
        }

        @Override
        public void onAdDismissed() {
            if (delegate!=null){
                delegate.hideAD();
            }
        }

        @Override
        public void onAdFailed(String s) {
            if (delegate!=null){
                delegate.hideAD();
            }
        }

        @Override
        public void onADLoaded() {

        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onAdPresent() {

        }
    };

    /**
     * Unlike the GDT and TT paths, the Baidu ad is rendered into the whole container rather than
     * into adsRl.
     */
    private void initBaiduSplashAD(ViewGroup containview) {
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
        ImageView welcomeIcon = (ImageView) containview.findViewById(R.id.welcome_bottom);
        if (welcomeIcon != null) {
            welcomeIcon.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }

        if (containview != null)
            containview.setVisibility(View.VISIBLE);


        final RequestParameters requestParameters = new RequestParameters.Builder().build();
        new SplashAd(context, LocalADMgr.BD_MOB_SPLASH_ID, requestParameters, bdlistener).loadAndShow(containview);

        // Gives the Baidu path 6000 ms before hideAD, one second longer than the GDT and TT paths.
        MessageManager.getInstance().asyncRun(6000, new MessageManager.Runner() {
            @Override
            public void call() {
                delegate.hideAD();
            }
        });

    }

    /**
     * Does the same GDT request as initGDTSplashAD but through the DuoMobAdUtils wrapper, with its
     * own listener.
     */
    private void initDDGDTSplashAD(ViewGroup containview) {

        IGdtSplashAdListener iGdtSplashAdListener = new IGdtSplashAdListener() {
            /**
             * 广告展示成功
             */
            @Override
            public void onADPresent() {
                // initUI is called on present, and hideAD comes later when the ad is dismissed.
                delegate.initUI();
                UmengEventTracker.trackSplashStatus("gdt_onADPresent");
            }

            /**
             * 广告点击
             */
            @Override
            public void onADClicked() {
                UmengEventTracker.trackSplashStatus("gdt_onADClicked");
            }

            /**
             * 广告曝光
             */
            @Override
            public void onADExposure() {
            }

            /**
             * 广告倒计时
             */
            @Override
            public void onADTick(long millisUntilFinished) {
                UmengEventTracker.trackSplashStatus("gdt_onADClicked");
            }

            /**
             * 广告消失
             */
            @Override
            public void onADDismissed() {
                delegate.hideAD();
                UmengEventTracker.trackSplashStatus("gdt_onADDismissed");
            }

            /**
             * 广告加载失败
             */
            @Override
            public void onNoAD(IGdtAdError iGdtAdError) {
                UmengEventTracker.trackSplashStatus("gdt_onNoAD");
                // SplashControl.this is needed because the containview parameter hides the field.
                // The fallback TT ad goes into adsRl, the same child GDT was using.
                RelativeLayout adsParent = (RelativeLayout) SplashControl.this.containview.findViewById(R.id.adsRl);
                loadTTSplashAD(adsParent);
            }
        };

        // The returned ad object is used only to call fetchAndShowIn and is not kept in a field.
        DuoMobAdUtils.Ins.GdtIns.getSplashAd(context,
                LocalADMgr.GdtMobAd_APP_ID, LocalADMgr.GDT_MOB_SPLASH_ID, iGdtSplashAdListener).fetchAndShowIn(containview);

    }

    /**
     * Requests a Baidu splash through DuoMobAdUtils into the whole container. Failure and
     * dismissal call hideAD, and present calls initUI.
     */
    private void initDDBaiduSplashAD(ViewGroup containview) {

        ISplashAdListener iSplashAdListener = new ISplashAdListener() {


            /**
             * 广告加载失败
             */
            @Override
            public void onAdFailed(String s) {
                delegate.hideAD();
                UmengEventTracker.trackSplashStatus("bd_onAdFailed");
            }


            /**
             * 广告展示成功
             */
            @Override
            public void onAdPresent() {
                delegate.initUI();
                UmengEventTracker.trackSplashStatus("bd_onAdPresent");
            }

            /**
             * 广告点击
             */
            @Override
            public void onAdClick() {
                UmengEventTracker.trackSplashStatus("bd_onAdClick");
            }

            /**
             * 广告消失
             */
            @Override
            public void onAdDismissed() {
                delegate.hideAD();
                UmengEventTracker.trackSplashStatus("bd_onAdDismissed");
            }
        };

        // The ISplashAdListener above receives every outcome.
        DuoMobAdUtils.Ins.BaiduIns.getSplashAd(context, containview,
                iSplashAdListener, LocalADMgr.BDAD_APP_ID, LocalADMgr.BD_MOB_SPLASH_ID, true);

    }

    /**
     * GDT events for initGDTSplashAD. Present builds the UI, dismissal ends the splash, and no ad
     * hands over to TT.
     */
    SplashADListener listener = new SplashADListener() {

        /**
         * 广告消失
         */
        @Override
        public void onADDismissed() {
            delegate.hideAD();
            LogMgr.d("splash", "3");
            UmengEventTracker.trackSplashStatus("gdt_onADDismissed");
        }

        /**
         * 广告加载失败
         */
        @Override
        public void onNoAD(AdError adError) {
            LogMgr.d("splash", "4");
            UmengEventTracker.trackSplashStatus("gdt_onNoAD");
            // Reads the field containview, which showSplash has already set. For example, GDT
            // fails at 1 s, TT then gets up to 3 s to load, and the 5 s timer from initSplashAD
            // still calls hideAD.
            RelativeLayout adsParent = (RelativeLayout) containview.findViewById(R.id.adsRl);
            loadTTSplashAD(adsParent);
            // The error message is logged only after the TT fallback has been started.
            LogMgr.d("test", "onNoAD " + adError.getErrorMsg());
        }

        /**
         * 广告展示成功
         */
        @Override
        public void onADPresent() {
            LogMgr.d("splash", "5");
            delegate.initUI();
            UmengEventTracker.trackSplashStatus("gdt_onADPresent");
        }

        /**
         * 广告点击
         */
        @Override
        public void onADClicked() {
            UmengEventTracker.trackSplashStatus("gdt_onADClicked");
        }

        /**
         * 广告曝光
         */
        @Override
        public void onADExposure() {
            UmengEventTracker.trackSplashStatus("gdt_onADExposure");
        }

        /**
         * 广告倒计时
         */
        @Override
        public void onADTick(long millisUntilFinished) {

        }

        @Override
        public void onADLoaded(long l) {

        }
    };


    /**
     * The GDT request starts before the show is recorded, the welcome image is set and the
     * container is made visible. The ad loads while these steps run.
     */
    private void initSplashAD() {
        LogMgr.d("splash", "1");
        RelativeLayout adsParent = (RelativeLayout) containview.findViewById(R.id.adsRl);
        initGDTSplashAD(adsParent);
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);

        ImageView welcomeIcon = (ImageView) containview.findViewById(R.id.welcome_bottom);
        if (welcomeIcon != null) {
            welcomeIcon.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }

        if (containview != null)
            containview.setVisibility(View.VISIBLE);


        // This single 5000 ms limit also covers the TT fallback, because loadTTSplashAD starts no
        // timer.
        MessageManager.getInstance().asyncRun(5000, new MessageManager.Runner() {
            @Override
            public void call() {
                LogMgr.d("splash", "2");
                delegate.hideAD();
            }
        });
    }


    /**
     * Does the same as initSplashAD but goes through initDDGDTSplashAD, and its 5 second limit is
     * a KwTimer.
     */
    private void initDuoSplashAD() {
        RelativeLayout adsParent = (RelativeLayout) containview.findViewById(R.id.adsRl);
        initDDGDTSplashAD(adsParent);
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);

        ImageView welcomeIcon = (ImageView) containview.findViewById(R.id.welcome_bottom);
        if (welcomeIcon != null) {
            welcomeIcon.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }

        if (containview != null)
            containview.setVisibility(View.VISIBLE);


        new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                delegate.hideAD();
            }
        }).start(5000);
    }


    /**
     * 聚合
     */
    private void initJHSplashAD(ViewGroup containview) {
        final RelativeLayout adsParent = (RelativeLayout) containview.findViewById(R.id.adsRl);
        LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
        ImageView welcomeIcon = (ImageView) containview.findViewById(R.id.welcome_bottom);
        if (welcomeIcon != null) {
            welcomeIcon.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
        }
        if (containview != null)
            containview.setVisibility(View.VISIBLE);

        // Declared final because the listener recycles this same request.
        final AdRequest adRequest = new AdRequest.Builder(context)
                .setCodeId(LocalADMgr.JH_MOB_SPLASH_ID)
                .setAdContainer(containview)
                .setTimeoutMs(5000)
                .build();
        adRequest.loadSplashAd(new SplashAdListener() {
            @Override
            public void onAdError(com.facetouch.s.sdk.client.AdError adError) {
                // An error and a dismissal both call hideAD before recycling, so the splash ends
                // even if recycle throws.
                delegate.hideAD();
                adRequest.recycle();
            }

            @Override
            public void onAdDismissed() {
                delegate.hideAD();
                adRequest.recycle();
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdExposure() {
            }

            @Override
            public void onAdClicked() {
            }
        });


        // Set one second past the SDK's own 5000 ms timeout, so it ends the splash even if neither
        // onAdError nor onAdDismissed arrives.
        MessageManager.getInstance().asyncRun(6000, new MessageManager.Runner() {
            @Override
            public void call() {
                delegate.hideAD();
            }
        });
    }
}
