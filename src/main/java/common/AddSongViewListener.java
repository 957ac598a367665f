package common;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;

import app.base.LazyView;

import java.util.List;

/**
 * View of AddSongPresenter: the lists it loads for each source, the songs it saved as audiobooks
 * and the reload it asks for. Loading shows the screen's progress.
 */
public interface AddSongViewListener extends LazyView {

    default void showLoading() {
        hideContent();
    }

    default void hideLoading() {
        showContent();
    }

    void showSongs(List<Song> songs);

    void showAlbums(List<Album> albums);

    void showArtists(List<Artist> artists);

    void showFolders(List<Folder> folders);

    void showFileInfos(List<FileInfo> files, boolean browserHasSong);

    void onAudioBooksAdded(List<Song> addedSongs);

    void refreshData();
}
