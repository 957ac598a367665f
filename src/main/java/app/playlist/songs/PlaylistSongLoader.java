/*
 * Loads the song list for one playlist by choosing a DAO query from the playlist's id. The three
 * built-in playlists (recently played, most played and recently added) each get a dedicated query.
 * Every other id gets a playlist query sorted by the playlist-detail preferences. The result is
 * never null.
 */
package app.playlist.songs;

import android.content.Context;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import app.ApplicationModule;
import app.playlist.PlaylistDefaults;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

import settings.AppSettings;

public class PlaylistSongLoader {

    private final Context context;
    private final CompositeDisposable listener;
    private final GreenDAOHelper daoHelper;
    private final Playlist playlist;

    public PlaylistSongLoader(Context context,
                              CompositeDisposable listener,
                              Playlist playlist) {
        this.context = context;
        this.listener = listener;

        daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        this.playlist = playlist;
    }

    public List<Song> loadSongs() {
        // The playlist's own sort type and direction are read here. Only the recently played
        // branch uses them.
        SongSort songSort = SongSort.getSongSort(playlist.getSortType());
        boolean isAsc = playlist.getIsSortAsc() == 1;
        List<Song> songList;

        if (playlist.getId() == PlaylistDefaults.recentlyPlayedId) {
            // A history sort type of 0 is replaced with NAME before querying.
            if (songSort.getType() == 0)
                songSort = SongSort.NAME;
            songList = ApplicationModule.getInstance().getGreenDaoHelper().getSongListInHistory(songSort, isAsc);
        } else if (playlist.getId() == PlaylistDefaults.mostPlayedId) {
            // Most played takes no sort arguments, so this list ignores the playlist's sort
            // fields.
            songList = daoHelper.getSongListMostPlayed();
        } else if (playlist.getId() == PlaylistDefaults.recentlyAddedId) {
            // The cutoff comes from app settings, so the recently added list changes with that
            // setting rather than with the playlist.
            long cutoffMillis = AppSettings.getInstance(context).getAddedCutoffMillis();
            songList = daoHelper.getLastAddedSongList(cutoffMillis);
        } else {
            // User playlists are sorted by the shared playlist-detail preferences, not by the
            // playlist's own sort fields.
            songList = daoHelper.getSongListOfPlaylist(
                    playlist.getId(),
                    PreferenceHelper.getSongSortPlaylistDetailsBy(context),
                    PreferenceHelper.isSongSortPlaylistDetailsAscending(context)
            );
        }

        // Normalizing null to an empty list lets callers iterate without a null check.
        if (songList == null) {
            songList = new ArrayList<>();
        }
        return songList;
    }
}
