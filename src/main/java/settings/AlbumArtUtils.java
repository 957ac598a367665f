package settings;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Album covers in the media store: the cover file an edited tag is written from, and the
 * album-art row that points an album at its cover.
 */
public final class AlbumArtUtils {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private AlbumArtUtils() {
    }

    /** A new empty file in the cache folder for an encoded cover. */
    public static File createCoverFile() throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        return File.createTempFile("cover_", ".png", dir);
    }

    /** Points the album at the cover file, replacing the cover it had. */
    public static void saveAlbumArt(Context context, long albumId, String path) {
        ContentResolver resolver = context.getContentResolver();
        deleteAlbumArt(context, albumId);
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", path);
        try {
            resolver.insert(ALBUM_ART_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Drops the album's cover row, so the album shows no cover. */
    public static void deleteAlbumArt(Context context, long albumId) {
        try {
            context.getContentResolver().delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
