/*
 * Reads an audio file's title and artist tags once, at construction, with MediaMetadataRetriever.
 * Both fields are final and may hold null values: the artist when the tag is absent or reading
 * fails.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/**
 * Title and artist of an audio file, read from its tags; the title falls back to the file name.
 */
class AudioFileInfo {
    final String title;
    final String artist;

    AudioFileInfo(Context context, String path) {
        String readTitle = null;
        String readArtist = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A RuntimeException while opening or reading the file leaves both values null, and
        // construction still goes on.
        try {
            retriever.setDataSource(path);
            readTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            readArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released after both success and failure, and any error from the
                // release is swallowed.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Without a title the file name minus its last extension is used: "a.b.mp3" gives "a.b",
        // while ".hidden" (dot at index 0) stays ".hidden".
        if (TextUtils.isEmpty(readTitle)) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            readTitle = dot > 0 ? name.substring(0, dot) : name;
        }
        title = readTitle;
        artist = readArtist;
    }
}
