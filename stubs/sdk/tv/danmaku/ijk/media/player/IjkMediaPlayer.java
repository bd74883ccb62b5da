// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which is not served: it plays through android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A player as ijkplayer's callers use it. Unlike MediaPlayer it tolerates stop, position and
 * duration calls before it is prepared, and the speed set is kept and applied whenever it plays.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mp = new MediaPlayer();
    private boolean prepared;
    private float speed = 1f;
    private OnPreparedListener onPrepared;

    public IjkMediaPlayer() {
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (onPrepared != null) onPrepared.onPrepared(this);
        });
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    /**
     * A null listener is wrapped here and throws when the event comes, unlike ijkplayer, which
     * keeps null as no listener and skips the call.
     */
    public void setOnCompletionListener(OnCompletionListener l) {
        mp.setOnCompletionListener(p -> l.onCompletion(this));
    }

    public void setOnInfoListener(OnInfoListener l) {
        mp.setOnInfoListener((p, what, extra) -> l.onInfo(this, what, extra));
    }

    public void setOnErrorListener(OnErrorListener l) {
        mp.setOnErrorListener((p, what, extra) -> {
            prepared = false;
            return l.onError(this, what, extra);
        });
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mp.setOnSeekCompleteListener(p -> l.onSeekComplete(this));
    }

    public void setVolume(float left, float right) {
        mp.setVolume(left, right);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (mp.isPlaying()) applySpeed();
    }

    private void applySpeed() {
        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
    }

    public void setDataSource(String path) throws IOException {
        mp.setDataSource(path);
    }

    public void prepareAsync() {
        mp.prepareAsync();
    }

    public void start() {
        mp.start();
        if (speed != 1f) applySpeed();
    }

    public void pause() {
        if (prepared) mp.pause();
    }

    public void stop() {
        if (prepared) mp.stop();
        prepared = false;
    }

    public void reset() {
        prepared = false;
        mp.reset();
    }

    public boolean isPlaying() {
        return prepared && mp.isPlaying();
    }

    public void seekTo(long ms) {
        if (prepared) mp.seekTo((int) ms);
    }

    public long getCurrentPosition() {
        return prepared ? mp.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mp.getDuration() : 0;
    }

    public void release() {
        prepared = false;
        mp.release();
    }
}
