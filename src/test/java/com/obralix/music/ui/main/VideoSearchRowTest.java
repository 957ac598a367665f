package com.obralix.music.ui.main;

import static looper.LibraryViews.find;
import static looper.LibraryViews.row;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreStandIn;
import videosearch.VideoSearchFragment;

/** The video tab's search lists the videos it finds, each in a video row (item_video_local). */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchRowTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void searchingTheVideoTabShowsTheFoundVideoInItsRow() throws Exception {
        File movies = temp.newFolder("Movies");
        try (FileOutputStream out = new FileOutputStream(new File(movies, "City Walk.mp4"))) {
            out.write(new byte[2048]);
        }
        MediaStoreStandIn.install(movies);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        activity.getViewPager().setCurrentItem(activity.pagerAdapter.getNowPlayingTabIndex(), false);
        idle(1000);
        View tab = activity.pagerAdapter.getNowPlayingFragment().requireView();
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
