package com.zenbedor.mod.list;

import com.zenbedor.base.bean.MusicItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A music list (a playlist or an audio drama). serverlistid is its id on the server; uid > 0 marks a
 * list the user keeps on the device, whose songs are held here.
 */
public class MusicList implements Serializable {
    public int serverlistid;
    public int uid;
    public String cover;
    public String upic;
    public String title;
    public String uname;
    public String des;
    public int listnum;
    private ArrayList<MusicItem> musicArr = new ArrayList<MusicItem>();

    public ArrayList<MusicItem> getMusicArr() {
        return musicArr;
    }
}
