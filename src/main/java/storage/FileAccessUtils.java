package storage;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.obralix.music.data.models.Song;
import com.utility.DebugLog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.HashMap;

/**
 * Changes to song files (delete, rename, tags) and the genres of the media store. Files on the
 * SD card that can't be changed directly are changed through the document tree that the user
 * granted (see StorageUtils).
 */
public final class FileAccessUtils {

    /** renameFile: the file could not be renamed. */
    private static final int RENAME_FAILED = 0;
    /** renameFile: the name was already the song's name; nothing changed. */
    private static final int RENAME_UNCHANGED = 1;
    /** renameFile: the file was renamed and the song points at it. */
    private static final int RENAME_DONE = 2;

    private FileAccessUtils() {
    }

    /** True when the file is gone afterwards; its media store row goes too. */
    public static boolean deleteFile(Context context, String path) {
        File file = new File(path);
        boolean deleted = file.delete() || !file.exists();
        if (!deleted) {
            DocumentFile document = StorageUtils.getDocumentFile(context, path);
            deleted = document != null && document.delete();
        }
        if (deleted) {
            try {
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        return deleted;
    }

    /** Deletes the file of a song that is in the trash. */
    public static boolean deleteTrashedFile(Context context, String path) {
        return deleteFile(context, path);
    }

    public static boolean needsStorageAccess(Context context, Song song) {
        return StorageUtils.isSafRequired(context, song);
    }

    /**
     * Renames the song's file to newNameFile + extFile in its folder and points the song at the
     * new path. Returns RENAME_DONE, RENAME_UNCHANGED or RENAME_FAILED.
     */
    public static int renameFile(Context context, Song song, String newNameFile, String extFile) {
        File from = new File(song.getData());
        String newName = newNameFile + (extFile == null ? "" : extFile);
        if (from.getName().equals(newName)) {
            return RENAME_UNCHANGED;
        }
        if (!StorageUtils.rename(context, from, newName)) {
            return RENAME_FAILED;
        }
        String oldPath = song.getData();
        song.setNameFile(newName);
        MediaScannerConnection.scanFile(context, new String[]{oldPath, song.getData()}, null, null);
        return RENAME_DONE;
    }

    /** Lets the media store learn the song's new path. */
    public static void updateSongPath(Context context, Song song) {
        MediaScannerConnection.scanFile(context, new String[]{song.getData()}, null, null);
    }

    public static void writeAlbumName(Context context, Song song) {
        writeTag(context, song, FieldKey.ALBUM, song.getAlbumName());
    }

    public static void writeArtistName(Context context, Song song) {
        writeTag(context, song, FieldKey.ARTIST, song.getArtistName());
    }

    private static void writeTag(Context context, Song song, FieldKey key, String value) {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(song.getData()));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(key, value == null ? "" : value);
            audioFile.commit();
            updateSongPath(context, song);
        } catch (Exception e) {
            DebugLog.loge(e);
            throw new RuntimeException(e);
        }
    }

    /** Genre id to genre name, from the media store. */
    public static HashMap<Long, String> getGenres(Context context) {
        HashMap<Long, String> genres = new HashMap<>();
        String[] projection = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                genres.put(cursor.getLong(0), cursor.getString(1));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return genres;
    }

    /** Audio id to genreId, for every song of the genre. */
    public static HashMap<Long, Long> getSongGenreIds(Context context, long genreId) {
        HashMap<Long, Long> songGenres = new HashMap<>();
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        String[] projection = {MediaStore.Audio.Genres.Members.AUDIO_ID};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                songGenres.put(cursor.getLong(0), genreId);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return songGenres;
    }

    public static HashMap<Long, Long> getSongGenres(Context context, long genreId) {
        return getSongGenreIds(context, genreId);
    }
}
