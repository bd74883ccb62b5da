package com.zenbedor.ui.music;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.ui.music.service.MusicControl;

/**
 * The player screen. Smallest form: it shows the current song's name; the music part completes it.
 */
public class MusicPlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView v = new TextView(this);
        MusicItem item = MusicControl.getInstance().getPlayMusic();
        v.setText(item != null ? item.name : "");
        setContentView(v);
    }
}
