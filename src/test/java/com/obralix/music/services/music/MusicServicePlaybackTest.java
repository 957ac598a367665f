package com.obralix.music.services.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.obralix.music.AppDatabase;
import com.obralix.music.data.models.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.playbackstate.PlaybackStateHelper;

@RunWith(RobolectricTestRunner.class)
public class MusicServicePlaybackTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void playsAQueueFollowsTheMediaButtonsAndSavesTheQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer plays any file as three minutes of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<Song> songs = new ArrayList<>();
        for (String title : new String[]{"Alpha", "Bravo", "Charlie"}) {
            File file = music.newFile(title + ".mp3");
            songs.add(new Song(null, songs.size() + 1, title, 0, file.getPath(), 180000L, 1L, "Album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        AppDatabase.await(app).saveSongsWithoutCheck(songs);

        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();
        assertEquals(service, MusicPlayer.service);
        // The service first restores the saved queue (none yet).
        waitFor(service::isQueueLoaded);

        MusicPlayer.playSongsInOrder(app, songs, 0, true);
        waitFor(() -> MusicPlayer.isPlaying() && "Alpha".equals(title()));
        // The playback notification keeps the service in the foreground.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);

        // Headset and notification keys reach the service as actions.
        pressMediaKey(controller, KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> MusicPlayer.isPlaying() && "Bravo".equals(title()));
        pressMediaKey(controller, KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> MusicPlayer.isPlaying() && "Charlie".equals(title()));
        pressMediaKey(controller, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitFor(() -> "Bravo".equals(title()));
        pressMediaKey(controller, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(() -> !MusicPlayer.isPlaying());

        // The queue and the current song are saved and come back with the next start.
        waitFor(() -> PlaybackStateHelper.getInstance(app).getPlayingQueue().size() == 3);
        controller.destroy();
        ServiceController<MusicService> restarted = Robolectric.buildService(MusicService.class).create();
        waitFor(restarted.get()::isQueueLoaded);
        List<String> restored = new ArrayList<>();
        for (Song song : MusicPlayer.getPlayingQueue()) {
            restored.add(song.getTitle());
        }
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), restored);
        assertEquals("Bravo", title());
        assertFalse(MusicPlayer.isPlaying());
    }

    private static String title() {
        Song song = MusicPlayer.getCurrentSong();
        return song == null ? null : song.getTitle();
    }

    /** The receiver posts the service start; the test delivers it to the created service. */
    private static void pressMediaKey(ServiceController<MusicService> controller, int keyCode) {
        Application app = RuntimeEnvironment.getApplication();
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        new MediaButtonReceiver().onReceive(app, button);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        controller.withIntent(started).startCommand(0, 1);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // The service's threads run freely; their delayed steps wait for the clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
