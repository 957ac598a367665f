/*
 * Drives PlayingQueueAdapter inside a real RecyclerView built by hand on a plain activity. It
 * checks that rows show the queue's titles, that onItemMove reorders the list the adapter was
 * given, and that a row tap reports its new position through SongItemListener.
 */
package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.songlist.SongItemListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayingQueueAdapterTest {

    /**
     * Builds a Song with only a title and an artist name, which is all the queue rows display
     * here.
     */
    private static Song song(String title) {
        Song song = new Song();
        song.title = title;
        song.artistName = "Artist";
        return song;
    }

    /**
     * Reads the title text of the row bound at a position. The holder is null if that position is
     * not laid out, so callers lay the list out first.
     */
    private static String titleAt(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_item_song_title)).getText().toString();
    }

    @Test
    public void rowsShowTheQueueAndADragReordersIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        List<Song> queue = new ArrayList<>(Arrays.asList(song("One"), song("Two"), song("Three")));
        // A one-element array lets the anonymous listener record the clicked position, with -1
        // meaning no click yet.
        final int[] clicked = {-1};
        PlayingQueueAdapter adapter = new PlayingQueueAdapter(activity, queue, new SongItemListener() {
            @Override
            public void onSongClick(Song song, int position) {
                clicked[0] = position;
            }

            @Override
            public void onSongMoreClick(View view, Song song, int position) {
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list);
        activity.setContentView(root);
        // An exact 1000 by 2000 size leaves room for all three rows, so each position has a
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals("Two", titleAt(list, 1));

        // Moving position 0 to 2 takes "One" out and puts it at the end, giving Two, Three, One. A
        // swap would instead give Three, Two, One, which the next assertion rules out.
        adapter.onItemMove(list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        // The list is laid out again so the rows rebind to the reordered queue before they are
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);

        assertEquals(Arrays.asList("Two", "Three", "One"), Arrays.asList(queue.get(0).title, queue.get(1).title, queue.get(2).title));
        assertEquals("One", titleAt(list, 2));
        // After the move, the row at position 1 holds "Three", and tapping it reports position 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, clicked[0]);
    }
}
