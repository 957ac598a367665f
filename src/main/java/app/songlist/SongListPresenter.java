/*
 * Loads the songs for one list screen off the main thread and delivers them to a SongListView on
 * the main thread. The source depends on the arguments: an explicit song list, an album, artist,
 * playlist, genre or folder, or the whole library with its sort preferences. setArguments stores
 * those arguments and starts the first load. EventBus events about library, playlist and sort
 * changes trigger reloads, rescans or single-song removals. The constructor registers on EventBus
 * and detachView unregisters, so each presenter must be detached once it is no longer used.
 */
package app.songlist;

import android.content.Context;
import android.os.Bundle;

import adsconfig.DataType;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;
import app.event.EventType;
import app.playlist.PlaylistDefaults;
import app.playlist.songs.PlaylistSongLoader;
import app.util.SongUtils;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.CallbackStubs;
import com.obralix.music.helper.SongScanner;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.utility.DebugLog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class SongListPresenter extends BasePresenter<SongListView> implements SongScanner.ScanListener {
    private final Context context;
    /**
     * Chooses the source in loadSongs: 1 album, 2 artist, 3 playlist, 4 genre, 5 folder, and
     * anything else the whole library.
     */
    private int songListType = 0;
    /**
     * Created lazily by reloadSongs and refilled on each successful load; getSongs returns this
     * same list.
     */
    private List<Song> songs;
    private io.reactivex.disposables.Disposable songDisposable;
    private Bundle arguments;
    private SongScanner songLoader;
    /**
     * Set when a song is added after a cut and cleared once the folder songs load.
     */
    private boolean songsChanged = false;
    private GreenDAOHelper daoHelper;
    /**
     * Passed to both the library query and filterValidSongs, so both steps agree on whether song
     * duration counts.
     */
    private boolean ignoreSongDuration;

    public SongListPresenter(Context context) {
        this.context = context;
        daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        // Paired with the EventBus.getDefault().unregister(this) call in detachView.
        EventBus.getDefault().register(this);
    }

    public void reloadSongs() {
        // Makes sure onSongListLoaded and onLoadError have a list to clear.
        if(songs == null)
            songs = new ArrayList<>();
        // Nothing is loaded while no view is attached.
        if (getView() != null) {
            getView().hideContent();
            if (daoHelper == null) {
                // The DAO may have been unavailable at construction time, so the module is
                // initialised here on demand before the query.
                ApplicationModule appModule = ApplicationModule.getInstance();
                if (!appModule.isInitialized()) appModule.init(context);
                daoHelper = appModule.getGreenDaoHelper();
            }
            if (songDisposable != null && !songDisposable.isDisposed()) {
                // Cancels any load still running, so an older result cannot overwrite a newer one.
                songDisposable.dispose();
            }

            songDisposable = Single.<List<Song>>create((emitter) -> {
                loadSongs(emitter);
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe((songs) -> {
                    onSongListLoaded(songs);
                }, (error) -> {
                    onLoadError(error);
                });

        }
    }

    private void loadSongs(SingleEmitter emitter) {
        List<Song> songs = null;

        // An explicit song list in the arguments wins over every songListType.
        if (arguments != null && arguments.containsKey("EXTRA_SONG_LIST")) {
            songs = arguments.getParcelableArrayList("EXTRA_SONG_LIST");
        } else if (arguments != null && songListType == 1) {
            Album album = arguments.getParcelable("EXTRA_ALBUM_OBJ");
            songs = daoHelper.getSongListInAlbum(album.getAlbumName(),
                    PreferenceHelper.getSongSortInAlbumBy(context),
                    PreferenceHelper.isSongSortInAlbumAscending(context));
        } else if (arguments != null && songListType == 2) {
            Artist artist = arguments.getParcelable("EXTRA_ARTIST_OBJ");
            songs = daoHelper.getSongListOfArtist(artist.getArtistName(),
                    PreferenceHelper.getSongSortArtistDetailsBy(context),
                    PreferenceHelper.isSongSortArtistDetailsAscending(context));
        } else if (arguments != null && songListType == 3) {
            Playlist playlist = arguments.getParcelable("EXTRA_PLAYLIST_OBJ");
            // The playlist loader is tied to this presenter's disposables, unlike the DAO queries.
            PlaylistSongLoader loader = new PlaylistSongLoader(context, disposables, playlist);
            songs = loader.loadSongs();
        } else if (arguments != null && songListType == 4) {
            Genre genre = arguments.getParcelable("EXTRA_GENRE_OBJ");
            songs = daoHelper.getSongListOfGenre(genre.getGenreName(),
                    PreferenceHelper.getSongSortGenreDetailsBy(context),
                    PreferenceHelper.isSongSortGenreDetailsAscending(context));
        } else if (arguments != null && songListType == 5) {
            long folderId = arguments.getLong("EXTRA_FOLDER_ID");
            songs = daoHelper.getSongListInFolder(folderId,
                    PreferenceHelper.getSongSortFolderDetailsBy(context),
                    PreferenceHelper.isSongSortFolderDetailsAscending(context));
        } else {
            if (ignoreSongDuration) {
                songs = daoHelper.getSongListIgnoreSongDuration(PreferenceHelper.getSongSortBy(context),
                        PreferenceHelper.isSongSortAscending(context));
            } else {
                songs = daoHelper.getSongList(PreferenceHelper.getSongSortBy(context),
                        PreferenceHelper.isSongSortAscending(context));
            }
            // Only the whole-library result is shared through appComponent as DataType.SONGS.
            if (BaseApplication.getInstance() != null) {
                BaseApplication.getInstance().appComponent.setData(DataType.SONGS, songs);
            }
        }
        // Copies the result so retainAll below does not change the list returned by the source.
        List<Song> songList = new ArrayList<>(songs);
        if (arguments != null && arguments.containsKey(AddAudioBookActivity.extraAddSongType)) {
            if (context instanceof AddAudioBookActivity) {
                AddAudioBookActivity addSongActivity = (AddAudioBookActivity) context;
                // Get same song between audio book songs list and device songs list
                songList.retainAll(addSongActivity.getSongs());
            }
        }

        // The result is filtered before delivery and skipped if the load was cancelled.
        if (!emitter.isDisposed()) emitter.onSuccess(SongUtils.filterValidSongs(songList, ignoreSongDuration));
    }

    private void onSongListLoaded(List<Song> songs) {
        // Cleared even when the view has gone, so a detached presenter ends with an empty list.
        this.songs.clear();
        if (isViewAttached()) {
            this.songs.addAll(songs);
            getView().showSongs(songs);
        }
    }

    private void onLoadError(Throwable e) {
        // Logs the error's cause, not the error itself.
        DebugLog.loge(e.getCause());
        songs.clear();
        if (isViewAttached())
            getView().showSongs(new ArrayList<>());
    }

    private void removeSongFromList(String data, ObservableEmitter emitter) {
        if (songs != null && !songs.isEmpty()) {
            for (Song song : songs) {
                if (song.getData().equals(data)) {
                    songs.remove(song);
                    // The break is needed: removing inside a for-each and then continuing would
                    // throw ConcurrentModificationException. Only the first song with matching
                    // data is removed.
                    break;
                }
            }
            // The list is emitted only if it was non-empty; the stream completes either way.
            if (!emitter.isDisposed()) emitter.onNext(songs);
        }
        emitter.onComplete();
    }

    private void showSongs(List<Song> songs) {
        if (getView() != null) {
            getView().showSongs(songs);
        }
    }

    private void showLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
        try {
            if (getView() != null) {
                getView().showSongs(new ArrayList<>());
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void deleteSong(String data) {
        // Runs and delivers on the main thread, so the list is changed on the same thread that
        // reads it for display.
        io.reactivex.disposables.Disposable disposable = Observable.<List<Song>>create((emitter) -> {
            removeSongFromList(data, emitter);
        }).subscribeOn(rx.AndroidSchedulers.mainThread())
            .observeOn(rx.AndroidSchedulers.mainThread())
            .subscribe((songs) -> {
                showSongs(songs);
            }, (error) -> {
                showLoadError(error);
            });
        // Added to disposables, so it is cleared along with the presenter's other work.
        disposables.add(disposable);
    }

    @Override
    public void onScanStarted() {
        // The scan-progress callbacks are forwarded to CallbackStubs with this presenter.
        CallbackStubs.clear(this);
    }

    @Override
    public void onPathScanned(String path) {
        CallbackStubs.setTitle(this, path);
    }

    @Override
    public void onSongsLoaded(List songs) {
        CallbackStubs.setItems(this, songs);
    }

    @Override
    public void onScanFinished(boolean changed) {
        // The event goes out only when the scan reports a change. This presenter receives it too
        // and reloads if isEmpty holds.
        if (getView() != null) {
            getView().hideLoading();
        }
        if (changed)
            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
    }

    @Override
    public void onFolderSongsLoaded(List<Song> folderSongs) {
        if (getView() != null) {
            // Unlike onScanFinished, a folder load always posts SONG_LIST_CHANGED.
            getView().hideLoading();
        }
        songsChanged = false;
        EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
    }

    @Override
    public void detachView() {
        // Cancels the pending load as well as the base cleanup, then drops the EventBus
        // registration made in the constructor.
        super.detachView();
        if (songDisposable != null && !songDisposable.isDisposed())
            songDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setArguments(Bundle args) {
        // Null arguments are ignored, including the reload. If the type key is missing,
        // songListType keeps its previous value.
        if (args != null) {
            arguments = args;
            if (args.containsKey("EXTRA_SONG_LIST_TYPE"))
                songListType = args.getInt("EXTRA_SONG_LIST_TYPE");
            reloadSongs();
        }
    }

    /**
     * Saves a dragged playlist's order as its songs' positions; the playlist details then show
     * their manual order, ascending, so the saved order is the one shown. One thread writes each
     * step of a drag in turn; the write is kept out of disposables, so closing the screen keeps it.
     */
    public void saveSongOrder(List<Song> songs, long playlistId) {
        PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.MANUAL);
        PreferenceHelper.setSongSortPlaylistDetailsAscending(context, true);
        // The copy freezes the order as it is now; later changes to the caller's list do not
        // affect the background write.
        List<Song> ordered = new ArrayList<>(songs);
        Completable.fromAction(() -> daoHelper.saveSongOrderInPlaylist(ordered, playlistId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .subscribe(() -> { }, DebugLog::loge);
    }

    //region ****** EventBus ******
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {

        Playlist playlistExtra = null;
        // Read again for each event, so the current arguments decide which playlist this screen
        // shows.
        if (arguments != null && arguments.containsKey("EXTRA_PLAYLIST_OBJ"))
            playlistExtra = arguments.getParcelable("EXTRA_PLAYLIST_OBJ");

        if (event.getType() == EventType.RECENT_PLAYED_LIST_CHANGED && playlistExtra != null
            && playlistExtra.getId() == PlaylistDefaults.recentlyPlayedId) {
            // Recently-played changes reload only a recently-played playlist screen, and only when
            // the event is marked consumed.
            if (event.isConsumed()) reloadSongs();

        } else if (event.getType() == EventType.A_SONG_ADDED_AFTER_CUT) {
            // A song added after a cut triggers a library rescan, whose finish posts
            // SONG_LIST_CHANGED.
            rescanLibrary();
            songsChanged = true;

        } else if (event.getType() == EventType.PLAYLIST_CHANGED) {
            // The event's timestamp carries a playlist id. The screen reloads when it equals this
            // playlist's id or 101.
            if (playlistExtra != null && (event.getTimestamp() == playlistExtra.getId()
                || event.getTimestamp() == 101L))
                reloadSongs();
        } else if (getView() != null && getView().isEmpty()) {
            // These remaining events are acted on only while the view reports isEmpty as true.
            if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_SORT) {
                reloadSongs();
            } else if (event.getType() == EventType.SONG_DELETED) {
                deleteSong(event.getDetail());
            } else if (event.getType() == EventType.MAIN_NATIVE_BANNER_ADS_LOADED) {
                getView().showLoading();
            }
        }
    }
    //endregion ****** EventBus ******

    public void rescanLibrary() {
        // A rescan requested while a scan is running is dropped, so only one SongScanner works at
        // a time.
        if (songLoader == null || !songLoader.isScanning()) {
            songLoader = new SongScanner(context, disposables, this);
            songLoader.startRefresh(true);
        }

    }


    public void setIgnoreSongDuration(boolean ignoreSongDuration) {
        this.ignoreSongDuration = ignoreSongDuration;
    }
}
