package com.obralix.music.ui.main;

import static looper.LibraryViews.find;
import static looper.LibraryViews.row;
import static looper.MainLooper.waitFor;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videosearch.VideoSearchFragment;

/** The video tab's search lists the videos it finds, each in a video row (item_video_local). */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchRowTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void searchingTheVideoTabShowsTheFoundVideoInItsRow() throws Exception {
        MainActivity activity = VideoTab.start(temp.newFolder("Movies"), "City Walk.mp4");
        View tab = VideoTab.show(activity);
        RecyclerView videos = tab.findViewById(R.id.rv_videos);
        waitFor(() -> row(videos, "City Walk") != null);

        tab.findViewById(R.id.iv_search).performClick();
        waitFor(() -> find(activity, VideoSearchFragment.class) != null);
        View search = find(activity, VideoSearchFragment.class).requireView();
        ((EditText) search.findViewById(R.id.et_search)).setText("city");
        RecyclerView found = search.findViewById(R.id.rv_items);
        waitFor(() -> row(found, "City Walk") != null);
    }
}
