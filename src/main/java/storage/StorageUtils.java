package storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.ApplicationModule;
import app.source.QueueSource;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ui.audiofilter.AudioFilterType;

/**
 * The storage volumes (internal storage and SD card), folder listings for the file browsers,
 * and the SD card write access that goes through the document tree the user granted
 * (BaseActivity stores it under TREE_URI_KEY on request code 1006).
 */
public final class StorageUtils {

    private static final int REQUEST_CODE_STORAGE_ACCESS = 1006;

    static final String TREE_URI_KEY = "com.obralix.music.mp3.mp3playerTREE_URI";

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "wma", "amr", "mid", "midi",
            "3gp", "mka", "ape", "m4b", "aiff"));

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** The storage roots, kept between calls until release. */
    private static List<String> storagePaths;

    private StorageUtils() {
    }

    // ---- storage volumes ----

    public static String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getInternalPath() {
        return getInternalStoragePath();
    }

    public static String getRootStoragePath() {
        return getInternalStoragePath();
    }

    /** Songs under this folder are on storage that is never unmounted. */
    public static String getOutsideFolderPath() {
        return getInternalStoragePath();
    }

    public static String getStorageRoot(Context context) {
        return getInternalStoragePath();
    }

    /** The root of the removable SD card, or null when there is none. */
    public static String getSdCardPath(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    return path.substring(0, index);
                }
            }
        }
        return null;
    }

    public static synchronized List<String> getStoragePaths(Context context) {
        if (storagePaths == null) {
            List<String> paths = new ArrayList<>();
            paths.add(getInternalStoragePath());
            String sdCard = getSdCardPath(context);
            if (sdCard != null) {
                paths.add(sdCard);
            }
            storagePaths = paths;
        }
        return storagePaths;
    }

    public static synchronized void release() {
        storagePaths = null;
    }

    /** The root among storagePaths that holds path, or null. */
    public static String resolveStorage(String path, List<String> storagePaths) {
        String storage = null;
        if (path != null && storagePaths != null) {
            for (String root : storagePaths) {
                if (root != null && (path.equals(root) || path.startsWith(root + File.separator))
                        && (storage == null || root.length() > storage.length())) {
                    storage = root;
                }
            }
        }
        return storage;
    }

    // ---- names and formats ----

    public static String getNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        return new File(path).getName();
    }

    public static boolean isAudioFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && AUDIO_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public static boolean isAudioPath(String path) {
        return isAudioFile(getNameFromPath(path));
    }

    /** For example 1536 gives "1.5 KB". */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), SIZE_UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + SIZE_UNITS[group];
    }

    /** The unit that song sizes are shown in. */
    public static String getSizeUnit(Context context) {
        return "MB";
    }

    /** The size of the song's file in the given unit, e.g. "3.25 MB". */
    public static String formatFileSize(Context context, Song song, String unit) {
        long size = song == null || song.getData() == null ? 0 : new File(song.getData()).length();
        int group = Math.max(0, Arrays.asList(SIZE_UNITS).indexOf(unit));
        return String.format(Locale.getDefault(), "%.2f %s", size / Math.pow(1024, group), SIZE_UNITS[group]);
    }

    /** The date pattern of the device settings. */
    public static String getDateFormat(Context context) {
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "dd/MM/yyyy";
    }

    /** The last change of the folder at path (relative paths are under storageRoot). */
    public static String getPathInfo(String path, String storageRoot) {
        File file = path != null && !path.startsWith(File.separator) && storageRoot != null
                ? new File(storageRoot, path) : new File(String.valueOf(path));
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(file.lastModified()));
    }

    // ---- folder listings ----

    /** The number of visible subfolders of dir. */
    public static int getSubFolders(File dir) {
        File[] children = dir.listFiles();
        int count = 0;
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The visible folders and audio files in path, folders first, each sorted by name. */
    private static ArrayList<FileInfo> listEntries(Context context, String path) {
        ArrayList<FileInfo> infos = new ArrayList<>();
        File[] children = new File(path).listFiles();
        if (children == null) {
            return infos;
        }
        List<File> files = new ArrayList<>(Arrays.asList(children));
        Collections.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        List<String> roots = getStoragePaths(context);
        for (File file : files) {
            if (file.isHidden() || !file.canRead() || !(file.isDirectory() || isAudioFile(file.getName()))) {
                continue;
            }
            FileInfo info = new FileInfo(file.getPath(), file.getName(), resolveStorage(file.getPath(), roots));
            info.isDirectory = file.isDirectory();
            info.modifyTime = file.lastModified();
            infos.add(info);
        }
        return infos;
    }

    /**
     * The folder browser's entries of path, each file with its song (the browser shows and plays
     * only these); loadFileDetails fills in the rest.
     */
    public static ArrayList<FileInfo> listFiles(Context context, String path, boolean scanSubFolders) {
        ArrayList<FileInfo> infos = listEntries(context, path);
        GreenDAOHelper database = ApplicationModule.getInstance().getGreenDaoHelper();
        for (Iterator<FileInfo> it = infos.iterator(); it.hasNext(); ) {
            FileInfo info = it.next();
            if (!info.isDirectory && (info.song = findSong(database, info.getPath())) == null) it.remove();
        }
        return infos;
    }

    /** The add-songs browser's entries of path; loadFileInfoDetails fills them in. */
    public static ArrayList<FileInfo> listFileInfos(Context context, String path, Playlist playlist, QueueSource source) {
        return listEntries(context, path);
    }

    public static Single<List<FileInfo>> loadFileInfoDetails(Context context, boolean bySource, List<FileInfo> infos,
                                                             Playlist playlist, QueueSource source, boolean scanSubFolders) {
        return loadFileDetails(context, bySource, infos, playlist, source, scanSubFolders);
    }

    /**
     * Fills in each entry: a file gets its song, a folder (with scanSubFolders) its subfolder
     * count and songs. bySource leaves out the songs that the add-songs screen can't add for
     * source: those in the playing queue, the audio books or the playlist. Each entry is then
     * marked loaded and the view that shows it is told.
     */
    public static Single<List<FileInfo>> loadFileDetails(Context context, boolean bySource, List<FileInfo> infos,
                                                         Playlist playlist, QueueSource source, boolean scanSubFolders) {
        return Single.fromCallable(() -> {
            GreenDAOHelper database = ApplicationModule.getInstance().getGreenDaoHelper();
            SongSort songSort = PreferenceHelper.getSongSortFolderDetailsBy(context);
            boolean isAscending = PreferenceHelper.isSongSortFolderDetailsAscending(context);
            for (FileInfo info : infos) {
                if (!info.isDirectory) {
                    info.song = findSong(database, info.getPath());
                } else if (scanSubFolders) {
                    info.subFolders = getSubFolders(new File(info.getPath()));
                    Folder folder = database.getFolderByPath(info.getPath());
                    if (folder != null) {
                        List<Song> songs;
                        if (!bySource) {
                            songs = database.getSongListInFolder(folder.getId(), songSort, isAscending);
                        } else if (source == QueueSource.PLAYING_QUEUE) {
                            songs = database.getSongListInFolder(folder.getId(), songSort, isAscending);
                            songs.removeAll(MusicPlayer.getShuffleQueue());
                        } else if (source == QueueSource.AUDIO_BOOK) {
                            songs = database.getSongListInFolderWithOutAudioBook(folder.getId(), songSort, isAscending);
                        } else {
                            songs = database.getSongListInFolderWithOutPlaylist(AudioFilterType.BROWSER_FILE, playlist,
                                    folder.getId(), songSort, isAscending);
                        }
                        info.childSongs = songs;
                    }
                }
                info.isLoaded = true;
                FileInfo.OnChange view = info.visual != null ? info.visual.get() : null;
                if (view != null) {
                    view.onDataChange();
                }
            }
            return infos;
        });
    }

    private static Song findSong(GreenDAOHelper database, String path) {
        Song song = database.getSongByPath(path);
        return song == null || song.isEmptySong() ? null : song;
    }

    // ---- files ----

    /** Renames the file or folder at oldPath to newName in the same folder. */
    public static RenameResult renameFile(Context context, String newName, String oldPath) {
        return new RenameResult(rename(context, new File(oldPath), newName));
    }

    static boolean rename(Context context, File from, String newName) {
        File to = new File(from.getParentFile(), newName);
        if (!from.exists() || to.exists()) {
            return false;
        }
        if (from.renameTo(to)) {
            return true;
        }
        DocumentFile document = getDocumentFile(context, from.getAbsolutePath());
        return document != null && document.renameTo(newName);
    }

    /** Writes the bitmap to path, as PNG for a .png name and JPEG otherwise. */
    public static Boolean saveBitmapToFile(Context context, String path, Bitmap bitmap) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    // ---- SD card write access ----

    public static boolean isExternalStorageUri(String uri) {
        return uri != null && uri.startsWith("content://com.android.externalstorage.documents/");
    }

    /** The granted document tree of the SD card, or null. */
    private static Uri getTreeUri(Context context) {
        String tree = SharedPreference.getString(context, TREE_URI_KEY, "");
        if (TextUtils.isEmpty(tree)) {
            return null;
        }
        Uri uri = Uri.parse(tree);
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(uri) && permission.isWritePermission()) {
                return uri;
            }
        }
        return null;
    }

    /** The document of a file on the SD card, through the granted tree; null without one. */
    static DocumentFile getDocumentFile(Context context, String path) {
        String sdCard = getSdCardPath(context);
        Uri treeUri = getTreeUri(context);
        if (sdCard == null || treeUri == null || path == null || !path.startsWith(sdCard + File.separator)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        for (String name : path.substring(sdCard.length() + 1).split(File.separator)) {
            if (document == null) {
                return null;
            }
            document = document.findFile(name);
        }
        return document;
    }

    /** A file on the SD card can be changed only through a granted document tree. */
    public static boolean isNeedRequestSaf(Context context, String path) {
        String sdCard = getSdCardPath(context);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sdCard != null && path != null
                && path.startsWith(sdCard + File.separator) && getTreeUri(context) == null;
    }

    public static boolean needsWritePermission(Context context, String path) {
        return isNeedRequestSaf(context, path);
    }

    public static boolean isSafRequired(Context context, Song song) {
        return song != null && isNeedRequestSaf(context, song.getData());
    }

    /** For a Song or a Folder. */
    public static boolean needsStorageAccess(Context context, Object item) {
        if (item instanceof Song) {
            return isSafRequired(context, (Song) item);
        }
        return item instanceof Folder && isNeedRequestSaf(context, ((Folder) item).getPath());
    }

    /** Asks the user for the SD card's document tree; the activity gets the result on 1006. */
    public static void requestStorageAccess(Context context) {
        if (context instanceof Activity) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);
        }
    }

    public static void requestSafPermission(Context context) {
        requestStorageAccess(context);
    }

    public static void requestStoragePermission(Context context) {
        requestStorageAccess(context);
    }
}
