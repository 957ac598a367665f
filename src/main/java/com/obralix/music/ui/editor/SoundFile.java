/*
 * Loads an audio file into memory as interleaved 16-bit samples and summarizes it for drawing and
 * cutting. create checks that the file exists and has a listed extension, then picks readWav or
 * decode from the file's first 12 bytes. Only after that does it compute the per-frame gains,
 * which need the channel count and samples set by the reader. Each writer clamps its frame ranges
 * to the decoded samples and writes a fresh 44-byte header followed by those samples.
 */
package com.obralix.music.ui.editor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * An audio file decoded to 16-bit PCM for the cutter. It is split into frames of
 * SAMPLES_PER_FRAME samples; each frame has a gain (its loudest sample, all channels mixed)
 * that the waveform draws. A WAV file is read directly, other formats are decoded with
 * MediaExtractor and MediaCodec. Cuts are written as 16-bit PCM WAV.
 */
public class SoundFile {

    /** Told the share of the file decoded so far; returning false stops decoding. */
    public interface ProgressListener {
        /**
         * The WAV path calls this once, with 1.0, after the samples are read. The codec path calls
         * it for each compressed sample queued, and only when the track states a duration.
         */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Counted per channel. At 44100 Hz one frame spans 1024 / 44100 of a second, about 23 ms, and
     * a stereo frame holds 2048 shorts.
     */
    public static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Compared with the lowercased text after the last dot. The getter returns a copy, so callers
     * cannot change this list.
     */
    private static final String[] EXTENSIONS = {"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg", "flac", "mp4"};

    /**
     * Holds the extension, not the detected content, so a WAV file named .mp3 is read as WAV but
     * still reports mp3 here.
     */
    private String fileType;
    private int fileSize;
    private int sampleRate;
    private int channels;
    /** Interleaved samples of all channels. */
    private short[] samples;
    private int numSamples;
    private int numFrames;
    /**
     * One value per frame: the largest absolute sample of any channel in it, from 0 to 32768 (the
     * absolute value of -32768 taken as an int).
     */
    private int[] frameGains;
    /** Byte offset of the WAV data chunk's samples in the source file. */
    private int dataOffset = 44;

    private SoundFile() {
    }

    public static String[] getSupportedExtensions() {
        return EXTENSIONS.clone();
    }

    /**
     * Decodes the file. Null when its extension is not an audio type the cutter handles, or
     * when the listener stopped decoding.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        // A missing file throws, while a file with an unlisted extension returns null.
        if (!file.exists()) {
            throw new java.io.FileNotFoundException(path);
        }
        // Locale.US keeps the lowercasing independent of the device language.
        String name = file.getName().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        // For example, "song" (no dot) and "a.txt" return null, while "A.MP3" matches mp3.
        if (dot < 0 || !Arrays.asList(EXTENSIONS).contains(name.substring(dot + 1))) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.fileType = name.substring(dot + 1);
        soundFile.fileSize = (int) file.length();
        // The RIFF header decides the reader, so any listed extension holding WAV data is read
        // directly.
        boolean complete = isWav(file) ? soundFile.readWav(file, listener) : soundFile.decode(file, listener);
        if (!complete) {
            return null;
        }
        // The gains need channels, numSamples and samples, which the reader has just set.
        soundFile.computeGains();
        return soundFile;
    }

    /**
     * Bytes 0 to 3 must read RIFF and bytes 8 to 11 must read WAVE. A file shorter than 12 bytes
     * is treated as not WAV.
     */
    private static boolean isWav(File file) throws IOException {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) < 12) return false;
        }
        return new String(head, 0, 4, "US-ASCII").equals("RIFF") && new String(head, 8, 4, "US-ASCII").equals("WAVE");
    }

    /** Reads a PCM WAV: fmt chunk for rate and channels, data chunk for the samples. */
    private boolean readWav(File file, ProgressListener listener) throws IOException {
        // The whole file is held in memory. Because read may return fewer bytes than asked, it
        // loops until the array is full or the stream ends.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the RIFF header: a 4-byte id, a 4-byte size and the 4 bytes WAVE.
        int pos = 12;
        int bitsPerSample = 16;
        // Walks the chunks. Each is an 8-byte header (a 4-byte id and a 4-byte little-endian size)
        // followed by its body.
        while (pos + 8 <= bytes.length) {
            String id = new String(bytes, pos, 4, "US-ASCII");
            int size = buffer.getInt(pos + 4);
            int body = pos + 8;
            if (id.equals("fmt ")) {
                // In the fmt body the channel count sits at offset 2, the sample rate at 4 and the
                // bits per sample at 14.
                channels = buffer.getShort(body + 2);
                sampleRate = buffer.getInt(body + 4);
                bitsPerSample = buffer.getShort(body + 14);
            } else if (id.equals("data")) {
                if (bitsPerSample != 16) {
                    throw new IOException("only 16-bit WAV is read");
                }
                dataOffset = body;
                // Clamped to the bytes really present: a data size of 1000 with only 600 bytes
                // left gives 300 samples.
                int length = Math.min(size, bytes.length - body) / 2;
                samples = new short[length];
                // asShortBuffer starts at the buffer's position and keeps its little-endian order,
                // so the position must be set first.
                buffer.position(body);
                buffer.asShortBuffer().get(samples, 0, length);
                numSamples = length / Math.max(channels, 1);
                return listener == null || listener.reportProgress(1.0);
            }
            // An odd-sized chunk is followed by one pad byte, so a 5-byte chunk moves pos to body
            // + 6.
            pos = body + size + (size & 1);
        }
        throw new IOException("no data chunk");
    }

    /** Decodes the first audio track to PCM with the platform codec. */
    private boolean decode(File file, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getPath());
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no audio track in " + file);
            }
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            // Configured with no surface, no crypto and flags 0, which makes it a decoder that
            // writes to byte buffers.
            codec.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            // Each pass feeds at most one compressed sample and drains at most one output buffer,
            // waiting up to 10 ms (10000 microseconds) for each. This repeats until the decoder
            // signals end of stream.
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        // At the end of the track an empty buffer flagged end of stream is queued.
                        // The codec then flushes and later marks its last output with the same
                        // flag.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long time = extractor.getSampleTime();
                            codec.queueInputBuffer(inIndex, 0, size, time, 0);
                            extractor.advance();
                            // Progress is the sample's time over the duration, capped at 1.0: 15 s
                            // into a 60 s track gives 0.25. A false return leaves at once, and
                            // finally still releases the codec.
                            if (listener != null && durationUs > 0 && !listener.reportProgress(Math.min(1.0, time / (double) durationUs))) {
                                return false;
                            }
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    out.position(info.offset);
                    out.get(chunk);
                    pcm.write(chunk);
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
            byte[] bytes = pcm.toByteArray();
            // Two bytes per sample, read little-endian; an odd trailing byte is dropped.
            samples = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            numSamples = samples.length / Math.max(channels, 1);
            return true;
        } finally {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            extractor.release();
        }
    }

    private void computeGains() {
        // Rounds up so that a partial last frame counts: 2500 samples per channel give (2500 +
        // 1023) / 1024 = 3 frames.
        numFrames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[numFrames];
        int perFrame = SAMPLES_PER_FRAME * channels;
        for (int i = 0; i < samples.length; i++) {
            int gain = Math.abs((int) samples[i]);
            // With interleaved data a frame covers 1024 * channels indices. For stereo, indices 0
            // to 2047 belong to frame 0.
            int frame = i / perFrame;
            if (gain > frameGains[frame]) frameGains[frame] = gain;
        }
    }

    public String getFiletype() {
        return fileType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getAvgBitrateKbps() {
        // The duration in seconds is samples per channel over the rate. For example, 4,000,000
        // bytes lasting 240 s give 32,000,000 / 240 / 1000 = 133 kbps.
        double seconds = numSamples / (double) Math.max(sampleRate, 1);
        return seconds > 0 ? (int) (fileSize * 8.0 / seconds / 1000) : 0;
    }

    /**
     * The byte offset in the source file where a frame starts, for playing a part of it
     * directly. The decoded formats have no such offset (-1); for a WAV it is exact.
     */
    public int getSeekableFrameOffset(int frame) {
        // frame may equal numFrames, which gives the position just past the last frame and can
        // serve as the end of a cut.
        if (!"wav".equals(fileType) || frame < 0 || frame > numFrames) {
            return -1;
        }
        // Two bytes per sample per channel: stereo frame 10 with data starting at 44 gives 44 + 10
        // * 1024 * 2 * 2 = 41004.
        return dataOffset + frame * SAMPLES_PER_FRAME * channels * 2;
    }

    /** Writes frames [startFrame, startFrame + numFrames) as a WAV file. */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        writeParts(outFile, new int[]{startFrame, numFrames});
    }

    /** Writes the part before the cut-out middle, then the part after it. */
    public void writeFileWithoutMiddle(File outFile, int startFrame, int numFrames, int secondStartFrame, int secondNumFrames) throws IOException {
        writeParts(outFile, new int[]{startFrame, numFrames, secondStartFrame, secondNumFrames});
    }

    /** Writes the first part, then the second one, which may repeat part of the first. */
    public void writeFileWithDuplicate(File outFile, int startFrame, int numFrames, int secondStartFrame, int secondNumFrames) throws IOException {
        // Passes the same four values as writeFileWithoutMiddle. The ranges may overlap, and any
        // overlapping samples are written twice.
        writeParts(outFile, new int[]{startFrame, numFrames, secondStartFrame, secondNumFrames});
    }

    /** parts holds pairs of (first frame, frame count), written one after the other. */
    private void writeParts(File outFile, int[] parts) throws IOException {
        int perFrame = SAMPLES_PER_FRAME * channels;
        int total = 0;
        int[][] ranges = new int[parts.length / 2][];
        for (int p = 0; p < ranges.length; p++) {
            // Both ends are clamped. Mono with 5000 samples and the pair (4, 2) gives from 4096
            // and to min(6144, 5000) = 5000, which is 904 samples; a negative count gives an empty
            // range.
            int from = Math.max(0, Math.min(parts[2 * p] * perFrame, samples.length));
            int to = Math.max(from, Math.min((parts[2 * p] + parts[2 * p + 1]) * perFrame, samples.length));
            ranges[p] = new int[]{from, to};
            total += to - from;
        }
        try (OutputStream out = new FileOutputStream(outFile)) {
            // The header needs the data size, which is why all ranges are measured before anything
            // is written.
            out.write(wavHeader(total * 2));
            // Samples go out in blocks of 64 frames. The buffer is flushed whenever it is full and
            // once more after the last range.
            ByteBuffer buffer = ByteBuffer.allocate(perFrame * 2 * 64).order(ByteOrder.LITTLE_ENDIAN);
            for (int[] range : ranges) {
                for (int i = range[0]; i < range[1]; i++) {
                    if (!buffer.hasRemaining()) {
                        out.write(buffer.array(), 0, buffer.position());
                        buffer.clear();
                    }
                    buffer.putShort(samples[i]);
                }
            }
            out.write(buffer.array(), 0, buffer.position());
        }
    }

    private byte[] wavHeader(int dataBytes) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts the bytes after its own 8-byte header: 36 header bytes plus the
        // data.
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + dataBytes).put(new byte[]{'W', 'A', 'V', 'E'});
        // The fmt body is 16 bytes: format 1 (PCM), a byte rate of rate * channels * 2 and a block
        // align of channels * 2. All of these come from the decoded rate and channel count.
        header.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'}).putInt(dataBytes);
        return header.array();
    }
}
