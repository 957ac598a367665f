/*
 * The screen contract the presenter drives: show songs, toggle loading, report emptiness, and
 * receive row callbacks.
 */
package app.songlist;

import com.obralix.music.data.models.Song;

import app.base.LazyView;

import java.util.List;

public interface SongListView extends SongItemListener, LazyView {
    void showSongs(List<Song> songs);

    void showLoading();

    void hideLoading();

    boolean isEmpty();
}
