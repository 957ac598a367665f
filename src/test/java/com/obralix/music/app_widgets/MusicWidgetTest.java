package com.obralix.music.app_widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obralix.music.AppDatabase;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MusicWidgetTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void addedWidgetShowsTheSongAndItsButtonsDriveTheService() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<Song> songs = new ArrayList<>();
        for (String title : new String[]{"Alpha", "Bravo"}) {
            File file = music.newFile(title + ".mp3");
            songs.add(new Song(null, songs.size() + 1, title, 0, file.getPath(), 180000L, 1L, "Album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        AppDatabase.await(ctx).saveSongsWithoutCheck(songs);
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();
        waitFor(service::isQueueLoaded);
        MusicPlayer.playSongsInOrder(ctx, songs, 0, true);
        waitFor(() -> MusicPlayer.isPlaying() && "Alpha".equals(title()));

        // The launcher adds the widget: its onUpdate asks the running service to draw it. (Each
        // Robolectric context holds its own widget host; the service's is the one it draws on.)
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(service));
        int id = widgets.createWidget(AppWidget_size_4x2.class, R.layout.app_widget_small);
        waitFor(() -> "Alpha".equals(text(widgets.getViewFor(id), R.id.title)));
        assertEquals("Artist • Album", text(widgets.getViewFor(id), R.id.text));

        // Its next button starts the service with the skip action.
        shadowOf(ctx).clearStartedServices();
        widgets.getViewFor(id).findViewById(R.id.button_next).performClick();
        Intent skip = shadowOf(ctx).getNextStartedService();
        assertNotNull(skip);
        controller.withIntent(skip).startCommand(0, 2);
        waitFor(() -> "Bravo".equals(title()) && "Bravo".equals(text(widgets.getViewFor(id), R.id.title)));

        // The play/pause button pauses, and the widget follows.
        View toggle = widgets.getViewFor(id).findViewById(R.id.button_toggle_play_pause);
        toggle.performClick();
        controller.withIntent(shadowOf(ctx).getNextStartedService()).startCommand(0, 3);
        waitFor(() -> !MusicPlayer.isPlaying());
        assertTrue(widgets.getViewFor(id).findViewById(R.id.rl_control_music).getVisibility() == View.VISIBLE);
    }

    private static String text(View root, int id) {
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    private static String title() {
        Song song = MusicPlayer.getCurrentSong();
        return song == null ? null : song.getTitle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
