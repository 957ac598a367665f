/*
 * Static hooks taking a SongItemListener, a song and/or a row position; each body is empty, so
 * calls have no effect.
 */
package app.songlist;

import com.obralix.music.data.models.Song;

public final class SongCallbacks {
    public static void onSongAction(SongItemListener listener, Song song, int position) {
    }

    public static void onSongAction(SongItemListener listener) {
    }

    public static void onSongIndexAction(SongItemListener listener, int position) {
    }
}
