/*
 * Checks the sound cutter's load and save path on a generated WAV whose frames carry stepped
 * amplitudes, so each frame's gain shows which source frame it came from. writeSteps builds that
 * file and is also used by the floating player test. One test trims to a run of frames and cuts
 * out a middle section, reloading each result to count frames and read gains; the other expects
 * SoundFile.create to return null for a file that is not audio.
 */
package com.obralix.music.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cutter's load and save path: what LoadSoundFileThread and SaveRingtoneThread call. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneCutTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A mono 16-bit WAV whose n-th frame of 1024 samples has the amplitude 100 * (n + 1). */
    public static File writeSteps(File file, int sampleRate, int frames) throws IOException {
        // For example, 20 frames give 20 × 1024 = 20480 samples.
        int samples = frames * SoundFile.SAMPLES_PER_FRAME;
        // A 44-byte canonical header followed by two bytes per 16-bit sample, little-endian as WAV
        // requires.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 more header bytes plus the
        // sample data.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // fmt chunk of 16 bytes: PCM format 1, one channel, the sample rate, a byte rate of rate ×
        // 2 for mono 16-bit, block align 2 and 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // Integer division yields the frame index, so samples 0..1023 hold 100, samples
            // 1024..2047 hold 200, and so on.
            b.putShort((short) (100 * (i / SoundFile.SAMPLES_PER_FRAME + 1)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    @Test
    public void cutKeepsOnlyTheChosenFrames() throws IOException {
        File source = writeSteps(folder.newFile("song.wav"), 8000, 20);
        // The progress callback returns true on every call, so loading is never cancelled.
        SoundFile sound = SoundFile.create(source.getPath(), fraction -> true);
        assertEquals(20, sound.getNumFrames());
        assertEquals(8000, sound.getSampleRate());

        File trimmed = new File(folder.getRoot(), "song cut.wav");
        // Three frames starting at frame 5 are the source's 6th to 8th, whose amplitudes are 600,
        // 700 and 800.
        sound.writeFile(trimmed, 5, 3);
        SoundFile cut = SoundFile.create(trimmed.getPath(), fraction -> true);
        assertEquals(3, cut.getNumFrames());
        assertEquals(600, cut.getFrameGains()[0]);
        assertEquals(800, cut.getFrameGains()[2]);

        File withoutMiddle = new File(folder.getRoot(), "song short.wav");
        // Keeps frames 0..1 and 18..19, with gains 100, 200, 1900 and 2000, so the joined frame 1
        // is 200 and frame 2 is 1900.
        sound.writeFileWithoutMiddle(withoutMiddle, 0, 2, 18, 2);
        SoundFile joined = SoundFile.create(withoutMiddle.getPath(), fraction -> true);
        assertEquals(4, joined.getNumFrames());
        assertEquals(200, joined.getFrameGains()[1]);
        assertEquals(1900, joined.getFrameGains()[2]);
    }

    @Test
    public void fileOfAnotherKindIsNotLoaded() throws IOException {
        File text = folder.newFile("notes.txt");
        // The text file is empty, so it carries no audio header.
        assertNull(SoundFile.create(text.getPath(), fraction -> true));
    }
}
