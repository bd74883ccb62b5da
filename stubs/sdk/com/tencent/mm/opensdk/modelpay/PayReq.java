// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk). The registry serves it (wechat-sdk-android 6.8.34), but
// under Robolectric its classes fail to load (java.lang.VerifyError: Expecting a stackmap frame, in its utils.Log), so
// this replacement keeps what the app calls. WeChat pay can't complete here: no request is ever handed on.
package com.tencent.mm.opensdk.modelpay;

/** A WeChat pay request, filled from the order the app's server made. */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
