/*
 * Builds the genre list for the genre screen. The song list is read from the DAO on the io
 * scheduler and turned into genres by MusicLibraryLoader. The genres are then sorted on the main
 * thread by the saved preferences and published to both the app-wide data store and the view. The
 * presenter registers on the default EventBus when constructed and unregisters in detachView, so
 * detachView must be called to stop events. Bus events either reload, re-sort the cached
 * genreList, or update view state, and isLoading keeps one load in flight at a time.
 */
package genres2;

import android.content.Context;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;
import app.event.EventType;
import io.reactivex.disposables.Disposable;

import adsconfig.DataType;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.GenreSort;
import com.obralix.music.helper.MusicLibraryLoader;
import com.utility.DebugLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.functions.Function;

import io.reactivex.internal.disposables.DisposableHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GenrePresenter extends BasePresenter<GenreView> {

	private final List<Genre> genreList = new ArrayList<>();
	private GreenDAOHelper daoHelper;
	/**
	 * Set before a load subscribes, and cleared by either completion callback or by a sticky
	 * song-list change.
	 */
	private volatile boolean isLoading = false;
	private final Context context;	

	public GenrePresenter(Context context) {
		this.context = context;
		this.daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
	}

	private void emitSongList(ObservableEmitter<List<Song>> emitter) {
		emitter.onNext(daoHelper.getSongList());
		emitter.onComplete();
	}

	private void onGenresLoaded(List<Genre> data) {
		// Cleared first so a later loadGenres is not skipped.
		isLoading = false;
		if (DisposableHelper.isDisposed(disposables)) return;
		sortAndPublishGenres(data);
	}

	private void onLoadError(Throwable error) {
		isLoading = false;
		if (isViewAttached()) {
			getView().showContent();
		}
		DebugLog.loge(error.getMessage());
	}

	private static int compareByName(Genre a, Genre b) {
		return Collator.getInstance().compare(a.getGenreName(), b.getGenreName());
	}

	/**
	 * Returns 0 for any sort other than album or track counts, leaving the name order from the
	 * first pass in place.
	 */
	private static int compareByCount(GenreSort sort, Genre a, Genre b) {
		int delta = 0;
		if (sort == GenreSort.NO_OF_ALBUM) {
			delta = a.getNoOfAlbums() - b.getNoOfAlbums();
		} else if (sort == GenreSort.NO_OF_TRACKS) {
			delta = a.getNoOfTracks() - b.getNoOfTracks();
		}
		return delta;
	}

	@Override
	public void detachView() {
		super.detachView();
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	public void loadGenres() {
		if (getView() == null) return;
		if (isLoading) return;
		getView().hideContent();
		if (daoHelper == null) {
			ApplicationModule abApplicationModule = ApplicationModule.getInstance();
			// Rebuilds the DAO helper when it is null, initializing the application module first
			// if it has not been initialized.
			if (!abApplicationModule.isInitialized()) {
				abApplicationModule.init(context);
			}
			daoHelper = abApplicationModule.getGreenDaoHelper();
		}

		isLoading = true;

		Disposable sub = Observable.create(this::emitSongList)
				.flatMap(new Function<List<Song>, ObservableSource<List<Genre>>>() {
					@Override
					public ObservableSource<List<Genre>> apply(List<Song> x) {
						return MusicLibraryLoader.genresObservable(x);
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(rx.AndroidSchedulers.mainThread())
				.subscribe(this::onGenresLoaded,
						this::onLoadError);
		disposables.add(sub);
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Event event) {
		// A sticky song-list change is handled even without an active view: pending loads are
		// cancelled and isLoading is reset so the reload below is not skipped.
		if (event.getType() == EventType.SONG_LIST_CHANGED && event.isSticky()) {
			disposables.clear();
			isLoading = false;
			DebugLog.logi("Song list in Blacklist changed");
			loadGenres();
			return;
		}

		if (getView() == null || !getView().isActive()) {
			return;
		}
		if (event.getType() == EventType.GENRE_LIST_CHANGED || event.getType() == EventType.GENRE_CHANGED
				|| event.getType() == EventType.GENRE_SORT || event.getType() == EventType.SONG_LIST_CHANGED
				|| event.getType() == EventType.SONG_DELETED) {
			if (event.getType() == EventType.GENRE_SORT) { // Only re-sort list
				// A copy is passed because sortAndPublishGenres clears genreList before refilling
				// it from its argument; passing genreList itself would leave it empty.
				sortAndPublishGenres(new ArrayList<>(genreList));
			} else {
				loadGenres();
			}
		} else if (event.getType() == EventType.GRID_GENRE_VIEWS) {
			boolean isGridEnabled = PreferenceHelper.isGridGenre(context);
			getView().setGridViewEnabled(isGridEnabled);
		} else if (event.getType() == EventType.MAIN_NATIVE_BANNER_ADS_LOADED) {
			getView().onNativeBannerAdsLoaded();
		}
	}

	public synchronized void sortAndPublishGenres(List<Genre> genres) {
		if (genres == null) {
			return;
		}
		GenreSort sort = PreferenceHelper.getGenreSort(context);
		final boolean isAscending = PreferenceHelper.isGenreSortAscending(context);

		// Collections.sort is stable, so the count sort keeps name order among ties: two genres
		// with 3 tracks each stay alphabetical. Reversing for descending order also reverses those
		// ties.
		Collections.sort(genres, (a, b) -> compareByName(a, b));
		Collections.sort(genres, (a, b) -> compareByCount(sort, a, b));

		if (!isAscending) {
			Collections.reverse(genres);
		}
		BaseApplication.getInstance().appComponent.setData(DataType.GENRES, genres);
		genreList.clear();
		genreList.addAll(genres);
		if (getView() != null) {
			getView().showGenres(genres);
		}
	}
}
