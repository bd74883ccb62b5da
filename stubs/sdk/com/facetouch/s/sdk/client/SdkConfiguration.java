// Stand-in for the facetouch aggregated ad SDK (com.facetouch.s.sdk.client), which is not served: no ad is ever filled.
package com.facetouch.s.sdk.client;

/** SDK set-up options; the stand-in needs none. */
public class SdkConfiguration {
    public static class Builder {
        public Builder setAppName(String name) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
