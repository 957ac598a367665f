/*
 * Drives the video tab's search on a main screen started with one 2 KB file, City Walk.mp4, in a
 * temporary Movies folder. Each test goes through openTheSearch, which waits for the file to
 * appear in the tab before tapping search. The test then types a lowercase prefix and waits for
 * the matching row. The first test matches the video title without its extension; the second
 * switches the type popup to folders, matches the folder name, taps it and waits for that folder's
 * video list to show the same video.
 */
package com.obralix.music.ui.main;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.find;
import static looper.LibraryViews.row;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.video.list.VideoListFragment;
import videosearch.VideoSearchFragment;

/**
 * The video tab's search lists the videos it finds, each in a video row (item_video_local), and the
 * folders it finds in folder rows (item_folder).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchRowTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void searchingTheVideoTabShowsTheFoundVideoInItsRow() throws Exception {
        MainActivity activity = VideoTab.start(temp.newFolder("Movies"), "City Walk.mp4");
        View search = openTheSearch(activity);
        ((EditText) search.findViewById(R.id.et_search)).setText("city");
        RecyclerView found = search.findViewById(R.id.rv_items);
        // The query city finds the row City Walk, so the match ignores case and the row shows the
        // name without .mp4.
        waitFor(() -> row(found, "City Walk") != null);
    }

    @Test
    public void searchingTheVideoTabShowsTheFoundFolderInItsRowAndATapOpensIt() throws Exception {
        MainActivity activity = VideoTab.start(temp.newFolder("Movies"), "City Walk.mp4");
        View search = openTheSearch(activity);
        search.findViewById(R.id.ll_search_type).performClick();
        // The popup's folders entry changes the search from videos to folders; mov then matches
        // the Movies folder made by the temporary-folder rule.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_folders_type).performClick();
        ((EditText) search.findViewById(R.id.et_search)).setText("mov");
        RecyclerView found = search.findViewById(R.id.rv_items);
        waitFor(() -> row(found, "Movies") != null);

        // Taps closer than a second to the last one are dropped.
        idle(1000);
        clickRow(found, "Movies");
        waitFor(() -> find(activity, VideoListFragment.class) != null);
        RecyclerView folderVideos = find(activity, VideoListFragment.class).requireView().findViewById(R.id.rv_videos);
        waitFor(() -> row(folderVideos, "City Walk") != null);
    }

    /** Shows the video tab with its video listed, then opens its search screen. */
    private static View openTheSearch(MainActivity activity) {
        View tab = VideoTab.show(activity);
        RecyclerView videos = tab.findViewById(R.id.rv_videos);
        // Waiting for the row here confirms the file was picked up by the tab before the search
        // screen is opened.
        waitFor(() -> row(videos, "City Walk") != null);
        tab.findViewById(R.id.iv_search).performClick();
        waitFor(() -> find(activity, VideoSearchFragment.class) != null);
        return find(activity, VideoSearchFragment.class).requireView();
    }
}
