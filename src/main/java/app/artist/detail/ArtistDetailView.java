/*
 * Callback contract the artist detail presenter drives: it pushes album and song lists, and
 * signals onLoadFinished when a banner-ads-loaded event arrives.
 */
package app.artist.detail;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;

import app.base.LazyView;
import app.songlist.SongItemListener;

import java.util.List;

public interface ArtistDetailView extends LazyView, SongItemListener {

    void showAlbums(List<Album> albumList);

    void showSongs(List<Song> songList);

    void onLoadFinished();
}
