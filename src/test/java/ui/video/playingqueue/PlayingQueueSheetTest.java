/*
 * Exercises the video player's queue sheet under Robolectric. Each test opens VideoPlayingActivity
 * on a list of videos, taps the queue button, and finds the sheet's list through queueList.
 * queueList looks up the fragment by the canonical class name of PlayingQueueSheet. The first test
 * checks that every queued video has a row and that tapping one makes it the playing video while
 * the queue keeps its size. The second opens the sheet's menu and checks that its add-videos entry
 * starts SelectVideoActivity.
 */
package ui.video.playingqueue;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.row;
import static looper.LibraryViews.sheet;
import static looper.MainLooper.waitFor;
import static looper.VideoData.openPlayer;
import static looper.VideoData.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoPlayingActivity;
import com.obralix.music.ui.video.select_video.SelectVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PlayingQueueSheetTest {

    @Test
    public void theQueueSheetListsTheQueueAndATappedRowPlaysThatVideo() throws Exception {
        List<Video> videos = Arrays.asList(video(1, "Alpha"), video(2, "Bravo"), video(3, "Charlie"));
        // The manager is fetched once and used both for the player helper and for reading the
        // queue size after the tap.
        VideoPlayerManager manager = VideoPlayerManager.Companion.getInstance();
        VideoPlayingActivity activity = openPlayer(videos);
        VideoPlayerManager.PlayerHelper player = manager.getPlayerHelper();
        TextView title = activity.findViewById(R.id.tv_video_title);
        // Both playback and the title must show the first video before the sheet is opened, so the
        // later switch to "Charlie" is a real change.
        waitFor(() -> player.isPlayingNow() && "Alpha".contentEquals(title.getText()));

        activity.findViewById(R.id.tv_queue).performClick();
        // queueList is checked for null first because it returns null until the sheet is added and
        // its view exists. The last row, "Charlie", is awaited so that all three rows are bound.
        waitFor(() -> queueList(activity) != null && row(queueList(activity), "Charlie") != null);
        List<String> rows = new ArrayList<>();
        // The rows are gathered in the order of the videos list, not in screen order. The
        // assertion therefore proves each video has a row, not how the rows are ordered.
        for (Video video : videos) if (row(queueList(activity), video.getDisplayName()) != null) rows.add(video.getDisplayName());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows);

        // Rows take one tap a second; the clock of the test starts near zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This is the last row, so a change from "Alpha" to "Charlie" shows that the tapped row
        // was the one played.
        row(queueList(activity), "Charlie").performClick();
        waitFor(() -> player.isPlayingNow() && "Charlie".contentEquals(title.getText()));
        // After the tap the queue still holds all three videos.
        assertEquals(3, manager.getController().getQueue().size());
    }

    @Test
    public void theQueueSheetMenuOpensTheScreenThatAddsVideosToTheQueue() throws Exception {
        VideoPlayingActivity activity = openPlayer(Arrays.asList(video(1, "Alpha"), video(2, "Bravo")));
        activity.findViewById(R.id.tv_queue).performClick();
        waitFor(() -> queueList(activity) != null && row(queueList(activity), "Bravo") != null);

        ((View) queueList(activity).getParent()).getRootView().findViewById(R.id.btn_more).performClick();
        // clickRow is retried inside waitFor until it reports true, so the menu sheet may appear
        // and bind over several polls.
        waitFor(() -> sheet(activity) != null && clickRow(sheet(activity), activity.getString(R.string.str_add_videos_to_queue)));
        // If the menu entry started nothing, this intent would be null and the next line would
        // throw.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectVideoActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Returns null while the sheet fragment or its view is missing, which lets callers poll it
     * safely inside waitFor.
     */
    private static RecyclerView queueList(VideoPlayingActivity activity) {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(PlayingQueueSheet.class.getCanonicalName());
        return sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(R.id.rv_items);
    }
}
