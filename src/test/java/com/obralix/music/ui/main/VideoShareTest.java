/*
 * Starts the main screen with one 2 KB video, opens that row's more menu, taps share in the bottom
 * sheet and inspects the intent the activity tried to start. The assertions check the action, the
 * read-grant flag and the authority of the first stream uri. They also check that opening that uri
 * through the content resolver yields a file of the 2048 bytes VideoTab.start wrote.
 */
package com.obralix.music.ui.main;

import static looper.LibraryViews.row;
import static looper.LibraryViews.sheet;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share in a video row's menu hands the video on as a content uri of the app's file provider, readable by the receiver. */
@RunWith(RobolectricTestRunner.class)
public class VideoShareTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void shareFromTheVideoRowMenuGrantsReadOnTheVideosContentUri() throws Exception {
        MainActivity activity = VideoTab.start(temp.newFolder("Movies"), "City Walk.mp4");
        RecyclerView videos = VideoTab.show(activity).findViewById(R.id.rv_videos);
        waitFor(() -> row(videos, "City Walk") != null);

        row(videos, "City Walk").findViewById(R.id.ib_item_video_more).performClick();
        waitFor(() -> sheet(activity) != null);
        sheet(activity).findViewById(R.id.bt_btd_share).performClick();
        // getNextStartedActivity returns the intent the share click tried to start; Robolectric
        // records it rather than launching a receiver.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The flags are masked so any other set bits are ignored; only the read grant bit is
        // required.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri video = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.obralix.music.mp3.mp3player.provider", video.getAuthority());
        assertEquals(2048, RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(video, "r").getStatSize());
    }
}
