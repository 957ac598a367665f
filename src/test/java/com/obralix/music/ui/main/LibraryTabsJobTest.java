package com.obralix.music.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New;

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
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import app.ApplicationModule;
import mediastore.MediaStoreStandIn;

/** The library tabs from the app's start: an album of the scanned files opens its songs, and a tap plays one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LibraryTabsJobTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void tappingAnAlbumOpensItsSongsAndTappingASongPlaysIt() throws IOException {
        wav("Delta");
        MediaStoreStandIn.install(music.getRoot());
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(12000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        activity.checkOverlayOrPerms();
        waitFor(() -> ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInSongTable().size() == 1);

        activity.getViewPager().setCurrentItem(activity.pagerAdapter.getAlbumTabIndex(), false);
        idle(500);
        RecyclerView albums = activity.findViewById(R.id.rv_albums);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() > 0 && albums.getChildCount() > 0);
        idle(1500);
        albums.getChildAt(0).performClick();
        idle(500);

        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
        if (!(details instanceof AlbumDetailsFragment_New)) {
            details = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlbumDetailsFragment_New) details = f;
            }
        }
        assertNotNull(details);
        RecyclerView songs = details.requireView().findViewById(R.id.rv_songs);
        waitFor(() -> songs.getAdapter() != null && songs.getChildCount() > 0);
        idle(1500);
        rowShowing(songs, "Delta").performClick();
        waitFor(() -> MusicPlayer.getCurrentSong() != null && "Delta".equals(MusicPlayer.getCurrentSong().getTitle()));
        assertEquals("Delta", MusicPlayer.getCurrentSong().getTitle());
        waitFor(MusicPlayer::isPlaying);
        assertTrue(MusicPlayer.isPlaying());
    }

    private static android.view.View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            row.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The scan and the service run on other threads: the main looper is idled while they work. */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A 12 s silent PCM WAV (the lists hide songs under 10 s by default). */
    private void wav(String title) throws IOException {
        int rate = 8000;
        int samples = rate * 12;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        try (FileOutputStream out = new FileOutputStream(new File(music.getRoot(), title + ".wav"))) {
            out.write(b.array());
        }
    }
}
