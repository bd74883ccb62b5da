// Stand-in for the GDT ad SDK (com.qq.e), which is not served: no ad is ever filled.
package com.qq.e.ads.nativ;

import java.util.List;

/** One native feed ad (the stand-in never delivers any). */
public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    List<String> getImgList();

    boolean isAppAd();
}
