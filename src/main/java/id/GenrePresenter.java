/*
 * The constructor takes the DAO helper from ApplicationModule and registers for events, so
 * detachView must run to unregister. loadGenreData reads the genre's songs with the sort chosen in
 * preferences and turns them into albums on the io scheduler. It then hands the albums to the view
 * on the main thread. Matching events rerun it for the last genre.
 */
package id;

import android.content.Context;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;
import app.event.EventType;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.MusicLibraryLoader;
import com.utility.DebugLog;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the albums of one genre's songs for the genre details screen. Registered with EventBus
 * from construction until detachView.
 */
public class GenrePresenter extends BasePresenter<ListItemActionListener> {

    private final Context context;
    private final GreenDAOHelper daoHelper;
    private Genre genre;

    public GenrePresenter(Context context) {
        this.context = context;
        daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadGenreData(Genre genre) {
        // Stored before the checks so that a later event reloads this genre even if no view was
        // attached now.
        this.genre = genre;
        if (getView() == null || genre == null) {
            return;
        }
        // The subscription goes into disposables. A failure is only logged, and the view keeps
        // what it showed.
        disposables.add(Observable.fromCallable(() -> {
                    List<Song> songs = daoHelper.getSongListOfGenre(genre.getGenreName(),
                            PreferenceHelper.getSongSortGenreDetailsBy(context),
                            PreferenceHelper.isSongSortGenreDetailsAscending(context));
                    // fromCallable may not return null, so a missing list becomes an empty one.
                    return songs == null ? new ArrayList<Song>() : songs;
                })
                .flatMap(MusicLibraryLoader::albumsObservable)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(this::onAlbumsLoaded, throwable -> DebugLog.loge(throwable.getMessage())));
    }

    private void onAlbumsLoaded(List<Album> albums) {
        // The view may have gone while the load ran.
        if (getView() != null) getView().showAlbums(albums);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.getType() == EventType.GENRE_CHANGED || event.getType() == EventType.GENRE_DETAILS_SORT
                || event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.ALBUM_DELETED || event.getType() == EventType.COVER_ALBUM_CHANGED) {
            // With no genre loaded yet, this returns at the null check.
            loadGenreData(genre);
        }
    }
}
