// Stand-in for the duoduo dynamic ad loader (com.duoduo), which is not served: no ad is ever filled.
package com.duoduo.mobads.baidu;

import java.util.List;

public interface IBaiduNativeNetworkListener {
    void onNativeFail(INativeErrorCode error);

    void onNativeLoad(List<INativeResponse> ads);
}
