/*
 * Connects a playlist list to an AddToPlaylistPresenter for a fixed array of songs. Picking a
 * playlist adds those songs to it, and the position, refresh and menu-click callbacks are passed,
 * with this listener, to PlaylistClickHelper.
 */
package playlistdialog;

import android.view.View;

import app.playlist.PlaylistClickHelper;
import app.playlist.PlaylistListener;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;

public final class PlaylistMenuListener implements PlaylistListener {

    public final AddToPlaylistPresenter presenter;
    public final Song[] songs;

    public PlaylistMenuListener(AddToPlaylistPresenter presenter, Song[] songs) {
        this.presenter = presenter;
        this.songs = songs;
    }

    @Override
    public void onPositionChanged(int position) {
        PlaylistClickHelper.dispatchPosition(this, position);
    }

    @Override
    public void onRefresh() {
        PlaylistClickHelper.dispatchRefresh(this);
    }

    /**
     * Final, so subclasses cannot change the path from a chosen playlist to adding the songs held
     * here.
     */
    @Override
    public final void onPlaylistSelected(Playlist playlist) {
        presenter.addSongsToPlaylist(songs, playlist);
    }

    @Override
    public void onPlaylistMenuClick(View view, Playlist playlist, int position) {
        PlaylistClickHelper.dispatchPlaylistClick(this, view, playlist, position);
    }
}
