// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api), which is not served: no ad is ever filled.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A banner: an empty view whose listener hears onAdFailed on the main thread. */
public class AdView extends View {
    public AdView(Context context, String placeId) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("no ad"));
    }

    public void destroy() {
    }
}
