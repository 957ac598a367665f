/*
 * Lists a folder path on an IO thread, hands the list to a FolderView, and then loads file details
 * page by page, with results delivered on the main thread. loadPath hides content and cancels
 * earlier listing and page work. Content shows again after the last page, on an empty list, or on
 * a listing or page error. Folder and song change events from EventBus reload either the whole
 * current path or, by default, only the pinned folders.
 */
package folder.browse;

import android.content.Context;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;
import app.event.EventType;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import rx.AndroidSchedulers;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.sorts.SongSort;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import storage.StorageUtils;

public class FolderPresenter extends BasePresenter<FolderView> {
    private final Context context;
    /**
     * Taken from ApplicationModule at construction; if it is still null, reloadCurrentPath
     * initializes the module when needed and fetches it again.
     */
    private GreenDAOHelper database;
    /**
     * Last path given to loadPath and null until then, so reloadCurrentPath does nothing before
     * the first load, and getRootFiles must only run once it is set.
     */
    private String currentPath = null;
    /**
     * Latest listing from onFolderLoaded; getFiles returns an empty list while it is null.
     */
    private List<FileInfo> files;
    /**
     * When true, change events reload the whole current path instead of only the pinned folders.
     */
    private boolean reloadAll = false;
    /**
     * Passed to both the listing and the detail loader; at the root it also decides whether
     * subfolders and songs are attached.
     */
    private boolean scanSubFolders = true;

    /**
     * Shared by loadPath and loadSavedFolders, so starting either one cancels the other's pending
     * load.
     */
    private Disposable loadTask;
    /**
     * Holds only the latest page subscription, since each finished page starts the next.
     */
    private Disposable pageTask;

    public FolderPresenter(Context context) {
        this.context = context;
        database = ApplicationModule.getInstance().getGreenDaoHelper();
        // This registration in the constructor pairs with the unregister in detachView.
        EventBus.getDefault().register(this);
    }

    public void setReloadAll(boolean reloadAll) {
        this.reloadAll = reloadAll;
    }

    public void setScanSubFolders(boolean scanSubFolders) {
        this.scanSubFolders = scanSubFolders;
    }

    @Override
    public void detachView() {
        super.detachView();
        // Page loads that finish after detaching stop at the isViewAttached checks in onMorePage
        // and loadPage.
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    public void reloadCurrentPath() {
        if (getView() == null) return;

        if (database == null) {
            ApplicationModule appModule = ApplicationModule.getInstance();
            if (!appModule.isInitialized()) {
                appModule.init(context);
            }
            database = appModule.getGreenDaoHelper();
        }

        loadPath(currentPath);
    }

    /**
     * Content stays hidden until paging finishes or the listing or a page fails.
     */
    public void loadPath(final String path) {
        // A null path leaves currentPath and the shown listing as they were.
        if (path == null || !isViewAttached())
            return;

        getView().hideContent();

        // Set before the listing starts, because fetchFolder calls getRootFiles, which reads this
        // field instead of a parameter.
        currentPath = path;

        // Both old tasks are cancelled so that results from a previous path cannot call showFiles
        // or page over this one.
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
        if (pageTask != null && !pageTask.isDisposed()) {
            pageTask.dispose();
        }
        loadTask = Observable.<List<FileInfo>>create(
                emitter -> fetchFolder(path, emitter)
        ).subscribeOn(
                Schedulers.io()
        ).observeOn(
                AndroidSchedulers.mainThread()
        ).subscribe(
                files -> onFolderLoaded(path, files),
                error -> {
                    // Content is shown again on a listing error so the view is not left hidden.
                    logError(error);
                    if (isViewAttached()) {
                        getView().showContent();
                    }
                }
        );
    }

    private void fetchFolder(String path, ObservableEmitter emitter) {
        // At the root, each storage entry is marked as a directory, gets its subfolders from disk
        // and, if the database knows that folder, its songs in the saved sort order and direction.
        if (path.equals("/")) {
            List<FileInfo> files = getRootFiles();
            if (scanSubFolders) {
                SongSort songSort = PreferenceHelper.getSongSortFolderDetailsBy(context);
                boolean isAscending = PreferenceHelper.isSongSortFolderDetailsAscending(context);
                for (FileInfo file : files) {
                    Folder folder = database.getFolderByPath(file.getPath());
                    file.isDirectory = true;
                    file.subFolders = StorageUtils.getSubFolders(new File(file.getPath()));
                    if (folder != null) {
                        file.childSongs = database.getSongListInFolder(
                                folder.getId(),
                                songSort,
                                isAscending
                        );
                    }
                }
            }
            emitter.onNext(files);
            emitter.onComplete();
        } else {
            // Any other path is listed from disk, and onNext is skipped once the load has been
            // cancelled.
            ArrayList<FileInfo> files = StorageUtils.listFiles(context, path, scanSubFolders);
            if (!emitter.isDisposed()) {
                emitter.onNext(files);
            }
            emitter.onComplete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Any of these six event types causes a reload; all other events are ignored.
        if (event.getType() == EventType.FOLDER_LIST_CHANGED ||
                event.getType() == EventType.SONG_DELETED ||
                event.getType() == EventType.FOLDER_SORT ||
                event.getType() == EventType.SONG_LIST_CHANGED ||
                event.getType() == EventType.FOLDER_PIN_CHANGED ||
                event.getType() == EventType.FOLDER_CHANGED) {
            if (reloadAll) {
                reloadCurrentPath();
            } else {
                refreshIfAttached();
            }
        }
    }

    private void onFolderLoaded(final String path, final List<FileInfo> files) {
        this.files = files;

        if (getView() != null) {
            getView().showFiles(path, files);

            loadPage(files, 0);
        }
    }

    // Loads the details of the files in pages of 10
    private void loadPage(final List<FileInfo> orig, final int offset) {
        // A null or empty list stops here after calling showContent.
        if (!isViewAttached()) {
            return;
        }
        if (UtilsLib.isEmptyList(orig)) {
            getView().showContent();
            return;
        }
        int size = orig.size();
        // For 25 files, offsets 0, 10 and 20 load 10, 10 and 5 items; at offset 30, max is clamped
        // to 25, which is not above 30, so the else branch shows content and paging ends.
        int max = offset + 10;
        if (max > size) {
            max = size;
        }
        if (max > offset) {
            // subList is a view backed by orig, so orig must not change structurally while a page
            // is loading.
            final List<FileInfo> sublist = orig.subList(offset, max);
            // Pages go into disposables and pageTask; loadPath disposes pageTask to stop them.
            disposables.add(pageTask = StorageUtils
                    .loadFileDetails(context, false, sublist, null, null, scanSubFolders)
                    .subscribeOn(
                            Schedulers.io()
                    ).observeOn(
                            AndroidSchedulers.mainThread()
                    ).subscribe(
                            files -> onMorePage(orig, offset, files),
                            error -> onLoadPageError(error)
                    )
            );
        } else {
            if (isViewAttached()) {
                getView().showContent();
            }
        }
    }

    /**
     * The next page starts ten items after this one; paging stops once the view detaches.
     */
    private void onMorePage(List<FileInfo> origin, int offset, List<FileInfo> responses) {
        if (isViewAttached()) {
            loadPage(origin, offset + 10);
        }
    }

    /**
     * A failed page ends paging for this listing but still shows content.
     */
    private void onLoadPageError(Throwable error) {
        if (isViewAttached()) {
            getView().showContent();
        }
    }


    public List<FileInfo> getFiles() {
        // Returns the stored list itself, so callers see and share the presenter's list.
        return files == null ? new ArrayList<>() : files;
    }

    /**
     * Used by change events when reloadAll is false; it reloads the pinned folders, not the file
     * listing.
     */
    public void refreshIfAttached() {
        if (getView() != null) {
            loadSavedFolders();
        }
    }

    /**
     * Unlike loadPath, it neither hides content nor cancels pageTask.
     */
    public void loadSavedFolders() {
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
        loadTask = Observable.<List<Folder>>create(
                emitter -> fetchSavedFolders(emitter)
        ).subscribeOn(
                Schedulers.io()
        ).observeOn(
                AndroidSchedulers.mainThread()
        ).subscribe(
                this::onFoldersLoaded,
                FolderPresenter::logLoadError
        );
    }

    private void fetchSavedFolders(ObservableEmitter emitter) {
        // Pinned folders come from preferences, not from the database.
        List<Folder> folders = PreferenceHelper.getFolderPins(context);
        emitter.onNext(folders);
        emitter.onComplete();
    }

    private void onFoldersLoaded(List<Folder> folders) {
        getView().showFolders(folders);
    }

    // At the root, lists the internal storage and the SD card
    public List<FileInfo> getRootFiles() {
        // Any current path other than "/" gives an empty list, so the root entries appear only
        // after loadPath has set currentPath to "/".
        if (currentPath.equals("/")) {
            List<FileInfo> files = new ArrayList<>(Arrays.asList(
                    new FileInfo(StorageUtils.getInternalStoragePath(), StorageUtils.getInternalStoragePath()),
                    new FileInfo(StorageUtils.getSdCardPath(context), StorageUtils.getSdCardPath(context)))
            );
            return files;
        } else {
            return new ArrayList<>();
        }
    }

    private static void logError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private static void logLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    public boolean isScanSubFolders() {
        return scanSubFolders;
    }
}
