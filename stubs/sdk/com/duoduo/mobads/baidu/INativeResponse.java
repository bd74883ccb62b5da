// Stand-in for the duoduo dynamic ad loader (com.duoduo), which is not served: no ad is ever filled.
package com.duoduo.mobads.baidu;

import android.view.View;

/** One native ad (the stand-in never delivers any). */
public interface INativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    boolean isDownloadApp();

    void recordImpression(View view);

    void handleClick(View view);
}
