/*
 * Turns MediaStore video rows into VideoEntity objects appended to a caller-supplied list. Column
 * indexes are looked up once, then each row's path decides whether it is kept, and text columns
 * that are null become empty strings. Any exception stops reading and is logged, and the list is
 * returned with the rows added so far.
 */
package app.video2;

import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.obralix.music.ui.video.models.VideoEntity;
import com.utility.DebugLog;

import java.io.File;
import java.util.List;

import kotlin.text.StringsKt;

public final class VideoCursorKt {
    /**
     * Returns the same list it was given, so callers can pass an existing list and keep adding to
     * it.
     */
    public static final List<VideoEntity> readVideos(List<VideoEntity> videos, Cursor cursor) {
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a
            // column; the catch below then returns the list unchanged.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
            int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM);
            int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
            int addedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int resolutionColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION);
            // Reads from the cursor's current position onward; rows already passed are not
            // revisited.
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (path == null) {
                    path = "";
                }
                // Rows with a null or empty path are skipped.
                if (path.isEmpty()) continue;
                else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !new File(path).exists()) {
                    continue;
                }
                String displayName = cursor.getString(displayNameColumn);
                if (displayName == null) {
                    displayName = "";
                }
                // Nullable text columns are read only when present and replaced with empty strings
                // when the entity is built.
                String resolution = cursor.isNull(resolutionColumn) ? null : cursor.getString(resolutionColumn);
                String album = cursor.isNull(albumColumn) ? null : cursor.getString(albumColumn);
                String artist = cursor.isNull(artistColumn) ? null : cursor.getString(artistColumn);
                // Title example: display name clip.final.mp4 gives clip.final; a name with no dot
                // is used whole.
                videos.add(new VideoEntity(
                        cursor.getLong(idColumn),
                        // Title is the display name without its extension
                        StringsKt.substringBeforeLast(displayName, '.', displayName),
                        path,
                        cursor.getLong(sizeColumn),
                        cursor.getLong(durationColumn),
                        cursor.getLong(addedColumn),
                        cursor.getLong(modifiedColumn),
                        resolution == null ? "" : resolution,
                        album == null ? "" : album,
                        artist == null ? "" : artist
                ));
            }
        } catch (Exception e) {
            // Rows added before the failure stay in the list.
            DebugLog.loge(e);
        }
        return videos;
    }
}
