// Stand-in for the duoduo dynamic ad loader (com.duoduo), which is not served: no ad is ever filled.
package com.duoduo.mobads.gdt.splash;

import com.duoduo.mobads.gdt.IGdtAdError;

public interface IGdtSplashAdListener {
    void onADPresent();

    void onADClicked();

    void onADExposure();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onNoAD(IGdtAdError error);
}
