package com.obralix.music.shortcut;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import mediastore.MediaStoreStandIn;

/** The app shortcuts the start sets (ShortcutHelper.addAppShortcuts), opened as the launcher opens them. */
@RunWith(RobolectricTestRunner.class)
public class AppShortcutsTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void theStartSetsTheAppShortcutsAndRecentlyAddedPlaysTheSongs() throws IOException {
        wav("Echo");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        MediaStoreStandIn.install(music.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        activity.checkOverlayOrPerms();
        waitFor(() -> ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInSongTable().size() == 1);

        ShortcutInfoCompat recent = null;
        for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(app)) {
            if ("APP_SHORTCUT_PLAY_RECENTLY_ADDED".equals(shortcut.getId())) recent = shortcut;
        }
        assertEquals(4, ShortcutManagerCompat.getDynamicShortcuts(app).size());
        assertNotNull(recent);
        Robolectric.buildActivity(ReceiveActionAppShortcutActivity.class, recent.getIntent()).setup();
        waitFor(() -> MusicPlayer.isPlaying() && "Echo".equals(MusicPlayer.getCurrentSong().getTitle()));
    }

    /** A 12 s silent WAV (songs under 10 s are hidden by default). */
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
