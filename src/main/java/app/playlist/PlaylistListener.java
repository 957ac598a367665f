package app.playlist;

import android.view.View;

import com.obralix.music.data.models.Playlist;

/**
 * Callbacks for playlist interactions.
 */
public interface PlaylistListener {
    void onPlaylistSelected(Playlist playlist);

    /**
     * Receives the clicked view together with the playlist and its position.
     */
    void onPlaylistMenuClick(View view, Playlist playlist, int position);

    void onRefresh();

    void onPositionChanged(int position);
}
