/*
 * Keeps the player screen in step with the shared AudioPlayer and MusicControl by three paths.
 * OBSERVER_MUSIC messages redraw the song details and the play button, and a one-second KwTimer
 * redraws the seek bar and the time text. Button clicks call the player and then redraw what they
 * changed. The observer is attached and the timer started in onCreate, and both are undone in
 * onDestroy so no callback reaches a finished screen.
 */
package com.zenbedor.ui.music;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.funvking.BaseFragmentActivity;
import com.zenbedor.funvking.R;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;

/**
 * The player screen: cover, title, artist, play/pause, previous/next, the seek bar with the
 * progress, the play mode and the like of the current song.
 */
public class MusicPlayActivity extends BaseFragmentActivity implements View.OnClickListener, KwTimer.Listener {
    /**
     * Indexed directly by getPlayMode(), so the mode must stay within 0 to 3; the mode button
     * cycles 1 to 3 and never lands on index 0.
     */
    private static final String[] MODES = {"", "单曲循环", "列表循环", "随机播放"};
    TextView titleView, artistView, modeView, timeView;
    ImageView coverView, playBtn, likeBtn;
    SeekBar seekBar;
    ImageWorker imageWorker;
    /**
     * Passes this activity as the listener, so onTimer runs on each tick once the timer is
     * started.
     */
    KwTimer timer = new KwTimer(this);

    MusicObserver musicob = new MusicObserver() {
        @Override
        public void IMusicObserver_ChangeMusic() {
            showMusic();
        }

        @Override
        public void IMusicObserver_PlayPause(boolean playing) {
            showPlayState();
        }

        @Override
        public void IMusicObserver_PlayRealStart() {
            showPlayState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicplay_activity);
        titleView = (TextView) findViewById(R.id.title);
        artistView = (TextView) findViewById(R.id.artist);
        modeView = (TextView) findViewById(R.id.modebtn);
        timeView = (TextView) findViewById(R.id.playtime);
        coverView = (ImageView) findViewById(R.id.cover);
        playBtn = (ImageView) findViewById(R.id.playbtn);
        likeBtn = (ImageView) findViewById(R.id.likebtn);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        imageWorker = new ImageWorker(this, 300, 300);
        imageWorker.setLoadingImage(R.drawable.imageloading);
        for (int id : new int[]{R.id.returnbtn, R.id.playbtn, R.id.prebtn, R.id.nextbtn, R.id.modebtn, R.id.likebtn}) {
            findViewById(id).setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only when the finger lifts, so dragging does not seek on every step; the
                // progress uses the same units as getCurrentPosition, since onTimer sets it from
                // that.
                AudioPlayer.getInstance().seek(bar.getProgress());
            }
        });
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, musicob);
        showMusic();
        timer.start(1000);
    }

    @Override
    protected void onDestroy() {
        timer.stop();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, musicob);
        super.onDestroy();
    }

    /**
     * With no current song it returns before touching any view, leaving the previous text and
     * cover.
     */
    void showMusic() {
        MusicItem item = MusicControl.getInstance().getPlayMusic();
        if (item == null) return;
        titleView.setText(item.name);
        artistView.setText(item.artist);
        imageWorker.loadImage("", item.thumb, coverView);
        // The like icon is read back from MusicLikeMgr each time, so after a toggle it shows the
        // stored state.
        likeBtn.setImageResource(MusicLikeMgr.getInst().isMusicLiked(item) ? R.drawable.like_select : R.drawable.like);
        modeView.setText(MODES[AudioPlayer.getInstance().getPlayMode()]);
        showPlayState();
    }

    void showPlayState() {
        playBtn.setImageResource(MusicControl.getInstance().isPlaying() ? R.drawable.pause_n : R.drawable.play_n);
    }

    @Override
    public void onTimer(KwTimer timer) {
        AudioPlayer player = AudioPlayer.getInstance();
        int pos = player.getCurrentPosition(), dur = player.getDuration();
        // A negative duration is clamped to 0 so the bar maximum stays valid.
        seekBar.setMax(Math.max(dur, 0));
        seekBar.setProgress(pos);
        // Treats both values as milliseconds: for pos 125000, 125000 / 60000 = 2 minutes and
        // 125000 / 1000 % 60 = 5 seconds, giving 02:05.
        timeView.setText(String.format("%02d:%02d/%02d:%02d", pos / 60000, pos / 1000 % 60, dur / 60000, dur / 1000 % 60));
    }

    @Override
    public void onClick(View v) {
        AudioPlayer player = AudioPlayer.getInstance();
        int id = v.getId();
        if (id == R.id.returnbtn) {
            finish();
        } else if (id == R.id.playbtn) {
            player.PlayOrResume();
        } else if (id == R.id.prebtn) {
            player.preMusic();
        } else if (id == R.id.nextbtn) {
            player.nextMusic();
        } else if (id == R.id.modebtn) {
            // Cycles the mode 1, 2, 3, 1: mode 3 gives 3 % 3 + 1 = 1. The showMusic call after it
            // refreshes the mode text.
            player.setPlayMode(player.getPlayMode() % 3 + 1);
            showMusic();
        } else if (id == R.id.likebtn) {
            MusicItem item = MusicControl.getInstance().getPlayMusic();
            if (item != null) {
                // Toggles the like; MusicLikeMgr also notifies list observers, and showMusic
                // redraws the icon here.
                MusicLikeMgr.getInst().likeMusic(item);
                showMusic();
            }
        }
    }
}
