/*
 * Checks that ItemSearchAdapter turns a video playlist or a folder found by search into its own
 * row type, binds its name, and for the video playlist also its count. Each test builds an adapter
 * through adapterFinding with one result in one category and a listener that stores the tapped
 * object. It then creates and binds the holder by hand, with no RecyclerView. Finally it advances
 * the main looper past the tap guard and clicks the row, expecting the very same object back.
 */
package com.obralix.music.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.base.BaseViewHolder;

import com.obralix.music.data.models.Folder;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.VideoPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import search.MediaType;
import search.SearchCategory;
import search.SearchResultGroup;

/** A video playlist or a folder found by the search shows as its own row, and tapping it opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaylistSearchRowTest {

    @Test
    public void aFoundVideoPlaylistShowsItsNameAndCountAndATapOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the listener hand the tapped object back to the test.
        Object[] opened = new Object[1];
        VideoPlaylist playlist = new VideoPlaylist(7L, "Trips");
        // A count of 3 should render as "3" followed by the videos string.
        playlist.setVideoCount(3);
        ItemSearchAdapter adapter = adapterFinding(opened, SearchCategory.PLAYLISTS, MediaType.PLAYLISTS, playlist, "tri");

        // The found item sits at adapter position 1, and a video playlist row uses view type 13.
        assertEquals(13, adapter.getItemViewType(1));
        // The holder is created and bound directly, so the test does not depend on any list
        // layout.
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 13);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Trips", ((TextView) row.itemView.findViewById(R.id.tv_playlist_title)).getText().toString());
        assertEquals("3 " + app.getString(R.string.videos),
                ((TextView) row.itemView.findViewById(R.id.tv_playlist_count)).getText().toString());

        // Taps closer than a second to the last one are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.itemView.performClick();
        // assertSame checks that the row passes back the same instance, not an equal copy.
        assertSame(playlist, opened[0]);
    }

    @Test
    public void aFoundFolderShowsItsNameAndATapOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        Object[] opened = new Object[1];
        Folder folder = new Folder("Music", "/sdcard/Music", 0L);
        // The folder is given an empty song list before it is bound.
        folder.songIncludeList = new ArrayList<>();
        ItemSearchAdapter adapter = adapterFinding(opened, SearchCategory.FOLDERS, MediaType.FOLDERS, folder, "mus");

        // A folder row uses view type 8, also at position 1.
        assertEquals(8, adapter.getItemViewType(1));
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 8);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Music", ((TextView) row.itemView.findViewById(R.id.tv_item_folder_title)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.itemView.performClick();
        assertSame(folder, opened[0]);
    }

    /** A search adapter showing `item` as the one result of its category; a tapped row's item lands in opened[0]. */
    private static ItemSearchAdapter adapterFinding(Object[] opened, SearchCategory category, MediaType type, Object item, String query) {
        // Only onRowClick is overridden; the rest of the callbacks come from Listener and do
        // nothing.
        ItemSearchAdapter adapter = new ItemSearchAdapter(RuntimeEnvironment.getApplication(), new Listener() {
            @Override
            public void onRowClick(Object object) {
                opened[0] = object;
            }
        });
        SearchResultGroup group = new SearchResultGroup();
        group.getItems().add(item);
        // A LinkedHashMap keeps categories in insertion order; here it holds the one category.
        LinkedHashMap<SearchCategory, SearchResultGroup> groups = new LinkedHashMap<>();
        groups.put(category, group);
        // The filter type is set before the data, matching the category the item is filed under.
        adapter.setFilterType(type);
        adapter.setData(groups, query, false);
        return adapter;
    }

    /**
     * Gives every ItemSearchListener callback an empty body, so a test overrides just the one it
     * checks.
     */
    private static class Listener implements ItemSearchAdapter.ItemSearchListener {
        @Override public void onMenuClick(Object object, int position) { }
        @Override public void onRowClick(Object object) { }
        @Override public void onShowMore() { }
        @Override public void onYoutubeSearch() { }
        @Override public void onOnlineSearch() { }
        @Override public void onScanMusic() { }
        @Override public void onHeaderToggle(boolean expand) { }
        @Override public void onFolderMenuClick(Object item, int adapterPosition) { }
        @Override public void onVideoClick(Object item, int adapterPosition) { }
    }
}
