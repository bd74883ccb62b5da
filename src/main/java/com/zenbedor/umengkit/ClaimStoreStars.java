package com.zenbedor.umengkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zenbedor.base.uilib.BaseToast;

/** Opens an app's page in the phone's app store: this app's (to rate it) or the sister app 柚次元's (to install it). */
public class ClaimStoreStars {
    private static final String YOU_PACKAGE = "com.zenbedor.youciyuan";
    private static ClaimStoreStars g_instance;

    public static ClaimStoreStars getInstance() {
        if (g_instance == null) {
            g_instance = new ClaimStoreStars();
        }
        return g_instance;
    }

    public void open_market(Activity activity) {
        openStore(activity, activity.getPackageName());
    }

    public void open_market_you(Activity activity) {
        openStore(activity, YOU_PACKAGE);
    }

    private void openStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            BaseToast.show("没有找到应用市场");
        }
    }
}
