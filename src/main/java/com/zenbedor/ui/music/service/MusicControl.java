package com.zenbedor.ui.music.service;

import com.zenbedor.base.bean.MusicItem;

import java.util.ArrayList;

/**
 * What the screens call to play music: the list goes to the shared AudioPlayer, and the music
 * service is started (its onCreate sets up the notification and the player) and told to play.
 */
public class MusicControl {
    private static MusicControl instance = new MusicControl();

    public static MusicControl getInstance() {
        return instance;
    }

    /** The song that plays already goes on (AudioPlayer.playList leaves it as it is). */
    public void playList(ArrayList<MusicItem> list, int pos, String src) {
        if (pos < list.size() && list.get(pos) == getPlayMusic() && isPlaying()) return;
        AudioPlayer.getInstance().playList(list, pos, src);
        MusicService.connect();
        MusicService.startPlayerService();
    }

    public MusicItem getPlayMusic() {
        return AudioPlayer.getInstance().getPlayMusic();
    }

    public boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }
}
