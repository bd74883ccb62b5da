// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk), which is not served: no ad is ever filled.
package com.bytedance.sdk.openadsdk;

/** A full-screen ("draw") video feed ad. */
public interface TTDrawFeedAd extends TTFeedAd {
}
