/*
 * Builds a HomeAdapter for one playlist without any activity and binds its last item by calling
 * the adapter directly. It measures and lays out the nested song list by hand so that its rows
 * exist. It then checks the section title and the first song row. A tap on that row must reach the
 * listener with the song, its index and the two-song queue, and a tap on the header with the same
 * playlist object.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HomeSectionsJobTest {

    @Test
    public void aHomeSectionShowsThePlaylistSongsAndATapPlaysTheSongInThatQueue() {
        Application app = RuntimeEnvironment.getApplication();
        Playlist playlist = new Playlist(5L, "Road trip", false, 1L, 1L, 0, 1, false, 0);
        // Gives the playlist the two songs; the queue size of 2 checked below comes from this
        // list.
        playlist.saveSongListTempAndUpdateNoOfTrack(Arrays.asList(song(1, "Alpha"), song(2, "Bravo")));
        Taps taps = new Taps();
        HomeAdapter adapter = new HomeAdapter(app).setPlaylistListener(taps);
        adapter.setPlaylists(Arrays.asList(playlist));

        // The test takes the playlist section to be the adapter's last item.
        int position = adapter.getItemCount() - 1;
        // The view type is taken from the adapter so the holder built matches the one used for
        // that position.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        RecyclerView songs = holder.itemView.findViewById(R.id.rv_section_songs);
        // The nested list has no parent to lay it out, so it is measured here at exactly 1080 px
        // wide and at most 1920 px tall, then placed at its measured height.
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        songs.layout(0, 0, 1080, songs.getMeasuredHeight());
        // Runs work queued on the main looper so the song rows are bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Road trip", ((TextView) holder.itemView.findViewById(R.id.tv_section_title)).getText().toString());
        View first = songs.getChildAt(0);
        assertEquals("Alpha", ((TextView) first.findViewById(R.id.tv_song_title)).getText().toString());
        first.performClick();
        assertEquals("Alpha", taps.song.getTitle());
        // Index 0 because the first row was tapped.
        assertEquals(0, taps.index);
        assertEquals(2, taps.queue.size());

        holder.itemView.findViewById(R.id.ll_section_header).performClick();
        // assertSame checks identity: the listener must get the adapter's own playlist object, not
        // an equal copy.
        assertSame(playlist, taps.playlist);
    }

    private static Song song(int cursorId, String title) {
        // The path is built from the title, so "Alpha" gives "/music/Alpha.mp3".
        return new Song(null, cursorId, title, 0, "/music/" + title + ".mp3", 180000L, 1L, "Album",
                "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L);
    }

    /** The home tab's side of the sections: records what was tapped. */
    private static final class Taps implements PlaylistListener {
        List<Song> queue;
        Song song;
        /**
         * Starts at -1 so a tap that never arrived can be told apart from a tap on index 0.
         */
        int index = -1;
        Playlist playlist;

        @Override
        public void onSongClick(List<Song> songs, Song song, int index) {
            this.queue = songs;
            this.song = song;
            this.index = index;
        }

        @Override
        public void onPlaylistClick(Playlist playlist) {
            this.playlist = playlist;
        }
    }
}
