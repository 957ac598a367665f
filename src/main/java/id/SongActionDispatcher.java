package id;

import android.view.View;

import com.obralix.music.data.models.Song;

import java.util.List;

/**
 * Static forms of ListItemActionListener's default callbacks, for implementers that hand a call
 * on to the default.
 */
public final class SongActionDispatcher {
    public static void onSongClick(ListItemActionListener listener, Song song, int position) {
    }

    public static void onSongMoreClick(ListItemActionListener listener, View view, Song song, int position) {
    }

    public static void showLoading(ListItemActionListener listener) {
    }

    public static void showSongs(ListItemActionListener listener, List data) {
    }
}
