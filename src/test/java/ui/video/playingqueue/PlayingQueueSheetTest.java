package ui.video.playingqueue;

import static looper.MainLooper.waitFor;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        for (Video video : videos) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getData()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        VideoPlayerManager manager = VideoPlayerManager.Companion.getInstance();
        manager.getController().setQueueAt(videos, 0);
        VideoPlayingActivity activity = Robolectric.buildActivity(VideoPlayingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayingActivity.class).putExtra("video", videos.get(0))).setup().get();
        VideoPlayerManager.PlayerHelper player = manager.getPlayerHelper();
        TextView title = activity.findViewById(R.id.tv_video_title);
        waitFor(() -> player.isPlayingNow() && "Alpha".contentEquals(title.getText()));

        activity.findViewById(R.id.tv_queue).performClick();
        waitFor(() -> queueList(activity) != null && row(queueList(activity), "Charlie") != null);
        List<String> rows = new ArrayList<>();
        for (Video video : videos) if (row(queueList(activity), video.getDisplayName()) != null) rows.add(video.getDisplayName());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows);

        // Rows take one tap a second; the clock of the test starts near zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(queueList(activity), "Charlie").performClick();
        waitFor(() -> player.isPlayingNow() && "Charlie".contentEquals(title.getText()));
        assertEquals(3, manager.getController().getQueue().size());
    }

    private static RecyclerView queueList(VideoPlayingActivity activity) {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(PlayingQueueSheet.class.getCanonicalName());
        return sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(R.id.rv_items);
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.tv_video_title);
            if (title instanceof TextView && text.contentEquals(((TextView) title).getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static Video video(long id, String title) {
        return new Video(id, title, "/sdcard/Movies/" + title + ".mp4", 1000, 60000L, id, id, "640x360", "", "");
    }
}
