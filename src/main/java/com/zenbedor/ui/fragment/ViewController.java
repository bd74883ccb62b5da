package com.zenbedor.ui.fragment;

import android.app.Activity;

/**
 * Controls the views of one activity. The activity drives it through onCreate, onPause, onResume
 * and onDestroy.
 */
public class ViewController {
    protected Activity mainActivity;

    public ViewController(Activity activity) {
        mainActivity = activity;
    }

    public void onCreate() {
    }

    /**
     * Drops the activity, so late callbacks can tell that it is gone.
     */
    public void onDestroy() {
        mainActivity = null;
    }

    protected void pause() {
    }

    protected void resume() {
    }

    public final void onPause() {
        pause();
    }

    public final void onResume() {
        resume();
    }
}
