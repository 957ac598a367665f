/*
 * Loads the music library for a song-picking view in five shapes (songs, albums, artists, media
 * folders and a file-browser listing), and can store chosen songs as audio books. The library
 * loaders pick one of three DAO query variants by the queue source: playing queue, audio book, or
 * the current playlist. For the playing-queue source they drop songs already in the shuffle queue,
 * then sort by the stored preferences, query on the io scheduler and deliver on the main thread.
 * The loadedStates map is a per-type busy flag, set when a load starts and cleared by its result
 * or error handler. The file browser lists the directory on top of a path stack and fills in entry
 * details afterwards in chunks of 10, while EventBus messages and SongScanner callbacks lead to a
 * reload of the current type or a view refresh.
 */
package com.obralix.music.ui.playlist.addsong;

import android.content.Context;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.FolderSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.CallbackStubs;
import com.obralix.music.helper.MusicLibraryLoader;
import com.obralix.music.helper.SongScanner;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import common.AddSongViewListener;
import app.source.QueueSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import storage.StorageUtils;

import ui.audiofilter.AudioFilterType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter whose attached view receives every loaded list; it is also the scan listener for the
 * SongScanner it starts, so scan progress and completion come back through the ScanListener
 * methods further down.
 */
public class AddSongPresenter extends BasePresenter<AddSongViewListener> implements SongScanner.ScanListener {
    private final Context context;
    private GreenDAOHelper daoHelper;
    /**
     * Last lists delivered to the view; each is replaced, not merged, when its load finishes, and
     * the getters hand out these same list objects.
     */
    private List<Song> songs = new ArrayList<>();
    private List<Album> albums = new ArrayList<>();
    private List<Artist> artists = new ArrayList<>();
    private List<Folder> folders = new ArrayList<>();
    private List<FileInfo> fileInfos = new ArrayList<>();
    /**
     * Navigation stack of the file browser: the top entry is the directory being listed and the
     * bottom entry is the root set by resetPathStack.
     */
    private Stack<FileInfo> pathStack = new Stack<>();
    /**
     * Per-type gate: true while a load of that type runs, false otherwise; a loader starts only
     * when it reads false, so a second request during a running load is dropped. The constructor
     * fills it for all five types.
     */
    private final Map<AudioFilterType, Boolean> loadedStates = new HashMap<>();
    /**
     * Type that event-bus messages reload; it changes only through setCurrentType.
     */
    private AudioFilterType currentType = AudioFilterType.SONGS;
    /**
     * Chooses the DAO query in every loader: playing queue, audio book, or the playlist variant
     * for any other value, including null.
     */
    private QueueSource sourceType;
    /**
     * Passed to the playlist query variants and to StorageUtils; it is only set through
     * setPlaylist and may stay null for the other sources.
     */
    private Playlist playlist;
    private SongScanner addSongDialog;
    /**
     * Path last read from the top of pathStack; it is null until loadBrowserFiles runs, and
     * getDisplayFileInfos needs it set.
     */
    private String currentPath = null;
    private boolean browserHasSong;
    /**
     * Set from outside; while true the loaders skip showLoading and leave their loadedStates flag
     * at false, so the same type can be started again before it finishes.
     */
    private boolean loading;

    public List<Album> getAlbums() {
        return albums;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Resets the checkbox flag on every album so a reloaded list starts with nothing selected; it
     * edits the items in place and returns the same list for use as a map step.
     */
    private static List clearAlbumSelection(List data) {
        for (Album album : (List<Album>) data) {
            album.isCheckBoxSelected = false;
        }
        return data;
    }

    /**
     * Name comparators strip accents and ignore case, so "Éclair" and "eclair" compare equal and
     * keep their incoming order, since Collections.sort is stable; the descending form only swaps
     * the arguments.
     */
    private static int compareAlbumNameDesc(Album a1, Album a2) {
        return UtilsLib.removeAccents(a2.getAlbumName()).compareToIgnoreCase(UtilsLib.removeAccents(a1.getAlbumName()));
    }

    private static int compareAlbumNameAsc(Album a1, Album a2) {
        return UtilsLib.removeAccents(a1.getAlbumName()).compareToIgnoreCase(UtilsLib.removeAccents(a2.getAlbumName()));
    }

    private static int compareAlbumTracksAsc(Album a1, Album a2) {
        return Integer.compare(a1.getNoOfTracks(), a2.getNoOfTracks());
    }

    private static int compareAlbumTracksDesc(Album a1, Album a2) {
        return Integer.compare(a2.getNoOfTracks(), a1.getNoOfTracks());
    }

    /**
     * Sorts in place by the stored album sort key and direction; for any key other than NAME or
     * NO_OF_TRACKS the list keeps the order it arrived in.
     */
    private List sortAlbums(List<Album> data) {
        AlbumSort sort = PreferenceHelper.getAlbumSort(context);
        boolean sortAsc = PreferenceHelper.isAlbumSortAscending(context);
        if (sort == AlbumSort.NAME) {
            if (sortAsc) {
                Collections.sort(data, (a1, a2) -> compareAlbumNameAsc(a1, a2));
            } else {
                Collections.sort(data, (a1, a2) -> compareAlbumNameDesc(a1, a2));
            }
        } else if (sort == AlbumSort.NO_OF_TRACKS) {
            if (sortAsc) {
                Collections.sort(data, (a1, a2) -> compareAlbumTracksAsc(a1, a2));
            } else {
                Collections.sort(data, (a1, a2) -> compareAlbumTracksDesc(a1, a2));
            }
        }

        return data;
    }

    private static int compareArtistNameDesc(Artist a1, Artist a2) {
        return UtilsLib.removeAccents(a2.getArtistName()).compareToIgnoreCase(UtilsLib.removeAccents(a1.getArtistName()));
    }

    private static int compareArtistNameAsc(Artist a1, Artist a2) {
        return UtilsLib.removeAccents(a1.getArtistName()).compareToIgnoreCase(UtilsLib.removeAccents(a2.getArtistName()));
    }

    private static int compareArtistTracksAsc(Artist a1, Artist a2) {
        return Integer.compare(a1.getNoOfTracks(), a2.getNoOfTracks());
    }

    private static int compareArtistTracksDesc(Artist a1, Artist a2) {
        return Integer.compare(a2.getNoOfTracks(), a1.getNoOfTracks());
    }

    private static int compareArtistAlbumsAsc(Artist a1, Artist a2) {
        return Integer.compare(a1.getNoOfAlbums(), a2.getNoOfAlbums());
    }

    private static int compareArtistAlbumsDesc(Artist a1, Artist a2) {
        return Integer.compare(a2.getNoOfAlbums(), a1.getNoOfAlbums());
    }

    /**
     * Same scheme as sortAlbums with a third key, album count; a key that matches none of the
     * three leaves the order as given.
     */
    private List sortArtists(List<Artist> data) {
        ArtistSort sort = PreferenceHelper.getArtistSort(context);
        boolean sortAsc = PreferenceHelper.isArtistSortAscending(context);
        if (sort == ArtistSort.NAME) {
            if (sortAsc) {
                Collections.sort(data, (a1, a2) -> compareArtistNameAsc(a1, a2));
            } else {
                Collections.sort(data, (a1, a2) -> compareArtistNameDesc(a1, a2));
            }
        } else if (sort == ArtistSort.NO_OF_TRACKS) {
            if (sortAsc) {
                Collections.sort(data, (a1, a2) -> compareArtistTracksAsc(a1, a2));
            } else {
                Collections.sort(data, (a1, a2) -> compareArtistTracksDesc(a1, a2));
            }
        } else if (sort == ArtistSort.NO_OF_ALBUMS) {
            if (sortAsc) {
                Collections.sort(data, (a1, a2) -> compareArtistAlbumsAsc(a1, a2));
            } else {
                Collections.sort(data, (a1, a2) -> compareArtistAlbumsDesc(a1, a2));
            }
        }

        return data;
    }

    private static List clearArtistSelection(List data) {
        for (Artist artist : (List<Artist>) data) {
            artist.isCheckBoxSelected = false;
        }
        return data;
    }

    private static int compareFolderNameDesc(Folder a1, Folder a2) {
        return UtilsLib.removeAccents(a2.getName()).compareToIgnoreCase(UtilsLib.removeAccents(a1.getName()));
    }

    private static int compareFolderNameAsc(Folder a1, Folder a2) {
        return UtilsLib.removeAccents(a1.getName()).compareToIgnoreCase(UtilsLib.removeAccents(a2.getName()));
    }

    /**
     * Applies only the name sort, because the song-count order and the direction for it were
     * already set in loadFolderSongs. It also clears the folder checkboxes, which albums and
     * artists leave to a separate map step.
     */
    private List sortFolders(List<Folder> data) {
        FolderSort sort = PreferenceHelper.getFolderSort(context);
        boolean sortAsc = PreferenceHelper.isFolderSortAscending(context);
        if (sort == FolderSort.NAME) {
            if (sortAsc) {
                Collections.sort(data, (f1, f2) -> compareFolderNameAsc(f1, f2));
            } else {
                Collections.sort(data, (f1, f2) -> compareFolderNameDesc(f1, f2));
            }
        }

        for (Folder folder : (List<Folder>) data) {
            folder.isCheckBoxSelected = false;
        }

        return data;
    }

    /**
     * Ascending by the number of songs kept on the folder; subtracting two list sizes cannot
     * overflow because both are non-negative.
     */
    private static int compareFolderBySongCount(Folder folder1, Folder folder2) {
        return folder1.songIncludeList.size() - folder2.songIncludeList.size();
    }

    /**
     * Runs on the io scheduler. For each included folder it fetches the folder's songs with the
     * source's query, drops songs already in the shuffle queue for the playing-queue source, and
     * applies the hide-short-songs preference. It keeps the folder only if songs remain and stores
     * those songs on it.
     */
    private void loadFolderSongs(SongSort sortType, boolean isSortAsc, ObservableEmitter<List<Folder>> emitter) {
        this.initDaoHelper();
        List<Folder> folders = daoHelper.getIncludeFolderNameASC();
        List<Folder> addFolders = new ArrayList<>();
        for (Folder folder : folders) {
            List<Song> temp;
            if (isPlayingQueueSource()) {
                temp = daoHelper.getSongListInFolder(folder.getId(), sortType, isSortAsc);
            } else if (isAudioBookSource()) {
                temp = daoHelper.getSongListInFolderWithOutAudioBook(folder.getId(), sortType, isSortAsc);
            } else {
                temp = daoHelper.getSongListInFolderWithOutPlaylist(AudioFilterType.BROWSER_FILE, playlist, folder.getId(), sortType, isSortAsc);
            }
            List<Song> songShuffle = MusicPlayer.getShuffleQueue();
            if (isPlayingQueueSource()) {
                temp.removeAll(songShuffle);
            }
            List<Song> result = new ArrayList<>();
            // Only songs strictly longer than the stored threshold pass; with a threshold of 30, a
            // song of exactly 30 is dropped.
            if (PreferenceHelper.isHideSong(context)) {
                for (Song s : temp) {
                    if (s.getDuration() > PreferenceHelper.getDurationHideSong(context)) {
                        result.add(s);
                    }
                }
            } else {
                result.addAll(temp);
            }

            // Folders left with no songs after filtering are not emitted at all.
            if (!UtilsLib.isEmptyList(result)) {
                folder.updateSongIncludeList(result);
                addFolders.add(folder);
            }
        }

        // With the NUMBER key, folders are ordered by song count, so counts 5, 2, 9 become 2, 5,
        // 9. The direction flag then reverses whatever order the list has, for every sort key.
        if (PreferenceHelper.getFolderSort(context).getType() == FolderSort.NUMBER.getType()) {
            Collections.sort(addFolders, (f1, f2) -> compareFolderBySongCount(f1, f2));
        }
        if (!PreferenceHelper.isFolderSortAscending(context)) {
            Collections.reverse(addFolders);
        }

        emitter.onNext(addFolders);
        emitter.onComplete();
    }

    /**
     * Uses daoHelper without a check, relying on loadSongs having called initDaoHelper before
     * building the observable.
     */
    private void querySongs(ObservableEmitter<List<Song>> emitterSong) {
        List<Song> songs;
        if (isPlayingQueueSource()) {
            songs = daoHelper.getSongList(PreferenceHelper.getSongSortBy(context), PreferenceHelper.isSongSortAscending(context));
        } else if (isAudioBookSource()) {
            songs = daoHelper.getSongListWithOutInAudioBook(AudioFilterType.SONGS, PreferenceHelper.getSongSortBy(context), PreferenceHelper.isSongSortAscending(context));
        } else {
            songs = daoHelper.getSongListWithOutPlaylist(AudioFilterType.SONGS, playlist, PreferenceHelper.getSongSortBy(context), PreferenceHelper.isSongSortAscending(context));
        }
        List<Song> songShuffle = MusicPlayer.getShuffleQueue();
        // For the playing-queue source, songs already in the shuffle queue are removed so that
        // only songs not yet queued remain; removeAll matches them by Song.equals.
        if (isPlayingQueueSource()) {
            songs.removeAll(songShuffle);
        }
        emitterSong.onNext(songs);
        emitterSong.onComplete();
    }

    private static List clearSongSelection(List data) {
        for (Song song : (List<Song>) data) {
            song.isCheckBoxSelected = false;
        }
        return data;
    }

    /**
     * At the virtual root "/" it builds the storage entries itself and attaches their sub-folders
     * and, when the DAO knows the folder, its songs; any other path is listed by StorageUtils in
     * one call.
     */
    private void loadFileInfos(String path, ObservableEmitter<List<FileInfo>> emitter) {
        List<FileInfo> fileInfoList;
        if (path.equals("/")) {
            this.initDaoHelper();
            // This assigns the shared fileInfos field on the io thread; onFileInfosLoaded assigns
            // it again on the main thread.
            this.fileInfos = getDisplayFileInfos();
            SongSort songSort = PreferenceHelper.getSongSortFolderDetailsBy(context);
            boolean isAsc = PreferenceHelper.isSongSortFolderDetailsAscending(context);
            for (FileInfo item : fileInfos) {
                Folder fol = daoHelper.getFolderByPath(item.getPath());
                item.isDirectory = true;
                // Every root entry is marked as a directory and given its sub-folders, even when
                // the DAO has no matching folder and childSongs stays unset.
                item.subFolders = StorageUtils.getSubFolders(new File(item.getPath()));
                if (fol != null) {
                    List<Song> songList;
                    if (isPlayingQueueSource()) {
                        songList = daoHelper.getSongListInFolder(fol.getId(), songSort, isAsc);
                    } else if (isAudioBookSource()) {
                        songList = daoHelper.getSongListInFolderWithOutAudioBook(fol.getId(), songSort, isAsc);
                    } else {
                        songList = daoHelper.getSongListInFolderWithOutPlaylist(AudioFilterType.FOLDER_MEDIA, playlist, fol.getId(), songSort, isAsc);
                    }
                    List<Song> songShuffle = MusicPlayer.getShuffleQueue();
                    if (isPlayingQueueSource()) {
                        songList.removeAll(songShuffle);
                    }
                    item.childSongs = songList;
                }
            }

            fileInfoList = fileInfos;
            emitter.onNext(fileInfoList);
            emitter.onComplete();
        } else {
            fileInfoList = StorageUtils.listFileInfos(context, path, playlist, sourceType);
            // Skips delivery when the subscriber has already been disposed, but still completes.
            if (!emitter.isDisposed()) {
                emitter.onNext(fileInfoList);
            }
            emitter.onComplete();
        }
    }

    /**
     * Appends each song that has no audio-book record yet and numbers the new records after the
     * highest existing position. With a maximum of 4 and three songs of which the second already
     * has a record, the new records get orders 5 and 6. Songs that already have a record are left
     * unchanged.
     */
    private void saveAudioBooks(List data, ObservableEmitter<Boolean> emitter) {
        List<AudioBook> audioBooks = new ArrayList<>();
        int order = daoHelper.getMaxPosOfAudioBook() + 1;
        for (Song song : (List<Song>) data) {
            AudioBook audioBook = daoHelper.getAnAudioBook(song.cursorId);
            if (audioBook == null) {
                audioBook = new AudioBook(song.getCursorId(), -1L, 1);
                audioBook.setOrder(order);
                audioBooks.add(audioBook);
                order = order + 1;
            }
        }
        // Saves the batch in one call, even when it is empty, and then signals success.
        daoHelper.saveAudioBooks(audioBooks);
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Registers on the default EventBus immediately, so detachView must run to unregister. The
     * state map and path stack are set up here before any loader can read them.
     */
    public AddSongPresenter(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
        initLoadedStates();
        resetPathStack();
    }

    /**
     * Pattern shared by the library loaders: return if there is no view, and start only when the
     * type's flag is false. It then marks the type running and shows the spinner unless the
     * external loading flag is set, queries in the background and delivers on the main thread.
     */
    private void loadSongs() {
        if (getView() == null) return;
        if (Boolean.FALSE.equals(loadedStates.get(AudioFilterType.SONGS))) {
            if (!loading) {
                loadedStates.put(AudioFilterType.SONGS, true);
                getView().showLoading();
            }
            initDaoHelper();
            disposables.add(Observable.<List<Song>>create(emitter -> querySongs(emitter))
                    .map(data -> clearSongSelection(data))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(data -> onSongsLoaded2(data), throwable -> onSongsError(throwable)));
        }
    }

    private void loadAlbums() {
        if (getView() == null) return;
        if (Boolean.FALSE.equals(loadedStates.get(AudioFilterType.ALBUM))) {
            if (!loading) {
                loadedStates.put(AudioFilterType.ALBUM, true);
                getView().showLoading();
            }
            initDaoHelper();
            // The song query runs here on the calling thread before the observable is built;
            // subscribeOn affects only the subscription and the map steps that follow.
            List<Song> songs;
            if (isPlayingQueueSource()) {
                songs = daoHelper.getSongList(PreferenceHelper.getSongSortInAlbumBy(context), PreferenceHelper.isSongSortInAlbumAscending(context));
            } else if (isAudioBookSource()) {
                songs = daoHelper.getSongListWithOutInAudioBook(AudioFilterType.ALBUM, PreferenceHelper.getSongSortInAlbumBy(context), PreferenceHelper.isSongSortInAlbumAscending(context));
            } else {
                songs = daoHelper.getSongListWithOutPlaylist(AudioFilterType.ALBUM, playlist, PreferenceHelper.getSongSortInAlbumBy(context), PreferenceHelper.isSongSortInAlbumAscending(context));
            }
            List<Song> songShuffle = MusicPlayer.getShuffleQueue();
            if (isPlayingQueueSource()) {
                songs.removeAll(songShuffle);
            }
            // MusicLibraryLoader groups the songs into albums; sorting and then clearing the
            // selection follow in that order on the io scheduler.
            disposables.add(MusicLibraryLoader.albumsObservable(songs)
                    .map(data -> sortAlbums(data))
                    .map(data -> clearAlbumSelection(data))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(data -> onAlbumsLoaded(data), throwable -> onAlbumsError(throwable)));
        }
    }

    /**
     * Same flow as loadAlbums, except that songs are read with the artist-details sort preference
     * and grouped into artists.
     */
    private void loadArtists() {
        if (getView() == null) return;
        if (Boolean.FALSE.equals(loadedStates.get(AudioFilterType.ARTIST))) {
            if (!loading) {
                loadedStates.put(AudioFilterType.ARTIST, true);
                getView().showLoading();
            }
            initDaoHelper();
            List<Song> songs;
            if (isPlayingQueueSource()) {
                songs = daoHelper.getSongList(PreferenceHelper.getSongSortArtistDetailsBy(context), PreferenceHelper.isSongSortArtistDetailsAscending(context));
            } else if (isAudioBookSource()) {
                songs = daoHelper.getSongListWithOutInAudioBook(AudioFilterType.ARTIST, PreferenceHelper.getSongSortArtistDetailsBy(context), PreferenceHelper.isSongSortArtistDetailsAscending(context));
            } else {
                songs = daoHelper.getSongListWithOutPlaylist(AudioFilterType.ARTIST, playlist, PreferenceHelper.getSongSortArtistDetailsBy(context), PreferenceHelper.isSongSortArtistDetailsAscending(context));
            }
            List<Song> songShuffle = MusicPlayer.getShuffleQueue();
            if (isPlayingQueueSource()) {
                songs.removeAll(songShuffle);
            }
            disposables.add(MusicLibraryLoader.artistsObservable(songs)
                    .map(data -> sortArtists(data))
                    .map(data -> clearArtistSelection(data))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(data -> onArtistsLoaded(data), throwable -> onArtistsError(throwable)));
        }
    }

    private void loadFolders() {
        if (getView() == null) return;
        if (Boolean.FALSE.equals(loadedStates.get(AudioFilterType.FOLDER_MEDIA))) {
            if (!loading) {
                loadedStates.put(AudioFilterType.FOLDER_MEDIA, true);
                getView().showLoading();
            }
            // Sort settings are read on the calling thread and captured by the background query.
            SongSort songSort = PreferenceHelper.getSongSortBy(context);
            boolean isAsc = PreferenceHelper.isSongSortAscending(context);
            // Because observeOn comes before map, sortFolders runs on the main thread, while the
            // per-folder queries run on io.
            disposables.add(Observable.<List<Folder>>create(emitter -> loadFolderSongs(songSort, isAsc, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .map(data -> sortFolders(data))
                    .subscribe(data -> onFoldersLoaded((data)), throwable -> onFoldersError(throwable))
            );
        }
    }

    /**
     * Fetches the DAO helper lazily, initialising the application module first if it is not yet
     * initialised; later calls reuse the stored helper.
     */
    private void initDaoHelper() {
        if (daoHelper == null) {
            ApplicationModule applicationModule = ApplicationModule.getInstance();
            if (!applicationModule.isInitialized()) {
                applicationModule.init(context);
            }
            daoHelper = applicationModule.getGreenDaoHelper();
        }
    }

    private void initLoadedStates() {
        loadedStates.put(AudioFilterType.SONGS, false);
        loadedStates.put(AudioFilterType.ALBUM, false);
        loadedStates.put(AudioFilterType.ARTIST, false);
        loadedStates.put(AudioFilterType.FOLDER_MEDIA, false);
        loadedStates.put(AudioFilterType.BROWSER_FILE, false);
    }

    /**
     * Leaves exactly one entry. It is built from the virtual root "/" when an SD card path is
     * reported, so the browser offers both storages, and from the internal storage path otherwise.
     */
    private void resetPathStack() {
        pathStack.clear();
        if (StorageUtils.getSdCardPath(this.context) != null)
            pathStack.add(new FileInfo("/", "/"));
        else
            pathStack.add(new FileInfo(StorageUtils.getInternalStoragePath(), "/"));
    }

    /**
     * Result handlers store the list, show it and set the flag back to false so the type can load
     * again; if the view has gone, the data is dropped and the flag is left as it was.
     */
    private void onSongsLoaded2(List data) {
        if (isViewAttached()) {
            this.songs = data;
            this.getView().showSongs(data);
            this.getView().hideLoading();
            loadedStates.put(AudioFilterType.SONGS, false);
        }
    }

    /**
     * Error handlers log the error and clear the flag whether or not a view is attached.
     */
    private void onSongsError(Throwable e) {
        DebugLog.loge(e.getLocalizedMessage());
        loadedStates.put(AudioFilterType.SONGS, false);
        if (isViewAttached()) this.getView().hideLoading();
    }

    private void onAlbumsLoaded(List data) {
        if (isViewAttached()) {
            this.albums = data;
            this.getView().showAlbums(data);
            this.getView().hideLoading();
            loadedStates.put(AudioFilterType.ALBUM, false);
        }
    }

    private void onAlbumsError(Throwable e) {
        DebugLog.loge(e.getLocalizedMessage());
        loadedStates.put(AudioFilterType.ALBUM, false);
        if (isViewAttached()) this.getView().hideLoading();
    }

    private void onArtistsLoaded(List data) {
        if (isViewAttached()) {
            this.artists = data;
            this.getView().showArtists(data);
            this.getView().hideLoading();
            loadedStates.put(AudioFilterType.ARTIST, false);
        }
    }

    private void onArtistsError(Throwable e) {
        DebugLog.loge(e.getLocalizedMessage());
        loadedStates.put(AudioFilterType.ARTIST, false);
        if (isViewAttached()) this.getView().hideLoading();
    }

    private void onFoldersLoaded(List data) {
        if (isViewAttached()) {
            this.folders = data;
            this.getView().showFolders(data);
            this.getView().hideLoading();
            loadedStates.put(AudioFilterType.FOLDER_MEDIA, false);
        }
    }

    private void onFoldersError(Throwable e) {
        DebugLog.loge(e.getMessage());
        loadedStates.put(AudioFilterType.FOLDER_MEDIA, false);
        if (isViewAttached()) this.getView().hideLoading();
    }

    /**
     * Computes browserHasSong from the newly stored list before telling the view, then starts
     * loading entry details at index 0.
     */
    private void onFileInfosLoaded(List data) {
        if (isViewAttached()) {
            this.fileInfos = data;
            this.browserHasSong = hasSongInFileInfos();
            this.getView().showFileInfos(data, browserHasSong);
            this.getView().hideLoading();
            loadedStates.put(AudioFilterType.BROWSER_FILE, false);
            // The list is shown; now load the details of its entries in chunks of 10
            loadFileInfoChunk(data, 0);
        }
    }

    /**
     * Chains the next chunk once the previous one reports back, on success or error alike, while
     * the view is attached; for lists over 10 entries, the chain ends in loadFileInfoChunk once
     * the start index reaches the list size.
     */
    private void onFileInfoChunkLoaded(int index, int newSize, List data, List chunk, Throwable e) {
        if (isViewAttached()) {
            if (index < newSize) {
                this.loadFileInfoChunk(data, index + 10);
            }
        }
    }

    private void onFileInfosError(Throwable e) {
        DebugLog.loge(e.getMessage());
        loadedStates.put(AudioFilterType.BROWSER_FILE, false);
        if (isViewAttached()) this.getView().hideLoading();
    }

    /**
     * After saving, the browser path is reset to its root and the view receives a copy of the song
     * list.
     */
    private void onAudioBooksSaved(List songs, Boolean data) {
        if (isViewAttached()) {
            this.resetPathStack();
            this.getView().onAudioBooksAdded(new ArrayList<>(songs));
        }
    }

    private static void onAudioBooksError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    /**
     * Lists of 10 or fewer entries are sent as one chunk from 0 to size; longer lists go in
     * windows of 10. With 25 entries the calls cover 0–10, 10–20 and 20–25, and the call for 30
     * returns at once because from 30 is not below to 25. Each chunk is a subList view of data, so
     * data must not change size while the chain runs.
     */
    private void loadFileInfoChunk(List<FileInfo> data, int index) {
        if (isViewAttached() && !UtilsLib.isEmptyList(data)) {
            int newSize = data.size();
            int from = 0;
            int to = newSize;
            if (newSize > 10) {
                from = index;
                to = Math.min(index + 10, newSize);
            }
            if (from >= to) return;
            List<FileInfo> chunk = data.subList(from, to);
            disposables.add(StorageUtils.loadFileInfoDetails(context, true, chunk, playlist, sourceType, true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe((data1, throwable) -> onFileInfoChunkLoaded(index, newSize, data, data1, throwable)));
        }
    }

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    public List<Folder> getFolders() {
        return folders;
    }

    /**
     * Scan callbacks: the start, the loaded song list and each scanned path go to CallbackStubs
     * keyed by this presenter, while folder results and the end of the scan ask the view to
     * refresh.
     */
    @Override
    public void onScanStarted() {
        CallbackStubs.clear(this);
    }

    @Override
    public void onSongsLoaded(List data) {
        CallbackStubs.setItems(this, data);
    }

    @Override
    public void onFolderSongsLoaded(List<Song> data) {
        if (isViewAttached()) {
            this.getView().refreshData();
        }
    }

    @Override
    public void onPathScanned(String path) {
        CallbackStubs.setTitle(this, path);
    }

    @Override
    public void onScanFinished(boolean renew) {
        if (isViewAttached()) {
            this.getView().refreshData();
        }
    }

    public void onSongsSelected(List<Song> listSelected) {
    }

    public void onSongDeselected(Song song) {
    }

    public void onSongsDeselected(List<Song> viewListSong) {
    }

    public void onSongSelected(Song song) {
    }

    /**
     * Source checks use ==, so a null sourceType matches neither, and the playlist query variants
     * are used.
     */
    public boolean isAudioBookSource() {
        return sourceType == QueueSource.AUDIO_BOOK;
    }

    public boolean isPlayingQueueSource() {
        return sourceType == QueueSource.PLAYING_QUEUE;
    }

    /**
     * Switching to any type except the browser resets the browser to its root, while a browser
     * reload keeps the stack and lists its current top.
     */
    public void loadByType(AudioFilterType type, boolean forceLoadData) {
        if (type != AudioFilterType.BROWSER_FILE) {
            resetPathStack();
        }
        switch (type) {
            case SONGS:
                loadSongs();
                break;
            case FOLDER_MEDIA:
                loadFolders();
                break;
            case ALBUM:
                loadAlbums();
                break;
            case ARTIST:
                loadArtists();
                break;
            case BROWSER_FILE:
                this.loadBrowserFiles();
                break;
        }
    }

    public AudioFilterType getCurrentType() {
        return currentType;
    }

    public void setCurrentType(AudioFilterType currentType) {
        this.currentType = currentType;
    }

    public void setSourceType(QueueSource sourceType) {
        this.sourceType = sourceType;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public Stack<FileInfo> getPathStack() {
        return pathStack;
    }

    public void setPathStack(Stack<FileInfo> pathStack) {
        this.pathStack = pathStack;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public boolean isBrowserHasSong() {
        return browserHasSong;
    }

    /**
     * Reloads the song list; through loadByType this also resets the browser path stack.
     */
    public void reload() {
        this.initDaoHelper();
        this.loadByType(AudioFilterType.SONGS, true);
    }

    /**
     * At "/" it returns a fixed two-entry list of the internal and SD card storage roots;
     * elsewhere it returns the stored list or a new empty one. currentPath is dereferenced
     * directly, so loadBrowserFiles must have set it first.
     */
    public List<FileInfo> getDisplayFileInfos() {
        if (currentPath.equals("/")) {
            return Arrays.<FileInfo>asList(new FileInfo(StorageUtils.getInternalStoragePath(), StorageUtils.getInternalStoragePath()),
                    new FileInfo(StorageUtils.getSdCardPath(this.context), StorageUtils.getSdCardPath(this.context)));
        } else {
            return fileInfos == null ? new ArrayList<>() : this.fileInfos;
        }
    }

    /**
     * Reads the top of pathStack, so the stack must hold at least one entry. The constructor and
     * resetPathStack ensure this unless setPathStack supplies an empty stack.
     */
    public void loadBrowserFiles() {
        String path = pathStack.lastElement().getPath();
        currentPath = path;
        if (currentPath == null || !isViewAttached()) return;
        if (Boolean.FALSE.equals(loadedStates.get(AudioFilterType.BROWSER_FILE))) {
            if (!loading) {
                getView().showLoading();
                loadedStates.put(AudioFilterType.BROWSER_FILE, true);
            }
            disposables.add(Observable.<List<FileInfo>>create((emitter) -> loadFileInfos(path, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(data -> onFileInfosLoaded(data), throwable -> onFileInfosError(throwable))
            );
        }
    }

    /**
     * Starts a new scanner unless the previous one is still scanning; each scanner shares this
     * presenter's disposables and reports back through the ScanListener methods.
     */
    public void showAddSongDialog() {
        if (addSongDialog != null && addSongDialog.isScanning()) {
            return;
        }
        addSongDialog = new SongScanner(context, disposables, this);
        addSongDialog.startRefresh(true);
    }

    /**
     * Saves the songs as audio books in the background and, on success, reports the same songs to
     * the view; errors are only logged.
     */
    void addAudioBooks(List<Song> songs) {
        if (isViewAttached()) {
            disposables.add(Observable.<Boolean>create(emitter -> saveAudioBooks(songs, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(data -> onAudioBooksSaved(songs, data), throwable -> onAudioBooksError(throwable))
            );
        }
    }

    /**
     * Returns true as soon as any entry carries a song, and false for a null or empty list.
     */
    public boolean hasSongInFileInfos() {
        if (!UtilsLib.isEmptyList(fileInfos)) {
            for (FileInfo fileInfo : fileInfos) {
                if (fileInfo.song != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every handled event reloads whatever type is current, not the type the event names. Other
     * events are ignored, as is every event while no view is attached; the loadedStates gate still
     * drops a reload whose type is already loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (!isViewAttached()) return;
        switch (event.getType()) {
            case SONG_LIST_CHANGED:
            case SONG_SORT:
            case SONG_DELETED:
                loadByType(currentType, false);
                break;
            case ALBUM_LIST_CHANGED:
            case ALBUM_CHANGED:
            case ALBUM_SORT:
            case COVER_ALBUM_CHANGED:
                loadByType(currentType, false);
                break;
            case ARTIST_LIST_CHANGED:
            case ARTIST_CHANGED:
            case ARTIST_SORT:
                loadByType(currentType, false);
                break;
            case FOLDER_LIST_CHANGED:
            case FOLDER_SORT:
                loadByType(currentType, false);
                break;
        }
    }

    /**
     * Unregisters from EventBus after the base detach, pairing with the registration in the
     * constructor.
     */
    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }
}
