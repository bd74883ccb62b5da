// Stand-in for the facetouch aggregated ad SDK (com.facetouch.s.sdk.client), which is not served: no ad is ever filled.
package com.facetouch.s.sdk.client.interstitial;

import com.facetouch.s.sdk.client.AdController;
import com.facetouch.s.sdk.client.AdError;

public interface InterstitialAdExtListener {
    void onAdLoaded(AdController controller);

    void onAdError(AdError error);

    void onAdExposure();

    void onAdClicked();

    void onAdDismissed();

    void onAdShow();
}
