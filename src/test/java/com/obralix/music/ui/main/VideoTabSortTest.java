/*
 * Starts the main screen with three 2 KB videos written in the order Bravo, Alpha, Charlie. It
 * waits until the tab lists them as Alpha, Bravo, Charlie, then picks Name, Descending and Confirm
 * in the sort sheet and waits for Charlie, Bravo, Alpha.
 */
package com.obralix.music.ui.main;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.sheet;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The video tab of the main screen lists the device's videos in the order its sort sheet sets. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabSortTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theSortSheetOrdersTheVideoTabByNameDescending() throws Exception {
        MainActivity activity = VideoTab.start(temp.newFolder("Movies"), "Bravo.mp4", "Alpha.mp4", "Charlie.mp4");
        View tab = VideoTab.show(activity);
        RecyclerView list = tab.findViewById(R.id.rv_videos);
        waitFor(() -> "Alpha, Bravo, Charlie".equals(titles(list)));

        tab.findViewById(R.id.iv_sort).performClick();
        waitFor(() -> sheet(activity) != null);
        // clickRow returns whether a row with that text was found and clicked; the text doubles as
        // the assertion message, so a missing option names itself.
        for (String row : new String[]{"Name", "Descending", "Confirm"}) assertTrue(row, clickRow(sheet(activity), row));
        waitFor(() -> "Charlie, Bravo, Alpha".equals(titles(list)));
    }

    /**
     * Reads only the list's attached child views, so the result reflects the rows currently laid
     * out; rows with no title view or empty text are skipped, and names join with a comma and
     * space to match the expected strings.
     */
    private static String titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_video_title);
            if (title != null && title.length() > 0) titles.add(title.getText().toString());
        }
        return String.join(", ", titles);
    }
}
