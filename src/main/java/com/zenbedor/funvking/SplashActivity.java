/*
 * Shows a splash ad when LocalADMgr allows it and closes itself when the ad hides; otherwise it
 * finishes at once. On hiding, an interstitial ad is shown first, at most once, if the start type
 * is START_TYPE_ALL. Back presses are swallowed unless FragmentControl handles the key.
 */
package com.zenbedor.funvking;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.SplashControl;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.ui.fragment.FragmentControl;

public class SplashActivity extends Activity {
    SplashControl splashControl;
    /**
     * Set when the splash starts and cleared after the interstitial is shown, so a repeated hide
     * callback cannot show it twice.
     */
    boolean bneedshowinter = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The root view is inflated by hand so it can be given to SplashControl as the container
        // for the ad.
        View view = View.inflate(this, R.layout.activity_splash, null);
        setContentView(view);

        super.onCreate(savedInstanceState);

        boolean bsplash = LocalADMgr.getInstance().showSplash();
        if (bsplash) {
            bneedshowinter = true;
            splashControl = new SplashControl();
            splashControl.showSplash((ViewGroup) view, SplashActivity.this, new SplashControl.SplashDelegate() {
                @Override
                public void hideAD() {
                    // The interstitial is shown only for START_TYPE_ALL; in every case the
                    // activity then closes through hideAD.
                    if (bneedshowinter && LocalADMgr.getInstance().getStartType() == LocalADMgr.START_TYPE_ALL) {
                        LocalADMgr.getInstance().showInterAd();
                        bneedshowinter = false;
                    }
                    SplashActivity.this.hideAD();
                }

                @Override
                public void initUI() {

                }
            });
        } else {
            finish();
        }

    }

    void hideAD() {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older devices the activity
        // finishes without that check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!isDestroyed()) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Scans the new intent's extras: if reading any extra as a string throws, the scan stops,
        // and a key equal to "video" in any case shows a toast and stops.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    try {
                        bundle.getString(key);
                    } catch (Exception e) {
                        return;
                    }
                    if (key.equalsIgnoreCase("video")) {
                        BaseToast.show("video");
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // FragmentControl gets the first chance at every key; only keys it leaves unused reach the
        // checks below.
        boolean used = FragmentControl.getInstance().onKeyDown(keyCode, event);
        if (used) {
            return true;
        }

        // the back key is swallowed on the splash screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
