package com.obralix.music.ui.main;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.sheet;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreStandIn;

/** The video tab of the main screen lists the device's videos in the order its sort sheet sets. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabSortTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theSortSheetOrdersTheVideoTabByNameDescending() throws Exception {
        File movies = temp.newFolder("Movies");
        for (String name : new String[]{"Bravo.mp4", "Alpha.mp4", "Charlie.mp4"}) {
            try (FileOutputStream out = new FileOutputStream(new File(movies, name))) {
                out.write(new byte[2048]);
            }
        }
        MediaStoreStandIn.install(movies);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.getViewPager().setCurrentItem(activity.pagerAdapter.getNowPlayingTabIndex(), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tab = activity.pagerAdapter.getNowPlayingFragment().requireView();
        RecyclerView list = tab.findViewById(R.id.rv_videos);
        waitFor(() -> "Alpha, Bravo, Charlie".equals(titles(list)));

        tab.findViewById(R.id.iv_sort).performClick();
        waitFor(() -> sheet(activity) != null);
        for (String row : new String[]{"Name", "Descending", "Confirm"}) assertTrue(row, clickRow(sheet(activity), row));
        waitFor(() -> "Charlie, Bravo, Alpha".equals(titles(list)));
    }

    private static String titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_video_title);
            if (title != null && title.length() > 0) titles.add(title.getText().toString());
        }
        return String.join(", ", titles);
    }
}
