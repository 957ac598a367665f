/*
 * View for a playlist list that also receives every PlaylistListener callback and reports whether
 * selection mode is on.
 */
package app.playlist;

import com.obralix.music.data.models.Playlist;

import app.base.LazyView;

import java.util.List;

/**
 * View contract for playlist lists.
 */
public interface PlaylistSelectionView extends LazyView, PlaylistListener {
    boolean isSelectionMode();

    void showPlaylists(List<Playlist> playlistList);

    void hideLoading();
}
