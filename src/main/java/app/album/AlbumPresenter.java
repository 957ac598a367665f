/*
 * Keeps the album list behind an AlbumView: all songs are read from the DAO, grouped into albums
 * by MusicLibraryLoader, sorted by the stored album sort, and shown, optionally filtered by a
 * search query. Data moves reloadAlbums → onAlbumsLoaded → updateAlbums, which sorts on the io
 * scheduler → setAlbums, which shows the list or re-runs search. The presenter shares albums,
 * searchQuery and the loading flag across these main-thread callbacks, and keeps every
 * subscription in the inherited disposables, which must already exist when the constructor runs.
 * Queries put into searchSubject are debounced for 300 ms before filtering. EventBus events
 * registered for in the constructor trigger reloads, re-sorts or view updates until detachView
 * unregisters.
 */
package app.album;

import android.content.Context;

import app.ApplicationModule;

import app.base.BasePresenter;

import io.reactivex.subjects.PublishSubject;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.helper.MusicLibraryLoader;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.event.Event;
import app.event.EventType;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumPresenter extends BasePresenter<AlbumView> {

    /**
     * May be null here; reloadAlbums then initializes ApplicationModule and fetches it.
     */
    private GreenDAOHelper daoHelper;
    private final Context context;

    /**
     * The sorted list last passed to setAlbums, null until the first load. Search callbacks
     * compare it by identity to drop results for a list that has since been replaced.
     */
    private List<Album> albums;
    /**
     * An empty string means no filter is applied.
     */
    private String searchQuery = "";

    private PublishSubject<String> searchSubject;

    /**
     * Blocks overlapping reloads. It is set in reloadAlbums and cleared by both load callbacks and
     * by a sticky song-list change.
     */
    private volatile boolean loading = false;

    /**
     * The debounce subscription is created before EventBus registration, so an event that clears
     * disposables can rebuild it.
     */
    public AlbumPresenter(Context context) {
        this.context = context;
        this.daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        setupSearchDebounce();
        EventBus.getDefault().register(this);
    }

    /**
     * Stores the query before searching so the equality check in onSearchResult matches this
     * search.
     */
    private void setSearchQuery(String query) {
        this.searchQuery = query;
        search(query);
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Reads every song synchronously and emits them as one list.
     */
    private void loadSongs(ObservableEmitter<List<Song>> e) {
        e.onNext(daoHelper.getSongList());
        e.onComplete();
    }

    /**
     * loading is cleared first so a later reload is not blocked; the list is then sorted again by
     * updateAlbums.
     */
    private void onAlbumsLoaded(List<Album> list) {
        loading = false;
        if (io.reactivex.internal.disposables.DisposableHelper.isDisposed(disposables)) {
            return;
        }
        updateAlbums(list);
    }

    /**
     * Shows the content again, because reloadAlbums hid it before loading.
     */
    private void onAlbumsLoadError(Throwable error) {
        loading = false;
        DebugLog.loge(error.getMessage());

        if (getView() != null) {
            getView().showContent();
        }
    }

    /**
     * Sorts the given list in place and emits that same list object, with the sort time logged.
     */
    private void loadAlbums(List<Album> data, ObservableEmitter<List<Album>> e) {
        long startTime = System.currentTimeMillis();
        sortAlbums(data);
        long endTime = System.currentTimeMillis();
        DebugLog.logi("time ms getObservableAlbum: " + (endTime - startTime));
        e.onNext(data);
        e.onComplete();
    }

    /**
     * Collator.getInstance gives a locale-aware comparator for the default locale, and a new one
     * is fetched for every comparison.
     */
    private static int compareNameAsc(Album a1, Album a2) {
        return Collator.getInstance().compare(a1.getAlbumName(), a2.getAlbumName());
    }

    /**
     * Swapping the arguments reverses the order.
     */
    private static int compareNameDesc(Album a1, Album a2) {
        return Collator.getInstance().compare(a2.getAlbumName(), a1.getAlbumName());
    }

    private static int compareArtistAsc(Album a1, Album a2) {
        return Collator.getInstance().compare(a1.getArtistName(), a2.getArtistName());
    }

    private static int compareArtistDesc(Album a1, Album a2) {
        return Collator.getInstance().compare(a2.getArtistName(), a1.getArtistName());
    }

    /**
     * Three-way compare of track counts: 3 vs 10 gives -1, so the smaller album comes first.
     */
    private static int compareTracksAsc(Album a1, Album a2) {
        return (a1.getNoOfTracks() < a2.getNoOfTracks()) ? -1 : ((a1.getNoOfTracks() == a2.getNoOfTracks()) ? 0 : 1);
    }

    /**
     * 10 vs 3 gives -1 here, so the album with more tracks comes first.
     */
    private static int compareTracksDesc(Album a1, Album a2) {
        return (a2.getNoOfTracks() < a1.getNoOfTracks()) ? -1 : ((a2.getNoOfTracks() == a1.getNoOfTracks()) ? 0 : 1);
    }

    /**
     * With an active query, the new list is filtered again instead of being shown whole.
     */
    private void setAlbums(List<Album> list) {
        this.albums = list;
        if (getView() != null) {
            if (searchQuery.isEmpty()) {
                getView().showAlbums(list);
            } else {
                search(searchQuery);
            }
        }
    }

    private static void logFilterError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * A null or empty list returns without emitting. Only the query is lowercased, not stripped of
     * accents, so "cafe" matches "Café" through the accent-stripped name and "café" matches
     * through the plain one. An empty query passes the list through unchanged.
     */
    private static void filterAlbums(List<Album> junkList, String query, ObservableEmitter<List<Album>> e) {
        if (junkList == null || junkList.isEmpty()) return;
        List<Album> rs = new ArrayList<>();
        if (query != null && !query.isEmpty()) {
            String q = query.toLowerCase();
            for (Album album : junkList) {
                if (UtilsLib.removeAccents(album.getAlbumName()).toLowerCase().contains(q)
                        || album.getAlbumName().toLowerCase().contains(q)) {
                    rs.add(album);
                }
            }
        } else {
            rs = junkList;
        }
        // Skips the emission once the subscription has been disposed.
        if (!e.isDisposed()) {
            e.onNext(rs);
        }
    }

    /**
     * Shows the result only if the query is still current and albums is the same list object the
     * search started from.
     */
    private void onSearchResult(String query, List<Album> m, List<Album> filteredResult) {
        if (getView() != null && query.equals(searchQuery) && m == this.albums) {
            getView().showAlbums(filteredResult);
        }
    }

    /**
     * Under the same staleness guard, an error shows an empty list.
     */
    private void onSearchError(String query, List<Album> m, Throwable error) {
        DebugLog.loge(error.getMessage());
        try {
            if (getView() != null && query.equals(searchQuery) && m == this.albums) {
                getView().showAlbums(new ArrayList<>());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * With a null list nothing is shown; an empty list is shown as it is, without filtering.
     */
    private void search(String query) {
        if (albums == null || albums.isEmpty()) {
            if (albums != null && getView() != null) {
                getView().showAlbums(albums);
            }
            return;
        }
        // The filter runs on a copy because updateAlbums can sort this.albums in place on another
        // thread meanwhile, as on ALBUM_SORT.
        List<Album> copy = new ArrayList<>(albums);
        // Captures the list's identity for the staleness check in the callbacks.
        List<Album> m = this.albums;
        final io.reactivex.disposables.Disposable disposable = Observable.<List<Album>>create(e -> filterAlbums(copy, query, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(filteredResult -> {
                    onSearchResult(query, m, filteredResult);
                }, error -> {
                    onSearchError(query, m, error);
                });
        disposables.add(disposable);
    }

    /**
     * Builds a new subject and subscription each time; it is called again after disposables.clear,
     * which disposes the old subscription.
     */
    private void setupSearchDebounce() {
        searchSubject = PublishSubject.create();
        // Search queries are debounced before filtering
        final io.reactivex.disposables.Disposable disposable = searchSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    setSearchQuery(query);
                }, error -> {
                    logError(error);
                });
        disposables.add(disposable);
    }

    /**
     * synchronized keeps two background sorts from running on one list at once. A null list is
     * ignored, and a sort type with no branch leaves the order unchanged.
     */
    public synchronized void sortAlbums(List<Album> albumList) {
        if (albumList == null) return;
        AlbumSort albumSort = PreferenceHelper.getAlbumSort(context);
        boolean isAscending = PreferenceHelper.isAlbumSortAscending(context);
        if (albumSort == AlbumSort.NAME) {
            if (isAscending) {
                Collections.sort(albumList, (a1, a2) -> compareNameAsc(a1, a2));
            } else {
                Collections.sort(albumList, (a1, a2) -> compareNameDesc(a1, a2));
            }
        } else if (albumSort == AlbumSort.ARTIST) {
            if (isAscending) {
                Collections.sort(albumList, (a1, a2) -> compareArtistAsc(a1, a2));
            } else {
                Collections.sort(albumList, (a1, a2) -> compareArtistDesc(a1, a2));
            }
        } else if (albumSort == AlbumSort.NO_OF_TRACKS) {
            if (isAscending) {
                Collections.sort(albumList, (a1, a2) -> compareTracksAsc(a1, a2));
            } else {
                Collections.sort(albumList, (a1, a2) -> compareTracksDesc(a1, a2));
            }
        }
    }

    /**
     * Sorts off the main thread, then hands the list to setAlbums; errors are only logged and the
     * view is left as it was.
     */
    public void updateAlbums(List<Album> mList) {
        final io.reactivex.disposables.Disposable disposable = createAlbumObservable(mList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    setAlbums(list);
                }, error -> {
                    logFilterError(error);
                });
        disposables.add(disposable);
    }

    /**
     * Unregistering here pairs with the registration in the constructor.
     */
    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Events are ignored, not kept, while there is no view or the
     * view is inactive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (getView() == null || !getView().isActive()) {
            return;
        }
        // A sticky song-list change cancels all pending work, including an in-flight load and the
        // search subscription. It then rebuilds the debounce and resets loading so reloadAlbums is
        // not blocked by the load it just cancelled.
        if (event.getType() == EventType.SONG_LIST_CHANGED && event.isSticky()) {
            disposables.clear();
            setupSearchDebounce();
            loading = false;
            DebugLog.logi("Song list in Blacklist changed Album");
            reloadAlbums();
        } else if (event.getType() == EventType.ALBUM_LIST_CHANGED ||
                event.getType() == EventType.ALBUM_CHANGED ||
                event.getType() == EventType.ALBUM_SORT ||
                event.getType() == EventType.SONG_LIST_CHANGED ||
                event.getType() == EventType.COVER_ALBUM_CHANGED ||
                event.getType() == EventType.SONG_DELETED) {
            // A sort change only re-sorts the current list without querying again. If albums is
            // still null, the null emission takes the error path and is only logged.
            if (event.getType() == EventType.ALBUM_SORT) {
                updateAlbums(albums);
            } else {
                reloadAlbums();
            }
        } else if (event.getType() == EventType.GRID_ALBUM_VIEWS) {
            // Reads the stored grid setting rather than a value carried by the event.
            boolean isGrid = PreferenceHelper.isGridAlbum(context);
            getView().setGridMode(isGrid);
        } else if (event.getType() == EventType.MAIN_NATIVE_BANNER_ADS_LOADED) {
            getView().onNativeBannerAdsLoaded();
        }
    }

    /**
     * Does nothing without a view or while a load is running. The content is hidden until a result
     * or an error arrives.
     */
    public void reloadAlbums() {
        if (getView() != null && !loading) {
            if (daoHelper == null) {
                ApplicationModule applicationModule = ApplicationModule.getInstance();
                if (!applicationModule.isInitialized()) {
                    applicationModule.init(context);
                }
                daoHelper = applicationModule.getGreenDaoHelper();
            }
            loading = true;
            getView().hideContent();
            final io.reactivex.disposables.Disposable disposable = Observable.<List<Song>>create(e -> loadSongs(e))
                    .flatMap(new Function<List<Song>, ObservableSource<List<Album>>>() {
                        @Override
                        public ObservableSource<List<Album>> apply(List<Song> songs) {
                            return MusicLibraryLoader.albumsObservable(songs);
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        onAlbumsLoaded(list);
                    }, error -> {
                        onAlbumsLoadError(error);
                    });
            disposables.add(disposable);
        }
    }

    /**
     * Returns the live list, not a copy; it is null before the first load.
     */
    public List<Album> getAlbums() {
        return albums;
    }

    /**
     * Nothing runs until subscription, and then mList is sorted in place.
     */
    public Observable<List<Album>> createAlbumObservable(List<Album> mList) {
        return Observable.create(e -> loadAlbums(mList, e));
    }
}
