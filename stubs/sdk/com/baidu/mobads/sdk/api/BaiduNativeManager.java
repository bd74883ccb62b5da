// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api), which is not served: no ad is ever filled.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Feed ad loader: every load reports onNoAd on the main thread. */
public class BaiduNativeManager {
    public BaiduNativeManager(Context context, String placeId) {
    }

    public void loadFeedAd(RequestParameters params, FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAd(0, "no ad"));
    }

    public interface FeedAdListener {
        void onNativeFail(int reason, String msg);

        void onNativeLoad(List<NativeResponse> ads);

        void onNoAd(int code, String msg);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }
}
