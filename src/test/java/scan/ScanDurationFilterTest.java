/*
 * Writes an 8 s and a 2 s WAV into one folder and limits the scan to that folder by turning both
 * storage options off. It then picks a duration option and a size option on the scan screen and
 * checks that both are saved as preferences. After the scan it checks that only the file past the
 * duration threshold is counted.
 */
package scan;

import static looper.LibraryViews.wav;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static scan.ScanFragmentTest.openScan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obralix.music.AppDatabase;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import mediastore.MediaStoreStandIn;

/** In a JVM of its own: what the app keeps process-wide (database, media-store scanner) let an earlier test's scan show in this count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, shadows = ScanFragmentTest.CompletingMediaScanner.class)
public class ScanDurationFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void durationFilterIsSavedAndTheScanCountsTheSongsThatPass() throws Exception {
        File music = tmp.newFolder("Music");
        // At 8000 Hz, 8-bit mono, this file is 64000 data bytes + 44 header bytes, and the next is
        // 16044 bytes.
        wav(new File(music, "Long.wav"), 8, 8000);
        wav(new File(music, "Short.wav"), 2, 8000);
        MediaStoreStandIn.install(music);
        Context app = RuntimeEnvironment.getApplication();
        AppDatabase.await(RuntimeEnvironment.getApplication());
        // Picking only this folder and turning off both storage options keeps files from other
        // locations out of the count.
        PreferenceHelper.saveSelectedFoldersForScan(app, Collections.singletonList(music.getAbsolutePath()));
        PreferenceHelper.setScanInternalStorage(app, false);
        PreferenceHelper.setScanSdCard(app, false);

        View root = openScan(Robolectric.buildActivity(MainActivity.class).setup().get());

        // Songs shorter than 5 s are ignored; no size limit.
        root.findViewById(R.id.rb_duration_2).performClick();
        root.findViewById(R.id.rb_size_turn_off).performClick();
        // The radio buttons write the preferences as soon as they are clicked, before any scan.
        assertTrue(PreferenceHelper.isIgnoreSongByDurationWhenScan(app));
        // With a 5000 ms threshold, Long (8000 ms) passes and Short (2000 ms) is dropped.
        assertEquals(5000L, PreferenceHelper.getDurationIgnoreSongWhenScan(app));
        assertTrue(!PreferenceHelper.isIgnoreSongBySizeWhenScan(app));

        root.findViewById(R.id.btnScan).performClick();
        waitFor(() -> root.findViewById(R.id.llResult).getVisibility() == View.VISIBLE);
        // Only Long passes the duration filter, so the total is 1.
        assertEquals("1", ((TextView) root.findViewById(R.id.tvTotalItem)).getText().toString());
    }
}
