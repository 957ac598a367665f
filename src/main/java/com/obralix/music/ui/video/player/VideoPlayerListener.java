/*
 * Joins the MediaPlayer completion, seek, error, prepared and video-size callbacks with
 * player-level UI events such as start, pause, resume, time ticks, subtitle text and release, plus
 * access to a Lifecycle. DefaultImpls gives every callback a static body taking the listener
 * first, for implementations to delegate to.
 */
package com.obralix.music.ui.video.player;

import android.media.MediaPlayer;

import androidx.lifecycle.Lifecycle;

/**
 * Hợp đồng sự kiện UI cho trình phát truyền thông video.
 *
 * <p>Interface gộp các callback vòng đời của {@link MediaPlayer} với các cập nhật UI
 * riêng của VideoPlayer.</p>
 */
public interface VideoPlayerListener extends
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    void onPlaybackStart();

    void onPlaybackStop();

    void onTimeChanged(int millis);

    void onPlaybackPause();

    void onPlaybackResume();

    void onSubtitleChanged(String subtitle);

    void onPlaybackRelease();

    Lifecycle getLifeCycle();

    @Override
    void onPrepared(MediaPlayer mp);

    @Override
    void onSeekComplete(MediaPlayer mp);

    @Override
    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);

    /**
     * All bodies do nothing except onError and getLifeCycle, which return fixed values.
     */
    final class DefaultImpls {
        public static void onPlaybackStart(VideoPlayerListener listener) {
        }

        public static void onPrepared(VideoPlayerListener listener, MediaPlayer player) {
        }

        /**
         * Returning true tells MediaPlayer the error was handled, so OnCompletionListener is not
         * called afterwards.
         */
        public static boolean onError(VideoPlayerListener listener, MediaPlayer player, int what, int extra) {
            return true;
        }

        public static void onPlaybackStop(VideoPlayerListener listener) {
        }

        public static void onSeekComplete(VideoPlayerListener listener, MediaPlayer player) {
        }

        public static void onTimeChanged(VideoPlayerListener listener, int millis) {
        }

        public static void onPlaybackPause(VideoPlayerListener listener) {
        }

        public static void onPlaybackResume(VideoPlayerListener listener) {
        }

        public static void onVideoSizeChanged(VideoPlayerListener listener, MediaPlayer player, int width, int height) {
        }

        public static void onCompletion(VideoPlayerListener listener, MediaPlayer mediaPlayer) {
        }

        /**
         * No lifecycle by default, so callers of getLifeCycle must handle null.
         */
        public static Lifecycle getLifeCycle(VideoPlayerListener listener) {
            return null;
        }

        public static void onSubtitleChanged(VideoPlayerListener listener, String subtitle) {
        }

        public static void onPlaybackRelease(VideoPlayerListener listener) {
        }
    }
}
