/*
 * Callbacks for playlist rows. Only onPlaylistSelected must be implemented, since the other three
 * default to PlaylistClickHelper methods that do nothing.
 */
package app.playlist;

import android.view.View;

import com.obralix.music.data.models.Playlist;

/**
 * Callbacks for playlist interactions.
 */
public interface PlaylistListener {
    void onPlaylistSelected(Playlist playlist);

    default void onPlaylistMenuClick(View view, Playlist playlist, int position) {
        PlaylistClickHelper.dispatchPlaylistClick(this, view, playlist, position);
    }

    default void onRefresh() {
        PlaylistClickHelper.dispatchRefresh(this);
    }

    default void onPositionChanged(int position) {
        PlaylistClickHelper.dispatchPosition(this, position);
    }
}
