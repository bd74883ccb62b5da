package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.mod.list.MusicList;
import java.io.Serializable;
import java.util.ArrayList;

/** One page of songs, and the music lists that go with the first page. */
public class MusicResponse implements Serializable {
    public ArrayList<MusicItem> musicList = new ArrayList<MusicItem>();
    public ArrayList<MusicList> musiclistarr = new ArrayList<MusicList>();
    public int iTotalPage;
    public int iTotalNum;
}
