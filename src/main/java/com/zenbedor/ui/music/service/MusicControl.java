package com.zenbedor.ui.music.service;

import com.zenbedor.base.bean.MusicItem;

import java.util.ArrayList;

/**
 * The play list and the current song. Smallest form: it keeps the list the screens hand it; the
 * music part makes it play through MusicService.
 */
public class MusicControl {
    private static MusicControl instance = new MusicControl();
    private ArrayList<MusicItem> playlist = new ArrayList<MusicItem>();
    private int curpos = -1;
    private String source;

    public static MusicControl getInstance() {
        return instance;
    }

    public void playList(ArrayList<MusicItem> list, int pos, String src) {
        playlist = new ArrayList<MusicItem>(list);
        curpos = pos;
        source = src;
    }

    public MusicItem getPlayMusic() {
        return curpos >= 0 && curpos < playlist.size() ? playlist.get(curpos) : null;
    }

    public boolean isPlaying() {
        return false;
    }
}
