// Stand-in for the facetouch aggregated ad SDK (com.facetouch.s.sdk.client), which is not served: no ad is ever filled.
package com.facetouch.s.sdk.client.feedlist;

import com.facetouch.s.sdk.client.AdError;
import com.facetouch.s.sdk.client.NativeAdData;

import java.util.List;

public interface FeedListNativeAdListener {
    void onAdError(AdError error);

    void onAdLoaded(List<NativeAdData> ads);
}
