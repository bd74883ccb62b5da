/*
 * Turns headset and media key broadcasts into AudioPlayer commands; toggleEnable switches the
 * receiver component on or off in the package manager, which decides whether it gets these
 * broadcasts at all.
 */
package com.zenbedor.mod.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.zenbedor.ui.music.service.AudioPlayer;

/**
 * Headset and media buttons: play/pause, next and previous go to the shared AudioPlayer.
 */
public class MediaBtnReceiver extends BroadcastReceiver {

    public static void toggleEnable(Context context, boolean enable) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MediaBtnReceiver.class),
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A key press arrives as a down and an up event; acting only on up handles each press
        // once. Other key codes fall through the switch with no effect.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) return;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                AudioPlayer.getInstance().PlayOrResume();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioPlayer.getInstance().nextMusic();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioPlayer.getInstance().preMusic();
                break;
        }
    }
}
