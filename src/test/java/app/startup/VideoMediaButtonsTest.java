/*
 * Checks that a headset "next" key reaches VideoService as its skip action and advances the video
 * queue. The test opens the player on two videos, starts the service, and switches playback to the
 * background with the player's button. It then feeds a media-button intent straight to
 * HeadsetButtonReceiver and delivers whatever service start that produces to the service. The
 * PlayerWithSound shadow makes every MediaPlayer report one audio track, so the videos are not
 * skipped for lacking sound.
 */
package app.startup;

import static looper.MainLooper.waitFor;
import static looper.VideoData.openPlayer;
import static looper.VideoData.video;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import mediabutton.HeadsetButtonReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, shadows = VideoMediaButtonsTest.PlayerWithSound.class)
public class VideoMediaButtonsTest {

    /** A device's player finds the videos' sound track (Robolectric's reports none, and the background skips a video without one). */
    @Implements(MediaPlayer.class)
    public static class PlayerWithSound extends ShadowMediaPlayer {
        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            // Returns a single audio TrackInfo with an empty format. Its constructor is reached
            // through ReflectionHelpers rather than with new.
            return new MediaPlayer.TrackInfo[] {ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                    ClassParameter.from(int.class, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO), ClassParameter.from(MediaFormat.class, new MediaFormat()))};
        }
    }

    @Test
    public void aHeadsetNextKeyReachesTheVideoServiceAsItsSkip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Video> videos = Arrays.asList(video(1, "Alpha"), video(2, "Bravo"));
        VideoPlayerManager manager = VideoPlayerManager.Companion.getInstance();
        VideoPlayerManager.PlayerHelper player = manager.getPlayerHelper();
        VideoPlayingActivity activity = openPlayer(videos);
        // Start id 1. The skip delivered later uses start id 2.
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class).create().startCommand(0, 1);
        waitFor(player::isPlayingNow);
        activity.findViewById(R.id.tv_background_play).performClick();
        // Playback is waited for both before and after the switch to background play, so the key
        // arrives while the service is playing.
        waitFor(player::isPlayingNow);
        // Drops the starts recorded so far, so getNextStartedService below returns the one the
        // receiver caused.
        shadowOf(app).clearStartedServices();

        // A headset's next key goes to the service as its skip action.
        KeyEvent next = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        new HeadsetButtonReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, next));
        // Moves the main looper's clock 300 ms ahead, so work the receiver posts with a delay up
        // to that length runs before the started service is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent skip = shadowOf(app).getNextStartedService();
        assertEquals(VideoService.class.getName(), skip.getComponent().getClassName());
        assertEquals("com.obralix.music.mp3.mp3player.Video.skip", skip.getAction());
        // Robolectric only records the start, so the test hands the intent to the service itself.
        service.withIntent(skip).startCommand(0, 2);
        // The skip moves the queue on to the second video.
        waitFor(() -> manager.getController().getCurrentVideo().getId() == 2);
    }
}
