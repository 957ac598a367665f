/*
 * Presenter for a dialog that adds a chosen set of songs to one or more playlists. A caller first
 * passes a Bundle to collectSongsFromBundle. That call resolves one source (song, album, artist,
 * playlist, folder or genre) into selectedSongs and builds the prompt text. The view then lists
 * playlists, may create new ones, and finally calls addSongsToPlaylists with the chosen ids. The
 * presenter registers on the default EventBus when constructed and reloads playlists on playlist
 * events, so detachView must be called to unregister it.
 */
package playlistpicker;

import android.content.Context;
import android.os.Bundle;

import app.locale.AppContextProvider;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;

import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import settings.AppSettings;

import org.greenrobot.eventbus.ThreadMode;

import app.util.SongUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ApplicationModule;

import app.event.Event;
import app.event.EventType;

import app.playlist.PlaylistDefaults;

public class PlaylistPickerPresenter extends BasePresenter<PlaylistPickerView> {
    /**
     * Accumulates across calls. Nothing here clears it, so collecting from a second bundle appends
     * to the first set.
     */
    private List<Song> selectedSongs = new ArrayList<>();
    private GreenDAOHelper daoHelper;
    private Context context;

    public PlaylistPickerPresenter(Context context) {
        this.context = context;
        this.daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        // Registration starts at construction rather than at attach, so events can reach
        // loadPlaylists before a view exists; that method checks for a null view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing without a view. Reads playlists with the stored sort key and direction and
     * calls resetSongList on each. It then passes the list, which may be null or empty, straight
     * to the view.
     */
    public void loadPlaylists() {
        if (getView() != null) {
            List<Playlist> tblPlayLists = daoHelper.getPlaylistList(PreferenceHelper.getPlaylistSort(context),
                    PreferenceHelper.isPlaylistSortAscending(context), false);
            if (tblPlayLists != null && !tblPlayLists.isEmpty()) {
                for (Playlist tblPlayList : tblPlayLists) {
                    tblPlayList.resetSongList();
                }
            }
            getView().showPlaylists(tblPlayLists);
        }
    }

    /**
     * Needs an attached view. Only the first key found is used, checked in the order SONG_ID,
     * ALBUM_NAME, ARTIST_NAME, PLAYLIST_ID, FOLDER_ID, GENRE_NAME. With none of them, no songs are
     * added and the message is the add text, then empty quotes, then the to-playlist text.
     */
    public void collectSongsFromBundle(Bundle args) {
        if (getView() == null)
            return;
        loadPlaylists();
        StringBuilder msg = new StringBuilder();
        msg.append(context.getString(R.string.str_msg_add)).append(" \"");
        if (args.containsKey("SONG_ID")) {
            Song song = daoHelper.getSong(args.getLong("SONG_ID"));
            msg.append(song.getTitle());
            selectedSongs.add(song);
        } else if (args.containsKey("ALBUM_NAME")) {
            String albumName = args.getString("ALBUM_NAME");
            msg.append(albumName);
            List<Song> songs = daoHelper.getSongListInAlbum(albumName, SongSort.NAME, true);
            // A null query result becomes an empty list, since ArrayList.addAll throws on null.
            selectedSongs.addAll(songs == null ? new ArrayList<>() : songs);
        } else if (args.containsKey("ARTIST_NAME")) {
            String artistName = args.getString("ARTIST_NAME");
            msg.append(artistName);
            List<Song> songs = daoHelper.getSongListOfArtist(artistName, SongSort.NAME, true);
            selectedSongs.addAll(songs == null ? new ArrayList<>() : songs);
        } else if (args.containsKey("PLAYLIST_ID")) {
            List<Song> songsTemp = null;
            long tempId = args.getLong("PLAYLIST_ID");
            // Built-in playlists take their songs from their own queries
            if (tempId == PlaylistDefaults.recentlyAddedId) {
                // Recently added uses the cutoff from app settings. Recently played uses the
                // general song sort preference instead of the name sort used for albums, artists
                // and genres.
                long addedCutoffMillis = AppSettings.getInstance(context).getAddedCutoffMillis();
                songsTemp = daoHelper.getLastAddedSongList(addedCutoffMillis);
                msg.append(AppContextProvider.getLocalizedContext(BaseApplication.instance).getString(R.string.str_s_recently_added));
            } else if (tempId == PlaylistDefaults.mostPlayedId) {
                songsTemp = daoHelper.getSongListMostPlayed();
                msg.append(AppContextProvider.getLocalizedContext(BaseApplication.instance).getString(R.string.str_s_most_played));
            } else if (tempId == PlaylistDefaults.recentlyPlayedId) {
                songsTemp = ApplicationModule.getInstance().getGreenDaoHelper().getSongListInHistory(
                        PreferenceHelper.getSongSortBy(context), PreferenceHelper.isSongSortAscending(context));
                msg.append(AppContextProvider.getLocalizedContext(BaseApplication.instance).getString(R.string.str_s_recently_played));
            } else {
                Playlist playlist = daoHelper.getPlaylist(tempId);
                msg.append(playlist.getShowedPlaylistName());
                songsTemp = playlist.getAvailableSongList();
            }
            selectedSongs.addAll(songsTemp == null ? new ArrayList<>() : songsTemp);
        } else if (args.containsKey("FOLDER_ID")) {
            long folderId = args.getLong("FOLDER_ID");
            Folder folder = daoHelper.getFolder(folderId);
            // An unknown folder id adds no songs and leaves the name out of the message.
            if (folder != null) {
                msg.append(folder.getName());
                List<Song> data = folder.getSongList();
                selectedSongs.addAll(data == null ? new ArrayList<>() : data);
            } else {
                selectedSongs.addAll(new ArrayList<>());
            }
        } else if (args.containsKey("GENRE_NAME")) {
            String genreName = args.getString("GENRE_NAME");
            msg.append(genreName);
            List<Song> songs = daoHelper.getSongListOfGenre(genreName, SongSort.NAME, true);
            selectedSongs.addAll(songs == null ? new ArrayList<>() : songs);
        }

        msg.append("\" ").append(context.getString(R.string.str_lbl_to_playlist));
        getView().showMessage(msg.toString().trim());
    }

    /**
     * True when the DAO finds a playlist under this name; createPlaylist does not run this check
     * itself.
     */
    public boolean isPlaylistNameTaken(String name) {
        Playlist existPlaylist = daoHelper.getPlaylistByName(name);
        return existPlaylist != null;
    }

    /**
     * New playlists start in manual ascending order, with created and modified both taken from the
     * current time.
     */
    public void createPlaylist(String name) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(name);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        playlist.setSortType(SongSort.MANUAL.getType());
        playlist.setIsSortAsc(1);
        daoHelper.savePlayList(playlist);
    }

    /**
     * An empty id list shows a toast and saves nothing. For each playlist, positions continue from
     * its current maximum, and songs already in it are skipped without using a position. Example:
     * with a maximum of 4 and songs A, B, C where B is present, A gets 5 and C gets 6. All joins
     * are saved in one call after the loop, and onSongsAdded runs only if a view is still
     * attached.
     */
    public void addSongsToPlaylists(List<Long> mSelectedPlaylistId) {
        if (mSelectedPlaylistId.isEmpty()) {
            SongUtils.showStringResourceToast(context, R.string.str_msg_add_at_least_one_playlist, "stplpresenter");
            return;
        }

        List<JoinSongWithPlayList> tblJoins = new ArrayList<>();
        for (Long playlistId : mSelectedPlaylistId) {
            int pos = ApplicationModule.getInstance().getGreenDaoHelper().getMaxPosOfPlaylist(playlistId) + 1;
            for (Song song : selectedSongs) {
                boolean isExistSongInPlaylist = ApplicationModule.getInstance().getGreenDaoHelper().isExistSongInPlayList(song.getId(), playlistId);
                if (isExistSongInPlaylist) {
                    continue;
                }

                JoinSongWithPlayList joinTable = new JoinSongWithPlayList();
                joinTable.setPlaylistId(playlistId);
                joinTable.setSongId(song.getId());
                joinTable.setPos(pos++);
                tblJoins.add(joinTable);
            }
        }
        ApplicationModule.getInstance().getGreenDaoHelper().saveJoins(tblJoins);
        if (getView() != null) {
            getView().onSongsAdded();
        }
    }


    /**
     * Delivered on the main thread. A change to the list of playlists and a change to one playlist
     * both reload the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            loadPlaylists();
        } else if (event.getType() == EventType.PLAYLIST_CHANGED) {
            loadPlaylists();
        }
    }
}
