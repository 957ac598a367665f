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
        Object[] opened = new Object[1];
        ItemSearchAdapter adapter = new ItemSearchAdapter(app, new Listener() {
            @Override
            public void onRowClick(Object object) {
                opened[0] = object;
            }
        });
        VideoPlaylist playlist = new VideoPlaylist(7L, "Trips");
        playlist.setVideoCount(3);
        SearchResultGroup group = new SearchResultGroup();
        group.getItems().add(playlist);
        LinkedHashMap<SearchCategory, SearchResultGroup> groups = new LinkedHashMap<>();
        groups.put(SearchCategory.PLAYLISTS, group);
        adapter.setFilterType(MediaType.PLAYLISTS);
        adapter.setData(groups, "tri", false);

        assertEquals(13, adapter.getItemViewType(1));
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 13);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Trips", ((TextView) row.itemView.findViewById(R.id.tv_playlist_title)).getText().toString());
        assertEquals("3 " + app.getString(R.string.videos),
                ((TextView) row.itemView.findViewById(R.id.tv_playlist_count)).getText().toString());

        // Taps closer than a second to the last one are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.itemView.performClick();
        assertSame(playlist, opened[0]);
    }

    @Test
    public void aFoundFolderShowsItsNameAndATapOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        Object[] opened = new Object[1];
        ItemSearchAdapter adapter = new ItemSearchAdapter(app, new Listener() {
            @Override
            public void onRowClick(Object object) {
                opened[0] = object;
            }
        });
        Folder folder = new Folder("Music", "/sdcard/Music", 0L);
        folder.songIncludeList = new ArrayList<>();
        SearchResultGroup group = new SearchResultGroup();
        group.getItems().add(folder);
        LinkedHashMap<SearchCategory, SearchResultGroup> groups = new LinkedHashMap<>();
        groups.put(SearchCategory.FOLDERS, group);
        adapter.setFilterType(MediaType.FOLDERS);
        adapter.setData(groups, "mus", false);

        assertEquals(8, adapter.getItemViewType(1));
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 8);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Music", ((TextView) row.itemView.findViewById(R.id.tv_item_folder_title)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.itemView.performClick();
        assertSame(folder, opened[0]);
    }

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
