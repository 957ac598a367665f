/*
 * Loads the audiobook songs and the audiobook list together off the main thread and hands both to
 * the attached AudioBookView. Reloads happen when EventBus events arrive. The presenter registers
 * with EventBus in its constructor, and detachView undoes that, drops any queued delayed reload
 * and clears the context. Results that arrive after detach are ignored through the isViewAttached
 * checks.
 */
package app.audiobook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.ApplicationModule;

import app.base.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.Event;
import app.event.EventType;

import io.reactivex.Single;

import rx.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;

import app.util.SongUtils;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class AudioBookPresenter extends BasePresenter<AudioBookView> {

    private Context appContext;
    private GreenDAOHelper daoHelper;

    /**
     * Runs the delayed reloads on the main thread. detachView clears it, so no queued loadData
     * runs after the view is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AudioBookPresenter(Context context) {
        this.appContext = context;
        this.daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        appContext = null;
    }

    /**
     * The sort field and direction are read fresh on every call, so a reload triggered by
     * AUDIO_BOOK_SORT picks up the new order.
     */
    private List loadSongsInAudioBook() {
        return daoHelper.getAllSongsInAudioBook(
                PreferenceHelper.getAudioBookSortBy(appContext),
                PreferenceHelper.isAudioBookSortAscending(appContext)
        );
    }

    private List loadAudioBooks() {
        return daoHelper.getAudioBooks();
    }

    /**
     * pair.first holds the songs and pair.second the audiobooks, in the order the two sources are
     * given to Single.zip.
     */
    private void onDataLoaded(Pair pair) {
        if (!isViewAttached()) return;
        getView().showContent();
        getView().showAudioBooks((List) pair.first, (List) pair.second);
    }

    /**
     * On failure the view only leaves its loading state. The lists it shows are not updated.
     */
    private void onDataError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().showContent();
    }

    /**
     * Returns early when no view is set. If daoHelper is missing, it is fetched again, and
     * ApplicationModule is initialized first if it is not already.
     */
    public void loadData() {
        if (getView() == null) return;
        if (daoHelper == null) {
            ApplicationModule module = ApplicationModule.getInstance();
            if (!module.isInitialized()) {
                module.init(appContext);
            }
            this.daoHelper = module.getGreenDaoHelper();
        }

        Single<List> rxSongs = Single.fromCallable(this::loadSongsInAudioBook);
        Single<List> rxAudioBooks = Single.fromCallable(this::loadAudioBooks);

        // zip waits for both queries, which run on the io scheduler, and delivers the pair on the
        // main thread. The subscription goes into disposables so BasePresenter can dispose it.
        disposables.add(Single.zip(rxSongs, rxAudioBooks, Pair::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDataLoaded, this::onDataError));
    }

    /**
     * Saves the order the user dragged the books into.
     */
    public void syncSongs(List<Song> songs) {
        SongUtils.saveSongOrderAsync(songs);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (!getView().isAlive()) return;

        final EventType eventType = event.getType();

        if (event.getType() == EventType.SONG_LIST_CHANGED
                || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.AUDIO_BOOK_SORT) {
            loadData();

        } else if (event.getType() == EventType.AUDIO_BOOK_LIST_CHANGED) {
            // A list change is reloaded after a 200 ms delay through mainHandler. The other three
            // event types reload at once.
            mainHandler.postDelayed(this::loadData, 200);

        } else if (eventType == EventType.MAIN_NATIVE_BANNER_ADS_LOADED) {
            getView().onNativeBannerAdsLoaded();
        }
    }
}
