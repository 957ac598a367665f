/*
 * Presenter for an artist detail screen that loads the artist's songs, and the albums derived from
 * those songs, on the RxJava IO scheduler and delivers them to the attached view on the Android
 * main thread. Song and album loads run independently, and each disposable goes into the
 * disposables collection inherited from the base presenter. The presenter registers with the
 * default EventBus when constructed and unregisters in detachView. Library events between those
 * two points re-run one or both loads for the most recently requested artist.
 */
package app.artist.detail;

import android.content.Context;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;
import app.event.EventType;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.MusicLibraryLoader;
import com.utility.DebugLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailPresenter extends BasePresenter<ArtistDetailView> {

    private Context context;
    private GreenDAOHelper daoHelper;

    /**
     * Last artist passed to either load method, reused when EventBus events trigger reloads.
     */
    private Artist artist;

    /**
     * Set while an album load is in flight, so overlapping album requests are dropped rather than
     * queued. It is volatile because it is cleared in callbacks.
     */
    private volatile boolean loading = false;

    public ArtistDetailPresenter(Context context) {
        this.context = context;
        daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        // Registration happens here, so every constructed presenter must reach detachView to stop
        // receiving events.
        EventBus.getDefault().register(this);
    }


    /**
     * Runs on the IO thread. The DAO query uses the artist-detail sort preferences, and a null
     * result is turned into an empty list so the view never receives null.
     */
    private void loadSong(Artist artist, ObservableEmitter emitter) {
        try {
            List<Song> songs = daoHelper.getSongListOfArtist(
                    artist.getArtistName(),
                    PreferenceHelper.getSongSortArtistDetailsBy(context),
                    PreferenceHelper.isSongSortArtistDetailsAscending(context)
            );
            emitter.onNext(songs == null ? new ArrayList<Song>() : songs);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onSongLoaded(List<Song> songList) {
        if (getView() != null) getView().showSongs(songList);
    }

    /**
     * Logs the failure and shows an empty song list, so the screen does not keep stale or missing
     * content.
     */
    private void onLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        try {
            if (getView() != null) getView().showSongs(new ArrayList<>());
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the view can be touched directly here. Each branch reloads
     * from the stored artist field rather than from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.getType() == EventType.ARTIST_CHANGED || event.getType() == EventType.ARTIST_DETAILS_SORT
                || event.getType() == EventType.ALBUM_DELETED) {
            loadSongsOfArtist(artist);
            loadAlbumsOfArtist(artist);
        } else if (event.getType() == EventType.SONG_SORT) {
            loadSongsOfArtist(artist);
            loadAlbumsOfArtist(artist);
        } else if (event.getType() == EventType.COVER_ALBUM_CHANGED) {
            loadAlbumsOfArtist(artist);
        } else if (event.getType() == EventType.ARTIST_DELETED) {
            // The event subtitle is compared with the current artist's name. On a match only the
            // song list is cleared, and albums are left as they are.
            if (event.getSubtitle().equals(artist.getArtistName()) && getView() != null) {
                getView().showSongs(new ArrayList<>());
            }
        } else if (event.getType() == EventType.SONG_DELETED || event.getType() == EventType.SONG_LIST_CHANGED) {
            loadSongsOfArtist(artist);
            loadAlbumsOfArtist(artist);
        } else if (event.getType() == EventType.MAIN_NATIVE_BANNER_ADS_LOADED) {
            if (getView() != null) getView().onLoadFinished();
        }
    }

    public void loadSongsOfArtist(Artist artist) {
        // Stored before the view check, so a later event reload targets this artist even if no
        // view was attached at this call.
        this.artist = artist;
        if (getView() == null) {
            return;
        }

        // init task
        Observable<List<Song>> observable = Observable.create(emitter -> loadSong(artist, emitter));

        // receive and execute on background thread:
        Disposable last = observable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()) // define thread that runs task ( load song list )
                .observeOn(rx.AndroidSchedulers.mainThread()) // define thread that handle received data from task
                .subscribe(this::onSongLoaded, this::onLoadError); //start task, receive data and execute

        //cache disposable
        disposables.add(last);
    }

    /**
     * Runs the same sorted song query as loadSong. Here its output feeds the album mapping instead
     * of the view.
     */
    private void fetchSongsForAlbums(Artist artist, ObservableEmitter emitter) {
        try {
            List<Song> songs = daoHelper.getSongListOfArtist(
                    artist.getArtistName(),
                    PreferenceHelper.getSongSortArtistDetailsBy(context),
                    PreferenceHelper.isSongSortArtistDetailsAscending(context)
            );
            emitter.onNext(songs == null ? new ArrayList<Song>() : songs);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onAlbumsLoaded(List<Album> albumList) {
        // Cleared before the view is touched, so a later request can start even if no view is
        // attached.
        loading = false;
        if (getView() != null) getView().showAlbums(albumList);
    }

    private void onAlbumsError(Throwable throwable) {
        // Resetting the flag on failure as well keeps one failed load from blocking all later
        // album loads.
        loading = false;
        DebugLog.loge(throwable.getMessage());
        getView();
    }

    public void loadAlbumsOfArtist(Artist artist) {
        this.artist = artist;
        // If a load is already running, this call returns early. For example, on ARTIST_CHANGED
        // the second album request is skipped while the first runs, and the albums shown come from
        // that first query.
        if (getView() == null || loading) {
            return;
        }
        loading = true;

        // init task
        Observable<List<Song>> observable = Observable.create(emitter -> fetchSongsForAlbums(artist, emitter));
        // Fetch the albums of the loaded songs
        Observable<List<Album>> albumsObservable = observable
                .flatMap(new Function<List<Song>, ObservableSource<List<Album>>>() {
                    @Override
                    public ObservableSource<List<Album>> apply(List<Song> songs) {
                        return MusicLibraryLoader.albumsObservable(songs);
                    }
                });

        // receive and execute on background thread:
        Disposable last = albumsObservable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(this::onAlbumsLoaded, this::onAlbumsError);

        //cache disposable
        disposables.add(last);
    }

}
