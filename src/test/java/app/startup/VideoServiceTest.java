package app.startup;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import ads.ForwardingBroadcastReceiver;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoServiceTest {

    @Test
    public void theNotificationButtonsActOnTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Video> videos = new ArrayList<>();
        for (String title : new String[]{"Delta", "Echo"}) {
            videos.add(new Video(videos.size() + 7, title, "/sdcard/Movies/" + title + ".mp4", 1000, 60000L, 7, 7, "640x360", "", ""));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videos.get(videos.size() - 1).getData()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        VideoPlayerManager manager = VideoPlayerManager.Companion.getInstance();
        VideoPlayerManager.PlayerHelper player = manager.getPlayerHelper();
        manager.getController().setQueueAt(videos, 0);
        VideoPlayingActivity activity = Robolectric.buildActivity(VideoPlayingActivity.class,
                new Intent(app, VideoPlayingActivity.class).putExtra("video", videos.get(0))).setup().get();
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class).create().startCommand(0, 1);
        waitFor(player::isPlayingNow);

        // The notification shows the video with favorite, previous, play/pause, next and close;
        // its buttons reach the service through the forwarding receiver.
        waitFor(() -> notification(service) != null && notification(service).actions != null);
        Notification shown = notification(service);
        assertEquals("Delta", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(5, shown.actions.length);
        press(app, service, shown.actions[2]);
        waitFor(() -> !player.isPlayingNow());
        press(app, service, shown.actions[3]);
        waitFor(() -> manager.getController().getCurrentVideo().getId() == 8);
    }

    private static Notification notification(ServiceController<VideoService> service) {
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    /** A button's broadcast goes through the forwarding receiver, which starts the video service. */
    private static void press(Application app, ServiceController<VideoService> service, Notification.Action action) {
        shadowOf(app).clearStartedServices();
        new ForwardingBroadcastReceiver().onReceive(app, shadowOf(action.actionIntent).getSavedIntent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VideoService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 2);
    }
}
