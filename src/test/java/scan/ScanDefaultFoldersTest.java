/*
 * Writes one 12 s WAV into Music under the external storage directory and serves the whole storage
 * through MediaStoreStandIn. Nothing is picked as a scan folder, so the scan runs over its
 * defaults. The only song there must give a total of 1 once the result panel shows.
 */
package scan;

import static looper.LibraryViews.wav;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static scan.ScanFragmentTest.openScan;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.obralix.music.AppDatabase;
import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import mediastore.MediaStoreStandIn;

/** With no folder picked and the storage options off (their defaults), the scan covers the device's storage and counts the songs there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, shadows = ScanFragmentTest.CompletingMediaScanner.class)
public class ScanDefaultFoldersTest {

    @Test
    public void theScanOfTheDefaultFoldersCountsTheSongsFoundThere() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // At 12 s the file is not under the 10 s that the lists hide.
        wav(new File(storage, "Music"), "New");
        // The media store is installed over the storage root, so the scan can reach Music/New.wav
        // through it.
        MediaStoreStandIn.install(storage);
        // The database must be open before the screen starts, or the scan has nowhere to save.
        AppDatabase.await(RuntimeEnvironment.getApplication());

        View root = openScan(Robolectric.buildActivity(MainActivity.class).setup().get());
        root.findViewById(R.id.btnScan).performClick();
        waitFor(() -> root.findViewById(R.id.llResult).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) root.findViewById(R.id.tvTotalItem)).getText().toString());
    }
}
