/*
 * Handles taps on the playback notification's buttons. Notifier registers this receiver for
 * ACTION_STATUS_BAR and gives each button a broadcast PendingIntent whose EXTRA string names the
 * command, which onReceive maps to an AudioPlayer call or an app exit.
 */
package com.zenbedor.ui.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenbedor.funvking.App;

public class NotificationReceiver extends BroadcastReceiver {
    public final static String ACTION_STATUS_BAR = "com.zenbedor.ui.music.service.NOTIFICATION_ACTIONS";
    public static final String EXTRA = "extra";
    public final static String EXTRA_PLAY = "fuciyuan_play_pause";
    public final static String EXTRA_NEXT = "fuciyuan_play_next";
    public final static String EXTRA_PRE = "fuciyuan_play_pre";
    public final static String EXTRA_CLOSE = "fuciyuan_close";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a non-empty action is required, not ACTION_STATUS_BAR specifically. The command
        // comes from the EXTRA string; a missing or unknown value is ignored, and the close
        // command exits the whole app.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getStringExtra(EXTRA);
            if (EXTRA_PLAY.equals(action)) {
                AudioPlayer.getInstance().PlayOrResume();
            } else if (EXTRA_NEXT.equals(action)) {
                AudioPlayer.getInstance().nextMusic();
            } else if (EXTRA_PRE.equals(action)) {
                AudioPlayer.getInstance().preMusic();
            } else if (EXTRA_CLOSE.equals(action)) {
                App.exitApp();
            }
        }
    }
}
