// Stand-in for the duoduo dynamic ad loader (com.duoduo), which is not served: no ad is ever filled.
package com.duoduo.mobads.gdt;

public interface IGdtNativeAd {
    void loadAD(int count);
}
