// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api), which is not served: no ad is ever filled.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

/** One native feed ad (the stand-in never delivers any). */
public interface NativeResponse {
    boolean isAdAvailable(Context context);

    void registerViewForInteraction(View view, AdInteractionListener listener);

    void handleClick(View view);

    String getImageUrl();

    String getIconUrl();

    String getDesc();

    String getTitle();

    interface AdInteractionListener {
        void onADExposureFailed(int reason);

        void onADExposed();

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }
}
