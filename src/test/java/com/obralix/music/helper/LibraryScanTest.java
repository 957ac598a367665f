/*
 * Writes two silent WAV files of 12 and 15 seconds into a temporary album folder and passes the
 * folder root to the media store setup. It then runs the song scanner over it. The test checks
 * that both files were found and stored in the songs table with title, path, whole-second duration
 * and a positive folder id.
 */
package com.obralix.music.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import mediastore.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {

    /**
     * A new folder for each test, which JUnit removes afterwards.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void scanOfTheMediaStoreFillsTheSongsTable() throws IOException, InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        File album = music.newFolder("Road Trip");
        writeSilentWav(new File(album, "Morning Drive.wav"), 12);
        writeSilentWav(new File(album, "Night Ride.wav"), 15);
        MediaStoreStandIn.install(music.getRoot());
        GreenDAOHelper database = AppDatabase.await(app);

        SongScanner scanner = new SongScanner(app, new CompositeDisposable(), songs -> { });
        List<Song> found = scanner.queryAllSongs(true);
        assertEquals(2, found.size());

        List<String> stored = new ArrayList<>();
        for (Song song : database.getAllSongInSongTable()) {
            // Integer division turns a 12000 duration into 12.
            stored.add(song.getTitle() + " | " + song.getData() + " | " + (song.getDuration() / 1000));
            assertTrue(song.getFolderId() > 0);
        }
        // Sorted because the table's row order is not part of what is checked.
        Collections.sort(stored);
        assertEquals(List.of(
                "Morning Drive | " + new File(album, "Morning Drive.wav").getPath() + " | 12",
                "Night Ride | " + new File(album, "Night Ride.wav").getPath() + " | 15"), stored);
    }

    /** A mono 8 kHz 16-bit PCM WAV file of the given length, all silence. */
    private static void writeSilentWav(File file, int seconds) throws IOException {
        // 8000 samples a second at 2 bytes each, so 12 seconds is 192000 bytes of samples.
        int dataSize = 8000 * 2 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 36 header bytes plus the data,
        // which is 192036 for 12 seconds.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // A 16-byte fmt chunk: PCM, one channel, 8000 Hz, 16000 bytes a second, 2-byte frames, 16
        // bits.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        }
    }
}
