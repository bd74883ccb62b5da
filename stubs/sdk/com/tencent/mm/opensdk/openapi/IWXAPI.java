// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk). The registry serves it (wechat-sdk-android 6.8.34), but
// under Robolectric its classes fail to load (java.lang.VerifyError: Expecting a stackmap frame, in its utils.Log), so
// this replacement keeps what the app calls. WeChat pay can't complete here: no request is ever handed on.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Whether the WeChat app is on the device. */
    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when it was not handed on. */
    boolean sendReq(PayReq req);
}
