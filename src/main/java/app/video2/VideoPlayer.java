/*
 * A LifecycleView that acts as a VideoPlayerListener by forwarding each callback, with itself as
 * the receiver, to the interface's DefaultImpls bodies. All overrides except onCreate forward this
 * way, getLifeCycle included, so the behaviour lives in the listener's default methods. onCreate
 * has an empty body.
 */
package app.video2;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.lifecycle.Lifecycle;

import app.lifecycle.LifecycleView;

import com.obralix.music.ui.video.player.VideoPlayerListener;

public final class VideoPlayer extends LifecycleView implements VideoPlayerListener {
    public VideoPlayer(Context context) {
        super(context);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is passed on as is, together with this view as the receiver.
        VideoPlayerListener.DefaultImpls.onCompletion(this, mp);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The boolean from the default onError is returned unchanged to the caller.
        return VideoPlayerListener.DefaultImpls.onError(this, mp, what, extra);
    }

    @Override
    public void onPlaybackPause() {
        VideoPlayerListener.DefaultImpls.onPlaybackPause(this);
    }

    @Override
    public void onPlaybackRelease() {
        VideoPlayerListener.DefaultImpls.onPlaybackRelease(this);
    }

    @Override
    public void onPlaybackResume() {
        VideoPlayerListener.DefaultImpls.onPlaybackResume(this);
    }

    @Override
    public void onPlaybackStart() {
        VideoPlayerListener.DefaultImpls.onPlaybackStart(this);
    }

    @Override
    public void onPlaybackStop() {
        VideoPlayerListener.DefaultImpls.onPlaybackStop(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        VideoPlayerListener.DefaultImpls.onPrepared(this, mp);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        VideoPlayerListener.DefaultImpls.onSeekComplete(this, mp);
    }

    @Override
    public void onSubtitleChanged(String subtitle) {
        VideoPlayerListener.DefaultImpls.onSubtitleChanged(this, subtitle);
    }

    @Override
    public void onTimeChanged(int time) {
        // The time value is forwarded without conversion.
        VideoPlayerListener.DefaultImpls.onTimeChanged(this, time);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        VideoPlayerListener.DefaultImpls.onVideoSizeChanged(this, mp, width, height);
    }

    @Override
    public Lifecycle getLifeCycle() {
        // The Lifecycle is whatever the listener's default getLifeCycle returns for this view.
        return VideoPlayerListener.DefaultImpls.getLifeCycle(this);
    }
}
