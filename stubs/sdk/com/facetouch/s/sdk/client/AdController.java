// Stand-in for the facetouch aggregated ad SDK (com.facetouch.s.sdk.client), which is not served: no ad is ever filled.
package com.facetouch.s.sdk.client;

/** A loaded interstitial (the stand-in never delivers one). */
public interface AdController {
    boolean show();
}
