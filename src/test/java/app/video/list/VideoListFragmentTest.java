/*
 * Checks a playlist's video list end to end. Three videos and a playlist "Trip" holding Alpha and
 * Charlie are written off the main thread. MainActivity is then launched and a VideoListFragment
 * for that playlist is added over it. Tapping Charlie must start VideoPlayingActivity with a queue
 * of just the playlist's two videos. The player is then started, and the MOST_PLAY special
 * playlist must count each start: Charlie, Alpha, then Charlie again.
 */
package app.video.list;

import static looper.LibraryViews.row;
import static looper.MainLooper.waitFor;
import static looper.VideoData.inBackground;
import static looper.VideoData.repository;
import static looper.VideoData.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.video.models.PlaylistSpecial;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoPlaylist;
import com.obralix.music.ui.video.models.VideoPlaylistEntity;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoPlayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.video.repository.VideoRepository;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoListFragmentTest {

    @Test
    public void aPlaylistOpensWithItsVideosAndPlaysTheTappedOneWatchedVideosGoIntoRecents() throws Exception {
        VideoRepository repository = repository();
        List<Video> all = Arrays.asList(video(1, "Alpha"), video(2, "Bravo"), video(3, "Charlie"));
        // The lambda cannot assign a local, so the new playlist's id is passed out through an
        // AtomicLong.
        AtomicLong playlistId = new AtomicLong();
        inBackground(() -> {
            repository.insertVideos(all);
            playlistId.set(repository.getExtensionDao().insertPlaylist(new VideoPlaylistEntity("Trip")));
            // Bravo is left out, so its row must never appear in the list.
            repository.getExtensionDao().addVideosAndCountInserted(playlistId.get(), Arrays.asList(all.get(0), all.get(2)));
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);

        // The app starts; a playlist's list opens over the main screen, as the search results open it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds of main-looper time lets start-up posts run before the fragment is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        VideoListFragment fragment = VideoListFragment.Factory.newInstanceWithPlaylist(new VideoPlaylist(playlistId.get(), "Trip"));
        activity.addMainFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.setUserVisible(true);
        RecyclerView list = fragment.getView().findViewById(R.id.rv_videos);
        // Rows load asynchronously, so the wait holds until both playlist videos are shown and
        // Bravo is absent.
        waitFor(() -> row(list, "Charlie") != null && row(list, "Alpha") != null && row(list, "Bravo") == null);

        // Rows take one tap a second; the clock of the test starts near zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, "Charlie").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), started.getComponent().getClassName());
        List<String> queue = new ArrayList<>();
        // The queue holds only the playlist's videos. Its order is not asserted.
        for (Video video : VideoPlayerManager.Companion.getInstance().getController().getQueue()) queue.add(video.getDisplayName());
        assertEquals(2, queue.size());
        assertTrue(queue.containsAll(Arrays.asList("Alpha", "Charlie")));

        // Charlie, then Alpha, then Charlie again: the recents count each start.
        Robolectric.buildActivity(VideoPlayingActivity.class, started).setup();
        // Room LiveData queries only while observed. The empty observer keeps it active, so
        // getValue follows the table.
        LiveData<List<Video>> recents = repository.getExtensionDao().queryVideosByPlaylist(PlaylistSpecial.MOST_PLAY_ID, 8, false);
        recents.observeForever(videos -> { });
        VideoPlayerManager.PlayerHelper player = VideoPlayerManager.Companion.getInstance().getPlayerHelper();
        // The exact string "1 Charlie" means only Charlie has been counted, and once.
        waitFor(() -> player.isPlayingNow() && "1 Charlie".equals(counts(recents)));
        player.playPrevious();
        waitFor(() -> player.isPlayingNow() && counts(recents).contains("1 Alpha"));
        player.playNext(false);
        // Next from Alpha returns to Charlie in the two-video queue, so the final counts are 2 for
        // Charlie and 1 for Alpha.
        waitFor(() -> counts(recents).contains("2 Charlie") && counts(recents).contains("1 Alpha"));
    }

    private static String counts(LiveData<List<Video>> videos) {
        List<String> counts = new ArrayList<>();
        // Before the first query result the value is null and the string is empty.
        if (videos.getValue() != null) for (Video video : videos.getValue()) counts.add(video.getPlayCount() + " " + video.getDisplayName());
        return String.join(", ", counts);
    }
}
