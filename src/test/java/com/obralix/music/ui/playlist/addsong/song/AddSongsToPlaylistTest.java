/*
 * Stores two songs of one album and an empty playlist, then opens the song-to-playlist screen with
 * that album's name, as the album menu does. It ticks the playlist's row and saves through the
 * options menu, then waits until the playlist holds both songs with Alpha first. The screen loads
 * its rows and writes the songs asynchronously, so both steps poll rather than assert at once.
 */
package com.obralix.music.ui.playlist.addsong.song;

import static looper.LibraryViews.layout;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AddSongsToPlaylistTest {

    @Test
    public void albumSongsAreAddedToTheTickedPlaylist() throws InterruptedException {
        Utils.init(RuntimeEnvironment.getApplication());
        // AppDatabase.await hands back the DAO, which the test uses to seed data and read results.
        GreenDAOHelper dao = AppDatabase.await(RuntimeEnvironment.getApplication());
        List<Song> songs = new ArrayList<>();
        for (String title : new String[]{"Alpha", "Bravo"}) {
            // Both songs share the album "Trip album", so the album name in the intent selects
            // both. The second argument is 1 for Alpha and 2 for Bravo.
            songs.add(new Song(null, songs.size() + 1, title, 0, "/music/" + title + ".mp3", 180000L, 1L, "Trip album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        dao.saveSongsWithoutCheck(songs);
        // The returned id is used later to read back the playlist's songs.
        long playlistId = dao.savePlayListWithoutFireEvent(new Playlist(null, "Road trip", false, 1L, 1L, 0, 1, false, 0));

        // As the album menu's "add to playlist" opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySongToPlaylist.class);
        intent.putExtra("ALBUM_NAME", "Trip album");
        ActivitySongToPlaylist activity = Robolectric.buildActivity(ActivitySongToPlaylist.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_song_to_pl_data);
        // Rows appear only after the screen's load finishes, so each poll lays the list out before
        // counting children.
        waitFor(() -> {
            layout(list);
            return list.getChildCount() >= 1;
        });
        // The single playlist is the first row, and its checkbox is what ticks it for saving.
        View row = list.getChildAt(0);
        CheckBox tick = row.findViewById(R.id.cb_item_playlist_selected);
        tick.performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        // The save runs asynchronously; polling until both songs are in the playlist avoids a race
        // with the assertion.
        waitFor(() -> dao.getSongListOfPlaylist(playlistId, SongSort.MANUAL, true).size() == 2);
        // MANUAL order keeps insertion order, so Alpha, saved first, comes first.
        assertEquals("Alpha", dao.getSongListOfPlaylist(playlistId, SongSort.MANUAL, true).get(0).getTitle());
    }
}
