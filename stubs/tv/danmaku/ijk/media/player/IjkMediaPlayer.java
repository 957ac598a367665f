// Stand-in for ijkplayer (its native engine can't run here): hands the work on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;

/**
 * Plays through an android.media.MediaPlayer. prepareAsync prepares on a thread of its own and
 * reports from there, so a caller may block its own thread waiting for the report. Playback starts
 * by itself once prepared unless the player option "start-on-prepared" is set to 0; reset()
 * forgets the options.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 1;

    private final MediaPlayer player = new MediaPlayer();
    private volatile boolean startOnPrepared = true;
    private volatile OnPreparedListener onPreparedListener;
    private volatile OnCompletionListener onCompletionListener;
    private volatile OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
        player.setOnCompletionListener(mp -> {
            OnCompletionListener listener = onCompletionListener;
            if (listener != null) listener.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            OnErrorListener listener = onErrorListener;
            return listener != null && listener.onError(this, what, extra);
        });
    }

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "start-on-prepared".equals(name)) {
            startOnPrepared = value != 0;
        }
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void prepareAsync() {
        new Thread(() -> {
            try {
                player.prepare();
            } catch (Exception e) {
                OnErrorListener listener = onErrorListener;
                if (listener != null) listener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            if (startOnPrepared) player.start();
            OnPreparedListener listener = onPreparedListener;
            if (listener != null) listener.onPrepared(this);
        }, "IjkMediaPlayer-prepare").start();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** Takes effect at once; MediaPlayer can change speed only from Android 6. */
    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean playing = player.isPlaying();
            PlaybackParams params = player.getPlaybackParams().setSpeed(speed);
            player.setPlaybackParams(params);
            // A speed set on a MediaPlayer that is not playing starts it: only the speed is asked for.
            if (!playing) player.pause();
        }
    }

    public void reset() {
        player.reset();
        startOnPrepared = true;
    }

    public void release() {
        player.release();
    }
}
