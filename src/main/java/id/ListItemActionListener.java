package id;

import android.view.View;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;

import app.base.LazyView;
import app.songlist.SongItemListener;

import java.util.List;

/**
 * View contract for genre details: the related albums come from GenrePresenter, the songs are
 * listed by a child SongsFragment, so the song callbacks have empty defaults.
 */
public interface ListItemActionListener extends LazyView, SongItemListener {

    void showAlbums(List<Album> albums);

    default void showLoading() {
    }

    default void showSongs(List data) {
    }

    @Override
    default void onSongClick(Song song, int position) {
    }

    @Override
    default void onSongMoreClick(View view, Song song, int position) {
    }
}
