// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api), which is not served: no ad is ever filled.
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onLpClosed();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onADLoaded();

    void onAdClick();

    void onAdPresent();
}
