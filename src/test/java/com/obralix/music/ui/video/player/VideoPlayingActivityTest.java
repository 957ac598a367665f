/*
 * Plays a three-video queue in VideoPlayingActivity, opened through VideoData.openPlayer, and
 * drives it through its controls. It waits for Alpha to play and show its title, checks that the
 * video service was started, skips to Bravo, seeks to 30000, sets the speed to 1.5 in the dialog
 * and pauses. Each step is checked with waitFor on the PlayerHelper of the shared
 * VideoPlayerManager rather than right away.
 */
package com.obralix.music.ui.video.player;

import static looper.MainLooper.waitFor;
import static looper.VideoData.openPlayer;
import static looper.VideoData.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import app.startup.VideoService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoPlayingActivityTest {

    @Test
    public void playsTheQueueThroughTheServiceWithNextSeekSpeedAndPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Video> videos = Arrays.asList(video(1, "Alpha"), video(2, "Bravo"), video(3, "Charlie"));
        VideoPlayerManager manager = VideoPlayerManager.Companion.getInstance();
        VideoPlayingActivity activity = openPlayer(videos);
        // The same helper is polled after every control tap below.
        VideoPlayerManager.PlayerHelper player = manager.getPlayerHelper();
        TextView title = activity.findViewById(R.id.tv_video_title);
        waitFor(() -> player.isPlayingNow() && "Alpha".contentEquals(title.getText()));
        // The screen starts the video service that carries playback.
        assertEquals(VideoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Next moves to the second queued video, which is checked by both the playing state and
        // the title text.
        activity.findViewById(R.id.iv_next).performClick();
        waitFor(() -> player.isPlayingNow() && "Bravo".contentEquals(title.getText()));

        SeekBar bar = activity.findViewById(R.id.sb_progress);
        // Setting the progress from code is not a drag, so the listener's stop-tracking callback
        // is called by hand to end it.
        bar.setProgress(30000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> player.getCurrentPosition() >= 30000);

        // The speed dialog: 1.5x on its bar, then confirm.
        activity.findViewById(R.id.tv_speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_speed)).setProgress(150);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> player.getSpeed() == 1.5f);

        activity.findViewById(R.id.iv_play_pause).performClick();
        // Playback is running at this point, so this last play/pause tap must pause it.
        waitFor(() -> !player.isPlayingNow());
    }
}
