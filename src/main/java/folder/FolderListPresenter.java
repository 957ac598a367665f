/*
 * Loads folders from the DAO, keeps those with non-blacklisted songs, sorts them by preference and
 * pushes them to the view, with debounced text search and folder exclusion on top. loadFolders
 * works on the io scheduler and hands its result to setFolders, which starts a sort chain at once,
 * so the view sees folders only after that sort completes. Search goes through a PublishSubject
 * debounced by 300 ms, then filters the stored list and shows the result only if its query is
 * still the current one. EventBus sort and song-list events call reloadFolders, which does nothing
 * while no view is attached.
 */
package folder;

import android.content.Context;

import app.event.Event;
import app.event.EventType;

import io.reactivex.subjects.PublishSubject;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.FolderSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.ApplicationModule;
import app.base.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import adsconfig.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Load, sort, filter and exclude chains share the one disposable field; starting any of them first
 * calls dispose() on the held chain if its isDisposed() is false.
 */
public class FolderListPresenter extends BasePresenter<FolderView> {
    private final Context context;
    /**
     * Latest debounced query; filter results or errors for any other query are dropped.
     */
    private String query = "";
    private PublishSubject<String> searchSubject;
    private io.reactivex.disposables.Disposable disposable;
    private io.reactivex.disposables.Disposable searchDisposable;
    private final GreenDAOHelper daoHelper;
    /**
     * Folders from the last completed load; sortFolders sorts this list in place and filterFolders
     * reads it.
     */
    private List<Folder> folders;
    /**
     * Becomes true after an exclusion reaches an attached view and is never reset in this class.
     */
    private boolean hasPendingChange = false;

    /**
     * register(this) here is paired with unregister(this) in detachView.
     */
    public FolderListPresenter(Context context) {
        this.context = context;
        daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        setupSearch();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the io thread. It starts the exclusion and removes the folder from the app component
     * when the application instance exists. It also flags a BlacklistActivity context so that
     * activity knows its songs changed, then emits true.
     */
    private void excludeFolderInBackground(Folder folder, ObservableEmitter emitter) {
        ExcludeHelper.excludeFolderAsync(context, folder);
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().appComponent.removeFolder(folder);
        }
        if (context instanceof BlacklistActivity) {
            ((BlacklistActivity) context).songListChanged = true;
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Runs on the main thread and reports the exclusion through onFolderClicked with the index the
     * caller passed in.
     */
    private void notifyFolderExcluded(Folder folder, int index, Boolean result) {
        if (getView() != null) {
            hasPendingChange = true;
            getView().onFolderClicked(folder, index);
        }
    }

    private static void logExcludeError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    /**
     * For each folder, fetches its songs minus the blacklist using the current song sort
     * preference and stores them on the folder. The folder is kept only if that list is non-empty;
     * for example, three folders where one holds only blacklisted songs yield a two-element list.
     * The result is also handed to the app component under DataType.FOLDERS.
     */
    private void collectNonEmptyFolders(List list, ObservableEmitter emitter) {
        List<Folder> folders = new ArrayList<>();
        SongSort songSort = PreferenceHelper.getSongSortBy(context);
        boolean isAscending = PreferenceHelper.isSongSortAscending(context);
        for (Folder folder : (List<Folder>) list) {
            List<Song> songs = daoHelper.getSongListInFolderWithOutBlackList(
                    folder.getId(), songSort, isAscending
            );
            folder.updateSongIncludeList(songs);
            if (!UtilsLib.isEmptyList(songs)) {
                folders.add(folder);
            }
        }
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().appComponent.setData(DataType.FOLDERS, folders);
        }
        emitter.onNext(folders);
        emitter.onComplete();
    }

    private static void logLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    /**
     * Orders folders ascending by song count; for example, 3 songs against 5 gives -2, so the
     * 3-song folder comes first. Both sizes are non-negative ints, so the subtraction cannot
     * overflow.
     */
    private static int compareBySongCount(Folder f1, Folder f2) {
        return f1.songIncludeList.size() - f2.songIncludeList.size();
    }

    /**
     * Sorts the shared folders list in place, reordering it by song count only for the NUMBER
     * sort; other sort types keep the order the list was loaded in. A descending preference then
     * reverses whatever order results. If no load has finished, folders is null and the chain ends
     * in logFolderError.
     */
    private void sortFolders(ObservableEmitter emitter) {
        FolderSort sortType = PreferenceHelper.getFolderSort(context);
        if (sortType.getType() == FolderSort.NUMBER.getType()) {
            Collections.sort(folders,
                    (folder1, folder2) -> compareBySongCount(folder1, folder2)
            );
        }
        boolean isAscending = PreferenceHelper.isFolderSortAscending(context);
        if (!isAscending) {
            Collections.reverse(folders);
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Shows the whole sorted list, even while a search query is active.
     */
    private void onFoldersSorted(Boolean result) {
        if (getView() != null) {
            getView().showFolders(folders);
        }
    }

    private static void logFolderError(Throwable e) {
        DebugLog.loge(e.getLocalizedMessage());
    }

    // Matches the query against the folder name with and without accents
    private void filterFolders(String query, ObservableEmitter emitter) {
        // With no folders, the emitter only completes, so the subscriber receives nothing and the
        // view keeps its current list.
        if (folders != null && !folders.isEmpty()) {
            List<Folder> filteredList = new ArrayList<>();
            for (Folder folder : folders) {
                // Either the accent-stripped name or the raw name may match; for example, the
                // query "Café" is lowercased to "café" and matches the raw name "Café".
                String name = UtilsLib.removeAccents(folder.getName()).toLowerCase();
                if (name.contains(query.toLowerCase()) ||
                        folder.getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredList.add(folder);
                }
            }
            // Skips delivery when the chain was disposed by a newer load, sort, filter or
            // exclusion.
            if (!emitter.isDisposed()) {
                emitter.onNext(filteredList);
            }
        }
        emitter.onComplete();
    }

    // Results of an outdated query are ignored
    private void onFilterResult(String query, List filteredList) {
        if (getView() != null && query.equals(this.query)) {
            getView().showFolders(filteredList);
        }
    }

    /**
     * Uses the same staleness check as onFilterResult. On failure, the current query shows an
     * empty list, and any exception thrown by the view is only logged.
     */
    private void onFilterError(String query, Throwable e) {
        DebugLog.loge(e.getMessage());
        try {
            if (getView() != null && query.equals(this.query)) {
                getView().showFolders(new ArrayList<>());
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Stores the loaded list and sorts it at once; only the sort chain updates the view.
     */
    private void setFolders(List<Folder> folders) {
        this.folders = folders;
        applySortPending();
    }

    private void filterByQuery(String query) {
        // Nothing loaded means nothing to filter, and any running chain is left alone in that
        // case.
        if (folders == null || folders.isEmpty()) return;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Capturing query lets both callbacks compare it with this.query when results arrive.
        disposable = Observable.<List>create(emitter -> filterFolders(query, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(filteredList -> onFilterResult(query, filteredList),
                        e -> onFilterError(query, e)
                );
    }

    /**
     * The subject is replaced on each call, so any previous subscription is disposed first. An
     * error ends the subscription, after which no further queries are processed.
     */
    private void setupSearch() {
        searchSubject = PublishSubject.create();
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // Only the last query after 300 ms of quiet is processed; for example, "r", "ro" and "roc"
        // typed quickly yield one filter for "roc".
        searchDisposable = searchSubject.debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(query -> onQueryChanged(query),
                        e -> logSearchError(e)
                );
    }

    /**
     * Runs on the main thread, the same thread on which the result callbacks read this.query.
     */
    private void onQueryChanged(String query) {
        this.query = query;
        filterByQuery(query);
    }

    private static void logSearchError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    /**
     * Re-sorts the stored list from the current preferences without reloading from the database.
     */
    public void applySortPending() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        disposable = Observable.<Boolean>create(emitter -> sortFolders(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(result -> onFoldersSorted(result),
                        e -> logFolderError(e)
                );
    }

    /**
     * Posted before super.detachView and unregister(this), and only after an exclusion that
     * finished while a view was attached.
     */
    @Override
    public void detachView() {
        if (hasPendingChange) {
            EventBus.getDefault().post(new Event(EventType.HIDDEN_FOLDER_LIST_CHANGED));
        }
        super.detachView();
        EventBus.getDefault().unregister(this);
        // Disposing both chains stops pending work, and the getView() checks in the callbacks
        // cover anything already queued.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventType eventType) {
        if (eventType == EventType.HIDDEN_FOLDER_LIST_CHANGED) {
            reloadFolders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Both events force a full reload, which recomputes each folder's songs; a plain re-sort
        // would not do that.
        if (event.getType() == EventType.FOLDER_SORT ||
                event.getType() == EventType.SONG_LIST_CHANGED) {
            reloadFolders();
        }
    }

    /**
     * A null folder is ignored. Starting an exclusion disposes any load, sort or filter still
     * running, so its result never reaches the view.
     */
    public void excludeFolder(Folder folder, final int index) {
        if (folder != null) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = Observable.<Boolean>create(emitter -> excludeFolderInBackground(folder, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(result -> notifyFolderExcluded(folder, index, result),
                            e -> logExcludeError(e)
                    );
        }
    }

    /**
     * collectNonEmptyFolders filters the given list on the io thread and updates its folders in
     * place with their song lists.
     */
    public void loadFolders(List<Folder> folders) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = Observable.<List<Folder>>create(emitter -> collectNonEmptyFolders(folders, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(result -> setFolders(result),
                        e -> logLoadError(e));
    }

    /**
     * Reloads from the DAO only while a view is attached. With none, the event is dropped and the
     * stored list stays as it was until the next load.
     */
    public void reloadFolders() {
        if (getView() != null) {
            loadFolders(daoHelper.getIncludeFolderNameASC());
        }
    }
}
