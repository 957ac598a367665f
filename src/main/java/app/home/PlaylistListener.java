/*
 * Callbacks for a tapped song, passed with its list and index, or for a tapped playlist.
 */
package app.home;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;

import java.util.List;

public interface PlaylistListener {

    void onSongClick(List<Song> songs, Song song, int index);

    void onPlaylistClick(Playlist playlist);

}
