// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api), which is not served: no ad is ever filled.
package com.baidu.mobads.sdk.api;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}
