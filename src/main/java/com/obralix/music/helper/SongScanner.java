/*
 * Finds audio files on device storage and keeps the app's song database in step with the
 * MediaStore. A folder scan walks directories on an io thread, hands each accepted audio file to
 * MediaScannerConnection and counts the pending callbacks. When the walk has ended and the count
 * is zero, notifyScanDone queries the MediaStore, saves songs and folders through GreenDAOHelper
 * and gives the scanned folders' songs to the listener. startRefresh and startLoadSongs take the
 * query path without a walk, then prune database rows whose files are gone. Files the media
 * scanner returns no uri for are kept in pendingPaths and read straight from the file during the
 * next query.
 */
package com.obralix.music.helper;

import storage.FileAccessUtils;
import storage.StorageUtils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.ApplicationModule;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.util.SongUtils;

import app.event.Event;
import app.event.EventType;
import app.event.ScanState;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.Completable;

import rx.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SongScanner {

    private final Context context;
    private final CompositeDisposable disposables;
    /**
     * Held weakly so a running scan does not keep the listener alive; every callback re-reads it
     * and checks for null.
     */
    private WeakReference<ScanListener> listenerRef = new WeakReference<>(null);

    /**
     * Volatile because public methods set it on the caller's thread while io tasks and scanner
     * callbacks read it; notifyScanDone uses it so only its first caller finishes a folder scan.
     */
    private volatile boolean scanning = false;
    /**
     * Set by cancel and cleared by startScanTask; the directory walk checks it before each root,
     * each directory and each entry.
     */
    private volatile boolean stopRequested;

    /**
     * Paths the media scanner reported without a uri; queryAllSongs drops any the MediaStore does
     * return, turns the rest into songs with loadSongFromPath, then clears the set.
     */
    private final HashSet<String> pendingPaths = new HashSet<>();
    /**
     * Byte value, 51,200 here; queryAllSongs, loadSongsByIds and loadSongFromPath overwrite it
     * with SongUtils.getMaxDurationSetting() before using it as the minimum file size for songs
     * without a known duration.
     */
    private long minFileSize = 50 * 1024; //50kb

    /**
     * 10,000 ms here; loadSongFromPath replaces it with SongUtils.getMinDurationSetting() and
     * rejects shorter songs.
     */
    private long minDuration = 10 * 1000;   //10s

    /**
     * Root paths of the last scanFolders call with explicit folders; loadFolderSongs passes it to
     * the database query and then sets it back to null.
     */
    private List<String> folderFilter = null;

    /**
     * Set when the walk queues at least one file; if it stays false, scanPaths finishes at once
     * because no scanner callback will come.
     */
    boolean hasQueuedFiles = false;
    private final String unusedName = null;
    /**
     * True while scanPaths walks directories, so a callback that brings pendingCount to zero
     * mid-walk does not finish the scan early; scanPaths checks the count again after the walk.
     */
    private volatile boolean scanningFiles = false;
    /**
     * Files handed to the media scanner whose callback has not yet arrived; changed only through
     * the synchronized adjustPendingCount.
     */
    private int pendingCount = 0;

    /**
     * Every task this object starts is added to the given CompositeDisposable, so disposing it
     * from outside stops pending loads.
     */
    public SongScanner(Context context, CompositeDisposable compositeDisposable, ScanListener listener) {
        this.context = context;
        this.disposables = compositeDisposable;
        this.listenerRef = new WeakReference<>(listener);
    }

    // ------------------- SCANNING FILESYSTEM -------------------
    private void scanDirectory(File dir, Collection<String> out) {
        // Checked on entry and again per file so a cancel stops the recursion promptly at any
        // depth.
        if (stopRequested) {
            return;
        }
        // Directory progress reaches the listener only when the context is an Activity, because
        // runOnUiThread needs one; with any other Context no path is reported.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> reportScannedPath(dir));
        }

        try {
            // listFiles returns null for an unreadable directory or an I/O error; both end this
            // branch, as an empty directory does.
            File[] files = dir.listFiles();
            if (files == null || files.length < 1)
                return;

            // Size floor read once per directory: the ignore-by-size preference when enabled,
            // otherwise 0 so any non-empty file passes the greater-than test.
            long minSz = PreferenceHelper.isIgnoreSongBySizeWhenScan(context)
                    ? PreferenceHelper.getSizeIgnoreSongWhenScan(context) : 0;

            for (File file : files) {
                if (stopRequested) {
                    return;
                }
                // Lower-cased once so the name filters and the extension check ignore case; an
                // entry named android, or whose name contains ringtone, recording or callrecord,
                // is skipped along with everything under it.
                String s = file.getName().toLowerCase();
                if (!file.canRead() || file.isHidden() || s.equals("android")
                        || s.contains("ringtone") || s.contains("recording")
                        || s.contains("callrecord")) {
                    continue;
                } else if (file.isDirectory()) {
                    scanDirectory(file, out);
                } else if (file.length() > minSz && StorageUtils.isAudioFile(s)) {
                    String audioPath = file.getPath();
                    // The flag and counter are raised before scanFile so the callback, which may
                    // arrive on another thread, cannot run ahead of the increment.
                    hasQueuedFiles = true;
                    adjustPendingCount(1);
                    MediaScannerConnection.scanFile(context, new String[]{audioPath},
                            new String[]{"audio/*"}, (path, uri) -> onMediaScanned(path, uri));
                }
            }

        } catch (Exception e) {
            // An exception ends the walk of this directory only; the parent call's loop continues
            // with the siblings.
            DebugLog.loge(e);
        }
    }

    /**
     * Queries the MediaStore on an io thread and then, on the main thread, moves on to pruning
     * whether the query succeeded or failed.
     */
    private void loadSongsInBackground(boolean r) {
        disposables.add(Single.fromCallable(() -> loadSongsList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> onSongsRefreshed(songs), e -> onSongsRefreshError(e)));
    }

    /**
     * Reads album, artist and title from the file's tags with jaudiotagger and builds a Song that
     * has no MediaStore row behind it.
     */
    private Song buildSongFromTags(String p) {
        if (p == null)
            return null;

        File file = new File(p);

        try {
            org.jaudiotagger.audio.AudioFile f = org.jaudiotagger.audio.AudioFileIO.read(file);
            String album = f.getTagOrCreateAndSetDefault().getFirst(org.jaudiotagger.tag.FieldKey.ALBUM);
            String artist =
                    f.getTagOrCreateAndSetDefault().getFirst(org.jaudiotagger.tag.FieldKey.ARTIST);
            String title =
                    f.getTagOrCreateAndSetDefault().getFirst(org.jaudiotagger.tag.FieldKey.TITLE);
            if (title == null || title.isEmpty()) {
                // Falls back to the file name without its extension, e.g. song.mp3 gives song; a
                // name with no dot makes substring throw, and the outer catch returns null.
                title = file.getName().substring(0, file.getName().lastIndexOf("."));
            }

            // Date added is kept in seconds, unlike lastModified, which is in milliseconds.
            long nowSeconds = System.currentTimeMillis() / 1000;
            long lastModified = file.lastModified();
            long duration = 9999999L;
            try {
                // Track length comes in seconds and becomes milliseconds, e.g. 215 gives 215000;
                // on failure 9999999 stays, which later checks treat as an unknown duration and
                // answer with a file-size test.
                duration = f.getAudioHeader().getTrackLength() * 1000;
            } catch (Exception e) {
                duration = 9999999;
            }
            try {
                Integer.parseInt(
                        f.getTagOrCreateAndSetDefault().getFirst(org.jaudiotagger.tag.FieldKey.TRACK));
            } catch (Exception e) {
            }
            try {
                Integer.parseInt(
                        f.getTagOrCreateAndSetDefault().getFirst(org.jaudiotagger.tag.FieldKey.YEAR));
            } catch (Exception e) {
            }

            // Ids are -1 and track and year 0 because no MediaStore row exists for this file; a
            // null album or artist becomes <unknown>, as on the MediaStore paths.
            Song s =
                    new Song(-1, title, 0, 0, duration, p, lastModified, -1,
                            (album == null ? "<unknown>" : album), -1, (artist == null ? "<unknown>" : artist));
            s.setDateAdded(nowSeconds);
            return s;
        } catch (Exception e) {
            // Any read or parse failure gives null, so loadSongFromPath falls through to its next
            // option.
            return null;
        }
    }

    /**
     * Same result as buildSongFromTags, but the values come from MediaMetadataRetriever, whose
     * duration is already in milliseconds.
     */
    private Song buildSongFromMetadata(String p) {
        if (p == null)
            return null;

        File file = new File(p);
        MediaMetadataRetriever r = null;

        try {
            r = new MediaMetadataRetriever();

            // setDataSource throws for a file it cannot open, and the outer catch turns that into
            // null.
            r.setDataSource(p);

            String album = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artist = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String title = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

            if (title == null || title.isEmpty()) {
                title = file.getName().substring(0, file.getName().lastIndexOf("."));
            }

            long nowSeconds = System.currentTimeMillis() / 1000;
            long lastModified = file.lastModified();
            long duration = 9999999L;
            try {
                // A missing duration key makes parseLong fail on null, leaving 9999999.
                duration = Long.parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                duration = 9999999;
            }
            try {
                Integer.parseInt(
                        r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
            } catch (Exception e) {
            }
            try {
                Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
            } catch (Exception e) {
            }
            Song s = Song.EMPTY_SONG;
            s = new Song(-1, title, 0, 0, duration, p, lastModified, -1,
                    (album == null ? "<unknown>" : album), -1, (artist == null ? "<unknown>" : artist));
            s.setDateAdded(nowSeconds);
            return s;
        } catch (Exception e) {
            return null;
        } finally {
            // The retriever holds native resources, so it is released on every exit, including the
            // null return from the catch.
            if (r != null) {
                try {
                    r.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ------------------- PENDING TASKS -------------------
    // Deletes or flags songs whose files no longer exist
    private Boolean removeMissingSongs() {
        File file;

        List<Song> songs = ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInSongTable();
        List<Song> toDeleteSongs = new ArrayList<>();
        List<Song> toUpdateSongs = new ArrayList<>();
        // A missing file under the root storage path is deleted at once; any other missing file is
        // first flagged with status 1 and deleted only if still missing more than 2592000000 ms
        // (30 days) after the flag was set.
        String sdCardRoot = StorageUtils.getRootStoragePath();

        long nowMs = System.currentTimeMillis();

        for (Song song : songs) {
            file = new File(song.getData());
            boolean isExist = file.exists();
            if (!isExist) {
                if (song.getData().startsWith(sdCardRoot)) {
                    toDeleteSongs.add(song);
                } else {
                    // Status 0 becomes 1 with the current time, which starts the grace period.
                    if (song.getStatus() == 0) {
                        song.setStatus(1);
                        song.setLastUdStatus(nowMs);
                        toUpdateSongs.add(song);
                    } else {
                        long diff =
                                nowMs - song.getLastUdStatus();
                        // E.g. a song flagged 31 days ago has a diff of 2678400000, above
                        // 2592000000, and is deleted; one flagged 29 days ago is left unchanged.
                        if (diff > 2592000000L) {
                            toDeleteSongs.add(song);
                        }
                    }
                }
            } else {
                // A flagged song whose file is back is reset to 0 and its timestamp renewed.
                if (song.getStatus() == 1) {
                    song.setStatus(0);
                    song.setLastUdStatus(nowMs);
                    toUpdateSongs.add(song);
                }
            }
        }

        boolean result = false;

        if (toDeleteSongs.size() > 0) {
            // The deleted rows' MediaStore ids are then queried again with loadSongsByIds, which
            // saves any of those rows whose file exists at the path the MediaStore now gives.
            ApplicationModule.getInstance().getGreenDaoHelper().deleteSongsJustInDBApp(toDeleteSongs);
            ArrayList<Integer> deletedSongIds = new ArrayList<>();
            for (Song song : toDeleteSongs) {
                deletedSongIds.add(song.cursorId);
            }
            loadSongsByIds(deletedSongIds);
            result = true;
        }
        if (toUpdateSongs.size() > 0) {
            ApplicationModule.getInstance().getGreenDaoHelper().updateSongsNoEvt(toUpdateSongs);
            result = true;
        }
        // True when any row was deleted or updated; onMissingSongsChecked passes it to
        // onScanFinished.
        return result;
    }

    private void onMissingSongsChecked(Boolean r) {
        notifyScanFinished(r);
    }

    /**
     * A failed prune still ends the refresh, reporting false.
     */
    private void onMissingCheckError(Throwable e) {
        DebugLog.loge(e.getMessage());
        notifyScanFinished(false);
    }

    private void reportScannedPath(File dir) {
        if (getListener() != null) {
            getListener().onPathScanned(dir.getAbsolutePath());
        }
    }

    /**
     * Runs on the UI thread after a scanner callback; a file with no uri, or a callback that
     * arrives after the scan has finished, is not reported.
     */
    private void reportScannedMedia(Uri uri, String p) {
        if (getListener() != null && uri != null && isScanning()) {
            getListener().onPathScanned(p);
        }
    }

    /**
     * Called by MediaScannerConnection for each queued file, possibly on another thread. A null
     * uri means the scanner produced no entry, so the path is kept for direct reading in
     * queryAllSongs.
     */
    private void onMediaScanned(String path, Uri uri) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> reportScannedMedia(uri, path));
        }
        if (uri == null && path != null) {
            pendingPaths.add(path);
        }
        // Decrement and zero test happen in one synchronized call; e.g. with 3 files queued, only
        // the third callback gets true, and it finishes the scan only if the walk has already
        // ended.
        boolean last = adjustPendingCount(-1);
        if (!scanningFiles && last) {
            notifyScanDone();
        }
    }

    private List loadSongsList() {
        List songsList = queryAllSongs(false);
        return songsList;
    }

    /**
     * Both success and error lead to the prune step, which ends the refresh through
     * notifyScanFinished.
     */
    private void onSongsRefreshed(List songs) {
        startPruneTask();
    }

    private void onSongsRefreshError(Throwable e) {
        DebugLog.loge(e.getMessage());
        startPruneTask();
    }

    /**
     * Runs on an io thread as the first step of startRefresh.
     */
    private Boolean checkSongTableEmpty() {
        return ApplicationModule.getInstance().getGreenDaoHelperOrInit(context).isSongTableEmpty();
    }

    /**
     * Runs on an io thread after a folder scan: it first re-reads the whole MediaStore into the
     * database, then reads back songs from the database by folderFilter, which is null after a
     * default scan.
     */
    private List loadFolderSongs() {
        List songsList = queryAllSongs(false);
        if (songsList != null && songsList.size() > 0) {
            // Other screens are told to reload only when the query found songs.
            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }

        // Làm mới dữ liệu
        long minFileSize = PreferenceHelper.isIgnoreSongByDurationWhenScan(context)
                ? PreferenceHelper.getDurationIgnoreSongWhenScan(context) : 0;

        List<Song> songs =
                ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInFolder(folderFilter,
                        minFileSize);

        // Tiến hành lọc nốt lần nữa với các file đã bị dời khỏi thư mục

        long maxFileSize = 0;
        if (PreferenceHelper.isIgnoreSongBySizeWhenScan(context)) {
            maxFileSize = PreferenceHelper.getSizeIgnoreSongWhenScan(context);
        }
        Iterator<Song> iterator = songs.iterator();
        while (iterator.hasNext()) {
            Song song = iterator.next();
            File file = new File(song.data);
            // A song is dropped when its file is gone or smaller than the size preference; with
            // that option off the floor is 0 and only missing files are dropped.
            if (!file.exists() || file.length() < maxFileSize) {
                iterator.remove();
            }
        }

        // Reset so a later default scan is not limited to these folders.
        folderFilter = null;
        return songs;
    }

    /**
     * Runs on the main thread; the folder scan is reported finished only when a listener is still
     * attached.
     */
    private void onFolderSongsLoaded(List songs) {
        if (getListener() != null) {
            getListener().onFolderSongsLoaded(songs);
            getListener().onScanFinished(true);
        }

    }

    /**
     * An error is reported as an empty list with a finished result of true, so the listener's scan
     * state still ends.
     */
    private void onFolderSongsLoadError(Throwable e) {
        // on error
        if (getListener() != null) {
            getListener().onFolderSongsLoaded(new ArrayList<>());
            getListener().onScanFinished(true);
        }
    }

    /**
     * Used by startLoadSongs: refreshes from the MediaStore, then deletes database rows whose file
     * is missing or unreadable; the list returned is the query result, not the pruned table.
     */
    private List loadAndPruneSongs() {

        List<Song> songs = queryAllSongs(true);

        List<Song> allSongs = ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInSongTable();
        List<Song> deletedSongs = new ArrayList<>();

        File file;
        for (Song song : allSongs) {
            file = new File(song.getData());
            if (file.exists() && file.canRead()) {
            } else {
                deletedSongs.add(song);
            }
        }

        if (deletedSongs.size() > 0) {
            ApplicationModule.getInstance().getGreenDaoHelper().deleteSongsJustInDBApp(deletedSongs);
        }
        return songs;
    }

    private void onLoadSongsResult(List songs) {
        notifyLoadFinished(songs);
    }

    /**
     * After an error the listener gets an empty list instead of none.
     */
    private void onLoadSongsError(Throwable e) {
        DebugLog.loge(e.getMessage());
        notifyLoadFinished(new ArrayList<>());
    }

    /**
     * Runs on an io thread from startScanTask. It resets the per-scan state, walks each root, then
     * settles who finishes: this method when nothing was queued or every callback already arrived,
     * otherwise the last onMediaScanned.
     */
    private void scanPaths(List<String> paths) {
        hasQueuedFiles = false;
        // Reset before any file is queued so counts from an earlier scan cannot carry over.
        pendingCount = 0;
        scanning = true;
        scanningFiles = true;

        LinkedList<String> out = new LinkedList<>();

        for (String path : paths) {
            if (stopRequested) {
                // A cancel between roots ends the walk and posts SCAN_DONE without loading songs.
                EventBus.getDefault().post(ScanState.SCAN_DONE);
                return;
            }
            File folder = new File(path);

            // A root that does not exist or cannot be read is skipped.
            if (folder.exists() && folder.canRead()) {
                scanDirectory(folder, out);
            }
        }

        // Cleared before the count check so any callback from here on can finish the scan itself;
        // the guard in notifyScanDone keeps a second finish from running if both happen.
        scanningFiles = false;
        if (!hasQueuedFiles) {
            notifyScanDone();
            return;
        }

        // adjustPendingCount(0) only reads the count; true means every callback arrived during the
        // walk, so none of them finished the scan.
        if (adjustPendingCount(0)) {
            notifyScanDone();
        }
    }

    /**
     * Synchronized and guarded by scanning, so of the possible callers, scanPaths and the last
     * callback, only the first posts SCAN_DONE and starts loadFolderSongs.
     */
    private synchronized void notifyScanDone() {
        if (!scanning)
            return;
        scanning = false;
        EventBus.getDefault().post(ScanState.SCAN_DONE);
        disposables.add(Single.fromCallable(() -> loadFolderSongs())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> onFolderSongsLoaded(l), e -> onFolderSongsLoadError(e)));
    }

    // ------------------- LOAD SONGS -------------------
    private List<Song> loadSongsByIds(ArrayList<Integer> arrIds) {
        // Queries the MediaStore rows with the given ids, builds songs as queryAllSongs does, and
        // saves those whose file exists; folders start from the database list, and new ones are
        // saved and appended to it.
        long startTime = System.currentTimeMillis();
        Uri uri;
        String[] projections;

        // Returns null, not an empty list, when there is no context.
        if (context == null)
            return null;

        ContentResolver cr = this.context.getContentResolver();

        List<Song> songs = new ArrayList<>();

        List<Folder> folders =
                ApplicationModule.getInstance().getGreenDaoHelper().getFoldersList();
        Cursor cursor = null;
        try {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projections = new String[]{
                    MediaStore.Audio.Media._ID,                // 0
                    MediaStore.Audio.Media.TITLE,              // 1
                    MediaStore.Audio.Media.TRACK,              // 2
                    MediaStore.Audio.Media.YEAR,               // 3
                    MediaStore.Audio.Media.DURATION,           // 4
                    MediaStore.Audio.Media.DATA,               // 5
                    MediaStore.Audio.Media.DATE_MODIFIED,      // 6
                    MediaStore.Audio.Media.ALBUM_ID,           // 7
                    MediaStore.Audio.Media.ALBUM,              // 8
                    MediaStore.Audio.Media.ARTIST_ID,          // 9
                    MediaStore.Audio.Media.ARTIST,             // 10
                    MediaStore.Audio.Media.DATE_ADDED          // 11

            };
            StringBuilder selection = new StringBuilder();
            selection.append(MediaStore.Audio.Media._ID + " in (");

            // Builds an IN clause from the ids, e.g. [5, 9] gives "_id in (5,9) "; the closing
            // parenthesis follows the last id, so the list must not be empty, and
            // removeMissingSongs calls this only with at least one id.
            for (int i = 0; i < arrIds.size(); i++) {
                selection.append(arrIds.get(i));
                selection.append(i == arrIds.size() - 1 ? ") " : ",");
            }
            cursor =
                    cr.query(uri, projections, selection.toString(), null, null);
            if (cursor != null) {

                int key;
                String title;
                int trackNumber;
                int year;
                long duration;
                String data;
                long dateModified;
                long albumId;
                String album;
                int artistId;
                String artist;
                long dateAdded;
                File file;
                List<String> excludesPath = ExcludeHelper.getExcludedFolderPaths(context);

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    try {
                        key = cursor.getInt(0);
                        title = cursor.getString(1);
                        trackNumber = cursor.getInt(2);
                        year = cursor.getInt(3);
                        duration = cursor.getLong(4);
                        data = cursor.getString(5);
                        dateModified = cursor.getLong(6);
                        albumId = cursor.getLong(7);
                        album = cursor.getString(8);
                        artistId = cursor.getInt(9);
                        artist = cursor.getString(10);
                        dateAdded = cursor.getLong(11);

                        file = new File(data);
                        // Rows whose file is gone are logged and skipped before any other check.
                        if (!file.exists()) {
                            DebugLog.loge("Path not exist: " + data);
                            continue;
                        }
                        if (title == null || title.isEmpty()) {
                            if (file.exists()) {
                                title = file.getName();
                            }
                        }

                        // A zero or negative duration becomes 9999999, which the check below
                        // treats as unknown.
                        if (duration <= 0) {
                            duration = 9999999;
                        }
                        album = album == null ? "<unknown>" : album;
                        artist = artist == null ? "<unknown>" : artist;

                        Song s = new Song(key, title, trackNumber, year,
                                duration, data, dateModified, albumId, album,
                                artistId, artist);
                        s.setDateAdded(dateAdded);

                        // Songs with that duration or no title need a file of at least minFileSize
                        // bytes, and are dropped if under 512,000 bytes with a title containing
                        // tone; e.g. a 300 KB file titled Ringtone 1 is skipped.
                        if (duration == 9999999 || title == null || title.isEmpty()) {
                            minFileSize = SongUtils.getMaxDurationSetting();
                            boolean isExistFile = (file.exists() && file.length() >= minFileSize);
                            // skip missing or too small files and short ringtones
                            if (!isExistFile || (file.length() < 500 * 1024 && s.getTitle() != null && s.getTitle().toLowerCase().contains("tone"))) {
                                continue;
                            }
                        }

                        try {
                            File parent = new File(data).getParentFile();
                            // A song in an excluded folder is still saved, with its exclude flag
                            // set; the match is on the exact parent path, so a subfolder of an
                            // excluded folder is not marked.
                            if (excludesPath.size() != 0 && excludesPath.contains(parent.getPath())) {
                                s.setExclude(true);
                            }
                            // When assignFolderId reports no match in folders, a Folder for the
                            // parent directory is saved and appended so later rows are checked
                            // against it; errors in this block are ignored and the song is still
                            // added.
                            if (!SongUtils.assignFolderId(parent.getPath(), folders, s)) {
                                Folder folder = new Folder(parent.getName(), parent.getPath(), parent.lastModified());
                                ApplicationModule.getInstance().getGreenDaoHelper().saveFolder(folder);
                                s.setFolderId(folder.getId());
                                folders.add(folder);
                            }
                        } catch (Exception e) {

                        }

                        if (s.duration >= 0) {
                            songs.add(s);
                        } else {
                            DebugLog.loge("duration <0 : " + s.duration + " " + data);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Only a non-empty result is saved.
            if (songs.size() >= 1) {
                ApplicationModule.getInstance().getGreenDaoHelper().saveSongs(songs);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } finally {
            // The cursor is closed on every path, including after an exception in the query.
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
        }
        long endTime = System.currentTimeMillis();
        DebugLog.logi("time ms loadMusic querySongMediaStoreWithId: " + (endTime - startTime));

        return songs;
    }

    // ------------------- LISTENER -------------------
    private ScanListener getListener() {
        // May return null at any time once the listener is collected or cancel has run, so each
        // caller checks again.
        return listenerRef.get();
    }

    /**
     * The scan task's own completion and errors are dropped; results travel through notifyScanDone
     * and the listener instead.
     */
    private static void ignoreComplete() {
        // ignore
    }

    private static void ignoreError(Throwable e) {
        // ignore
    }

    // ------------------- SCAN TASK -------------------
    private void startScanTask(List<String> paths) {
        // Cleared here so a scanner that was cancelled can start a new scan.
        stopRequested = false;

        // No observeOn: scanPaths runs wholly on an io thread and reaches the main thread only
        // through the tasks it starts later.
        disposables.add(Completable.fromAction(() -> scanPaths(paths))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> ignoreComplete(), e -> ignoreError(e)));
    }

    private void assignGenres(List<Song> songs) {

        // Reads every genre id and name, then each genre's songs into one map keyed by song id;
        // when a song appears under more than one genre, the genre read last wins.
        HashMap<Long, String> genres = FileAccessUtils.getGenres(context);
        // With no genres there is nothing to assign and no per-genre queries are made.
        if (genres.isEmpty()) {
            return;
        }
        HashMap<Long, Long> allSongGenreId = new HashMap<>();

        for (long genreId : genres.keySet()) {

            HashMap<Long, Long> dd = FileAccessUtils.getSongGenreIds(context, genreId);
            allSongGenreId.putAll(dd);
        }

        for (Song song : songs) {
            // Looked up by the MediaStore id; songs with no entry keep their genre fields
            // unchanged.
            Long genreId = allSongGenreId.get((long) song.getCursorId());
            if (genreId != null) {
                song.setGenreId(genreId);
                song.setGenreName(genres.get(genreId));
            }
        }

    }

    /**
     * Turns a file the media scanner did not index into a saved song, trying
     * MediaMetadataRetriever, then jaudiotagger, then a bare song named after the file with the
     * 9999999 duration and <unknown> album and artist.
     */
    private Song loadSongFromPath(String p) {
        File file = new File(p);
        if (!file.exists()) {
            return null;
        }
        Song song = null;
        song = buildSongFromMetadata(p);
        if (song == null) {
            song = buildSongFromTags(p);
            if (song == null) {
                String title = file.getName().substring(0, file.getName().lastIndexOf("."));
                song = new Song(-1, title, 0, 0, 9999999, p, file.lastModified(), -1, "<unknown>", -1, "<unknown>");
                song.setDateAdded(System.currentTimeMillis() / 1000L);
            }
        }
        // Songs shorter than the minimum duration setting give null, e.g. with a 30000 ms setting
        // a 20000 ms clip is rejected; a 9999999 duration passes this test and must meet the byte
        // floor instead.
        minDuration = SongUtils.getMinDurationSetting();
        if (song.getDuration() < minDuration) {
            return null;
        } else {

            if (song.getDuration() == 9999999) {
                minFileSize = SongUtils.getMaxDurationSetting();
                if (file.length() < minFileSize) {
                    return null;
                }
            }
        }

        // Marked out of store, as is any folder created for it below.
        song.setOutStore(true);

        File parent = new File(p).getParentFile();
        // The folder is found in the database by exact parent path and created when missing.
        Folder folder = ApplicationModule.getInstance().getGreenDaoHelper().getFolderByPath(parent.getPath());
        if (folder != null) {
            song.setFolderId(folder.getId());
        } else {
            folder = new Folder(parent.getName(), parent.getPath(), parent.lastModified());
            folder.setOutStore(true);
            ApplicationModule.getInstance().getGreenDaoHelper().saveFolder(folder);
            song.setFolderId(folder.getId());
        }

        // The id is the negated maximum song id plus one, e.g. a maximum of 41 gives -42, so these
        // songs get ids below zero.
        song.setCursorId(-((int) ApplicationModule.getInstance().getGreenDaoHelper().getMaxSongId() + 1));

        ArrayList<Song> s = new ArrayList<>();
        s.add(song);
        // Saved right away, one song at a time, with saveSongsWithoutCheck.
        ApplicationModule.getInstance().getGreenDaoHelper().saveSongsWithoutCheck(s);

        return song;
    }

    /**
     * One lock guards changes and reads of pendingCount, since the walk raises it on the io thread
     * while scanner callbacks lower it elsewhere. A step of 0 only reads; any other step is added
     * first; the result tells whether the count is now zero.
     */
    private synchronized boolean adjustPendingCount(int i) {
        if (i == 0) {
            return pendingCount == 0;
        } else {
            pendingCount += i;
            return pendingCount == 0;
        }
    }

    /**
     * Runs removeMissingSongs on an io thread and reports on the main thread; this is the last
     * step of startRefresh.
     */
    private void startPruneTask() {
        Single<Boolean> single = Single.fromCallable(() -> removeMissingSongs());
        Disposable task =
                single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(r -> onMissingSongsChecked(r), e -> onMissingCheckError(e));
        disposables.add(task);
    }

    private List<String> removeNestedPaths(List<String> folderPaths) {
        List<String> result = new ArrayList<>();
        // An empty input gives an empty result.
        if (UtilsLib.isEmptyList(folderPaths)) {
            return result;
        }
        // Sorting puts a parent before the paths under it. Any later path equal to or under the
        // last kept path is then dropped. For example, ["/a/b", "/a"] becomes ["/a"].
        Collections.sort(folderPaths);

        // The caller's list is sorted in place. Sorted /a and /ab are both kept, because /ab does
        // not start with /a plus the separator, while an exact duplicate of the kept path fails
        // the equals test and is dropped.
        String temp = folderPaths.get(0);
        result.add(temp);

        if (folderPaths.size() > 1) {
            for (int i = 1; i < folderPaths.size(); i++) {
                if (!folderPaths.get(i).equals(temp)
                        && !folderPaths.get(i).startsWith(temp + File.separator)) {
                    temp = folderPaths.get(i);
                    result.add(temp);
                }
            }
        }

        return result;
    }

    // ------------------- PUBLIC API -------------------
    public boolean isScanning() {
        return scanning;
    }


    /**
     * Starts the refresh of the song list
     *
     * @param force whether the listener is told that scanning started
     */
    public void startRefresh(boolean force) {
        // Set at once so isScanning reports true while the io tasks run; notifyScanFinished clears
        // it.
        scanning = true;

        if (getListener() != null && force) {
            getListener().onScanStarted();
        }
        // The emptiness check runs on an io thread and starts loadSongsInBackground from that
        // thread; its errors are only logged.
        Single<Boolean> single = Single.fromCallable(() -> checkSongTableEmpty());
        disposables.add(single.subscribeOn(Schedulers.io())
                .subscribe(loaded -> loadSongsInBackground(loaded), DebugLog::loge));
    }

    protected void notifyScanFinished(boolean r) {
        DebugLog.logd("End");
        // If the listener throws while handling the result, it is called once more with false, and
        // a second failure is ignored.
        scanning = false;
        try {
            if (getListener() != null) {
                getListener().onScanFinished(r);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            try {
                if (getListener() != null) {
                    getListener().onScanFinished(false);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * get list song in here
     *
     * @param result : list songs
     */
    protected void notifyLoadFinished(List<Song> result) {
        DebugLog.logd("End");

        // SCAN_DONE is posted before the listener call, so EventBus subscribers learn of the end
        // even if the listener throws; after a throw the listener is handed an empty list.
        EventBus.getDefault().post(ScanState.SCAN_DONE);
        scanning = false;
        try {
            if (getListener() != null) {
                getListener().onSongsLoaded(result);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            if (getListener() != null) {
                getListener().onSongsLoaded(new ArrayList<>());
            }
        }
        DebugLog.logi("TimeCount LoadMusicTask.onPostExecuteend: " + System.currentTimeMillis());
    }

    /**
     * start the process of get list songs
     */
    public void startLoadSongs() {
        // Announces the start on EventBus and to the listener on the calling thread, then loads
        // and prunes on an io thread and delivers the list on the main thread through
        // notifyLoadFinished.
        EventBus.getDefault().post(ScanState.SCANNING);
        DebugLog.logi("Start");
        if (getListener() != null) {
            getListener().onScanStarted();
        }

        Disposable task = Observable.fromCallable(() -> loadAndPruneSongs())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onLoadSongsResult(list), e -> onLoadSongsError(e));
        disposables.add(task);
    }

    public void scanDefaultFolders() {
        scanFolders(null);
    }

    public void scanFolders(List<String> foldersPath) {
        EventBus.getDefault().post(ScanState.SCANNING);
        List<String> listScanPaths;
        // Without folders the roots are external storage and, when known, the SD card path; with
        // folders, nested paths are removed first, e.g. [/m/x, /m/x/y, /n] scans /m/x and /n.
        File externalDir = Environment.getExternalStorageDirectory();
        String sdCard = StorageUtils.getSdCardPath(context);

        listScanPaths = new ArrayList<>();

        if (foldersPath == null || foldersPath.isEmpty()) {
            listScanPaths.add(externalDir.getAbsolutePath());
            if (sdCard != null && !sdCard.isEmpty()) {
                listScanPaths.add(sdCard);
            }
        } else {
            listScanPaths.addAll(removeNestedPaths(foldersPath));
            // Only an explicit folder list sets folderFilter, which loadFolderSongs passes to the
            // database query.
            folderFilter = listScanPaths;
        }

        startScanTask(listScanPaths);
    }

    /**
     * Set listener
     *
     * @param listener
     */
    public void setListener(ScanListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void cancel() {
        // Dropping the listener stops all later callbacks; the walk stops at its next check, but
        // callbacks already queued with the scanner still arrive and lower the count.
        listenerRef = new WeakReference<>(null);
        stopRequested = true;
    }

    public List<Song> queryAllSongs(boolean isReadAllMusic) {
        // Reads every audio row of the MediaStore into songs, skips doubtful short entries,
        // assigns folders, exclusions and genres, saves them, then adds files from pendingPaths;
        // the returned list holds both kinds.
        Cursor cursor = null;

        // The byte floor for songs without a known duration is fetched once per call.
        minFileSize = SongUtils.getMaxDurationSetting();
        long startTime = System.currentTimeMillis();
        if (context == null) {
            return null;
        }
        ContentResolver cr = this.context.getContentResolver();

        List<Song> songs = new ArrayList<>();

        List<Folder> folders = new ArrayList<>();

        try {
            // Trashed items are filtered out only on releases after Q, where MediaStore has the
            // is_trashed column; older releases read every row.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                cursor =
                        cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Audio.Media._ID,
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
                                        MediaStore.Audio.Media.DATE_ADDED}, "is_trashed = 0", null, null);
            } else {
                cursor =
                        cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Audio.Media._ID,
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
                                        MediaStore.Audio.Media.DATE_ADDED}, null, null, null);
            }

            // Scan time in seconds, taken before the rows are read, is saved only when at least
            // one song was found.
            long time = System.currentTimeMillis() / 1000;
            if (cursor != null) {

                int key;
                String title;
                int trackNumber;
                int year;
                long duration;
                String data;
                long dateModified;
                long albumId;
                String album;
                int artistId;
                String artist;
                long dateAdded;

                File file;
                List<String> excludesPath = ExcludeHelper.getExcludedFolderPaths(context);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    try {
                        key = cursor.getInt(0);
                        title = cursor.getString(1);
                        trackNumber = cursor.getInt(2);
                        year = cursor.getInt(3);
                        duration = cursor.getLong(4);
                        data = cursor.getString(5);
                        dateModified = cursor.getLong(6);
                        albumId = cursor.getLong(7);
                        album = cursor.getString(8);
                        artistId = cursor.getInt(9);
                        artist = cursor.getString(10);
                        dateAdded = cursor.getLong(11);
                        // A path the MediaStore did return is no longer pending, so it is not read
                        // a second time from the file below.
                        if (pendingPaths.size() > 0) {
                            pendingPaths.remove(data);
                        }

                        file = new File(data);
                        // Unlike the tag readers, this fallback keeps the extension, e.g. song.mp3
                        // stays song.mp3.
                        if (title == null || title.isEmpty()) {
                            if (file.exists()) {
                                title = file.getName();
                            }

                        }
                        if (duration <= 0) {
                            duration = 9999999;
                        }
                        album = album == null ? "<unknown>" : album;
                        artist = artist == null ? "<unknown>" : artist;

                        Song s = new Song(key, title, trackNumber, year,
                                duration, data, dateModified, albumId, album,
                                artistId, artist);
                        s.setDateAdded(dateAdded);

                        if (duration == 9999999 || title == null || title.isEmpty()) {
                            boolean isExistFile = (file.exists() && file.length() >= minFileSize);
                            // skip missing or too small files and short ringtones
                            if (!isExistFile || (file.length() < 500 * 1024 && s.getTitle() != null && s.getTitle().toLowerCase().contains("tone"))) {
                                continue;
                            }
                        }

                        // Same exclusion and folder handling as loadSongsByIds, except that
                        // folders starts empty here rather than from the database, and each Folder
                        // created is appended for the later rows.
                        try {
                            File parent = new File(data).getParentFile();
                            if (excludesPath.size() != 0 && excludesPath.contains(parent.getPath())) {
                                s.setExclude(true);
                            }
                            if (!SongUtils.assignFolderId(parent.getPath(), folders, s)) {
                                Folder folder = new Folder(parent.getName(), parent.getPath(), parent.lastModified());
                                ApplicationModule.getInstance().getGreenDaoHelper().saveFolder(folder);
                                s.setFolderId(folder.getId());
                                folders.add(folder);
                            }
                        } catch (Exception e) {

                        }

                        if (s.duration >= 0) {
                            songs.add(s);
                        } else {
                            DebugLog.loge("duration <0 : " + s.duration + " " + data);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Genres and title numbers are set before saving so they are stored with the songs.
            if (songs.size() >= 1) {
                // assign genres
                assignGenres(songs);
                SongUtils.setTitleNumbers(songs);
                ApplicationModule.getInstance().getGreenDaoHelper().saveSongs(songs);
                ApplicationModule.getInstance().getGreenDaoHelper().saveScanLastTime(time);
            }
            // Read files scanned without by default MediaStore
            if (pendingPaths.size() > 0) {
                // Each pending path is read from its file; a path that throws, such as a name with
                // no dot, is skipped, and a null result, too short or too small, is dropped.
                Iterator<String> iterator = pendingPaths.iterator();
                while (iterator.hasNext()) {
                    String p = iterator.next();
                    try {
                        Song s = loadSongFromPath(p);
                        if (s != null) {
                            songs.add(s);
                        }
                    } catch (Exception ex) {
                    }
                }
                // Cleared after the loop, so each pending path is tried once per query whether or
                // not it produced a song.
                pendingPaths.clear();
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
        }
        long endTime = System.currentTimeMillis();
        DebugLog.logi("time ms loadMusic getAllMusicFiles: " + (endTime - startTime));


        // A one-time pass: when the preference is set, title numbers are recomputed over every
        // saved song and the flag is cleared so later queries skip it.
        if (PreferenceHelper.isUpdateTitleNum(context)) {
            GreenDAOHelper helper = ApplicationModule.getInstance().getGreenDaoHelper();
            List<Song> allSavedSongs = helper.getAllSongInSongTable();
            SongUtils.setTitleNumbers(allSavedSongs);
            helper.updateSongs(allSavedSongs);
            PreferenceHelper.setUpdateTitleNum(context, false);
        }
        return songs;
    }

    // ------------------- CALLBACK INTERFACE -------------------
    public interface ScanListener {

        /**
         * Default no-ops let a listener handle only the events it needs.
         */
        default void onScanStarted() {}

        /**
         * Receives each walked directory and each file the scanner indexed, on the UI thread and
         * only when the context is an Activity.
         */
        default void onPathScanned(String path) {}

        /**
         * Called when the scan has finished
         *
         * @param kq scan result
         */
        default void onScanFinished(boolean kq) {}

        /**
         * The only method a listener must provide; called on the main thread after a folder scan
         * with the filtered songs, or an empty list after an error.
         */
        void onFolderSongsLoaded(List<Song> songs);

        /**
         * Receives the result of startLoadSongs, or an empty list when loading failed.
         */
        default void onSongsLoaded(List<Song> songs) {}
    }
}
