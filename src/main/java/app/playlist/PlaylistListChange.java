package app.playlist;

import com.obralix.music.data.models.Playlist;

import java.util.List;

/**
 * Holds an old and a new playlist list.
 */
public class PlaylistListChange {
    public List<Playlist> oldPlaylists;
    public List<Playlist> newPlaylists;

    /**
     * Keeps both list references as passed; nothing is copied or checked for null.
     */
    public PlaylistListChange(List<Playlist> oldPlaylists, List<Playlist> newPlaylists) {
        this.oldPlaylists = oldPlaylists;
        this.newPlaylists = newPlaylists;
    }
}
