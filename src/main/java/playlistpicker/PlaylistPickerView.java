/*
 * Callbacks the playlist picker presenter uses to show playlists and the prompt, and to report
 * completion.
 */
package playlistpicker;

import com.obralix.music.data.models.Playlist;

import app.base.LazyView;

import java.util.List;

public interface PlaylistPickerView extends LazyView {
    void showPlaylists(List<Playlist> tblPlayLists);

    void showMessage(String msg);

    void onSongsAdded();
}
