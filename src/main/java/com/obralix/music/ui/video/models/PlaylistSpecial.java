/*
 * Singleton for the three built-in video playlists (favorites, recently played, most played) and
 * their reserved negative ids. Each getter reads a Kotlin lazy delegate, so its lambda builds the
 * playlist on the first call and every later call returns that same object; callers therefore
 * share, and can change, one instance per playlist. getIconResource turns a reserved id into its
 * drawable.
 */
package com.obralix.music.ui.video.models;

import com.obralix.music.mp3.mp3player.R;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PlaylistSpecial {
    /**
     * Must match the literal ids in the builder lambdas and in VideoPlaylist.getDisplayName, which
     * compare raw numbers rather than these constants.
     */
    public static final long FAVORITE_ID = -99999;
    public static final PlaylistSpecial INSTANCE = new PlaylistSpecial();
    private static final Lazy favoritePlaylist$delegate = LazyKt.lazy(PlaylistSpecial$favoritePlaylist$2.INSTANCE);
    public static final long MOST_PLAY_ID = -1001;
    private static final Lazy mostPlayPlaylist$delegate = LazyKt.lazy(PlaylistSpecial$mostPlayPlaylist$2.INSTANCE);
    public static final long RECENT_PLAY_ID = -1000;
    private static final Lazy recentPlaylist$delegate = LazyKt.lazy(PlaylistSpecial$recentPlaylist$2.INSTANCE);

    private PlaylistSpecial() {
    }

    public final VideoPlaylist getFavoritePlaylist() {
        return (VideoPlaylist) favoritePlaylist$delegate.getValue();
    }

    public final VideoPlaylist getRecentPlaylist() {
        return (VideoPlaylist) recentPlaylist$delegate.getValue();
    }

    public final VideoPlaylist getMostPlayPlaylist() {
        return (VideoPlaylist) mostPlayPlaylist$delegate.getValue();
    }

    public final int getIconResource(long playlistId) {
        // Any other id gives 0, the value Android never uses as a resource id; for example id 7
        // returns 0, -1000 the recent-play icon.
        return playlistId == FAVORITE_ID ? R.drawable.ic_video_playlist_favourite : playlistId == RECENT_PLAY_ID ? R.drawable.ic_video_playlist_recent_play : playlistId == MOST_PLAY_ID ? R.drawable.ic_video_playlist_most_play : 0;
    }
}
