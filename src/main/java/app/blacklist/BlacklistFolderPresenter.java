/*
 * Builds the mixed list that BlacklistView shows: a header and the folders from the DAO's
 * exclude-folder query, then a header and the songs whose ids ExcludeHelper lists. reloadFolders
 * cancels the pending task and starts the folder query on the IO scheduler. On the main thread
 * showFolderHeaders then starts the song query, and the combined list reaches showFolders in that
 * order. The constructor registers with EventBus and detachView unregisters it. Hidden-folder,
 * folder-sort and song-list events each trigger a reload. excludeFolders updates ExcludeHelper and
 * the DAO in the background before reloading.
 */
package app.blacklist;

import android.content.Context;

import com.blankj.utilcode.util.CollectionUtils;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Header;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.ApplicationModule;
import app.base.BasePresenter;
import app.event.Event;
import app.event.EventType;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import app.util.SongUtils;

import io.reactivex.schedulers.Schedulers;
import rx.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Presenter for loading and observing hidden folders and the excluded-songs section.
 */
public class BlacklistFolderPresenter extends BasePresenter<BlacklistView> {

    /**
     * Supplies strings and preferences, and is checked against BlacklistActivity so its
     * songListChanged flag can be set.
     */
    private final Context context;

    private final GreenDAOHelper daoHelper;
    /**
     * Holds the latest folder load, song load or exclude task. Starting a folder load or an exclude
     * task cancels the previous task, so an older result cannot replace a newer list.
     */
    private Disposable pendingTask;

    /**
     * Registers with EventBus at once, so events arrive from construction until detachView
     * unregisters.
     */
    public BlacklistFolderPresenter(Context context) {
        this.context = context;
        this.daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        EventBus.getDefault().register(this);
    }

    private static void logError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Runs on the IO scheduler from showFolderHeaders and reads the folder-details song sort each
     * time, so a changed preference applies on the next reload.
     */
    private void loadExcludedSongs(SingleEmitter<List<Song>> emitter) {
        SongSort sort = PreferenceHelper.getSongSortFolderDetailsBy(context);
        List<Song> excludedSongs = daoHelper.getExcludeSongList(ExcludeHelper.getExcludedSongIdList(context), sort, true);
        emitter.onSuccess(excludedSongs);
    }

    /**
     * Appends after the folder section already in songList, so the view gets folder header,
     * folders, song header, songs. With no excluded songs only the folder part is shown. Skips the
     * view call if the view has detached meanwhile.
     */
    private void onSongsLoaded(List<Object> songList, List<Song> excludedSongs) {
        if (CollectionUtils.isNotEmpty(excludedSongs)) {
            Header<Song> songHeader = new Header<>();
            songHeader.name = context.getString(R.string.item_search_songs);
            songHeader.items = excludedSongs;
            songHeader.setHideAddButton(true);

            songList.add(songHeader);
            songList.addAll(excludedSongs);
        }

        if (getView() != null) {
            getView().showFolders(songList);
        }
    }

    /**
     * On a failed song query the folder part is still shown, so loaded folders do not vanish
     * because of the song step.
     */
    private void onSongsLoadFailed(List<Object> songList, Throwable t) {
        DebugLog.loge(t);
        if (getView() != null) {
            getView().showFolders(songList);
        }
    }

    /**
     * Runs on the main thread with the folder query result. Header name example: 3 folders pick
     * R.string.folders, exactly 1 picks R.string.folder, and an empty or null list adds no folder
     * header at all.
     */
    private void showFolderHeaders(List<Folder> folderList) {
        List<Object> result = new ArrayList<>();

        if (!UtilsLib.isEmptyList(folderList)) {
            Header<Folder> folderHeader = new Header<>();
            folderHeader.name = folderList.size() > 1
                    ? context.getString(R.string.folders)
                    : context.getString(R.string.folder);
            folderHeader.items = folderList;
            folderHeader.setHideAddButton(true);

            result.add(folderHeader);
            result.addAll(folderList);
        }

        // Replaces pendingTask with the song query. The folder task it replaces has already
        // delivered its result.
        pendingTask = Single
                .<List<Song>>create(this::loadExcludedSongs)
                .subscribeOn(Schedulers.io())
                .toObservable().debounce(10, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songList -> onSongsLoaded(result, songList),
                        throwable -> onSongsLoadFailed(result, throwable));
        disposables.add(pendingTask);
    }

    /**
     * Only reached through reloadFolders, which disposes the previous pendingTask first. A query
     * error is only logged, so the view keeps its previous list.
     */
    private void loadExcludedFolders() {
        pendingTask = Observable
                .<List<Folder>>create(this::queryExcludedFolders)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFolderHeaders, BlacklistFolderPresenter::logError);
        disposables.add(pendingTask);
    }

    /**
     * Callback handed to ExcludeHelper.includeAllSongs. The Boolean is not read, and the view is
     * told only if it is still attached.
     */
    private Void onFoldersRefreshed(Boolean isRefreshed) {
        if (getView() != null) {
            getView().onFoldersSaved();
        }
        return null;
    }

    /**
     * Unregisters from EventBus after the base detach; without this the bus would keep calling
     * this presenter.
     */
    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventType eventType) {
        if (eventType == EventType.HIDDEN_FOLDER_LIST_CHANGED) {
            reloadFolders();
            if (getView() != null) {
                getView().onHiddenFoldersChanged();
            }
        }
    }

    /**
     * Handles the wrapped Event form. Besides hidden-folder changes, folder sort and song list
     * changes also reload, since the sort order and song contents both feed the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.getType() == EventType.HIDDEN_FOLDER_LIST_CHANGED ||
                event.getType() == EventType.FOLDER_SORT ||
                event.getType() == EventType.SONG_LIST_CHANGED) {
            reloadFolders();
            if (getView() != null) {
                getView().onHiddenFoldersChanged();
            }
        }
    }

    /**
     * Passes onFoldersRefreshed to ExcludeHelper.includeAllSongs, so the view hears onFoldersSaved
     * when the helper calls back.
     */
    public void checkHiddenFolders() {
        ExcludeHelper.includeAllSongs(context, this::onFoldersRefreshed);
    }

    public void excludeFolder(Folder folder) {
        excludeFolders(Collections.singletonList(folder));
    }

    /**
     * A null list is ignored. Disposing a running folder or song load first keeps its older result
     * from reaching the view after this change. The reload then comes from onFoldersExcluded.
     */
    public void excludeFolders(List<Folder> folderList) {
        if (folderList != null) {
            if (pendingTask != null && !pendingTask.isDisposed()) {
                pendingTask.dispose();
            }

            pendingTask = Observable
                    .<Boolean>create(emitter -> excludeFoldersInBackground(folderList, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFoldersExcluded, BlacklistFolderPresenter::logExcludeError);

            disposables.add(pendingTask);
        }
    }

    /**
     * Hands the song to ExcludeHelper.includeSongs as a one-item list. No reload starts here.
     */
    public void excludeSong(Song song) {
        ExcludeHelper.includeSongs(context, Collections.singletonList(song));
    }

    /**
     * Runs on the IO scheduler. The folder paths go to ExcludeHelper and the same folders go to
     * the DAO, then a single true is emitted. An exception here reaches logExcludeError instead,
     * and no reload follows.
     */
    private void excludeFoldersInBackground(List<Folder> folderList, ObservableEmitter<Boolean> emitter) {
        ExcludeHelper.removeFoldersFromExclude(context, SongUtils.getFolderPaths(folderList));
        daoHelper.excludeFolders(folderList, false, false);
        if (context instanceof BlacklistActivity) {
            ((BlacklistActivity) context).songListChanged = true;
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Sets the activity flag again on the main thread, then reloads. reloadFolders does nothing if
     * the view has detached.
     */
    private void onFoldersExcluded(Boolean excluded) {
        if (context instanceof BlacklistActivity) {
            ((BlacklistActivity) context).songListChanged = true;
        }
        reloadFolders();
    }

    private static void logExcludeError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Issues one song query per excluded folder, using the saved sort field and direction. Each
     * result is stored on its Folder through updateSongIncludeList before the whole list is
     * emitted once.
     */
    private void queryExcludedFolders(ObservableEmitter<List<Folder>> emitter) {
        List<Folder> rawFolders = daoHelper.getExcludeFolderNameASC();
        List<Folder> folders = new ArrayList<>();
        SongSort sort = PreferenceHelper.getSongSortFolderDetailsBy(context);
        boolean ascending = PreferenceHelper.isSongSortFolderDetailsAscending(context);

        for (Folder folder : rawFolders) {
            List<Song> songs = daoHelper.getSongListInFolderWithOutBlackList(folder.getId(), sort, ascending);
            folder.updateSongIncludeList(songs);
            folders.add(folder);
        }

        emitter.onNext(folders);
        emitter.onComplete();
    }

    /**
     * Public entry for refreshing. With no attached view nothing is disposed or loaded.
     */
    public void reloadFolders() {
        if (getView() != null) {
            if (pendingTask != null && !pendingTask.isDisposed()) {
                pendingTask.dispose();
            }
            loadExcludedFolders();
        }
    }
}
