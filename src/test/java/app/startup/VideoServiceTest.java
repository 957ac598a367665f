package app.startup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoServiceTest {

    @Test
    public void backgroundPlayGoesOnInTheServiceWithItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Video video = new Video(7, "Delta", "/sdcard/Movies/Delta.mp4", 1000, 60000L, 7, 7, "640x360", "", "");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getData()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoPlayerManager manager = VideoPlayerManager.Companion.getInstance();
        VideoPlayerManager.PlayerHelper player = manager.getPlayerHelper();
        VideoPlayingActivity activity = Robolectric.buildActivity(VideoPlayingActivity.class,
                new Intent(app, VideoPlayingActivity.class).putExtra("video", video)).setup().get();
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class).create().startCommand(0, 1);
        waitFor(player::isPlayingNow);

        // Leaving the screen for background play keeps the video playing in the service.
        activity.findViewById(R.id.tv_background_play).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(manager.isLoading());
        waitFor(player::isPlayingNow);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // The notification's play/pause button reaches the service as an action.
        service.withIntent(new Intent("com.obralix.music.mp3.mp3player.Video.togglepause")).startCommand(0, 2);
        waitFor(() -> !player.isPlayingNow());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
