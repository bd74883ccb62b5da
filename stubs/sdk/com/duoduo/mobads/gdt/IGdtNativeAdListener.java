// Stand-in for the duoduo dynamic ad loader (com.duoduo), which is not served: no ad is ever filled.
package com.duoduo.mobads.gdt;

import java.util.List;

public interface IGdtNativeAdListener {
    void onADLoaded(List<IGdtNativeAdDataRef> ads);

    void onADStatusChanged(IGdtNativeAdDataRef ad);

    void onADError(IGdtNativeAdDataRef ad, IGdtAdError error);

    void onNoAD(IGdtAdError error);
}
