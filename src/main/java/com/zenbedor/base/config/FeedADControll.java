/*
 * Keeps a queue of native feed ads for one ad slot and refills it from the network that mType
 * selects. onCreate stores the activity, ids, network type and repeat count, and init or getFeed
 * then call fetchFeed, which hands off to one loader per network. The success and failure
 * callbacks of each loader clear bfetching, and the success callbacks append wrapped ads to
 * mFeedsList. Some loaders add each loaded ad m_iOneADUseCount times, so one ad is handed out
 * several times. getFeed pops from the front and starts another fetch when the queue falls below a
 * minimum, while bfetching and bstopad are flags shared by callers and callbacks.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.duoduo.dynamicdex.DuoMobAdUtils;
import com.duoduo.mobads.baidu.IBaiduNative;
import com.duoduo.mobads.baidu.IBaiduNativeNetworkListener;
import com.duoduo.mobads.baidu.INativeErrorCode;
import com.duoduo.mobads.baidu.INativeResponse;
import com.duoduo.mobads.gdt.IGdtAdError;
import com.duoduo.mobads.gdt.IGdtNativeAd;
import com.duoduo.mobads.gdt.IGdtNativeAdDataRef;
import com.duoduo.mobads.gdt.IGdtNativeAdListener;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.funvking.App;
import com.zenbedor.umengkit.UmengEventTracker;
import com.facetouch.s.sdk.client.AdRequest;
import com.facetouch.s.sdk.client.NativeAdData;
import com.facetouch.s.sdk.client.feedlist.FeedListNativeAdListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.LinkedList;
import java.util.List;

public class FeedADControll {
    /**
     * Queue of ready ads. getFeed pops from the head and the loaders append at the tail, so ads
     * are served in the order they were loaded.
     */
    private LinkedList<FeedAD> mFeedsList = new LinkedList<FeedAD>();
    Activity m_activity;
    private IBaiduNative mIBaiduNative = null;
    private BaiduNativeManager mBaiduNativeManager;

    private IGdtNativeAd mIGDTNative = null;
    AdRequest adRequest;

    /**
     * Chooses the loader in fetchFeed. The values 1, 2, 3, 4 and 6 are handled, and any other
     * value makes fetchFeed load nothing.
     */
    int mType;
    String mADID;
    String mAPPID;
    private TTAdNative mTTNative = null;

    /**
     * Set by getFeed before it fetches for an empty queue, and cleared by the load callbacks.
     * While it is set, further getFeed calls on an empty queue return null without starting a new
     * request.
     */
    boolean bfetching;
    boolean bstopad;
    private NativeUnifiedAD mGDTUnifiedAD;
    /**
     * How many times the repeating loaders queue each loaded ad. With the default 3 and a batch of
     * 3 ads, 9 entries are added.
     */
    int m_iOneADUseCount = 3;
    int mMinNum = 3;  // 广告数组实时保持的最少的数目

    /**
     * Must run before init, getFeed or any fetch, because the loaders read m_activity, mADID,
     * mAPPID and mType. Clearing bstopad here makes fetching possible again after a GDT failure
     * stopped it.
     */
    public void onCreate(Activity activity, String appid, String adid, int type, int iOneCount) {
        m_activity = activity;
        mADID = adid;
        mAPPID = appid;
        mType = type;
        m_iOneADUseCount = iOneCount;
        bstopad = false;
    }

    /**
     * Starts a load when nothing is queued. Unlike getFeed, it does not set bfetching first.
     */
    public void init() {
        if (mFeedsList.isEmpty())
            fetchFeed();
    }

    public int size() {
        return mFeedsList.size();
    }

    public void clear() {
        mFeedsList.clear();
    }

    public FeedAD getFeed() {
        // An empty queue returns null at once. The ads arrive later through a loader callback, so
        // the caller has to ask again.
        if (mFeedsList.isEmpty() || mFeedsList.size() <= 0) {
            if (!bfetching) {
                bfetching = true;
                fetchFeed();
            }
            return null;
        }
        FeedAD feed = mFeedsList.pop();
        // Example with mMinNum 3: popping from 4 queued ads leaves 3, so no fetch starts, and the
        // next pop leaves 2 and starts one. Draw ads (type 4) refill only when fewer than 2
        // remain. This refill path neither checks nor sets bfetching.
        int minNum = mMinNum;
        if (mType == 4) { // 头条DRAW广告
            minNum = 2;
        }
        if (mFeedsList.size() < minNum) {
            fetchFeed();
        }
        return feed;
    }

    public boolean isEmpty() {
        return mFeedsList.isEmpty();
    }

    /**
     * Reuses the TTAdNative held by LocalADMgr, or creates one from its TTAdManager. It asks for 3
     * draw ads sized 720x1280.
     */
    public void fetchTTDrawFeed() {
        mTTNative = LocalADMgr.getInstance().getTTNative();
        if (mTTNative == null) {
            TTAdManager adManager = LocalADMgr.getInstance().getTTMgr();
            // Returns before any request is made, so bfetching is cleared here for the next getFeed.
            if (adManager == null) {
                bfetching = false;
                return;
            }
            mTTNative = adManager.createAdNative(m_activity);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mADID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(720, 1280)
                .setAdCount(3)
                .build();

        mTTNative.loadDrawFeedAd(adSlot,  new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int i, String s) {
                bfetching = false;
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                bfetching = false;
                if(list == null || list.isEmpty())
                    return;

                // Example: 3 returned ads with m_iOneADUseCount 3 queue 9 entries, with the batch
                // order repeated three times.
                if (list != null && list.size() > 0) {
                    for (int r = 0; r < m_iOneADUseCount; ++r) {
                        for (TTDrawFeedAd drawFeedAd : list) {
                            mFeedsList.add(new TOUTDrawFeedAD(drawFeedAd));
                        }
                    }

                }
                // bfetching was cleared at the top of this callback, so this test holds here. The
                // refill threshold is mMinNum, not the draw minimum of 2 that getFeed uses, so
                // another request starts from inside the callback whenever fewer than mMinNum
                // entries remain.
                if (!bfetching) {
                    if (mFeedsList.size() < mMinNum) {
                        fetchFeed();
                    }
                }
            }
        });
    }

    /**
     * Gets its TTAdNative the same way as fetchTTDrawFeed and asks for 3 feed ads at 600x600.
     * Unlike the draw loader, its load callback never starts another fetch.
     */
    public void fetchTTFeed() {
        mTTNative = LocalADMgr.getInstance().getTTNative();
        if (mTTNative == null) {
            TTAdManager adManager = LocalADMgr.getInstance().getTTMgr();
            if (adManager == null) {
                bfetching = false;
                return;
            }
            mTTNative = adManager.createAdNative(m_activity);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mADID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 600)
                .setAdCount(3)
                .build();
        mTTNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                bfetching = false;
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                bfetching = false;
                if (list != null && list.size() > 0) {
                    for (int r = 0; r < m_iOneADUseCount; ++r) {
                        for (TTFeedAd ttFeedAd : list) {
                            LogMgr.d("ad", ttFeedAd.getImageMode() + "-------------");
                            mFeedsList.add(new TOUTFeedAD(ttFeedAd));
                        }
                    }
                }
            }
        });
    }

    public void fetchFeed() {
        // bstopad is only set on the GDT error path and only cleared in onCreate. bfetching is
        // cleared so that a getFeed after that onCreate fetches again.
        if (bstopad) {
            bfetching = false;
            return;
        }
        if (mType == 3) { // 头条
            fetchTTFeed();
        } else if (mType == 4) {
            fetchTTDrawFeed(); // 请求DRAW广告
        } else if (mType == 2) { // 百度
            fetchFeedAd();
        } else if (mType == 1) { // 广点通
            fetchGDTFeedAd();
        } else if (mType == 6) { // 聚合
            fetchJuheFeedAd();
        }
    }

    /**
     * The NativeUnifiedAD and its listener are built on the first call and reused for every later
     * load. Each call asks for 7 ads, and each ad is queued once rather than m_iOneADUseCount
     * times.
     */
    private void fetchGDTFeedAd() {
        if (mGDTUnifiedAD == null) {
            mGDTUnifiedAD = new NativeUnifiedAD(m_activity, mADID, new NativeADUnifiedListener() {
                @Override
                public void onNoAD(AdError adError) {
                    bfetching = false;
                    String msg = adError.getErrorMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        // A failure message containing this code sets bstopad. From then on
                        // fetchFeed loads nothing until onCreate runs again.
                        int r = msg.indexOf("102006");
                        if (r >= 0) {
                            bstopad = true;
                        }
                    }
                    // The failure is reported to UmengEventTracker whether or not bstopad was set
                    // above.
                    UmengEventTracker.trackFetchFeedAdFail(adError.getErrorCode());
                }

                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    bfetching = false;
                    if (list != null && list.size() > 0) {
                        // bfetching is cleared before the ads are appended. The appending happens
                        // in the runner passed to MessageManager.asyncRun, not directly in this
                        // callback.
                        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                for (NativeUnifiedADData adData : list) {
                                    mFeedsList.add(new GDTFeedAD(adData));
                                }
                            }
                        });
                    }
                }
            });
            // 设置视频广告的播放策略
            mGDTUnifiedAD.setVideoPlayPolicy(1);
            mGDTUnifiedAD.setVideoADContainerRender(1);
        }
        // Runs on every call, including calls after the listener already exists, so each fetch
        // sends a new request through the same NativeUnifiedAD.
        mGDTUnifiedAD.loadData(7);
    }

    /**
     * Builds the native loader once through DuoMobAdUtils and then requests 7 ads on each call. If
     * the factory returns null, no request is made and no callback clears bfetching.
     */
    private void fetchDDGDTFeedAd() {
        if (mIGDTNative == null) {
            mIGDTNative = DuoMobAdUtils.Ins.GdtIns.getNativeAd(
                    m_activity,
                    mAPPID,
                    mADID,
                    new IGdtNativeAdListener() {
                        @Override
                        public void onADLoaded(List<IGdtNativeAdDataRef> list) {
                            bfetching = false;
                            if (list != null && list.size() > 0) {
                                // Each ad is repeated m_iOneADUseCount times, the same as in the
                                // TT loaders.
                                for (int r = 0; r < m_iOneADUseCount; ++r) {
                                    for (IGdtNativeAdDataRef adData : list) {
                                        mFeedsList.add(new DDGDTFeedAD(adData));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onADStatusChanged(IGdtNativeAdDataRef iGdtNativeAdDataRef) {

                        }

                        @Override
                        public void onADError(IGdtNativeAdDataRef iGdtNativeAdDataRef, IGdtAdError iGdtAdError) {
                            bfetching = false;
                        }

                        public void onNoAD(int i) {
                            bfetching = false;
                        }

                        @Override
                        public void onNoAD(IGdtAdError iGdtAdError) {
                            bfetching = false;
                        }
                    }
            );
        }
        if (mIGDTNative != null)
            mIGDTNative.loadAD(7);
    }

    /**
     * BaiduNativeManager is created once on the application context, and each call sends a request
     * with default RequestParameters. Each returned response is queued once.
     */
    private void fetchFeedAd() {
        if (mBaiduNativeManager == null) {
            mBaiduNativeManager = new BaiduNativeManager(m_activity.getApplicationContext(), mADID);
        }

        RequestParameters requestParameters = new RequestParameters.Builder().build();
        mBaiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            public void onNativeFail(int reason, String msg) {
                bfetching = false;
            }

            public void onNativeLoad(List<NativeResponse> ads) {
                bfetching = false;
                if (ads == null || ads.size() <= 0)
                    return;
                for (NativeResponse nativeResponse : ads) {
                    mFeedsList.add(new BaiduFeedAD(nativeResponse));
                }
            }

            @Override
            public void onNoAd(int errorCode, String message) {
                bfetching = false;
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onLpClosed() {
            }
        });
    }

    /**
     * Follows the same build-once pattern as fetchDDGDTFeedAd, and each load queues every response
     * m_iOneADUseCount times. If the factory returns null, nothing is requested.
     */
    private void fetchDDFeedAd() {
        if (mIBaiduNative == null) {
            mIBaiduNative = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(
                    m_activity.getApplicationContext(),
                    mAPPID,
                    mADID,
                    new IBaiduNativeNetworkListener() {

                        @Override
                        public void onNativeFail(INativeErrorCode iNativeErrorCode) {
                            bfetching = false;
                        }

                        @Override
                        public void onNativeLoad(List<INativeResponse> iNativeResponses) {
                            bfetching = false;

                            if (iNativeResponses != null && iNativeResponses.size() > 0) {
                                for (int r = 0; r < m_iOneADUseCount; ++r) {
                                    for (INativeResponse nativeResponse : iNativeResponses) {
                                        mFeedsList.add(new DDBaiduFeedAD(nativeResponse));
                                    }
                                }
                            }
                        }
                    }
            );
        }
        if (mIBaiduNative != null)
            mIBaiduNative.makeRequest();
    }

    /**
     * Builds a new AdRequest for 3 ads on every call, using the App instance as context instead of
     * m_activity. Each returned ad is queued once.
     */
    private void fetchJuheFeedAd() {
        adRequest = new AdRequest.Builder(App.getInstance())
                .setCodeId(mADID)
                .setAdRequestCount(3)
                .build();
        adRequest.loadFeedListNativeAd(new FeedListNativeAdListener() {
            @Override
            public void onAdError(com.facetouch.s.sdk.client.AdError error) {
                bfetching = false;
            }

            @Override
            public void onAdLoaded(List<NativeAdData> ads) {
                bfetching = false;
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                for (NativeAdData nativeAdData : ads) {
                    mFeedsList.add(new JuHeFeedAD(nativeAdData));
                }
            }
        });
    }
}
