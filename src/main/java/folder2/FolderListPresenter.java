/*
 * Builds the folder screen's two lists, pinned folders and the rest, from the song database and
 * keeps them current. EventBus events or a direct refresh call start reloadFolders, which fills
 * fresh lists off the main thread. Its result then starts refreshSortedFolders, which orders both
 * lists by the saved folder sort and hands them to the view on the main thread. The two list
 * fields carry data between these steps. One disposable tracks whichever of the two jobs is
 * running.
 */
package folder2;

import android.annotation.SuppressLint;
import android.content.Context;

import adsconfig.DataType;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;
import app.event.EventType;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.FolderSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the included folders on a background scheduler, splits out the pinned ones, sorts both
 * lists and pushes them to the view. It registers on EventBus in the constructor and again in
 * attachView after a detach, and unregisters only in detachView.
 */
public class FolderListPresenter extends BasePresenter<FolderListView> {

    private final Context context;

    /**
     * Set only by setFolders; sortAndPublishFolders sorts these same list objects in place, so the
     * view receives the sorted instances.
     */
    private List<Folder> folderPined;
    private List<Folder> folderList;


    /**
     * One handle shared by the load job and the sort job; starting either disposes any unfinished
     * job held here, so only the newest one delivers a result.
     */
    private Disposable loadDisposable;

    public FolderListPresenter(Context context) {
        this.context = context;

        EventBus.getDefault().register(this);
    }

    @Override
    public void attachView(FolderListView view) {
        super.attachView(view);
        // A view created again after detachView gets its events again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Cancels a pending load or sort so its main-thread callback does not run after the view
        // is gone.
        if (loadDisposable != null && !loadDisposable.isDisposed()) loadDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Events are dropped while the view reports itself inactive, so changes made then are not
        // shown until a later refresh.
        if (!getView().isActive()) return;
        // Every change that can alter folder membership, pin state or order reloads from the
        // database rather than only re-sorting.
        if (event.getType() == EventType.FOLDER_SORT
                || event.getType() == EventType.SONG_LIST_CHANGED
                || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.FOLDER_PIN_CHANGED
                || event.getType() == EventType.FOLDER_LIST_CHANGED
           ) {
            refresh();
        } else if (event.getType() == EventType.FOLDER_ADD_TO_TOP) {
            onFolderAddedToTop(event.getDetail(), event.getTitle());
        } else if (event.getType() == EventType.FOLDER_REMOVE_FROM_TOP) {
            onFolderRemovedFromTop(event.getDetail());
        } else if (event.getType() == EventType.MAIN_NATIVE_BANNER_ADS_LOADED ) {
            // Only hides the progress indicator; the lists are left untouched.
            getView().hideProgress();
        }
    }
    /**
     * Pinning and unpinning both reload fully, because pin state is read from preferences inside
     * loadFolders; a null path or title skips the reload.
     */
    public void onFolderAddedToTop(String path, String title) {
        if (path != null && title != null) {
            refresh();
        }
    }

    public void onFolderRemovedFromTop(String path) {
        if (path != null) {
            refresh();
        }
    }

    @SuppressLint("CheckResult")
    public void reloadFolders() {
        // Fresh lists for each call, captured by both the background loader and the success
        // callback, so an earlier cancelled load cannot add into this call's lists.
        List<Folder> liPined       = new ArrayList<>();
        List<Folder> otherSongList = new ArrayList<>();
        if (loadDisposable != null && !loadDisposable.isDisposed()) loadDisposable.dispose();
        loadDisposable = io.reactivex.Observable.create((io.reactivex.ObservableEmitter<List<Folder>> e) -> loadFolders(liPined, otherSongList, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(folderList -> onFoldersLoaded(liPined, otherSongList, folderList), FolderListPresenter::logError);
    }
    /**
     * Runs on the io scheduler. A folder whose song list is empty after filtering goes into
     * neither list, so a folder holding only short songs disappears while hiding is on.
     */
    private void loadFolders(List<Folder> liPined, List<Folder> otherSongList, io.reactivex.ObservableEmitter<List<Folder>> liPubisher) {
        GreenDAOHelper daoHelper = ApplicationModule.getInstance().getGreenDaoHelperOrInit(context);
        List<Folder> all = daoHelper.getIncludeFolderNameASC();
        SongSort songSort = PreferenceHelper.getSongSortBy(context);
        boolean songAsc = PreferenceHelper.isSongSortAscending(context);
        boolean isHideSong = PreferenceHelper.isHideSong(context);

        for (Folder folder : all) {
            List<Song> songs = daoHelper.getSongListInFolder(folder.getId(), songSort, songAsc);
            // Hide short songs
            if(isHideSong) {
                Iterator<Song> iterator = songs.iterator();
                while (iterator.hasNext()) {
                    Song song = iterator.next();
                    // The threshold is read again for each song; a song whose duration equals the
                    // threshold is kept.
                    if (song.getDuration() < PreferenceHelper.getDurationHideSong(context)) {
                        iterator.remove();
                    }
                }
            }
            // The filtered list is stored on the folder, and the count sort and the menu actions
            // later work from it.
            folder.updateSongIncludeList(songs);
            if (!UtilsLib.isEmptyList(songs)) {
                // Pins are looked up by folder path.
                if(PreferenceHelper.hasFolderPin(context, folder.getPath())) {
                    liPined.add(folder);
                } else {
                    otherSongList.add(folder);
                }
            }
        }
        // Only the unpinned list is emitted; the subscriber ignores the value and uses the
        // captured lists directly.
        liPubisher.onNext(otherSongList);
        liPubisher.onComplete();
    }

    private void onFoldersLoaded(List<Folder> liPined, List<Folder> otherSongList, Object ignored) {
        setFolders(liPined, otherSongList);
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Both fields are replaced before sorting, so a sort always works on the latest load.
     */
    private void setFolders(List<Folder> liPined, List<Folder> otherSongList) {
        folderPined = liPined;
        folderList = otherSongList;
        refreshSortedFolders();
    }
    @SuppressLint("CheckResult")
    public void refreshSortedFolders() {
        // Also cancels an earlier sort that has not finished, since both jobs share this field.
        if (loadDisposable != null && !loadDisposable.isDisposed()) loadDisposable.dispose();
        loadDisposable = io.reactivex.Observable.create(this::sortAndPublishFolders)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(this::onFolderListReady, FolderListPresenter::logErrorMessage);
    }

    /**
     * The Boolean is only a completion signal; the data comes from the fields.
     */
    private void onFolderListReady(Boolean ignored) {
        if(getView() != null)
            getView().showFolders(folderPined, folderList);
    }

    private static void logErrorMessage(Throwable throwable) {
        DebugLog.loge(throwable.getLocalizedMessage());
    }

    /**
     * Sorts both folder lists by the saved setting, stores the merged list
     * and signals completion.
     */
    private void sortAndPublishFolders(io.reactivex.ObservableEmitter<Boolean> pubisher) {
        FolderSort folderSort = PreferenceHelper.getFolderSort(context);
        // Only the NUMBER type re-sorts, by count of included songs; any other type keeps the
        // name-ascending order from getIncludeFolderNameASC. Example: counts 3, 1, 2 become 1, 2,
        // 3.
        if(folderSort.getType() == FolderSort.NUMBER.getType()) {
            Collections.sort(folderPined, (o1, o2) -> o1.songIncludeList.size() - o2.songIncludeList.size());
            Collections.sort(folderList, (o1, o2) -> o1.songIncludeList.size() - o2.songIncludeList.size());
        }

        // Descending reverses whichever order is current, so counts 1, 2, 3 become 3, 2, 1 and
        // names run from last to first.
        if (!PreferenceHelper.isFolderSortAscending(context)) { //desc
            Collections.reverse(folderPined);
            Collections.reverse(folderList);
        }

        // Pinned folders come first in the merged list stored under DataType.FOLDERS, while the
        // view still gets the two lists separately.
        List<Folder> folders = new ArrayList<>();
        folders.addAll(folderPined);
        folders.addAll(folderList);

        // Storing is skipped when the application instance is not available.
        if (BaseApplication.getInstance() != null)
            BaseApplication.getInstance().appComponent.setData(DataType.FOLDERS, folders);

        pubisher.onNext(true);
        pubisher.onComplete();
    }

    /**
     * Does nothing without an attached view; content stays hidden until showFolders delivers the
     * new lists.
     */
    public void refresh() {
        if (getView() != null) {
            getView().hideContent();
            reloadFolders();
        }
    }
}
