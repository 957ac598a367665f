/*
 * Checks the video service's foreground notification and its buttons. The test opens the player on
 * two videos, starts VideoService, and waits for playback and for a notification carrying actions.
 * It then checks the title and the number of buttons. press() replays a button's saved intent
 * through ForwardingBroadcastReceiver and delivers the resulting service start. Play/pause stops
 * playback, and next moves to the second video.
 */
package app.startup;

import static looper.MainLooper.waitFor;
import static looper.VideoData.openPlayer;
import static looper.VideoData.video;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import ads.ForwardingBroadcastReceiver;

import com.obralix.music.BaseApplication;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.player.VideoPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoServiceTest {

    @Test
    public void theNotificationButtonsActOnTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Video> videos = Arrays.asList(video(7, "Delta"), video(8, "Echo"));
        VideoPlayerManager manager = VideoPlayerManager.Companion.getInstance();
        VideoPlayerManager.PlayerHelper player = manager.getPlayerHelper();
        openPlayer(videos);
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class).create().startCommand(0, 1);
        waitFor(player::isPlayingNow);

        // The notification shows the video with favorite, previous, play/pause, next and close;
        // its buttons reach the service through the forwarding receiver.
        waitFor(() -> notification(service) != null && notification(service).actions != null);
        Notification shown = notification(service);
        assertEquals("Delta", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(5, shown.actions.length);
        // In the order listed above, index 2 is play/pause and index 3 is next. Next moves from id
        // 7 to id 8.
        press(app, service, shown.actions[2]);
        waitFor(() -> !player.isPlayingNow());
        press(app, service, shown.actions[3]);
        waitFor(() -> manager.getController().getCurrentVideo().getId() == 8);
    }

    private static Notification notification(ServiceController<VideoService> service) {
        // Null until the service has called startForeground.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    /** A button's broadcast goes through the forwarding receiver, which starts the video service. */
    private static void press(Application app, ServiceController<VideoService> service, Notification.Action action) {
        // Clearing first makes sure the check below looks at the start caused by this press.
        shadowOf(app).clearStartedServices();
        // The test calls the receiver itself with the intent saved in the button's PendingIntent,
        // in place of the system delivering the broadcast.
        new ForwardingBroadcastReceiver().onReceive(app, shadowOf(action.actionIntent).getSavedIntent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VideoService.class.getName(), started.getComponent().getClassName());
        // Both presses reuse start id 2.
        service.withIntent(started).startCommand(0, 2);
    }
}
