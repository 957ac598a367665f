package scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.FragmentUtils;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

import mediastore.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, shadows = ScanFragmentTest.CompletingMediaScanner.class)
public class ScanFragmentTest {

    /** The device's media scanner: reports each file as scanned (the media store stand-in serves it). */
    @Implements(MediaScannerConnection.class)
    public static class CompletingMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void durationFilterIsSavedAndTheScanCountsTheSongsThatPass() throws Exception {
        File music = tmp.newFolder("Music");
        writeWav(new File(music, "Long.wav"), 8);
        writeWav(new File(music, "Short.wav"), 2);
        MediaStoreStandIn.install(music);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveSelectedFoldersForScan(app, Collections.singletonList(music.getAbsolutePath()));
        PreferenceHelper.setScanInternalStorage(app, false);
        PreferenceHelper.setScanSdCard(app, false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScanFragment fragment = ScanFragment.newInstance();
        FragmentUtils.add(activity.getSupportFragmentManager(), fragment, android.R.id.content, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.requireView();

        // Songs shorter than 5 s are ignored; no size limit.
        root.findViewById(R.id.rb_duration_2).performClick();
        root.findViewById(R.id.rb_size_turn_off).performClick();
        assertTrue(PreferenceHelper.isIgnoreSongByDurationWhenScan(app));
        assertEquals(5000L, PreferenceHelper.getDurationIgnoreSongWhenScan(app));
        assertTrue(!PreferenceHelper.isIgnoreSongBySizeWhenScan(app));

        root.findViewById(R.id.btnScan).performClick();
        View result = root.findViewById(R.id.llResult);
        for (int i = 0; i < 300 && result.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("1", ((TextView) root.findViewById(R.id.tvTotalItem)).getText().toString());
    }

    /** A mono 8 kHz 8-bit PCM WAV file of the given length in seconds. */
    private static void writeWav(File file, int seconds) throws IOException {
        int samples = 8000 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        byte[] data = new byte[samples];
        java.util.Arrays.fill(data, (byte) 128);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        }
    }
}
