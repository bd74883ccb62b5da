// Stand-in for the duoduo dynamic ad loader (com.duoduo), which is not served: no ad is ever filled.
package com.duoduo.mobads.baidu;

public interface ISplashAdListener {
    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();
}
