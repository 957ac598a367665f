/*
 * Static hooks behind the PlaylistListener default methods. Each body is empty, so those callbacks
 * do nothing unless an implementer overrides them.
 */
package app.playlist;

import android.view.View;

import com.obralix.music.data.models.Playlist;

/**
 * Empty default implementations of optional PlaylistListener callbacks.
 */
public final class PlaylistClickHelper {

    public static void dispatchPlaylistClick(PlaylistListener listener, View view, Playlist playlist, int position) {
    }

    public static void dispatchRefresh(PlaylistListener listener) {
    }

    public static void dispatchPosition(PlaylistListener listener, int position) {
    }
}
