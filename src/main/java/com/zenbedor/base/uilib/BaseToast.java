/*
 * Shows a short toast on the main thread. It runs at once when called there and is posted to the
 * main looper from any other thread.
 */
package com.zenbedor.base.uilib;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenbedor.funvking.App;

/**
 * A short toast over the app, from any thread.
 */
public class BaseToast {

    /**
     * Looks up the string through the application's resources before showing it.
     */
    public static void show(int resId) {
        show(App.getInstance().getString(resId));
    }

    public static void show(final String text) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }
}
