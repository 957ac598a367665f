package com.obralix.music.shortcut;

import static looper.LibraryViews.wav;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static looper.MusicData.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.ApplicationModule;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import mediastore.MediaStoreStandIn;

/** The app shortcuts the start sets (ShortcutHelper.addAppShortcuts), opened as the launcher opens them. */
@RunWith(RobolectricTestRunner.class)
public class AppShortcutsTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void theStartSetsTheAppShortcutsAndTheyPlayRecentlyAddedAndContinue() throws IOException {
        // The title given here is the one the later wait compares against the current song's
        // title.
        wav(music.getRoot(), "Echo");
        MediaStoreStandIn.install(music.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the service and screen start and before checkOverlayOrPerms runs, so the
        // permission check sees audio reading allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        start(Robolectric.buildService(MusicService.class), 12000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        activity.checkOverlayOrPerms();
        // Exactly one wav was written, so a size of 1 means the library is stored before the
        // shortcut checks run.
        waitFor(() -> ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInSongTable().size() == 1);

        // Four dynamic shortcuts are expected, and both ids opened below must be among them.
        assertEquals(4, ShortcutManagerCompat.getDynamicShortcuts(app).size());
        open(app, "APP_SHORTCUT_PLAY_RECENTLY_ADDED");
        waitFor(() -> MusicPlayer.isPlaying() && "Echo".equals(MusicPlayer.getCurrentSong().getTitle()));

        // Continue play resumes the queue (MusicPlayer.startPlayback starts the service's playback).
        MusicPlayer.pausePlayback();
        // Waiting for the pause to land means the next wait can only pass if the continue shortcut
        // restarted playback.
        waitFor(() -> !MusicPlayer.isPlaying());
        open(app, "APP_SHORTCUT_CONTINUE_PLAY");
        waitFor(MusicPlayer::isPlaying);
    }

    /**
     * Scans every dynamic shortcut; with a duplicate id the last match wins, and assertNotNull
     * fails the test when the id is absent.
     */
    private static void open(Application app, String id) {
        ShortcutInfoCompat found = null;
        for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(app)) {
            if (id.equals(shortcut.getId())) found = shortcut;
        }
        assertNotNull(found);
        // Building the receiver with the shortcut's own intent and running setup through resume
        // mirrors a launcher tap.
        Robolectric.buildActivity(ReceiveActionAppShortcutActivity.class, found.getIntent()).setup();
    }
}
