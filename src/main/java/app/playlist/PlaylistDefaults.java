/*
 * Defines the negative ids that mark built-in playlists and builds Playlist objects with localized
 * names for four of them. The id predicates accept null and compare by id only. isSpecialPlaylist
 * also counts playlists whose favorite flag is set, and getCoverResId maps the same kinds to cover
 * drawables.
 */
package app.playlist;

import android.content.Context;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3player.R;

/**
 * Special playlist definitions.
 */
public class PlaylistDefaults {
    public static long lowestSpecialId = -999L;
    public static long recentlyPlayedId = -1L;
    public static long recentlyAddedId = -3L;
    public static long featuredId = -4L;
    public static long mostPlayedId = -2L;
    public static long unusedSpecialId = -1000L;

    /**
     * The four factories pass the same trailing arguments and differ only in id and name string.
     */
    public static Playlist createFeaturedPlaylist(Context context) {
        return new Playlist(Long.valueOf(featuredId), context.getString(R.string.str_s_featured),
                false, 0L, 0L, 0, 1, false, 0);
    }

    public static Playlist createRecentlyPlayedPlaylist(Context context) {
        return new Playlist(Long.valueOf(recentlyPlayedId), context.getString(R.string.str_s_recently_played),
                false, 0L, 0L, 0, 1, false, 0);
    }

    public static Playlist createRecentlyAddedPlaylist(Context context) {
        return new Playlist(Long.valueOf(recentlyAddedId), context.getString(R.string.str_s_recently_added),
                false, 0L, 0L, 0, 1, false, 0);
    }

    public static Playlist createMostPlayedPlaylist(Context context) {
        return new Playlist(Long.valueOf(mostPlayedId), context.getString(R.string.str_s_most_played),
                false, 0L, 0L, 0, 1, false, 0);
    }

    /**
     * Featured playlists are not counted here. getFavorite is reached only when all three id
     * checks fail; a playlist with id -2, for example, returns true without it being read.
     */
    public static boolean isSpecialPlaylist(Playlist playlist) {
        return isRecentlyPlayedPlaylist(playlist)
                || isRecentlyAddedPlaylist(playlist)
                || isMostPlayedPlaylist(playlist)
                || playlist.getFavorite();
    }

    public static boolean isFeaturedPlaylist(Playlist playlist) {
        return playlist != null && playlist.getId() == featuredId;
    }

    public static boolean isRecentlyAddedPlaylist(Playlist playlist) {
        return playlist != null && playlist.getId() == recentlyAddedId;
    }

    public static boolean isRecentlyPlayedPlaylist(Playlist playlist) {
        return playlist != null && playlist.getId() == recentlyPlayedId;
    }

    public static boolean isMostPlayedPlaylist(Playlist playlist) {
        return playlist != null && playlist.getId() == mostPlayedId;
    }

    /**
     * Favorite is checked first, so a favorite playlist gets the favorites cover whatever its id.
     * A featured playlist (-4) and ordinary ones fall through to the default album cover.
     */
    public static int getCoverResId(Playlist playlist) {
        if (playlist.getFavorite()) {
            return R.drawable.ic_cover_playlist_favorites;
        }
        if (isRecentlyPlayedPlaylist(playlist)) {
            return R.drawable.ic_cover_playlist_recent_played;
        }
        if (isRecentlyAddedPlaylist(playlist)) {
            return R.drawable.ic_cover_playlist_recent_added;
        }
        if (isMostPlayedPlaylist(playlist)) {
            return R.drawable.ic_cover_playlist_most_played;
        }
        return R.drawable.ic_cover_album_default;
    }

}
