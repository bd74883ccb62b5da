// Stand-in for the facetouch aggregated ad SDK (com.facetouch.s.sdk.client), which is not served: no ad is ever filled.
package com.facetouch.s.sdk.client.splash;

import com.facetouch.s.sdk.client.AdError;

public interface SplashAdListener {
    void onAdError(AdError error);

    void onAdDismissed();

    void onAdShow();

    void onAdExposure();

    void onAdClicked();
}
