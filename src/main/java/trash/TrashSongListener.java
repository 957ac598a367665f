package trash;

import com.obralix.music.data.models.Song;

import java.util.List;

import app.base.MvpView;
import app.songlist.SongItemListener;

/**
 * The trash screen as its presenter and song list see it.
 */
public interface TrashSongListener extends MvpView, SongItemListener {

    void onSongAction(Song song, int action);

    /**
     * Shows the banner when the feature gate allows it.
     */
    void refreshContent();

    void showSongs(List<Song> songs);

    void clearSelectedSongs();

    void onSongsChanged();
}
