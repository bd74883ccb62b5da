// Stand-in for the facetouch aggregated ad SDK (com.facetouch.s.sdk.client), which is not served: no ad is ever filled.
package com.facetouch.s.sdk.client;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** One native feed ad (the stand-in never delivers any). */
public interface NativeAdData {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    List<String> getImageList();

    boolean isAppAd();

    /** Ties the ad to the row that shows it (clicks on clickView count); returns the view to add. */
    View bindView(ViewGroup container, View clickView);
}
