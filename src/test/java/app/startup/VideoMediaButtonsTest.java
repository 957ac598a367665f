package app.startup;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediabutton.HeadsetButtonReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoMediaButtonsTest {

    @Test
    public void aHeadsetNextKeyReachesTheVideoServiceAsItsSkip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Video> videos = Arrays.asList(video(1, "Alpha"), video(2, "Bravo"));
        for (Video video : videos) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getData()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        VideoPlayerManager manager = VideoPlayerManager.Companion.getInstance();
        VideoPlayerManager.PlayerHelper player = manager.getPlayerHelper();
        manager.getController().setQueueAt(videos, 0);
        VideoPlayingActivity activity = Robolectric.buildActivity(VideoPlayingActivity.class,
                new Intent(app, VideoPlayingActivity.class).putExtra("video", videos.get(0))).setup().get();
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class).create().startCommand(0, 1);
        waitFor(player::isPlayingNow);
        activity.findViewById(R.id.tv_background_play).performClick();
        waitFor(player::isPlayingNow);
        shadowOf(app).clearStartedServices();

        // A headset's next key goes to the service as its skip action.
        KeyEvent next = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        new HeadsetButtonReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, next));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent skip = shadowOf(app).getNextStartedService();
        assertEquals(VideoService.class.getName(), skip.getComponent().getClassName());
        assertEquals("com.obralix.music.mp3.mp3player.Video.skip", skip.getAction());
        service.withIntent(skip).startCommand(0, 2);
        // In the background, an explicit next to a video with no sound track pauses on it; the
        // test's media have none.
        waitFor(() -> manager.getController().getCurrentVideo().getId() == 2);
    }

    private static Video video(long id, String title) {
        return new Video(id, title, "/sdcard/Movies/" + title + ".mp4", 1000, 60000L, id, id, "640x360", "", "");
    }
}
