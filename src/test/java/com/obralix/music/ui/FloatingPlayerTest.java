/*
 * Opens an audio file through an ACTION_VIEW intent aimed at the floating player screen, then
 * checks that it plays in the floating player service, that the on-screen buttons pause and seek,
 * and that the three notification actions toggle, rewind and stop. The media player shadow reports
 * a fixed duration for every source, and the metadata retriever shadow supplies a title and artist
 * for the written file's path. Binding is faked by creating the service and registering its binder
 * for that component, so the activity and the test observe the same service instance. Notification
 * actions are replayed by pulling the saved intent out of each PendingIntent and delivering it
 * through startCommand.
 */
package com.obralix.music.ui;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.float_player.NorlaLioService;
import com.obralix.music.ui.editor.RingtoneCutTest;

import java.io.File;

import app.util.SongUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void audioFileOpenedFromAnotherAppPlaysInTheFloatingPlayerAndItsButtonAndNotificationAct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SongUtils.getStoragePermissions());
        // 40 frames at 8000 Hz give 40 × 1024 = 40960 samples, about 5.1 s of audio; the 60 s
        // duration reported next leaves room for the +10 s seek.
        File file = RingtoneCutTest.writeSteps(folder.newFile("float.wav"), 8000, 40);
        // Every data source reports 60000 ms with no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Float song");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Float artist");
        // What the system does on bindService: the floating player service hands out its binder.
        ServiceController<NorlaLioService> controller = Robolectric.buildService(NorlaLioService.class).create();
        // The same instance backs the binding and the test's isPlaying2 and position checks.
        NorlaLioService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NorlaLioService.class),
                service.onBind(new Intent(app, NorlaLioService.class)));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        // setClass pins the intent to the floating player activity while keeping the view action
        // and file uri.
        intent.setClass(app, FloatingPlayer_Activity.class);

        FloatingPlayer_Activity activity = Robolectric.buildActivity(FloatingPlayer_Activity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        // The file is read in the background and the service prepares it on its playback thread.
        waitFor(() -> "Float song".contentEquals(title.getText()) && service.isPlaying2());
        assertEquals("Float artist", ((TextView) activity.findViewById(R.id.tvArtist)).getText().toString());

        // Playback is running at this point, so the toggle button pauses it.
        activity.findViewById(R.id.play_play).performClick();
        waitFor(() -> !service.isPlaying2());

        // The notification's play/pause action reaches the service as a start command.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Float song", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent recovers the Intent wrapped in the PendingIntent, which startCommand then
        // delivers as the system would when the action fires.
        Intent toggle = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        // Each delivered command gets a higher start id (1, 2, 3) with no flags.
        controller.withIntent(toggle).startCommand(0, 1);
        waitFor(service::isPlaying2);

        // The +10 s button seeks; the notification's rewind goes 10 s back, and its close stops the service.
        activity.findViewById(R.id.action_next_10).performClick();
        // Reaching 10000 ms shows the button moved the position forward by at least 10 s.
        waitFor(() -> service.getPosition() >= 10000);
        controller.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        // Dropping below 10000 ms means the rewind moved back from where the seek left it.
        waitFor(() -> service.getPosition() < 10000);
        controller.withIntent(shadowOf(notification.actions[2].actionIntent).getSavedIntent()).startCommand(0, 3);
        // Closing makes the service call stopSelf, which the shadow records, and playback must be
        // off afterwards.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.isPlaying2());
    }
}
