package storage;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * Checks on audio files that the song lists use.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** True when the file carries no title of its own, so its name stands for the title. */
    public static boolean shouldUseFileNameAsTitle(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return TextUtils.isEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        } catch (RuntimeException e) {
            return true;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
