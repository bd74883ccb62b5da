// Stand-in for the facetouch aggregated ad SDK (com.facetouch.s.sdk.client), which is not served: no ad is ever filled.
package com.facetouch.s.sdk.client;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
