/*
 * Loads the user's playlists and the smart (system) playlists on RxJava io threads, keeps the
 * combined result in the playlists field, and pushes it, or a name-filtered view of it, to the
 * attached PlaylistSelectionView on the main thread. Search text passes through a debounced
 * subject, and a filter result is shown only if its query is still the latest one. On first run it
 * can import playlists from two content providers, merge their names, and save them. It also
 * deletes selected playlists, saves a manual order on a shared single-thread executor, and reacts
 * to EventBus events while a view is attached. Every Rx subscription is added to the inherited
 * disposables container.
 */
package app.playlist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;
import app.event.EventType;
import app.playlist.songs.PlaylistSongLoader;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import app.util.SongUtils;
import app.backup.PlaylistBackupHelper;
import adsconfig.DataType;
import ads.FirebaseEventTracker;
import settings.AppSettings;
import rx.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter's mutable state (playlists, searchText, released, systemDisabled) is read and
 * written from both the main thread and io threads by the pipelines below. Callers pick a load
 * path: loadInitial for first display, reloadPlaylists for a full rebuild, or the refresh methods
 * for single smart playlists.
 */
public class PlaylistPresenter extends BasePresenter<PlaylistSelectionView> {

    /**
     * The list most recently built for the view. After a full load its order is the system
     * playlists, then a separator whose id is lowestSpecialId, then the custom playlists. After
     * reloadSystemPlaylists it holds only system playlists. The field is final, so it is cleared
     * and refilled rather than replaced.
     */
    private final List<Playlist> playlists = new ArrayList<>();
    /**
     * Emissions reach onSearchChanged only after 300 ms with no newer value.
     */
    private PublishSubject<String> searchSubject;
    /**
     * The last debounced query. It starts empty, and empty means no filter. onPlaylistsLoaded
     * checks it to decide between showing the full list and re-running the filter.
     */
    private String searchText = "";
    private final Context context;
    /**
     * The latest order-saving task, kept so that startSaveOrder can cancel it before queuing a
     * newer one.
     */
    private SaveOrderTask saveOrderTask;
    /**
     * Re-fetched lazily by the load methods and loadInitial if it is null.
     */
    private GreenDAOHelper dbHelper;
    /**
     * When true, system playlists and the separator are left out of a full load.
     */
    private boolean systemDisabled;
    /**
     * Static, so all presenter instances share one executor. It is created on the first
     * startSaveOrder call and never shut down here. Having a single thread means submitted saves
     * run one at a time, in submission order.
     */
    private static ExecutorService executor;
    /**
     * Set by markReleased. From then on, reloadPlaylists and the three refresh methods only run
     * reloadSystemPlaylists.
     */
    private boolean released;

    public PlaylistPresenter(Context context) {
        this.context = context;
        dbHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        // Built once per presenter, so its one subscription lives until disposables is cleared.
        setupSearch();
    }

    private void setupSearch() {
        searchSubject = PublishSubject.create();
        // Debounce passes on only the last query of a burst. For example, "r", "ro" and "roc"
        // typed within 300 ms of each other produce a single call with "roc". An error ends this
        // subscription in RxJava, so after logLoadError no later query is handled.
        Disposable disposable = searchSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchChanged, PlaylistPresenter::logLoadError);
        disposables.add(disposable);
    }

    private void onSearchChanged(String query) {
        this.searchText = query;
        filterPlaylists(query);
    }

    /**
     * Copies the list on the calling thread so that the io-thread filter works on a snapshot that
     * later clears or refills of playlists cannot change mid-iteration. The copy holds the same
     * Playlist objects.
     */
    private void filterPlaylists(String query) {
        final List<Playlist> source = playlists != null ? new ArrayList<>(playlists) : new ArrayList<>();
        Disposable disposable = Observable.<List<Playlist>>create(emitter -> filterByName(source, query, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSearchResult(query, playlists, result),
                        error -> onSearchError(query, playlists, error));
        disposables.add(disposable);
    }

    /**
     * Emits either the matching subset or the base list itself when the query is null or empty;
     * base is already a copy. A null or empty base gives an empty list. Each shown name is tested
     * twice, once after UtilsLib.removeAccents and once unchanged, both lowercased, while the
     * query is only lowercased. For example, "ROCK" becomes "rock" and matches "My Rock Mix".
     */
    private static void filterByName(List<Playlist> base, String query, ObservableEmitter emitter) {
        List<Playlist> result = new ArrayList<>();
        if (base != null && !base.isEmpty()) {
            if (query == null || query.isEmpty()) {
                result = base;
            } else {
                String lowerQuery = query.toLowerCase();
                for (Playlist p : base) {
                    if (UtilsLib.removeAccents(p.getShowedPlaylistName()).toLowerCase().contains(lowerQuery)
                            || p.getShowedPlaylistName().toLowerCase().contains(lowerQuery)) {
                        result.add(p);
                    }
                }
            }
        }
        // onNext is skipped once the subscriber has disposed, but onComplete is still called.
        if (!emitter.isDisposed()) {
            emitter.onNext(result);
        }
        emitter.onComplete();
    }

    /**
     * Drops results whose query is no longer searchText. For example, a slow result for "ro" that
     * arrives after searchText became "roc" is ignored, so it cannot overwrite the newer list.
     */
    private void onSearchResult(String query, List<Playlist> source, List<Playlist> filtered) {
        if (getView() == null) return;
        if (query.equals(searchText) && source == playlists) {
            getView().showPlaylists(filtered);
        }
    }

    /**
     * For the current query, a failed filter clears the shown list instead of leaving stale
     * matches. Exceptions thrown by the view are caught and logged.
     */
    private void onSearchError(String query, List<Playlist> source, Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        try {
            if (getView() != null && query.equals(searchText) && source == playlists) {
                getView().showPlaylists(new ArrayList<>());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static void logLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Opens the backup dialog for the given list, then logs an analytics event with the menu name
     * and the chosen action.
     */
    public void backupPlaylists(BaseActivity activity, List<Playlist> playlistList) {
        PlaylistBackupHelper.showBackupDialog(activity, playlistList);
        FirebaseEventTracker.logExtraValueEvent("playlist_menu", "Backup");
    }

    /**
     * Full rebuild. Content is hidden first, and either onPlaylistsLoaded (unfiltered branch) or
     * onLoadError shows it again. After release it only reloads system playlists.
     */
    public void reloadPlaylists() {
        if (released) {
            reloadSystemPlaylists();
            return;
        }
        if (isViewAttached()) getView().hideContent();
        Disposable disposable = Observable.create(this::loadPlaylistsFromDb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlaylistsLoaded, this::onLoadError);
        disposables.add(disposable);
    }

    /**
     * The snapshot is a shallow copy made on the main thread, so the io-thread update in
     * loadMostPlayed changes the same Playlist objects that playlists holds, without iterating
     * playlists itself.
     */
    public void refreshMostPlayed() {
        if (released) {
            reloadSystemPlaylists();
            return;
        }
        final List<Playlist> snapshot = new ArrayList<>(playlists);
        Disposable disposable = Observable.<List<Playlist>>create(emitter -> loadMostPlayed(snapshot, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlaylistsResult, PlaylistPresenter::logFetchError);
        disposables.add(disposable);
    }

    /**
     * Recomputes only the recently-added entry; see loadRecentAdded.
     */
    public void refreshRecent() {
        if (released) {
            reloadSystemPlaylists();
            return;
        }
        Disposable disposable = Observable.create(this::loadRecentAdded)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecentAddedResult, PlaylistPresenter::logRecentError);
        disposables.add(disposable);
    }

    /**
     * Recomputes both the recently-played and the most-played entries; see
     * loadHistoryAndMostPlayed.
     */
    public void refreshHistory() {
        if (released) {
            reloadSystemPlaylists();
            return;
        }
        Disposable disposable = Observable.create(this::loadHistoryAndMostPlayed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHistoryResult, PlaylistPresenter::logHistoryError);
        disposables.add(disposable);
    }

    /**
     * Runs on an io thread and does all database and song-list work for a full load. It emits
     * exactly one PlaylistListChange and then completes.
     */
    private void loadPlaylistsFromDb(ObservableEmitter<PlaylistListChange> emitter) {
        if (dbHelper == null) {
            dbHelper = ApplicationModule.getInstance().getGreenDaoHelperOrInit(context);
        }
        // Sort field and direction come from stored preferences. The smart-playlist visibility
        // setting is passed through as the third argument.
        List<Playlist> customPlaylists = dbHelper.getPlaylistList(
                PreferenceHelper.getPlaylistSort(context),
                PreferenceHelper.isPlaylistSortAscending(context),
                isShowSystemPlaylists());

        // The system list is queried only when system playlists are neither disabled nor hidden;
        // otherwise it is an empty list, never null.
        List<Playlist> systemPlaylists = !systemDisabled && isShowSystemPlaylists()
                ? dbHelper.getSysPlaylistList()
                : new ArrayList<>();

        // Load song lists for each custom playlist
        if (customPlaylists != null && !customPlaylists.isEmpty()) {
            // For each custom playlist: clear the cached songs, load its songs with
            // PlaylistSongLoader, use the first song as the avatar (null when empty), then store
            // the count, the temporary song list and the total duration.
            for (Playlist playlist : customPlaylists) {
                playlist.resetSongList();
                List<Song> songs = new PlaylistSongLoader(context, disposables, playlist).loadSongs();
                if (!songs.isEmpty()) {
                    playlist.setSongAvatar(songs.get(0));
                } else {
                    playlist.setSongAvatar(null);
                }
                playlist.setNoOfTracks(songs.size());
                playlist.saveSongListTempAndUpdateNoOfTrack(songs);
                playlist.totalTime = calculateTotalTime(songs);
            }
        }

        // Load song lists for system playlists
        if (systemPlaylists != null && !systemPlaylists.isEmpty() && isShowSystemPlaylists()) {
            for (Playlist playlist : systemPlaylists) {
                playlist.resetSongList();
                playlist.setSongAvatar(dbHelper.getASongListOfPlaylist(playlist.getId()));
                List<Song> songs;
                if (playlist.getId() == PlaylistDefaults.recentlyAddedId) {
                    // The recently-added query takes its cutoff in milliseconds from AppSettings,
                    // read fresh on each load.
                    long cutoff = AppSettings.getInstance(context).getAddedCutoffMillis();
                    songs = dbHelper.getLastAddedSongList(cutoff);
                    playlist.totalTime = calculateTotalTime(songs);
                } else if (playlist.getId() == PlaylistDefaults.mostPlayedId) {
                    songs = dbHelper.getSongListMostPlayed();
                    playlist.totalTime = calculateTotalTime(songs);
                } else if (playlist.getId() == PlaylistDefaults.recentlyPlayedId) {
                    songs = ApplicationModule.getInstance().getGreenDaoHelper()
                            .getSongListInHistory(SongSort.NAME, false);
                    playlist.totalTime = calculateTotalTime(songs);
                } else {
                    songs = playlist.getSongShowInPlaylist();
                }
                playlist.saveSongListTempAndUpdateNoOfTrack(songs);
            }
        }

        // A null custom list becomes empty so that the shared data and the emitted change never
        // carry null.
        if (customPlaylists == null) customPlaylists = new ArrayList<>();

        if (BaseApplication.getInstance() != null) {
            // Publishes the custom playlists app-wide under DataType.PLAYLISTS, skipped when the
            // application instance is not available.
            BaseApplication.getInstance().appComponent.setData(DataType.PLAYLISTS, customPlaylists);
        }

        emitter.onNext(new PlaylistListChange(customPlaylists, systemPlaylists));
        emitter.onComplete();
    }

    /**
     * Rebuilds playlists on the main thread. newPlaylists is added only when system playlists are
     * shown and not disabled. The separator goes in only when oldPlaylists is non-empty and system
     * playlists are not disabled. Example: 3 system and 2 custom give [S1, S2, S3, separator, C1,
     * C2], 6 items; with systemDisabled the same input gives [C1, C2].
     */
    private void onPlaylistsLoaded(PlaylistListChange result) {
        if (!isViewAttached()) return;
        playlists.clear();
        if (!systemDisabled && isShowSystemPlaylists()) {
            playlists.addAll(result.newPlaylists);
        }
        if (!UtilsLib.isEmptyList(result.oldPlaylists)) {
            Playlist separator = new Playlist();
            separator.setId(PlaylistDefaults.lowestSpecialId);
            if (!systemDisabled) {
                playlists.add(separator);
            }
            playlists.addAll(result.oldPlaylists);
        }

        // With an active query, the new list is re-filtered so that the view keeps showing only
        // matches.
        if (searchText.isEmpty()) {
            getView().showPlaylists(playlists);
            getView().showContent();
        } else {
            filterPlaylists(searchText);
        }
    }

    /**
     * Shows content again so that the hideContent from reloadPlaylists does not leave the screen
     * blank.
     */
    private void onLoadError(Throwable throwable) {
        if (isViewAttached()) getView().showContent();
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Loads system playlists only and replaces the whole list with them. This is the only load
     * path used after markReleased.
     */
    public void reloadSystemPlaylists() {
        Disposable disposable = Observable.create(this::querySystemPlaylists)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSystemPlaylistsLoaded, this::onSystemLoadError);
        disposables.add(disposable);
    }

    /**
     * Same per-id song loading as the full load. It then prunes system playlists with no tracks
     * and, when history is empty, appends a featured playlist.
     */
    private void querySystemPlaylists(ObservableEmitter<List<Playlist>> emitter) {
        if (dbHelper == null) {
            dbHelper = ApplicationModule.getInstance().getGreenDaoHelperOrInit(context);
        }
        List<Playlist> systemPlaylists = dbHelper.getSysPlaylistList();
        boolean noHistory = false;

        if (systemPlaylists != null && !systemPlaylists.isEmpty()) {
            for (Playlist playlist : systemPlaylists) {
                playlist.resetSongList();
                List<Song> songs;
                if (playlist.getId() == PlaylistDefaults.recentlyAddedId) {
                    long cutoff = AppSettings.getInstance(context).getAddedCutoffMillis();
                    songs = dbHelper.getLastAddedSongList(cutoff);
                    playlist.totalTime = calculateTotalTime(songs);
                } else if (playlist.getId() == PlaylistDefaults.mostPlayedId) {
                    songs = dbHelper.getSongListMostPlayed();
                    playlist.totalTime = calculateTotalTime(songs);
                } else if (playlist.getId() == PlaylistDefaults.recentlyPlayedId) {
                    songs = ApplicationModule.getInstance().getGreenDaoHelper()
                            .getSongListInHistory(SongSort.NAME, false);
                    playlist.totalTime = calculateTotalTime(songs);
                    // noHistory becomes true only when a recently-played entry exists and its
                    // history query returned no songs.
                    noHistory = songs.isEmpty();
                } else {
                    songs = playlist.getSongShowInPlaylist();
                }
                playlist.saveSongListTempAndUpdateNoOfTrack(songs);
            }

            // Remove empty system playlists
            for (int i = systemPlaylists.size() - 1; i >= 0; i--) {
                if (i < systemPlaylists.size() && systemPlaylists.get(i).getNoOfTracks() <= 0) {
                    systemPlaylists.remove(i);
                }
            }

            // The featured playlist is added after pruning, so it is not itself pruned. It holds
            // all songs in the stored song sort, passed through SongUtils.filterSongs, and is
            // added only if that result is non-empty. Its name comes from a string resource.
            if (noHistory) {
                List<Song> featured = dbHelper.getSongList(
                        PreferenceHelper.getSongSortBy(context),
                        PreferenceHelper.isSongSortAscending(context));
                if (featured != null) {
                    featured = SongUtils.filterSongs(featured, false);
                    if (!featured.isEmpty()) {
                        Playlist playlist = PlaylistDefaults.createFeaturedPlaylist(context).setSongListTemp(featured);
                        playlist.setPlaylistName(context.getString(R.string.str_s_featured));
                        systemPlaylists.add(playlist);
                    }
                }
            }
        }
        emitter.onNext(systemPlaylists);
        emitter.onComplete();
    }

    /**
     * Replaces the whole list and shows it. Content visibility is left as it is.
     */
    private void onSystemPlaylistsLoaded(List<Playlist> systemPlaylists) {
        if (isViewAttached()) {
            playlists.clear();
            playlists.addAll(systemPlaylists);
            getView().showPlaylists(playlists);
        }
    }

    private void onSystemLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        if (isViewAttached()) getView().showContent();
    }

    /**
     * Imports on an io thread. PLAYLIST_LIST_CHANGED is posted whether the import succeeds or
     * fails, so listeners reload in both cases.
     */
    public void savePlaylists(List<Playlist> toImport, boolean autoRename) {
        Disposable disposable = Observable.<Boolean>create(emitter -> importPlaylists(toImport, autoRename, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaylistPresenter::notifyPlaylistsChanged, PlaylistPresenter::logNotifyError);
        disposables.add(disposable);
    }

    /**
     * Favorite playlists are never imported. On a name clash, autoRename appends "__1" once; for
     * example, "Rock" taken becomes "Rock__1", and if that is also taken the playlist is skipped.
     * The rename is written onto the caller's Playlist object. Only the name, timestamps and sort
     * settings are copied into a new Playlist. When the save returns -1 its songs are not saved.
     */
    private void importPlaylists(List<Playlist> toImport, boolean autoRename, ObservableEmitter<Boolean> emitter) {
        if (toImport != null && !toImport.isEmpty()) {
            for (Playlist p : toImport) {
                if (p.getFavorite()) continue;
                if (isNameTaken(p.getPlaylistName())) {
                    if (autoRename) {
                        p.setPlaylistName(p.getPlaylistName() + "__1");
                        if (isNameTaken(p.getPlaylistName())) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
                long originalId = p.getId();
                Playlist copy = new Playlist();
                copy.setPlaylistName(p.getPlaylistName());
                copy.setCreated(p.getCreated());
                copy.setModified(p.getModified());
                copy.setSortType(p.getSortType());
                copy.setIsSortAsc(p.getIsSortAsc());
                long result = ApplicationModule.getInstance().getGreenDaoHelper()
                        .savePlayListWithoutFireEvent(copy);
                if (result != -1L) {
                    // The database id returned by the save becomes the copy's id, which
                    // saveSongsOfPlaylist writes into every new join.
                    copy.setId(result);
                    copy.setListSongIds(p.getListSongIds());
                    saveSongsOfPlaylist(copy);
                }
            }
        }
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    /**
     * The Boolean value is not read; only the arrival of a result matters.
     */
    private static void notifyPlaylistsChanged(Boolean ignored) {
        EventBus.getDefault().post(new Event(EventType.PLAYLIST_LIST_CHANGED));
    }

    private static void logNotifyError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        EventBus.getDefault().post(new Event(EventType.PLAYLIST_LIST_CHANGED));
    }

    /**
     * A name counts as taken only when the playlist found by that name is not the favorite one, so
     * a user playlist may share the favorite's name.
     */
    public boolean isNameTaken(String name) {
        Playlist existing = dbHelper.getPlaylistByName(name);
        return existing != null && !existing.getFavorite();
    }

    /**
     * Entry point for the first display; it does nothing without a view. It takes the import path
     * only when import is neither done nor dismissed and the database has no playlists. The
     * imported flag is set before reading the providers, so import is attempted at most once even
     * if the providers yield nothing. After savePlaylists, the reload comes through the
     * PLAYLIST_LIST_CHANGED event that onMessageEvent handles.
     */
    public void loadInitial() {
        if (getView() == null) return;
        // The application module is initialized first when needed, so that getGreenDaoHelper has
        // something to return.
        if (dbHelper == null) {
            ApplicationModule appModule = ApplicationModule.getInstance();
            if (!appModule.isInitialized()) appModule.init(context);
            dbHelper = appModule.getGreenDaoHelper();
        }

        // Import is skipped once it has been done, or once the import hint has been closed two or
        // more times.
        boolean skipImport = PreferenceHelper.isImportedGooglePlaylist(context)
                || PreferenceHelper.getCloseImportPlaylistHint(context) >= 2;

        if (skipImport) {
            reloadPlaylists();
        } else {
            List<Playlist> quickList = dbHelper.getPlaylistQuickly();
            if (quickList == null || quickList.size() == 0) {
                PreferenceHelper.setImportedGooglePlaylist(context, true);
                List<Playlist> gms = readGoogleMusicPlaylists();
                List<Playlist> mediaStore = readMediaStorePlaylists();
                List<Playlist> merged = mergePlaylists(gms, mediaStore);
                if (merged != null && !merged.isEmpty()) {
                    savePlaylists(merged, false);
                } else {
                    reloadPlaylists();
                }
            } else {
                reloadPlaylists();
            }
        }
    }

    /**
     * An empty list means nothing has been loaded yet, so a full load runs; otherwise only the
     * most-played entry is refreshed.
     */
    public void onMostPlayedUpdated() {
        if (getView() == null) return;
        if (playlists.size() == 0) {
            reloadPlaylists();
        } else {
            refreshMostPlayed();
        }
    }

    /**
     * An empty list falls back to loadInitial, which may take the import path; otherwise history
     * and most-played are refreshed.
     */
    public void onRecentUpdated() {
        if (getView() == null) return;
        if (playlists.size() == 0) {
            loadInitial();
        } else {
            refreshHistory();
        }
    }

    /**
     * Ignored while smart playlists are hidden, since no recently-added entry would be shown.
     */
    public void onTimeCutoffChanged() {
        if (getView() == null || !isShowSystemPlaylists()) return;
        if (playlists.size() == 0) {
            reloadPlaylists();
        } else {
            refreshRecent();
        }
    }

    /**
     * Read from preferences on every call, so a changed setting takes effect on the next load.
     */
    protected boolean isShowSystemPlaylists() {
        return PreferenceHelper.isSmartPlaylistShow(context);
    }

    /**
     * Updates only the most-played entry of source, a copy of the current list taken on the main
     * thread, in place, then emits that copy. Only the first match is touched.
     */
    private void loadMostPlayed(List<Playlist> source, ObservableEmitter<List<Playlist>> emitter) {
        for (Playlist p : source) {
            if (p.getId() == PlaylistDefaults.mostPlayedId) {
                List<Song> songs = dbHelper.getSongListMostPlayed();
                p.totalTime = calculateTotalTime(songs);
                p.saveSongListTempAndUpdateNoOfTrack(songs);
                break;
            }
        }
        // The copy is emitted and shown directly; the playlists field is not refilled. Because the
        // copy shares its Playlist objects, the updated entry is also the one in playlists.
        emitter.onNext(source);
        emitter.onComplete();
    }

    private void onPlaylistsResult(List<Playlist> list) {
        if (isViewAttached()) getView().showPlaylists(list);
    }

    private static void logFetchError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Iterates the live playlists field on the io thread and updates the first recently-added
     * entry only, using the current cutoff. It then emits the field itself.
     */
    private void loadRecentAdded(ObservableEmitter<List<Playlist>> emitter) {
        for (Playlist p : playlists) {
            if (p.getId() != PlaylistDefaults.recentlyAddedId) continue;
            long cutoff = AppSettings.getInstance(context).getAddedCutoffMillis();
            List<Song> songs = dbHelper.getLastAddedSongList(cutoff);
            p.totalTime = calculateTotalTime(songs);
            p.saveSongListTempAndUpdateNoOfTrack(songs);
            break;
        }
        emitter.onNext(playlists);
        emitter.onComplete();
    }

    private void onRecentAddedResult(List<Playlist> list) {
        if (isViewAttached()) getView().showPlaylists(list);
    }

    private static void logRecentError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Unlike the other refreshes there is no break: every entry whose id is recently-played or
     * most-played is recomputed, and the rest are left as they are.
     */
    private void loadHistoryAndMostPlayed(ObservableEmitter<List<Playlist>> emitter) {
        for (Playlist p : playlists) {
            new ArrayList<>();
            List<Song> songs;
            if (p.getId() == PlaylistDefaults.recentlyPlayedId) {
                songs = ApplicationModule.getInstance().getGreenDaoHelper()
                        .getSongListInHistory(SongSort.NAME, false);
                p.totalTime = calculateTotalTime(songs);
                p.saveSongListTempAndUpdateNoOfTrack(songs);
            } else if (p.getId() == PlaylistDefaults.mostPlayedId) {
                songs = dbHelper.getSongListMostPlayed();
                p.totalTime = calculateTotalTime(songs);
                p.saveSongListTempAndUpdateNoOfTrack(songs);
            }
        }
        emitter.onNext(playlists);
        emitter.onComplete();
    }

    private void onHistoryResult(List<Playlist> list) {
        if (isViewAttached()) getView().showPlaylists(list);
    }

    private static void logHistoryError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Keeps list1 first, then list2. A repeated name, whether within one list or across both, is
     * renamed with the first free suffix from "__2" to "__11"; if all ten are used, that playlist
     * is dropped. Example: list1 ["Mix", "Mix"] and list2 ["Mix"] give "Mix", "Mix__2", "Mix__3".
     * When one list is null or empty, the other is returned as is, which is null when both are
     * null. Renames change the passed objects.
     */
    private List<Playlist> mergePlaylists(List<Playlist> list1, List<Playlist> list2) {
        if (list1 == null || list1.isEmpty()) return list2;
        if (list2 == null || list2.isEmpty()) return list1;

        int capacity = list1.size() + list2.size();
        List<Playlist> merged = new ArrayList<>(capacity);
        Set<String> usedNames = new HashSet<>(capacity);

        for (Playlist p : list1) {
            String name = p.getPlaylistName();
            if (usedNames.contains(name)) {
                // Try a suffixed name: "name__2", "name__3", ...
                boolean found = false;
                String suffixedName = "";
                // Bounds 2 inclusive to 12 exclusive allow exactly ten candidate names.
                for (int suffix = 2; suffix < 12; suffix++) {
                    suffixedName = name + "__" + suffix;
                    if (!usedNames.contains(suffixedName)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    p.setPlaylistName(suffixedName);
                    usedNames.add(suffixedName);
                    merged.add(p);
                }
            } else {
                usedNames.add(name);
                merged.add(p);
            }
        }

        for (Playlist p : list2) {
            String name = p.getPlaylistName();
            if (usedNames.contains(name)) {
                boolean found = false;
                String suffixedName = "";
                for (int suffix = 2; suffix < 12; suffix++) {
                    suffixedName = name + "__" + suffix;
                    if (!usedNames.contains(suffixedName)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    p.setPlaylistName(suffixedName);
                    usedNames.add(suffixedName);
                    merged.add(p);
                }
            } else {
                usedNames.add(name);
                merged.add(p);
            }
        }

        return merged;
    }

    /**
     * Hides content while deleting on an io thread. onDeleteSuccess and onDeleteError both show it
     * again when a view is attached.
     */
    public void deleteSelected(List<Playlist> selected) {
        getView().hideContent();
        Disposable disposable = Single.<Boolean>create(emitter -> deletePlaylists(selected, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteSuccess, this::onDeleteError);
        disposables.add(disposable);
    }

    /**
     * Ids are collected before the delete call. Each playlist's data file is removed only when the
     * database reports success, and that result is what the Single emits.
     */
    private static void deletePlaylists(List<Playlist> toDelete, SingleEmitter<Boolean> emitter) {
        List<Long> idsToDelete = new ArrayList<>();
        for (Playlist p : toDelete) {
            idsToDelete.add(p.getId());
        }
        boolean deleted = ApplicationModule.getInstance().getGreenDaoHelper().deletePlayLists(toDelete);
        if (deleted) {
            for (Long id : idsToDelete) {
                SongUtils.deleteFile(SongUtils.getPlaylistDataPath(String.valueOf(id)));
            }
        }
        emitter.onSuccess(deleted);
    }

    /**
     * Shows a success or failure toast; the string argument travels with the message resource to
     * SongUtils.showToast.
     */
    private void onDeleteSuccess(Boolean success) {
        if (!isViewAttached()) return;
        getView().showContent();
        if (success) {
            SongUtils.showToast(context, R.string.str_msg_delete_playlist_ok, "del_plok");
        } else {
            SongUtils.showToast(context, R.string.str_msg_delete_playlist_failed, "del_plnot");
        }
    }

    private void onDeleteError(Throwable throwable) {
        // Only the cause is logged, which is null when the throwable has no cause.
        DebugLog.loge(throwable.getCause());
        if (isViewAttached()) {
            getView().showContent();
            SongUtils.showToast(context, R.string.str_msg_delete_playlist_failed, "del_plnot");
        }
    }

    /**
     * Saved synchronously on the calling thread, with manual sort and sort-ascending flag 1. The
     * created and modified times come from two separate clock reads, so they can differ by a
     * millisecond.
     */
    public Playlist createPlaylist(String name) {
        Playlist newPlaylist = new Playlist();
        newPlaylist.setPlaylistName(name);
        newPlaylist.setCreated(System.currentTimeMillis());
        newPlaylist.setModified(System.currentTimeMillis());
        newPlaylist.setSortType(SongSort.MANUAL.getType());
        newPlaylist.setIsSortAsc(1);
        dbHelper.savePlayList(newPlaylist);
        return newPlaylist;
    }

    /**
     * Cancelling only stops a queued task whose run has not started yet, because run checks the
     * flag once at entry. The list is copied so that later changes to the caller's list do not
     * alter what is saved; the copy is shallow.
     */
    public void startSaveOrder(List<Playlist> ordered) {
        if (saveOrderTask != null) {
            saveOrderTask.cancel();
        }
        saveOrderTask = new SaveOrderTask(new ArrayList<>(ordered), dbHelper);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(saveOrderTask);
    }

    /**
     * Makes every later reloadPlaylists and refresh call take the system-only path.
     */
    protected void markReleased() {
        this.released = true;
    }

    public void setSystemDisabled(boolean disabled) {
        this.systemDisabled = disabled;
    }

    /**
     * Sums durations of songs that are not excluded, not trashed, and whose status is not 1.
     * Reaching the 500th counted song returns before its duration is added, so at most 499
     * durations are summed. Example: 600 counted songs of 1000 ms each give 499000. A duration of
     * exactly 9999999 still counts toward the 500 but adds nothing.
     */
    private long calculateTotalTime(List<Song> songs) {
        int validSongs = 0;
        long totalDuration = 0;
        for (Song song : songs) {
            if (song.getExclude() || song.isTrash() || song.getStatus() == 1) continue;
            validSongs++;
            if (validSongs >= 500) {
                return totalDuration;
            }
            long duration = song.duration;
            if (duration != 9999999L) {
                totalDuration += duration;
            }
        }
        return totalDuration;
    }

    /**
     * Imported joins carry a provider song id in songId. Each one is narrowed to int and looked up
     * with getSongByCursorId, and the join is rewritten to the local song id; joins whose song has
     * no local id are dropped. New join rows are built only for songs not already in the playlist,
     * keeping their pos. They are saved without an event, since savePlaylists posts one after the
     * whole import.
     */
    private void saveSongsOfPlaylist(Playlist playlist) {
        List<JoinSongWithPlayList> songJoins = new ArrayList<>();
        for (JoinSongWithPlayList join : playlist.getListSongIds()) {
            int cursorId = join.getSongId().intValue();
            Song song = ApplicationModule.getInstance().getGreenDaoHelper()
                    .getSongByCursorId(cursorId);
            if (song.getId() != null) {
                join.setSongId(song.getId());
                songJoins.add(join);
            }
        }

        if (!songJoins.isEmpty()) {
            Long playlistId = playlist.getId();
            List<JoinSongWithPlayList> toSave = new ArrayList<>();
            for (JoinSongWithPlayList join : songJoins) {
                if (!ApplicationModule.getInstance().getGreenDaoHelper()
                        .isExistSongInPlayList(join.getSongId(), playlistId)) {
                    JoinSongWithPlayList newJoin = new JoinSongWithPlayList();
                    newJoin.setPlaylistId(playlistId);
                    newJoin.setSongId(join.getSongId());
                    newJoin.setPos(join.getPos());
                    toSave.add(newJoin);
                }
            }
            ApplicationModule.getInstance().getGreenDaoHelper().saveJoinsWithoutFireEvent(toSave);
        }
    }

    /**
     * Reads playlists and their members from a fixed content URI. Any failure of the playlist
     * query, or a null cursor, gives an empty list, and so does a result of 100 or more playlists.
     * A playlist whose member query fails or returns nothing keeps a track count of 0 and is left
     * out, so only playlists with at least one member are returned.
     */
    public List<Playlist> readGoogleMusicPlaylists() {
        Uri uri = Uri.parse("content://com.google.android.music.MusicContent/playlists");
        List<Playlist> playlists = null;
        Cursor cursor = null;
        try {
            String[] projection = {"_id", "playlist_name"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                playlists = null;
            } else {
                playlists = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // The provider's own id is kept as the playlist id because the member URI
                    // below is built from it.
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    long created = System.currentTimeMillis();
                    long modified = System.currentTimeMillis();
                    int sortOrder = SongSort.MANUAL.getType();
                    Playlist playlist = new Playlist(id, name, false, created, modified, sortOrder, 1, false, 0);
                    playlist.setNoOfTracks(0);
                    playlists.add(playlist);
                }
            }
        } catch (Exception e) {
            // Failed query or read: nothing to import
            playlists = null;
        } finally {
            // The cursor is closed whether reading succeeded or threw.
            if (cursor != null) cursor.close();
        }

        if (playlists == null) return new ArrayList<>();

        // Too many playlists: import nothing
        if (playlists.size() >= 100) return new ArrayList<>();

        for (Playlist playlist : playlists) {
            Cursor trackCursor = null;
            try {
                Uri trackUri = Uri.parse("content://com.google.android.music.MusicContent/playlists/"
                        + playlist.getId() + "/members");
                String[] trackProjection = {"SourceId"};
                trackCursor = context.getContentResolver().query(trackUri, trackProjection, null, null, null);
                if (trackCursor != null) {
                    ArrayList<JoinSongWithPlayList> joins = new ArrayList<>();
                    while (trackCursor.moveToNext()) {
                        long songHandle = trackCursor.getLong(0);
                        joins.add(new JoinSongWithPlayList(0L, songHandle, 0L, 0));
                    }
                    playlist.setListSongIds(joins);
                    playlist.setNoOfTracks(joins.size());
                }
            } catch (Exception e) {
                // Members unreadable: the playlist keeps no tracks
            } finally {
                if (trackCursor != null) {
                    try {
                        trackCursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        List<Playlist> nonEmpty = new ArrayList<>();
        for (Playlist p : playlists) {
            if (p.getNoOfTracks() > 0) {
                nonEmpty.add(p);
            }
        }
        return nonEmpty;
    }

    /**
     * Same flow as readGoogleMusicPlaylists but against the MediaStore audio playlists on external
     * storage. Each member's play_order is carried into its join. It has the same 100-playlist
     * limit and the same rule of dropping empty playlists.
     */
    public List<Playlist> readMediaStorePlaylists() {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        List<Playlist> playlists = null;
        Cursor cursor = null;
        try {
            String[] projection = {"_id", "name"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                playlists = null;
            } else {
                playlists = new ArrayList<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    long created = System.currentTimeMillis();
                    long modified = System.currentTimeMillis();
                    int sortOrder = SongSort.MANUAL.getType();
                    Playlist playlist = new Playlist(id, name, false, created, modified, sortOrder, 1, false, 0);
                    playlist.setNoOfTracks(0);
                    playlists.add(playlist);
                }
            }
        } catch (Exception e) {
            // Failed query or read: nothing to import
            playlists = null;
        } finally {
            if (cursor != null) cursor.close();
        }

        if (playlists == null) return new ArrayList<>();

        // Too many playlists: import nothing
        if (playlists.size() >= 100) return new ArrayList<>();

        for (Playlist playlist : playlists) {
            Cursor trackCursor = null;
            try {
                // Member rows for one playlist come from the MediaStore members URI for the
                // external volume and that playlist's id.
                Uri trackUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId());
                String[] trackProjection = {"audio_id", "play_order"};
                trackCursor = context.getContentResolver().query(trackUri, trackProjection, null, null, null);
                if (trackCursor != null) {
                    ArrayList<JoinSongWithPlayList> joins = new ArrayList<>();
                    while (trackCursor.moveToNext()) {
                        long songHandle = trackCursor.getLong(0);
                        int order = trackCursor.getInt(1);
                        joins.add(new JoinSongWithPlayList(0L, songHandle, 0L, order));
                    }
                    playlist.setListSongIds(joins);
                    playlist.setNoOfTracks(joins.size());
                }
            } catch (Exception e) {
                // Members unreadable: the playlist keeps no tracks
            } finally {
                if (trackCursor != null) {
                    try {
                        trackCursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        List<Playlist> nonEmpty = new ArrayList<>();
        for (Playlist p : playlists) {
            if (p.getNoOfTracks() > 0) {
                nonEmpty.add(p);
            }
        }
        return nonEmpty;
    }

    /**
     * Registers for EventBus only after the view is attached, so events are handled with a view
     * present.
     */
    public void onAttach(PlaylistSelectionView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters after detaching, so no further events reach this presenter.
     */
    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Events are ignored unless a view is attached and it is in
     * selection mode. List-changing events trigger a full reload, the three smart-playlist events
     * use their targeted handlers, and the ad-loaded event hides the loading indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (!isViewAttached() || !getView().isSelectionMode()) return;
        if (event.getType() == EventType.PLAYLIST_CHANGED
                || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.PLAYLIST_LIST_CHANGED
                || event.getType() == EventType.PLAYLIST_SORT
                || event.getType() == EventType.SONG_LIST_CHANGED) {
            reloadPlaylists();
        } else if (event.getType() == EventType.MOSTPLAYED_LIST_UPDATED) {
            onMostPlayedUpdated();
        } else if (event.getType() == EventType.RECENT_PLAYED_LIST_CHANGED) {
            onRecentUpdated();
        } else if (event.getType() == EventType.OPTION_TIME_CUTOFF_UPDATED) {
            onTimeCutoffChanged();
        } else if (event.getType() == EventType.MAIN_NATIVE_BANNER_ADS_LOADED) {
            getView().hideLoading();
        }
    }

    // ==================== Inner class ====================

    private class SaveOrderTask implements Runnable {
        /**
         * Holds its own references, so a later change to the presenter's fields does not affect a
         * queued save.
         */
        private GreenDAOHelper dbHelper;
        private ArrayList<Playlist> playlists;
        /**
         * volatile, so a cancel set on the main thread is seen by the executor thread.
         */
        private volatile boolean cancelled = false;

        public SaveOrderTask(ArrayList<Playlist> playlists, GreenDAOHelper dbHelper) {
            this.playlists = playlists;
            this.dbHelper = dbHelper;
        }

        public void cancel() {
            this.cancelled = true;
        }

        /**
         * Checks cancellation once, then saves the whole order in one call. A failure is logged
         * with the tag "music" and is not passed on to the caller.
         */
        @Override
        public void run() {
            if (cancelled) return;
            try {
                dbHelper.saveOrderInPlaylistTable(playlists);
            } catch (Exception e) {
                Log.e("music", "save order fail: " + e.getMessage(), e);
            }
        }
    }
}
