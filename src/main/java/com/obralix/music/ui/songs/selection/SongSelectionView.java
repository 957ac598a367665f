/*
 * A song list view that also receives selection callbacks, with an optional cleared-selection
 * hook.
 */
package com.obralix.music.ui.songs.selection;

import app.songlist.SongListView;

public interface SongSelectionView extends SongListView, ItemSongSelectionAdapter.SelectionListener {

    default void onSelectionCleared() {
    }
}
