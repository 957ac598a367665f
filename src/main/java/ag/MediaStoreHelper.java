package ag;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.obralix.music.data.models.Song;

/**
 * Writes a song's edited tags into its media store row.
 */
public final class MediaStoreHelper {

    private MediaStoreHelper() {
    }

    /**
     * Updates title, artist and album of the row whose file is the song's, then has the scanner
     * read the file again. False when the store refuses the change (no permission on it).
     */
    public static boolean updateSongInMediaStore(Context context, Song song) {
        if (context == null || song == null || song.getData() == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.TITLE, song.getTitle());
        values.put(MediaStore.Audio.AudioColumns.ARTIST, song.getArtistName());
        values.put(MediaStore.Audio.AudioColumns.ALBUM, song.getAlbumName());
        try {
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{song.getData()});
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (RuntimeException e) {
            // No media store to update (its provider is missing): the file itself holds the tags.
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(context, new String[]{song.getData()}, null, null);
        return true;
    }
}
