/*
 * Queries the trash on an io thread and hands the list to the attached view on the main thread,
 * while EventBus events decide when to query again. attach registers for events and detach
 * unregisters them. Both the result callback and the event handler do nothing while no view is
 * attached, so a result that arrives after detach is dropped. Delete and restore events also clear
 * the view's selection before the reload.
 */
package trash;

import android.content.Context;
import android.os.Bundle;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the songs in the trash in the saved trash order, and loads them again whenever the
 * trash, its order or the library changes.
 */
public class TrashPresenter extends BasePresenter<TrashSongListener> {

    private final Context context;
    private final GreenDAOHelper daoHelper;

    public TrashPresenter(Context context) {
        this.context = context;
        this.daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
    }

    public void attach(TrashSongListener view) {
        attachView(view);
        // The check makes a second attach harmless, since EventBus throws when one subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void detach() {
        EventBus.getDefault().unregister(this);
        detachView();
    }

    /**
     * The extras are not read: the screen always shows the whole trash.
     */
    public void init(Bundle extras) {
        loadSongs();
    }

    private void loadSongs() {
        // The subscription joins the presenter's disposables so it can be disposed with them. On
        // error only a log line is written, and the view keeps whatever list it showed before.
        disposables.add(Single.fromCallable(this::querySongs)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(this::onSongsLoaded, error -> DebugLog.loge(error.getMessage())));
    }

    private List<Song> querySongs() {
        // Sort field and direction are read from the preferences at each query, so a reload after
        // TRASH_SONG_SORT uses the new order.
        return daoHelper.getSongListOfTrash(PreferenceHelper.getTrashSort(context),
                PreferenceHelper.isTrashSongSortAscending(context), 0);
    }

    private void onSongsLoaded(List<Song> songs) {
        // The query can finish after detach, so the view is checked again here and not only when
        // the load starts.
        if (isViewAttached()) {
            getView().showSongs(songs);
        }
    }

    /**
     * MAIN thread mode runs the handler on the main thread whatever thread posted the event, so it
     * may call into the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (!isViewAttached()) {
            return;
        }
        switch (event.getType()) {
            case TRASH_DELETE_SUCCESS:
            case TRASH_RESTORE_SUCCESS:
                // The songs that were acted on leave the list, so the selection goes with them.
                getView().clearSelectedSongs();
                // The view is told before the reload starts, so it sees the change while still
                // holding the old list.
                getView().onSongsChanged();
                loadSongs();
                break;
            case TRASH_LIST_CHANGED:
            // These events only change which songs are in the trash or how they are ordered, so
            // the selection is left as it is.
            case TRASH_SONG_SORT:
            case SONG_LIST_CHANGED:
                loadSongs();
                break;
            default:
                break;
        }
    }
}
