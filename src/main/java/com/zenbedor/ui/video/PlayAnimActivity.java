package com.zenbedor.ui.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;

import java.util.ArrayList;

/**
 * The video screen, opened with the bundle "anim" ("animarr": the videos from the tapped one on).
 * Smallest form: it shows the first video's description; the video part hosts PlayAnimFragment here.
 */
public class PlayAnimActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView v = new TextView(this);
        Bundle bundle = getIntent().getBundleExtra("anim");
        ArrayList<?> arr = bundle != null ? (ArrayList<?>) bundle.getSerializable("animarr") : null;
        if (arr != null && !arr.isEmpty() && arr.get(0) instanceof VideoItem)
            v.setText(((VideoItem) arr.get(0)).description);
        setContentView(v);
    }
}
