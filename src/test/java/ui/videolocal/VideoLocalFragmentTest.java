/*
 * Checks that the local video tab lists the video files on the device and opens a tapped one in
 * the player. Two small .mp4 files are written to a temporary Movies folder and handed to
 * MediaStoreStandIn.install, and video read permissions are granted. A VideoLocalFragment is then
 * added to a bare AppCompatActivity. The test waits for the total label, reads the titles off the
 * bound rows, and taps "Bravo". It then checks that the started intent targets
 * VideoPlayingActivity and carries that video.
 */
package ui.videolocal;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.player.VideoPlayingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoLocalFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void videoTabListsTheDeviceVideosAndOpensTheTappedOneInThePlayer() throws Exception {
        // Each file gets 2048 zero bytes, so neither is empty on disk. The titles later asserted
        // come from these file names.
        File movies = temp.newFolder("Movies");
        for (String name : new String[]{"Alpha.mp4", "Bravo.mp4"}) {
            try (FileOutputStream out = new FileOutputStream(new File(movies, name))) {
                out.write(new byte[2048]);
            }
        }
        MediaStoreStandIn.install(movies);
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the fragment exists, so they are already in place
        // when it first reads the videos.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoLocalFragment fragment = VideoLocalFragment.Companion.newInstance();
        // commitNow attaches the fragment and builds its view synchronously, so the findViewById
        // calls below can reach its views.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisible(true);

        RecyclerView list = activity.findViewById(R.id.rv_videos);
        TextView total = activity.findViewById(R.id.tv_total_videos);
        // The label reading "2 videos" shows that both files were picked up before the rows are
        // inspected.
        waitFor(() -> "2 videos".contentEquals(total.getText()));
        // Idling the main looper lets the RecyclerView lay out and bind its rows before their
        // children are read.
        shadowOf(Looper.getMainLooper()).idle();
        View bravo = null;
        List<String> titles = new ArrayList<>();
        // Only the children attached to the RecyclerView are read. Rows with an empty title are
        // skipped, and the titles are sorted because row order is not part of the check.
        for (int i = 0; i < list.getChildCount(); i++) {
            String title = ((TextView) list.getChildAt(i).findViewById(R.id.tv_video_title)).getText().toString();
            if (!title.isEmpty()) titles.add(title);
            if (title.equals("Bravo")) bravo = list.getChildAt(i);
        }
        Collections.sort(titles);
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles);

        // Rows take one tap a second; the clock of the test starts near zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // bravo is non-null here because the title assertion above has just found "Bravo" among
        // the rows.
        bravo.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), started.getComponent().getClassName());
        // The tapped video travels as the serializable extra "video", and its display name must
        // match the tapped row.
        assertEquals("Bravo", ((com.obralix.music.ui.video.models.Video) started.getSerializableExtra("video")).getDisplayName());
    }
}
