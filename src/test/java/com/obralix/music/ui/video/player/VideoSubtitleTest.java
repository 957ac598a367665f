/*
 * Checks that a subtitle file picked for a playing video is parsed and shown. A 2048-byte
 * Alpha.mp4 and an SRT with one cue from 0 to 50 seconds are written into a temporary Movies
 * folder. ShadowMediaPlayer is given a 60000 ms length for the video, and the queue is set before
 * the player screen opens. The picker result carries the SRT URI; the cue text must reach
 * tv_subtitle, and SubtitleHelper must then hold a path for video id 1.
 */
package com.obralix.music.ui.video.player;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoSubtitleTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theSubtitleFilePickedBesideTheVideoShowsItsCueWhilePlaying() throws Exception {
        File movies = temp.newFolder("Movies");
        File alpha = new File(movies, "Alpha.mp4");
        try (FileOutputStream out = new FileOutputStream(alpha)) {
            // The content stays zero bytes; under ShadowMediaPlayer, playback goes by the media
            // info registered below rather than by the file.
            out.write(new byte[2048]);
        }
        File srt = new File(movies, "Alpha.srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            // A single cue from 0 to 50 seconds, so it is active as soon as playback starts and
            // ends before the 60000 ms length.
            out.write("1\n00:00:00,000 --> 00:00:50,000\nHello there\n\n".getBytes(StandardCharsets.UTF_8));
        }
        // Id 1 is the key later passed to getSubtitlePath.
        Video video = new Video(1, "Alpha", alpha.getAbsolutePath(), 1000, 60000L, 1, 1, "640x360", "", "");
        // MediaInfo gives a duration of 60000 and a preparation delay of 0 for this path, so the
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getData()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoPlayerManager manager = VideoPlayerManager.Companion.getInstance();
        // The queue is set before the activity is built, so the video is at index 0 when the
        // screen starts.
        manager.getController().setQueueAt(Collections.singletonList(video), 0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayingActivity.class).putExtra("video", video);
        VideoPlayingActivity activity = Robolectric.buildActivity(VideoPlayingActivity.class, open).setup().get();
        VideoPlayerManager.PlayerHelper player = manager.getPlayerHelper();
        waitFor(player::isPlayingNow);

        // The user taps "load subtitle" and picks the .srt beside the video.
        activity.findViewById(R.id.tv_load_subtitle).performClick();
        // The picker intent is taken from the started-for-result record, and receiveResult needs
        // it to route the answer back to the activity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));
        TextView subtitle = activity.findViewById(R.id.tv_subtitle);
        waitFor(() -> "Hello there".contentEquals(subtitle.getText()));
        // Picked by the user, it is kept for the video and found again on the next play.
        waitFor(() -> SubtitleHelper.getInstance().getSubtitlePath(1) != null);
        // A final idle runs any work still posted after the subtitle path was stored.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
