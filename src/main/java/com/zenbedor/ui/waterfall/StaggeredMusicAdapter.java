package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Context;

import com.zenbedor.base.bean.MusicItem;

import java.util.ArrayList;

/**
 * The song rows of the music library: the same rows as StaggeredMusicListAdapter.
 */
public class StaggeredMusicAdapter extends StaggeredMusicListAdapter {
    public StaggeredMusicAdapter(Context context) {
        super((Activity) context);
    }

    public void setParentWidth(int width) {
    }

    public void clearAll() {
        addItemTop(new ArrayList<MusicItem>());
    }
}
