// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk), which is not served: no ad is ever filled.
package com.bytedance.sdk.openadsdk;

import android.view.View;

import java.util.List;

/** One native feed ad (the stand-in never delivers any). Image modes: 2, 3 one image, 4 three images, 5 video. */
public interface TTFeedAd {
    String getTitle();

    String getDescription();

    String getButtonText();

    String getIconUrl();

    List<String> getImageUrls();

    int getImageMode();

    View getAdView();

    void handleClick(View view);
}
