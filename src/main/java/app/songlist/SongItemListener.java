/*
 * Callbacks from song rows to their host. Tap and more-button taps must be handled; long press,
 * reorder and selection-count changes default to no-ops.
 */
package app.songlist;

import android.view.View;

import com.obralix.music.data.models.Song;

public interface SongItemListener {
    void onSongClick(Song song, int position);

    default void onSongLongClick(Song song, int position) {}

    default void onSongOrderChanged() {}

    void onSongMoreClick(View view, Song song, int position);

    default void onSelectionChanged(int count) {}
}
