package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Context;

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
        getMusicArr().clear();
    }
}
