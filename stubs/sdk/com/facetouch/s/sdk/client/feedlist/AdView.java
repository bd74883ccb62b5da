// Stand-in for the facetouch aggregated ad SDK (com.facetouch.s.sdk.client), which is not served: no ad is ever filled.
package com.facetouch.s.sdk.client.feedlist;

import android.content.Context;
import android.widget.FrameLayout;

/** A feed-list ad view (named by the app only as a parameter type); empty. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}
