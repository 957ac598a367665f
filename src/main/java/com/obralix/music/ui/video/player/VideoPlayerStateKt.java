/*
 * Reports global video-player state. shouldShowVideoQueue is true only in background-play mode,
 * and then only when the static suppressed flag is set or the music playing queue is non-null and
 * empty. A null queue gives false. The flag starts false and changes only through setSuppressed.
 */
package com.obralix.music.ui.video.player;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;

import java.util.List;

public final class VideoPlayerStateKt {
    private static boolean suppressed;

    public static final boolean isVideoMode() {
        return VideoPlayerManager.Companion.getInstance().isBackgroundPlay();
    }

    public static final boolean shouldShowVideoQueue() {
        if (isVideoMode()) {
            if (suppressed) {
                return true;
            }
            List<Song> playingQueue = MusicPlayer.getPlayingQueue();
            if (playingQueue != null && playingQueue.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static final void setSuppressed(boolean value) {
        suppressed = value;
    }
}
