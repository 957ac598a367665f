/*
 * Keeps the app's song database in step with the Android MediaStore audio table, rescanning when
 * the store reports a change. open() builds one shared instance around a MediaStore cursor, and
 * the content observer on that cursor runs on a dedicated handler thread and schedules scans. Each
 * scan is a ScanWorker chain: a MediaStore query on RxJava's io scheduler, then on the main thread
 * either a database cleanup or an immediate finish, ending in the ScanCallback. That callback
 * tracks song counts and persists the total. It reports to the caller's listener at once while the
 * app is in the foreground, and otherwise holds the result until consumeChanges is called.
 * release() detaches the observer, ends the thread and clears the singleton.
 */
package media.scan;

import storage.FileAccessUtils;
import storage.StorageUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ApplicationModule;
import app.event.Event;
import app.event.EventType;
import app.event.ScanState;
import app.util.SongUtils;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.SongScanner;
import com.utility.DebugLog;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Only the static field holds the shared instance: open() returns it until release() clears it,
 * and a scanner built directly with the public constructor is not stored there.
 */
public class MediaStoreScanner {

    /**
     * Set by open() and cleared by release(), so getInstance() returns null before the first
     * successful open and after release.
     */
    private static MediaStoreScanner instance;

    /**
     * Strong reference to the worker's callback; the worker holds it only weakly, so this field
     * keeps the callback alive while the scanner exists.
     */
    private final ScanCallback scanListener;
    private final ScanWorker scanWorker;
    private final MediaObserver observer;
    private final HandlerThread observerThread;
    private final Handler handler;
    /**
     * The MediaStore cursor from open(); this class uses it to carry the content observer, and
     * release() closes it.
     */
    private final Cursor cursor;
    /**
     * The caller's listener; not final because release() sets it to null, and each use checks for
     * null first.
     */
    private SongScanner.ScanListener callback;

    /**
     * Cleared by release(); MediaObserver.onChange reads it and drops change notifications once it
     * is false.
     */
    private boolean active = true;
    /**
     * Set when changes were found while the app was not at least STARTED; consumeChanges reports
     * and clears it. Volatile so a caller on another thread sees the latest value.
     */
    private volatile boolean changed = false;
    /**
     * Set by scheduleScan when a change arrives during a scan and cleared by onUpdateFinished,
     * both while holding the scanWorker monitor.
     */
    private volatile boolean rescanPending = false;
    /**
     * newSongCount adds up songs gained since the last report; changedCount adds up absolute count
     * differences since the last finished scan; lastCount is the previous total, seeded from
     * preferences and written back after each count.
     */
    int newSongCount = 0;
    int changedCount = 0;
    int lastCount = 0;

    /**
     * Receives the worker's results: onCountChanged after the MediaStore query with the number of
     * songs found, or -1 when the query failed, then onUpdateFinished once the whole scan chain
     * ends.
     */
    public interface ScanCallback {
        void onUpdateFinished(boolean hasChanges);
        void onCountChanged(int newCount);
    }

    /**
     * Called by MediaObserver when the library may have changed; the constructor wires it to
     * scheduleScan.
     */
    public interface LibraryChangeListener {
        void onLibraryChanged();
    }

    /**
     * Builds the count-tracking callback, creates the worker, starts the observer thread and
     * registers the observer on the cursor, so the cursor must still be open. No scan starts here;
     * the first comes from a change notification or consumeChanges.
     */
    public MediaStoreScanner(Cursor cursor, final SongScanner.ScanListener listener, CompositeDisposable compositeDisposable) {
        this.callback = listener;
        // A stored negative count is clamped to 0, and lastCount 0 makes the next scheduled scan
        // request forceScanFull.
        lastCount = Math.max(PreferenceHelper.getSongCount(BaseApplication.getInstance()), 0);

        // callback from worker
        scanListener = new ScanCallback() {
            // Runs on the main thread, called from notifyDone after the updating flag is already
            // cleared.
            @Override
            public void onUpdateFinished(boolean hasChanges) {
                // A change arrived while the last scan ran, so one follow-up scan starts now,
                // unless one is already running, before this result is reported, and it never
                // takes the full path. Several changes during one scan collapse into this single
                // rescan.
                synchronized (scanWorker) {
                    if (rescanPending) {
                        rescanPending = false;
                        if (!scanWorker.isUpdating())
                            scanWorker.startUpdate(false);
                    }
                }
                // changedCount counts even when the worker passed false. For example, the cleanup
                // may return false after the count went from 100 to 98, and changedCount of 2
                // still takes this branch.
                if (hasChanges || changedCount != 0) {
                    // Foreground means the process lifecycle is at least STARTED; otherwise the
                    // result waits in changed and newSongCount until consumeChanges takes it.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        // tell the caller immediately while the app is in the foreground
                        if (callback != null)
                            callback.onScanFinished(newSongCount > 0);
                        // Reset only after reporting, so in the background newSongCount keeps
                        // growing across scans until consumeChanges reports the total.
                        newSongCount = 0;
                    } else {
                        changed = true;
                    }
                    // The song-list event is posted in both foreground and background, 200 ms
                    // later on the observer thread; release() removes it if it is still queued.
                    handler.postDelayed(() -> postSongListChanged(), 200L);
                    // Cleared in both foreground and background cases, so the next scan's
                    // differences start from zero.
                    changedCount = 0;
                } else {
                    // No changes
                    if (callback != null)
                        callback.onScanFinished(false);
                }
            }

            // Runs on the observer thread when the delayed post fires, posting to EventBus's
            // default bus.
            private static void postSongListChanged() {
                EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
            }

            // Runs on the main thread from onLoadDone. A count of -1 marks a failed query and
            // leaves every counter and the stored count untouched.
            @Override
            public void onCountChanged(int newCount) {
                if (newCount < 0)
                    return;
                // A count of 0 adds nothing to the counters but still sets lastCount to 0 below,
                // so the next scheduled scan requests forceScanFull.
                if (newCount > 0) {
                    // Example: lastCount 100 and newCount 103 give change 3, adding 3 to both
                    // newSongCount and changedCount; newCount 98 gives -2, leaving newSongCount
                    // alone and adding 2 to changedCount.
                    int change = newCount - lastCount;
                    if (change > 0)
                        newSongCount += change;
                    changedCount += change > 0 ? change : -change;
                    // In the background a count change alone marks pending changes for
                    // consumeChanges.
                    if (!ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                        changed = true;
                }
                // Persisted so a scanner created later compares against the last total seen rather
                // than against 0.
                lastCount = newCount;
                // Lưu lại giá trị
                PreferenceHelper.setSongCount(BaseApplication.getInstance(), newCount);
            }
        };

        // Created after the callback, which reads scanWorker only when the worker calls back, by
        // which time the field is set.
        scanWorker = new ScanWorker(compositeDisposable, scanListener);

        // Dedicated looper for content-change callbacks and the delayed song-list event, so
        // scheduleScan and that event post run off the main thread.
        observerThread = new HandlerThread("ObserverThread");
        observerThread.start();
        handler = new Handler(observerThread.getLooper());
        this.cursor = cursor;
        // Change notifications arrive on this handler's thread and go straight to scheduleScan.
        observer = new MediaObserver(handler, () -> scheduleScan());
        cursor.registerContentObserver(observer);
    }

    /**
     * Returns the existing instance, so a later call's listener and disposable are ignored while
     * one is open. Returns null and leaves instance unset when no application object exists or the
     * query gives no cursor.
     */
    public static MediaStoreScanner open(final SongScanner.ScanListener listener, CompositeDisposable compositeDisposable) {
        if (instance != null)
            return instance;

        final String[] PROJECTION = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATE_ADDED
        };

        // The IS_TRASHED filter applies only above API level 29; on older versions the selection
        // is null and all audio rows are queried.
        final String SELECTION = Build.VERSION.SDK_INT > 29 ? MediaStore.Audio.Media.IS_TRASHED + " = 0" : null; // Exclude files in trash

        Cursor query = null;
        if (BaseApplication.getInstance() != null)
            query = BaseApplication.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, SELECTION, null, null);
        if (query == null)
            return null; // fail

        instance = new MediaStoreScanner(query, listener, compositeDisposable);
        return instance;
    }

    public static MediaStoreScanner getInstance() {
        return instance;
    }

    /**
     * Runs on the observer thread, while onUpdateFinished runs on the main thread. Both take the
     * scanWorker monitor, so a scan cannot end unnoticed between the isUpdating check and setting
     * rescanPending.
     */
    private void scheduleScan() {
        synchronized (scanWorker) {
            // If a load is in progress, mark that there are more changes
            if (scanWorker.isUpdating()) {
                rescanPending = true;
                return;
            }
            // lastCount 0 (first run or an empty library) requests forceScanFull, which skips the
            // database cleanup after loading and reports changes as true.
            scanWorker.startUpdate(lastCount == 0);
        }
    }

    /**
     * Returns the number of new songs held from background scans and reports them to the listener
     * too. Returns 0 when nothing was held or a scan is running, and may then start a scan.
     */
    public int consumeChanges(boolean changesMightBePending) {
        // Don't do anything if we're updating.
        if (scanWorker.isUpdating())
            return 0;

        // Example: two background scans adding 3 and then 2 songs leave newSongCount at 5; this
        // call reports true to the listener and returns 5.
        if (changed) {
            changed = false;
            int change = newSongCount;
            newSongCount = 0;

            if (callback != null)
                callback.onScanFinished(change > 0);
            return change;
        }

        // Trigger a rescan if requested
        if (changesMightBePending)
            scanWorker.startUpdate(lastCount == 0);
        return 0;
    }

    /**
     * Detaching the observer and clearing active come first, so no new scans are scheduled while
     * the rest is torn down. A chain already running is not disposed here, because its disposable
     * belongs to the caller's CompositeDisposable.
     */
    public void release() {
        cursor.unregisterContentObserver(observer);
        cursor.close();
        active = false;

        handler.removeCallbacksAndMessages(null);
        // Detach the worker's listener so that pending results are not delivered
        // after this object is released.
        scanWorker.clearListener();
        // quitSafely lets messages already due run before the looper stops; delayed ones were
        // removed just above.
        observerThread.quitSafely();
        observer.unregister();
        callback = null;
        // Clearing the singleton lets a later open() build a fresh scanner with a new cursor.
        instance = null;
    }

    /**
     * Runs one scan as an RxJava chain: loadLibrary on the io scheduler, then on the main thread
     * either cleanupDatabase (again on io) or an immediate finish, ending in notifyDone. The
     * updating flag spans the whole chain.
     */
    private static class ScanWorker {
        /**
         * Weak, so the worker does not keep the callback alive on its own; clearListener swaps in
         * an empty reference.
         */
        private WeakReference<ScanCallback> listener;
        /**
         * queryLibrary removes each path it meets in the MediaStore, then reads any remaining path
         * straight from the file with scanFile and empties the set.
         */
        private final HashSet<String> pendingPaths = new HashSet<>();
        /**
         * True from startUpdate until notifyDone; volatile because it is written and read on the
         * main thread, the observer thread and callers of consumeChanges.
         */
        private volatile boolean updating = false;
        private final Context context;
        private final CompositeDisposable taskRunner;
        /**
         * With an unknown duration, files under this size are dropped; ten times it, 512000 bytes,
         * is the cutoff for titles containing tone.
         */
        private final long minFileSize = 51200L; // 50KB
        private List<String> cachedPaths = null;

        public ScanWorker(CompositeDisposable compositeDisposable, @Nullable ScanCallback listener) {
            this.context = BaseApplication.getInstance();
            this.taskRunner = compositeDisposable;
            this.listener = new WeakReference<>(listener);
        }
        /**
         * Builds a song for a file read outside the MediaStore. Metadata comes from
         * MediaMetadataRetriever, then jaudiotagger, and failing both, a bare entry named after
         * the file with the unknown-duration value 9999999. The song is saved and returned, or
         * null when the file is unreadable or too short.
         */
        @Nullable
        private Song scanFile(@NonNull String filePath) {
            File file = new File(filePath);
            if (!file.exists() || !file.canRead()) {
                return null;
            }
            Song song = readMetadata(filePath);
            if (song == null) {
                song = readTags(filePath);
                if (song == null) {
                    // Reached only when both readers returned null; a file name without a dot
                    // makes substring throw here, and the caller's catch skips that path.
                    String title = file.getName().substring(0, file.getName().lastIndexOf("."));
                    song = new Song(-1, title, 0, 0, 9999999L, filePath, file.lastModified(), -1, "<unknown>", -1, "<unknown>");
                    song.setDateAdded(System.currentTimeMillis() / 1000); // s
                }
            }
            // Songs under 10000 ms are rejected, so a 9500 ms clip returns null. An unknown
            // duration of 9999999 passes only for files of at least 51200 bytes.
            if (song.getDuration() < 10000L) {
                return null;
            }
            else if (song.getDuration() == 9999999L && file.length() < 51200L) {
                return null;
            }

            // Marks the song, and below any folder created for it, as read outside the MediaStore.
            song.setOutStore(true);
            File folderParent = new File(filePath).getParentFile();
            Folder folderNormal = ApplicationModule.getInstance().getGreenDaoHelper().getFolderByPath(folderParent.getPath());
            if (folderNormal != null) {
                song.setFolderId(folderNormal.getId());
            } else {
                Folder folder = new Folder(folderParent.getName(),
                        folderParent.getPath(),
                        folderParent.lastModified());
                folder.setOutStore(true);
                ApplicationModule.getInstance().getGreenDaoHelper().saveFolder(folder);
                song.setFolderId(folder.getId());
            }

            // The cast applies to getMaxSongId() before adding 1, and the id is negated. For
            // example, a maximum stored id of 250 gives cursor id -251.
            int id = -((int) ApplicationModule.getInstance().getGreenDaoHelper().getMaxSongId() + 1);
            song.setCursorId(id);

            List<Song> songs = new ArrayList<>();
            songs.add(song);
            ApplicationModule.getInstance().getGreenDaoHelper().saveSongsWithoutCheck(songs);

            return song;
        }

        /**
         * Second step for non-forced scans: runs cleanupDatabase on the io scheduler and, back on
         * the main thread, ends the chain through notifyDone on success or error.
         */
        private void startCleanup() {
            Disposable disposable =
                Single.fromCallable(this::cleanupDatabase)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(
                        audioList -> onCleanupDone(audioList),
                        error -> onCleanupError(error)
                    );
            taskRunner.add(disposable);
        }

        /**
         * First step of every scan; the disposable joins the shared CompositeDisposable, so
         * disposing that container cancels the scan.
         */
        private void startLoad(boolean forceScanFull) {
            taskRunner.add(
                Single.fromCallable(this::loadLibrary)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(
                        audioList -> onLoadDone(forceScanFull, audioList),
                        error -> onLoadError(forceScanFull, error)
                    )
            );
        }

        /**
         * Fallback reader using jaudiotagger; any exception while opening or reading the file
         * yields null.
         */
        @Nullable
        private Song readTags(@Nullable String filePath){
            if (filePath == null)
                return null;
            Song song = null;
            File file = new File(filePath);
            try {
                AudioFile f;
                f = AudioFileIO.read(file);

                String album = f.getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM);
                String artist = f.getTagOrCreateAndSetDefault().getFirst(FieldKey.ARTIST);
                String title = f.getTagOrCreateAndSetDefault().getFirst(FieldKey.TITLE);
                if (title == null || title.isEmpty()){
                    title = file.getName().substring(0, file.getName().lastIndexOf("."));
                }
                int id = -1;
                long dateAdded = System.currentTimeMillis()/1000; // s
                long durationMs = 9999999L;
                long dateModfied = file.lastModified();
                try {
                    // Track length is in seconds and is scaled to milliseconds, so 215 s becomes
                    // 215000; on failure the 9999999 value stays.
                    durationMs = f.getAudioHeader().getTrackLength()*1000;
                } catch (Exception e){}
                try {
                    String track = f.getTagOrCreateAndSetDefault().getFirst(FieldKey.TRACK);
                    Integer.parseInt(track);
                } catch (Exception e){}
                try {
                    String year = f.getTagOrCreateAndSetDefault().getFirst(FieldKey.YEAR);
                    Integer.parseInt(year);
                } catch (Exception e){}

                song = new Song(id, title, 0, 0, durationMs, filePath, dateModfied, -1L, album != null ? album : "<unknown>", -1, artist != null? artist : "<unknown>");
                song.setDateAdded(dateAdded);
            } catch (Exception e) {
            }
            return song;
        }

        /**
         * Primary reader using Android's MediaMetadataRetriever. It returns null when the data
         * source cannot be set or building the song throws, and the finally block releases any
         * retriever it created.
         */
        @Nullable
        private Song readMetadata(@Nullable String filePath){
            if (filePath == null)
                return null;

            Song song = null;
            File file = new File(filePath);
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(filePath);
                String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (title == null || title.isEmpty()){
                    // A file name without a dot makes substring throw, and the outer catch turns
                    // that into a null result.
                    title = file.getName().substring(0, file.getName().lastIndexOf("."));
                }

                int id = -1;
                long dateAdded = System.currentTimeMillis()/1000;
                long durationMs = 9999999L;
                long dateModfied = file.lastModified();
                try {
                    // extractMetadata gives null for an absent key and parsing null throws, so the
                    // 9999999 unknown-duration value remains.
                    durationMs = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (Exception e){}
                try {
                    Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
                } catch (Exception e){}
                try {
                    Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
                } catch (Exception e){}

                song = new Song(id, title, 0, 0, durationMs, filePath, dateModfied, -1L, album != null ? album : "<unknown>", -1, artist != null? artist : "<unknown>");
                song.setDateAdded(dateAdded);
            } catch (Exception e){}
            finally {
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            return song;
        }

        /**
         * Checks each stored song against the file system and returns whether the database
         * changed; that value becomes the scan's hadChanges. Missing songs under the outside
         * folder go at once. Others are first marked with status 1 and removed only if still
         * missing more than 30 days later, and a status-1 song whose file is back returns to 0.
         */
        private Boolean cleanupDatabase() {
            List<Song> list = ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInSongTable();
            List<Song> removeSongs = new ArrayList<>();
            HashSet<Integer> hashSetIDs = new HashSet<>();
            String folderOutside = StorageUtils.getOutsideFolderPath();
            List<Song> updateSongs = new ArrayList<>();
            long time = System.currentTimeMillis();

            for (Song song: list) {
                File tmp = new File(song.getData());
                if (!tmp.exists() || !tmp.canRead()) {
                    // Songs under the outside-folder path get no grace period before removal.
                    if (song.getData().startsWith(folderOutside)) {
                        removeSongs.add(song);
                        hashSetIDs.add(song.cursorId);
                    }
                    else {
                        if (song.getStatus() == 0) {
                            song.setStatus(1);
                            song.setLastUdStatus(time);
                            updateSongs.add(song);
                        } else {
                            // Example: a song marked missing at time T is kept by a cleanup at T
                            // plus 29 days and removed by the first cleanup after T plus 30 days,
                            // which is 2592000000 ms.
                            if (time - song.getLastUdStatus() > 2592000000L) { // 30*24*60*60*1000 = 30day
                                removeSongs.add(song);
                                hashSetIDs.add(song.cursorId);
                            }
                        }
                    }
                } else {
                    if (song.getStatus() == 1) {
                        song.setStatus(0);
                        song.setLastUdStatus(time);
                        updateSongs.add(song);
                    }
                }
            }
            boolean needNotify = false;
            if (removeSongs.size() > 0) {
                // The removed ids are also dropped from the excluded-song list. The MediaStore is
                // then asked for the same ids, so any row whose file is still readable is saved
                // again.
                ApplicationModule.getInstance().getGreenDaoHelper().deleteSongsJustInDBApp(removeSongs);
                ExcludeHelper.removeFromExcludedSongs(BaseApplication.getInstance(), hashSetIDs);
                ArrayList<Integer> listId = new ArrayList<>();
                for (Song song :removeSongs) {
                    listId.add(song.cursorId);
                }
                querySongsByIds(listId);
                needNotify = true;
            }
            // Folder cleanup runs on every pass, whether or not a song was removed.
            ApplicationModule.getInstance().getGreenDaoHelper().cleanUpFolders();

            if (updateSongs.size() > 0) {
                ApplicationModule.getInstance().getGreenDaoHelper().updateSongsNoEvt(updateSongs);
                needNotify = true;
            }

            // True when at least one song was removed or had its status changed.
            return needNotify;
        }

        private void onCleanupDone(Boolean willBeNotified) {
            notifyDone(willBeNotified);
        }

        private void onCleanupError(Throwable throwable) {
            DebugLog.loge(throwable.getMessage());
            notifyDone(false);
        }

        /**
         * Always passes false to queryLibrary; the forceScanFull given to startLoad only decides
         * what follows in onLoadDone.
         */
        private List loadLibrary() throws ScanException {
            return queryLibrary(false);
        }

        /**
         * A null result (no context) skips the count update. Non-forced scans continue into
         * cleanup, which decides hadChanges, and forced scans end at once reporting true.
         */
        private void onLoadDone(boolean forceScanFull, List result) {
            if (result != null && getListener() != null) {
                getListener().onCountChanged(result.size());
            }
            if (!forceScanFull) {
                startCleanup();
            }
            else {
                notifyDone(true);
            }
        }

        /**
         * A ScanException means the MediaStore gave no cursor. The count goes out as -1, which the
         * callback ignores, and the chain ends with no changes and no cleanup. Any other error is
         * logged and the chain continues as on success, only without a count.
         */
        private void onLoadError(boolean forceScanFull, Throwable throwable) {
            if (throwable instanceof ScanException) {
                if (getListener() != null)
                    getListener().onCountChanged(-1);
                notifyDone(false);
                return;
            }

            DebugLog.loge(throwable.getMessage());
            if (!forceScanFull) {
                startCleanup();
            }
            else {
                notifyDone(true);
            }
        }

        /**
         * Re-reads the given ids from the MediaStore and builds songs for rows whose file is still
         * readable, using the same filters as queryLibrary, then saves them. The list must not be
         * empty, because the closing bracket is appended only after the last id.
         */
        private List<Song> querySongsByIds(ArrayList<Integer> listId) {
            if (context == null) return null;
            ContentResolver resolver = context.getContentResolver();

            List<Song> temp = new ArrayList<>();
            List<Folder> listFolders = ApplicationModule.getInstance().getGreenDaoHelper().getFoldersList();
            Cursor cursor = null;
            try {
                final Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                final String[] ccProjection = {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_MODIFIED,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATE_ADDED
                };

                StringBuilder strSongIDs = new StringBuilder();
                // Example: ids 5 and 9 give the selection _id in (5,9) followed by a space.
                strSongIDs.append(MediaStore.Audio.Media._ID + " in (");
                for (int i=0; i < listId.size(); i++) {
                    strSongIDs.append (listId.get(i));
                    strSongIDs.append (i == listId.size()-1 ? ") " : ",");
                }

                cursor = resolver.query(contentUri, ccProjection, strSongIDs.toString(),null, null);

                if (cursor != null) {
                    List<String> folderExcludes = ExcludeHelper.getExcludedFolderPaths(context);
                    // The loop tests isAfterLast, so an empty cursor, where moveToFirst fails,
                    // ends the loop at once.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        try {
                            // from cursor
                            int id = cursor.getInt(0);
                            String title = cursor.getString(1);
                            int trackNum = cursor.getInt(2);
                            int yearTrack = cursor.getInt(3);
                            long durationMs = cursor.getLong(4);
                            String pathSong = cursor.getString(5);
                            long dateModfied = cursor.getLong(6);
                            long albumId = cursor.getLong(7);
                            String album = cursor.getString(8);
                            int artistId = cursor.getInt(9);
                            String artist = cursor.getString(10);
                            long dateAdded = cursor.getLong(11);

                            File file = new File(pathSong);
                            if (!file.exists()|| !file.canRead()) {
                                DebugLog.loge("Path not exist: " + pathSong);
                            }
                            else {
                                if (title == null || title.isEmpty()) {
                                    title = file.getName();
                                }

                                // fault tolerance of broken songs
                                if (durationMs <= 0) {
                                    durationMs = 9999999L;
                                }
                                if (album == null)
                                    album = "<unknown>";
                                if (artist == null)
                                    artist = "<unknown>";

                                Song song = new Song(id, title, trackNum, yearTrack, durationMs, pathSong, dateModfied, albumId, album, artistId, artist);
                                song.setDateAdded(dateAdded);

                                // Example: with an unknown duration a 40000-byte file is skipped,
                                // and so is a 300000-byte file titled Ringtone, since its
                                // lowercased title contains tone and it is under 512000 bytes.
                                if (durationMs == 9999999L || title == null || title.isEmpty()){
                                    boolean isAudioBelow50k = file.length() < minFileSize;
                                    if (isAudioBelow50k || (file.length() < 10 * minFileSize && song.getTitle() != null && song.getTitle().toLowerCase().contains("tone")))
                                        continue;
                                }

                                // fault tolerance of Folders and Excluded songs
                                try {
                                    File folderParent = new File(pathSong).getParentFile();

                                    // Songs in an excluded folder are still kept and saved, only
                                    // flagged.
                                    if (folderExcludes.size() != 0) {
                                        if (folderExcludes.contains(folderParent.getPath())) {
                                            song.setExclude(true);
                                        }
                                    }

                                    // listFolders starts from the stored folders and gains each
                                    // folder created here, so later rows in the same directory
                                    // reuse it.
                                    boolean isSetFolder = SongUtils.assignExistingFolder(folderParent.getPath(), listFolders, song);
                                    if (!isSetFolder) {
                                        Folder folder = new Folder(folderParent.getName(), folderParent.getPath(), folderParent.lastModified());
                                        ApplicationModule.getInstance().getGreenDaoHelper().saveFolder(folder);
                                        song.setFolderId(folder.getId());
                                        listFolders.add(folder);
                                    }
                                } catch (Exception ignored){}

                                if (song.duration >= 0)
                                    temp.add(song);
                                else {
                                    DebugLog.loge("duration <0 : " + song.duration + " " + pathSong);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Runs on every way out of the body, including continue and
                            // exceptions, so each row advances the cursor exactly once and a
                            // skipped row cannot stall the loop.
                            cursor.moveToNext();
                        }
                    }
                }

                // save to db
                if (temp.size() >= 1) {
                    ApplicationModule.getInstance().getGreenDaoHelper().saveSongs(temp);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return temp;
        }

        /**
         * Returns null once the callback has been collected or clearListener ran; callers check
         * before each use.
         */
        private ScanCallback getListener() {
            return listener.get();
        }

        /**
         * Sets genres on MediaStore songs. getGenres gives names by genre id, and each genre's map
         * from getSongGenres is merged into one map keyed by audio id and matched against each
         * song's cursor id. A song listed under several genres keeps the one merged last, in
         * HashMap iteration order.
         */
        private void applyGenres(List<Song> song) {
            // Set genre
            HashMap<Long, String> genreList = FileAccessUtils.getGenres(
                context
            );
            // With no genres there is nothing to match, and the songs' genre fields are left
            // untouched.
            if (genreList.isEmpty()) {
                return;
            }
            HashMap<Long, Long> genreByAudio = new HashMap<>();

            // Collect all the genre for all songs
            for (Long genreId : genreList.keySet()) {
                genreByAudio.putAll(FileAccessUtils.getSongGenres(context, genreId));
            }

            for (Song i : song) {
                Long genreId = genreByAudio.get((long) i.getCursorId());
                if (genreId != null) {
                    i.setGenreId(genreId);
                    i.setGenreName(genreList.get(genreId));
                }
            }
        }

        /**
         * Makes getListener return null, so results of a chain still running are dropped.
         */
        public void clearListener() {
            listener = new WeakReference<>(null);
        }

        /**
         * Reads the MediaStore audio table into songs, filters and normalises them, attaches
         * folders and genres, saves them, then reads leftover pending paths from disk. Returns the
         * list whose size becomes the new song count, or null without a context. Throws
         * ScanException only when the query gives no cursor; other errors are logged and keep the
         * songs collected so far.
         */
        public List<Song> queryLibrary(boolean forceScanFull) throws ScanException {
            if (context == null) return null;
            List<Song> temp = new ArrayList<>();
            // Starts empty on every run, so the first song of each parent folder goes through
            // saveFolder, and later songs in that folder match the added entry.
            List<Folder> listFolders = new ArrayList<>();
            Cursor cursor = null;
            // Taken in seconds before the query, and stored only when at least one song is saved.
            long scanTimeStart = System.currentTimeMillis() / 1000; // s

            try {
                final Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                final String[] ccProjection = {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_MODIFIED,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATE_ADDED
                };

                final String SELECTION = Build.VERSION.SDK_INT > 29 ? MediaStore.Audio.Media.IS_TRASHED + " = 0" : null; // Exclude files in trash

                cursor = context.getContentResolver().query(contentUri, ccProjection, SELECTION, null, null);
                if (cursor == null)
                    throw new ScanException();

                List<String> folderExcludes = ExcludeHelper.getExcludedFolderPaths(context);
                // An empty table skips the loop, but the pending paths are still read from disk
                // below.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        try {
                            // from cursor
                            int id = cursor.getInt(0);
                            String title = cursor.getString(1);
                            int trackNum = cursor.getInt(2);
                            int yearTrack = cursor.getInt(3);
                            long durationMs = cursor.getLong(4);
                            String pathSong = cursor.getString(5);
                            long dateModfied = cursor.getLong(6);
                            long albumId = cursor.getLong(7);
                            String album = cursor.getString(8);
                            int artistId = cursor.getInt(9);
                            String artist = cursor.getString(10);
                            long dateAdded = cursor.getLong(11);
                            // A path listed in the MediaStore is handled from its row here, so
                            // scanFile does not read it again.
                            if (pendingPaths.size() > 0) {
                                pendingPaths.remove(pathSong);
                            }
                            File file = new File(pathSong);
                            // Only existence is checked here, while querySongsByIds also requires
                            // the file to be readable.
                            if (!file.exists()) {
                                continue;
                            }

                            // fault tolerance of broken songs
                            try {
                                if (title == null || title.isEmpty()) {
                                    title = file.getName();
                                }
                                if (durationMs <= 0) {
                                    durationMs = 9999999L;
                                }
                                if (album == null)
                                    album = "<unknown>";
                                if (artist == null)
                                    artist = "<unknown>";

                            } catch (Exception e) {
                                if (durationMs <= 0) {
                                    durationMs = 9999999L;
                                }
                            }

                            Song song = new Song(id, title, trackNum, yearTrack, durationMs, pathSong, dateModfied, albumId, album, artistId, artist);
                            song.setDateAdded(dateAdded);

                            // With an unknown duration, files under 51200 bytes are dropped, and
                            // so are files under 512000 bytes whose title contains tone in any
                            // letter case.
                            if (durationMs == 9999999L || title == null || title.isEmpty()){
                                boolean isAudioBelow50k = file.length() < minFileSize;
                                if (isAudioBelow50k || (file.length() < 10 * minFileSize && song.getTitle() != null && song.getTitle().toLowerCase().contains("tone")))
                                    continue;
                            }

                            // fault tolerance of Folders and Excluded songs
                            try {
                                File folderParent = file.getParentFile();

                                if (folderExcludes.size() != 0) {
                                    if (folderExcludes.contains(folderParent.getPath())) {
                                        song.setExclude(true);
                                    }
                                }

                                boolean isSetFolder = SongUtils.assignExistingFolder(folderParent.getPath(), listFolders, song);
                                if (!isSetFolder) {
                                    Folder folder = new Folder(folderParent.getName(), folderParent.getPath(), folderParent.lastModified());
                                    ApplicationModule.getInstance().getGreenDaoHelper().saveFolder(folder);
                                    song.setFolderId(folder.getId());
                                    listFolders.add(folder);
                                }
                            } catch (Exception ignored) {
                            }

                            if (song.duration >= 0) {
                                temp.add(song);
                            } else {
                                DebugLog.loge("duration <0 : " + song.duration + " " + pathSong);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // This finally advance also covers the continue statements above,
                            // which would otherwise repeat the same row.
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                // The missing-cursor case is rethrown so onLoadError can tell it apart from other
                // failures; the finally block closes nothing, since the cursor is null.
                if (e instanceof ScanException)
                    throw e;
                DebugLog.loge(e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {}
                }
            }
            try {
                // save to db
                if (temp.size() >= 1) {
                    // Genres and title numbers go onto the list before the single save, so that
                    // save stores them together.
                    applyGenres(temp);
                    // Generate title numbers
                    SongUtils.setTitleNumbers(temp);
                    // Dua vao db
                    ApplicationModule.getInstance().getGreenDaoHelper().saveSongs(temp);
                    ApplicationModule.getInstance().getGreenDaoHelper().saveScanLastTime(scanTimeStart);
                }

                // Scan the files that aren't in mediastore
                if (pendingPaths.size() > 0) {
                    // Songs found on disk join the returned list and so count toward the total
                    // passed to onCountChanged; a failure on one path skips only that path.
                    for (String path : pendingPaths) {
                        try {
                            Song song = scanFile(path);
                            if (song != null) {
                                temp.add(song);
                            }
                        } catch (Exception e) {
                        }
                    }
                    pendingPaths.clear();
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // Regenerate title numbers of all stored songs when requested
            if (PreferenceHelper.isUpdateTitleNum(context)) {
                // The flag is cleared only after the update, so a run that throws before this
                // point repeats the renumbering next time.
                GreenDAOHelper helper = ApplicationModule.getInstance().getGreenDaoHelper();

                List<Song> songs = helper.getAllSongInSongTable();
                // Generate title number
                SongUtils.setTitleNumbers(songs);
                // Save to db
                helper.updateSongs(songs);

                PreferenceHelper.setUpdateTitleNum(context, false);
            }
            return temp;
        }

        public boolean isUpdating() {
            return updating;
        }

        /**
         * Sets updating before the chain starts, so isUpdating is true as soon as this returns;
         * only notifyDone clears it.
         */
        public void startUpdate(boolean forceScanFull) {
            this.updating = true;
            startLoad(forceScanFull);
        }

        /**
         * Clears updating before calling back, so a follow-up scan started from onUpdateFinished
         * is not refused. If the callback throws, it is called once more with false so the caller
         * still gets a finished signal.
         */
        protected void notifyDone(boolean hadChanges) {
            DebugLog.logd("End");
            updating = false;
            try {
                if (getListener() != null) {
                    getListener().onUpdateFinished(hadChanges);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
                try {
                    if (getListener() != null) {
                        getListener().onUpdateFinished(false);
                    }
                } catch (Exception ex2) {
                    DebugLog.loge(ex2);
                }
            }
        }
    }
    
    /**
     * Non-static so it can read active. Changes are ignored while a ScanState.SCANNING event is in
     * effect; when another state follows, one library change fires to cover what was ignored.
     * Public, as EventBus invokes its subscriber method by reflection.
     */
    public class MediaObserver extends ContentObserver {
        private final LibraryChangeListener listener;
        /**
         * True after a SCANNING event until any other ScanState arrives; set from EventBus
         * delivery and read in onChange.
         */
        private boolean scanning = false;

        /**
         * Registers with the default EventBus as soon as it is built; unregister() undoes that,
         * and release() calls it.
         */
        public MediaObserver(Handler handler, LibraryChangeListener listener) {
            super(handler);
            this.listener = listener;
            EventBus.getDefault().register(this);
        }

        void unregister() {
            EventBus.getDefault().unregister(this);
        }

        /**
         * Runs on the observer thread, because that thread's handler was passed to the super
         * constructor.
         */
        @Override
        public void onChange(boolean selfChange) {
            if (!active) return;

            if (!scanning)
                listener.onLibraryChanged();
        }

        /**
         * Only the change out of SCANNING fires. Repeated SCANNING events still give one
         * notification when scanning ends, and other states while not scanning do nothing.
         */
        @Subscribe
        public void onScanMediaStore(ScanState baseEvent) {
            if (baseEvent == ScanState.SCANNING)
                scanning = true;
            else if (scanning) {
                scanning = false;
                listener.onLibraryChanged();
            }
        }
    }

    /**
     * Marks a MediaStore query that returned no cursor, so onLoadError ends the scan with no
     * changes instead of running cleanup.
     */
    private static class ScanException extends Exception {
    }
}
