// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk), which is not served: no ad is ever filled.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/** A rendered ("express") banner or interstitial. */
public interface TTNativeExpressAd {
    void render();

    void destroy();

    void showInteractionExpressAd(Activity activity);

    void setSlideIntervalTime(int ms);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
