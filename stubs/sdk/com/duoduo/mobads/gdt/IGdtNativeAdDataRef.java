// Stand-in for the duoduo dynamic ad loader (com.duoduo), which is not served: no ad is ever filled.
package com.duoduo.mobads.gdt;

import android.view.View;

/** One native ad (the stand-in never delivers any). */
public interface IGdtNativeAdDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
