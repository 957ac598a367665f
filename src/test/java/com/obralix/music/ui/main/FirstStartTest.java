package com.obralix.music.ui.main;

import static looper.LibraryViews.shows;
import static looper.LibraryViews.wav;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.mp3.mp3player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import mediastore.MediaStoreStandIn;

/**
 * The first start, in a JVM of its own: the scan's SONG_LIST_CHANGED reaches the songs list from the
 * scanner's thread through EventBus's main-thread poster, which stops for good when an earlier test of
 * the same JVM ends with its message still queued (Robolectric clears the main looper between tests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FirstStartTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void aFirstStartWithStorageGrantedScansOnceTheThemeSetupIsConfirmed() throws IOException {
        wav(music.getRoot(), "Delta");
        MediaStoreStandIn.install(music.getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash stays at least 4 s; the first run's theme dialog (SetupThemeDialog) follows it and
        // comes before the permission check and the scan.
        idle(5000);
        MaterialDialog setup = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(setup.isShowing());
        activity.goToSongPage();
        idle(500);
        RecyclerView songs = activity.findViewById(R.id.rv_songs);
        assertFalse(shows(songs, "Delta"));

        setup.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> shows(songs, "Delta"));
    }
}
