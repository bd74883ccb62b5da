// Stand-in for the duoduo dynamic ad loader (com.duoduo), which is not served: no ad is ever filled.
package com.duoduo.dynamicdex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.duoduo.mobads.baidu.IBaiduNative;
import com.duoduo.mobads.baidu.IBaiduNativeNetworkListener;
import com.duoduo.mobads.baidu.INativeErrorCode;
import com.duoduo.mobads.baidu.ISplashAdListener;
import com.duoduo.mobads.gdt.IGdtAdError;
import com.duoduo.mobads.gdt.IGdtNativeAd;
import com.duoduo.mobads.gdt.IGdtNativeAdListener;
import com.duoduo.mobads.gdt.splash.IGdtSplashAdListener;

/** Entry to the GDT and Baidu loaders: every load reports its no-ad callback on the main thread. */
public class DuoMobAdUtils {
    public static final DuoMobAdUtils Ins = new DuoMobAdUtils();
    public final Gdt GdtIns = new Gdt();
    public final Baidu BaiduIns = new Baidu();

    private static final IGdtAdError NO_AD = new IGdtAdError() {
    };

    private static void noAd(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public interface SplashAd {
        void fetchAndShowIn(ViewGroup container);
    }

    public static class Gdt {
        public SplashAd getSplashAd(Activity activity, String appId, String posId, IGdtSplashAdListener listener) {
            // The activity, ids and container are never used here and no request is sent, so the
            // no-ad callback simply arrives on the next main-loop turn, whatever ids are passed
            // in.
            return container -> noAd(() -> listener.onNoAD(NO_AD));
        }

        public IGdtNativeAd getNativeAd(Activity activity, String appId, String posId, IGdtNativeAdListener listener) {
            return count -> noAd(() -> listener.onNoAD(NO_AD));
        }
    }

    public static class Baidu {
        public void getSplashAd(Activity activity, ViewGroup container, ISplashAdListener listener, String appId,
                                String posId, boolean fetch) {
            noAd(() -> listener.onAdFailed("no ad"));
        }

        public IBaiduNative getNativeAdIns(Context context, String appId, String posId, IBaiduNativeNetworkListener listener) {
            return () -> noAd(() -> listener.onNativeFail(new INativeErrorCode() {
            }));
        }
    }
}
