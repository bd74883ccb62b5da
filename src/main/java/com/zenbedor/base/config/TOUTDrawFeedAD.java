package com.zenbedor.base.config;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

/** A Pangle (TT) full-screen ("draw") video feed ad; getAdView gives its video view. */
public class TOUTDrawFeedAD extends TOUTFeedAD {
    public TOUTDrawFeedAD(TTDrawFeedAd ad) {
        super(ad);
    }
}
