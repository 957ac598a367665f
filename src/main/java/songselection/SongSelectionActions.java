/*
 * Holds three static selection callbacks for a SongSelectionView, all with empty bodies, so
 * calling any of them has no effect on the view, song or position.
 */
package songselection;

import android.view.View;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.songs.selection.SongSelectionView;

public final class SongSelectionActions {
    public static void onSongSelected(SongSelectionView songSelectionView, Song song, int songPosition) {
    }

    public static void onSongViewSelected(SongSelectionView songSelectionView, View view, Song song, int songPosition) {
    }

    public static void onSelectionCleared(SongSelectionView songSelectionView) {
    }
}
