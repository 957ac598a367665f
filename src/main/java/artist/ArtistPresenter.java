/*
 * Loads, sorts and searches the artist list for an ArtistView. reloadArtists reads every song
 * through the GreenDAO helper on the io scheduler and groups the songs into artists with
 * MusicLibraryLoader. loadArtists then sorts them by the saved preference, and onArtistsReady
 * stores the result and either shows it or reapplies the current search. Text pushed to
 * searchSubject is debounced and filtered off the main thread, and a result is shown only if both
 * the query and the list are still current. The presenter registers with EventBus in its
 * constructor and unregisters in detachView, and all subscriptions go into the base presenter's
 * disposables.
 */
package artist;

import android.content.Context;

import app.ApplicationModule;

import app.base.BasePresenter;

import io.reactivex.subjects.PublishSubject;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.ArtistSort;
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

import org.greenrobot.eventbus.Subscribe;

public class ArtistPresenter extends BasePresenter<ArtistView> {

  private PublishSubject<String> searchSubject;
  /**
   * Last applied query; an empty string means the full list is shown.
   */
  private String searchText = "";
  /**
   * Latest sorted list; filter results are compared against it by identity to drop stale ones.
   */
  private List<Artist> artistList;
  /**
   * Blocks overlapping reloads; set in reloadArtists and cleared on success, on load error and on
   * a sticky SONG_LIST_CHANGED event.
   */
  private volatile boolean isLoading = false;
  /**
   * May be null if the module was not initialized at construction; reloadArtists fills it in
   * later.
   */
  private GreenDAOHelper daoHelper;

  private final Context context;

  public ArtistPresenter(Context context) {
    this.context = context;
    this.daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
    setupSearch();
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
  }

  private void onSearchText(String query) {
    this.searchText = query;
    filter(query);
  }

  private static void logSearchError(Throwable ex) {
    DebugLog.loge(ex.getMessage());
  }

  private void emitSongs(ObservableEmitter<List<Song>> emitter) {
    List<Song> songList = daoHelper.getSongList();
    emitter.onNext(songList);
    emitter.onComplete();
  }

  /**
   * Runs on the main thread once the songs are grouped into artists, then hands them on for
   * sorting.
   */
  private void onSongsLoaded(List<Artist> artists) {
    isLoading = false;
    if (io.reactivex.internal.disposables.DisposableHelper.isDisposed(disposables)) return;
    loadArtists(artists);
  }

  private void onLoadError(Throwable ex) {
    isLoading = false;
    DebugLog.loge(ex.getMessage());
    if (getView() != null) {
      getView().showContent();
    }
  }

  /**
   * Sorts the input in place, so the list emitted is the same object that was passed in.
   */
  private void emitSortedArtists(List<Artist> input, ObservableEmitter<List<Artist>> emitter) {
    long startGetAlbum = System.currentTimeMillis();
    sortArtists(input);
    DebugLog.logi("time ms getObservableAlbum: " + (System.currentTimeMillis() - startGetAlbum));
    emitter.onNext(input);
    emitter.onComplete();
  }

  /**
   * Returns -1, 0 or 1; for 3 and 5 tracks it returns -1, so the artist with fewer tracks comes
   * first.
   */
  private static int compareByTracksAsc(Artist a, Artist b) {
    return (a.getNoOfTracks() < b.getNoOfTracks())
        ? -1
        : (a.getNoOfTracks() == b.getNoOfTracks()) ? 0 : 1;
  }

  /**
   * Operands are swapped, so for 5 and 3 tracks it returns -1 and the larger count comes first.
   */
  private static int compareByTracksDesc(Artist a, Artist b) {
    return (b.getNoOfTracks() < a.getNoOfTracks())
        ? -1
        : (b.getNoOfTracks() == a.getNoOfTracks()) ? 0 : 1;
  }

  private static int compareByAlbumsAsc(Artist a, Artist b) {
    return (a.getNoOfAlbums() < b.getNoOfAlbums())
        ? -1
        : (a.getNoOfAlbums() == b.getNoOfAlbums()) ? 0 : 1;
  }

  private static int compareByAlbumsDesc(Artist a, Artist b) {
    return (b.getNoOfAlbums() < a.getNoOfAlbums())
        ? -1
        : (b.getNoOfAlbums() == a.getNoOfAlbums()) ? 0 : 1;
  }

  /**
   * Collator compares names by the default locale's rules rather than by raw character codes.
   */
  private static int compareByNameAsc(Artist a, Artist b) {
    Collator collator = Collator.getInstance();
    return collator.compare(a.getArtistName(), b.getArtistName());
  }

  private static int compareByNameDesc(Artist a, Artist b) {
    Collator collator = Collator.getInstance();
    return collator.compare(b.getArtistName(), a.getArtistName());
  }

  /**
   * originInput and data are the same list here, because emitSortedArtists emits its input after
   * sorting it. With a search active, the new list is filtered again instead of shown whole.
   */
  private void onArtistsReady(List<Artist> originInput, List<Artist> data) {
    artistList = data;
    if (getView() != null) {
      if (searchText.isEmpty()) {
        getView().showArtists(originInput);
      } else {
        filter(searchText);
      }
    }
  }

  private void onArtistsError(Throwable ex) {
    DebugLog.loge(ex.getMessage());
    if (getView() != null) {
      getView().showContent();
    }
  }

  /**
   * The query is lower-cased and matched as a substring of either the name passed through
   * UtilsLib.removeAccents or the raw name. For example, the query "AB" becomes "ab" and matches
   * "Abba". A null or empty query passes the whole list through.
   */
  private static void filterArtists(List<Artist> artists, String query, ObservableEmitter<List<Artist>> emitter) {

    if (artists == null || artists.isEmpty()) {

      return ;
    }

    List<Artist> filteredList = new ArrayList<>();

    if (query == null || query.isEmpty()) {
      filteredList = artists;
    } else {
      String lower = query.toLowerCase();
      for (Artist item : artists) {
        if (UtilsLib.removeAccents(item.getArtistName()).toLowerCase().contains(lower)
            || item.getArtistName().toLowerCase().contains(lower)) {
          filteredList.add(item);
        }
      }
    }

    // Emits only while still subscribed, so a disposed filter does not deliver its result.
    if (!emitter.isDisposed()) {
      emitter.onNext(filteredList);
    }
    emitter.onComplete();

  }

  private void onFilterResult(String query, List<Artist> sourceList, List<Artist> filteredList) {
    // Drops the result if the user has typed a newer query or a reload has replaced artistList
    // since the filter started.
    if (getView() != null && query.equals(searchText) && sourceList == artistList) {
      getView().showArtists(filteredList);
    }
  }

  private void onFilterError(String query, List<Artist> sourceList, Throwable ex) {
    DebugLog.loge(ex.getMessage());
    try {
      if (getView() != null && query.equals(searchText) && sourceList == artistList) {
        getView().showArtists(new ArrayList<>());
      }
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  private void filter(String query) {
    if (artistList == null || artistList.isEmpty()) return;

    // A copy, so the background filter iterates a fixed snapshot even if artistList is replaced
    // meanwhile.
    List<Artist> sourceList = new ArrayList<>(artistList);
    // The list at request time, to drop results that belong to an older list
    List<Artist> currentList = artistList;
    io.reactivex.disposables.Disposable disposable =
        Observable.<List<Artist>>create(emitter -> filterArtists(sourceList, query, emitter))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(rx.AndroidSchedulers.mainThread())
            .subscribe(
                result -> onFilterResult(query, currentList, result),
                ex -> onFilterError(query, currentList, ex));
    disposables.add(disposable);
  }

  private void setupSearch() {
    searchSubject = PublishSubject.create();
    // Debouncing means only the last text after 300 ms of quiet reaches onSearchText; typing "a",
    // "ab", "abc" quickly filters once, for "abc".
    io.reactivex.disposables.Disposable disposable = searchSubject
        .debounce(300L, TimeUnit.MILLISECONDS)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(rx.AndroidSchedulers.mainThread())
        .subscribe(this::onSearchText, ArtistPresenter::logSearchError);
    disposables.add(disposable);
  }

  /**
   * Sorts in place by the saved field and direction; a null list is ignored, and an order other
   * than the three handled leaves the list unchanged.
   */
  public synchronized void sortArtists(List<Artist> artists) {
    if (artists == null) return;
    ArtistSort order = PreferenceHelper.getArtistSort(context);
    boolean isAscending = PreferenceHelper.isArtistSortAscending(context);
    if (order == ArtistSort.NAME) {
      if (isAscending) {
        Collections.sort(artists, (lhs, rhs) -> compareByNameAsc(lhs, rhs));
      } else {
        Collections.sort(artists, (lhs, rhs) -> compareByNameDesc(lhs, rhs));
      }
    } else if (order == ArtistSort.NO_OF_TRACKS) {
      if (isAscending) {
        Collections.sort(artists, (lhs, rhs) -> compareByTracksAsc(lhs, rhs));
      } else {
        Collections.sort(artists, (lhs, rhs) -> compareByTracksDesc(lhs, rhs));
      }
    } else if (order == ArtistSort.NO_OF_ALBUMS) {
      if (isAscending) {
        Collections.sort(artists, (lhs, rhs) -> compareByAlbumsAsc(lhs, rhs));
      } else {
        Collections.sort(artists, (lhs, rhs) -> compareByAlbumsDesc(lhs, rhs));
      }
    }
  }

  /**
   * Sorting runs on the io scheduler and the result is delivered on the main thread.
   */
  public void loadArtists(List<Artist> input) {
    io.reactivex.disposables.Disposable disposable =
        sortArtistsObservable(input)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(rx.AndroidSchedulers.mainThread())
            .subscribe(data -> onArtistsReady(input, data), this::onArtistsError);
    disposables.add(disposable);
  }

  @Override
  public void detachView() {
    super.detachView();
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
  }

  /**
   * Acts only while the view is attached and active.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(Event customEvent) {
    if (getView() != null && getView().isViewActive()) {
      if (customEvent.getType() == EventType.SONG_LIST_CHANGED && customEvent.isSticky()) {
        // Disposes every pending subscription and resets isLoading, so a load already in flight
        // cannot block the fresh reload.
        disposables.clear();
        isLoading = false;
        DebugLog.logi("Song list in Blacklist changed");
        reloadArtists();
      } else if (customEvent.getType() == EventType.ARTIST_LIST_CHANGED
          || customEvent.getType() == EventType.ARTIST_CHANGED
          || customEvent.getType() == EventType.ARTIST_SORT
          || customEvent.getType() == EventType.SONG_LIST_CHANGED
          || customEvent.getType() == EventType.COVER_ARTIST_CHANGED
          || customEvent.getType() == EventType.SONG_DELETED) {
        // A sort change only re-sorts the list already held; the other events query the songs
        // again.
        if (customEvent.getType() == EventType.ARTIST_SORT) {
          loadArtists(artistList);
        } else {
          reloadArtists();
        }
      } else if (customEvent.getType() == EventType.GRID_ARTIST_VIEWS) {
        boolean isGrid = PreferenceHelper.isGridArtist(context);
        getView().setGridView(isGrid);
      } else if (customEvent.getType() == EventType.MAIN_NATIVE_BANNER_ADS_LOADED) {
        getView().refreshBannerAds();
      }
    }
  }

  public void reloadArtists() {
    // Returns when no view is attached or a load is already running, so repeated events start only
    // one query.
    if (getView() == null || isLoading) return;

    // Ensure daoHelper is available
    if (daoHelper == null) {
      ApplicationModule app = ApplicationModule.getInstance();
      if (!app.isInitialized()) {
        app.init(context);
      }
      daoHelper = app.getGreenDaoHelper();
    }

    isLoading = true;
    // Content is shown again by the view on success, or by showContent in onLoadError and
    // onArtistsError.
    getView().hideContent();

    io.reactivex.disposables.Disposable disposable =
        Observable.create(this::emitSongs)
            .flatMap(
                new Function<List<Song>, ObservableSource<List<Artist>>>() {
                  @Override
                  public ObservableSource<List<Artist>> apply(List<Song> songs) {
                    return MusicLibraryLoader.artistsObservable(songs);
                  }
                })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(rx.AndroidSchedulers.mainThread())
            .subscribe(this::onSongsLoaded, this::onLoadError);
    disposables.add(disposable);
  }

  /**
   * The sort is deferred until subscription, so in loadArtists it runs on the io thread.
   */
  public Observable<List<Artist>> sortArtistsObservable(List<Artist> input) {

    return Observable.create(emitter -> emitSortedArtists(input, emitter));
  }

  /**
   * Last sorted list; null before the first load finishes.
   */
  public List<Artist> getArtists() {
    return artistList;
  }
}
