// Stand-in for the device's media store: the index of the audio and video files in one folder, read from their own tags.
package mediastore;

import android.content.ContentValues;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp4.atom.Mp4BoxHeader;
import org.jaudiotagger.audio.mp4.atom.Mp4MvhdBox;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One row per audio or video file found under the folder (and per file inserted from elsewhere),
 * with the columns of MediaStore.Audio.Media, MediaStore.Video.Media and MediaStore.Files. Each
 * file keeps its _id for the life of the index; a file is read again when its size or time
 * changes. Titles, artists, albums, genres, track numbers, years and durations come from the
 * file's tags (jaudiotagger); without them, as on the device, the title is the file name without
 * its extension, the artist is MediaStore.UNKNOWN_STRING and the album is the folder's name.
 * Videos get their name, size, dates and, for MP4, MOV and 3GP files, the duration of the movie
 * header. Albums are told apart by name and album artist (else folder), artists and genres by name.
 */
final class MediaIndex {

    static final String AUDIO_ID = "audio_id";
    static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DURATION, MediaStore.Audio.AudioColumns.TRACK,
            MediaStore.Audio.AudioColumns.YEAR, MediaStore.MediaColumns.ALBUM, MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.MediaColumns.ARTIST, MediaStore.Audio.AudioColumns.ARTIST_ID, MediaStore.Audio.AudioColumns.GENRE,
            MediaStore.Audio.AudioColumns.GENRE_ID, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.AudioColumns.IS_RINGTONE,
            MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.IS_TRASHED, MediaStore.MediaColumns.RESOLUTION
    };
    /** Columns that the device works out from the file itself: an insert or update does not set them. */
    private static final Set<String> FROM_FILE = new HashSet<>(Arrays.asList(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE));
    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+)");
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.WARNING);
        String[] types = {
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "m4b", "audio/mp4", "aac", "audio/aac", "flac", "audio/flac",
                "ogg", "audio/ogg", "oga", "audio/ogg", "opus", "audio/ogg", "wav", "audio/x-wav", "aif", "audio/x-aiff",
                "aiff", "audio/x-aiff", "wma", "audio/x-ms-wma", "amr", "audio/amr",
                "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "mov", "video/quicktime",
                "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/avi", "ts", "video/mp2ts",
                "wmv", "video/x-ms-wmv", "flv", "video/x-flv"};
        for (int i = 0; i < types.length; i += 2)
            MIME_TYPES.put(types[i], types[i + 1]);
    }

    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, Long> addedTimes = new HashMap<>();
    private final Map<String, Map<String, Object>> cache = new HashMap<>();
    private final Map<String, String> stamps = new HashMap<>();
    private final Map<String, ContentValues> changes = new HashMap<>();
    private final Set<String> inserted = new LinkedHashSet<>();
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<String, Long> artistIds = new HashMap<>();
    private final Map<String, Long> genreIds = new HashMap<>();
    private long nextId = 1;

    /** Every row in _id order, after looking at the folder again. */
    synchronized List<Map<String, Object>> rows(File folder) {
        List<File> files = new ArrayList<>();
        if (folder != null)
            walk(folder, files);
        for (String path : inserted)
            files.add(new File(path));
        Set<String> seen = new HashSet<>();
        List<Map<String, Object>> result = new ArrayList<>();
        for (File file : files) {
            String path = file.getAbsolutePath();
            String mimeType = mimeType(file.getName());
            if (mimeType == null || !file.isFile() || !seen.add(path))
                continue;
            String stamp = file.length() + ":" + file.lastModified();
            Map<String, Object> row = cache.get(path);
            if (row == null || !stamp.equals(stamps.get(path))) {
                row = read(file, mimeType);
                cache.put(path, row);
                stamps.put(path, stamp);
            }
            result.add(row);
        }
        cache.keySet().retainAll(seen);
        stamps.keySet().retainAll(seen);
        result.sort(Comparator.comparingLong(row -> (Long) row.get(MediaStore.MediaColumns._ID)));
        return result;
    }

    /** Adds a file from anywhere; null when the file is no media file or already has a row. */
    synchronized Long add(String path, ContentValues values) {
        File file = new File(path);
        if (cache.containsKey(path) || !file.isFile() || mimeType(file.getName()) == null)
            return null;
        inserted.add(path);
        change(path, values);
        return ids.computeIfAbsent(path, p -> nextId++);
    }

    /** Keeps values that the file's own tags would otherwise give. */
    synchronized void change(String path, ContentValues values) {
        ContentValues kept = changes.computeIfAbsent(path, p -> new ContentValues());
        for (String key : values.keySet())
            if (!FROM_FILE.contains(key))
                kept.putObject(key, values.get(key));
        stamps.remove(path);
    }

    /** The row of a renamed or moved file keeps its _id. */
    synchronized void move(String from, String to) {
        Long id = ids.remove(from);
        if (id != null)
            ids.put(to, id);
        Long added = addedTimes.remove(from);
        if (added != null)
            addedTimes.put(to, added);
        ContentValues kept = changes.remove(from);
        if (kept != null)
            changes.put(to, kept);
        inserted.remove(from);
        inserted.add(to);
        cache.remove(from);
        stamps.remove(from);
    }

    synchronized void remove(String path) {
        ids.remove(path);
        addedTimes.remove(path);
        changes.remove(path);
        inserted.remove(path);
        cache.remove(path);
        stamps.remove(path);
    }

    /** The first picture embedded in a song of the album, or null. */
    synchronized byte[] artwork(long albumId) {
        for (Map<String, Object> row : cache.values()) {
            if (!Long.valueOf(albumId).equals(row.get(MediaStore.Audio.AudioColumns.ALBUM_ID)))
                continue;
            try {
                Tag tag = AudioFileIO.read(new File((String) row.get(MediaStore.MediaColumns.DATA))).getTag();
                Artwork artwork = tag == null ? null : tag.getFirstArtwork();
                if (artwork != null && artwork.getBinaryData() != null)
                    return artwork.getBinaryData();
            } catch (Exception e) {
                // a file whose tags can't be read has no picture
            }
        }
        return null;
    }

    private Map<String, Object> read(File file, String mimeType) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        boolean audio = mimeType.startsWith("audio/");
        Map<String, Object> row = new LinkedHashMap<>();
        for (String column : COLUMNS)
            row.put(column, null);
        row.put(MediaStore.MediaColumns._ID, ids.computeIfAbsent(path, p -> nextId++));
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, (long) (audio
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        row.put(MediaStore.MediaColumns.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put(MediaStore.MediaColumns.DATE_ADDED, addedTimes.computeIfAbsent(path, p -> System.currentTimeMillis() / 1000));
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        for (String flag : new String[]{MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_ALARM,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.IS_TRASHED})
            row.put(flag, 0L);
        String albumArtist = null;
        if (audio) {
            row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1L);
            albumArtist = readTags(file, row);
            if (row.get(MediaStore.MediaColumns.ALBUM) == null)
                row.put(MediaStore.MediaColumns.ALBUM, file.getParentFile().getName());
            if (row.get(MediaStore.MediaColumns.ARTIST) == null)
                row.put(MediaStore.MediaColumns.ARTIST, MediaStore.UNKNOWN_STRING);
        } else {
            row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 0L);
            row.put(MediaStore.MediaColumns.DURATION, movieDuration(file, mimeType));
        }
        ContentValues kept = changes.get(path);
        if (kept != null) {
            for (String key : kept.keySet()) {
                Object value = kept.get(key);
                row.put(key, value instanceof Boolean ? ((Boolean) value ? 1L : 0L)
                        : value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        }
        if (audio) {
            Object album = row.get(MediaStore.MediaColumns.ALBUM);
            String owner = albumArtist != null ? albumArtist : file.getParent();
            row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, idOf(albumIds, album + "\n" + owner));
            row.put(MediaStore.Audio.AudioColumns.ARTIST_ID, idOf(artistIds, String.valueOf(row.get(MediaStore.MediaColumns.ARTIST))));
            Object genre = row.get(MediaStore.Audio.AudioColumns.GENRE);
            row.put(MediaStore.Audio.AudioColumns.GENRE_ID, genre == null ? null : idOf(genreIds, genre.toString()));
        }
        return row;
    }

    /** Fills the columns that the tags give and returns the album artist, or null. */
    private static String readTags(File file, Map<String, Object> row) {
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            row.put(MediaStore.MediaColumns.DURATION, Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = audioFile.getTag();
            if (tag == null)
                return null;
            String title = text(tag, FieldKey.TITLE);
            if (title != null)
                row.put(MediaStore.MediaColumns.TITLE, title);
            row.put(MediaStore.MediaColumns.ARTIST, text(tag, FieldKey.ARTIST));
            row.put(MediaStore.MediaColumns.ALBUM, text(tag, FieldKey.ALBUM));
            row.put(MediaStore.Audio.AudioColumns.GENRE, text(tag, FieldKey.GENRE));
            row.put(MediaStore.Audio.AudioColumns.TRACK, number(text(tag, FieldKey.TRACK)));
            row.put(MediaStore.Audio.AudioColumns.YEAR, number(text(tag, FieldKey.YEAR)));
            return text(tag, FieldKey.ALBUM_ARTIST);
        } catch (Exception e) {
            // the device lists a file whose tags it can't read under its file name
            return null;
        }
    }

    /** The duration in the movie header of an MP4, MOV or 3GP file, or null. */
    private static Long movieDuration(File file, String mimeType) {
        if (!mimeType.equals("video/mp4") && !mimeType.equals("video/quicktime") && !mimeType.equals("video/3gpp"))
            return null;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel channel = raf.getChannel()) {
            Mp4BoxHeader moov = Mp4BoxHeader.seekWithinLevel(channel, "moov");
            if (moov == null)
                return null;
            ByteBuffer data = ByteBuffer.allocate(moov.getDataLength());
            channel.read(data);
            data.rewind();
            Mp4BoxHeader mvhd = Mp4BoxHeader.seekWithinLevel(data, "mvhd");
            return mvhd == null ? null : Math.round(new Mp4MvhdBox(mvhd, data.slice()).getPreciseLength() * 1000);
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Tag tag, FieldKey key) {
        try {
            String value = tag.getFirst(key);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        } catch (Exception e) {
            return null;
        }
    }

    private static Long number(String text) {
        Matcher m = text == null ? null : LEADING_NUMBER.matcher(text);
        return m != null && m.find() ? Long.valueOf(m.group(1)) : null;
    }

    private static Long idOf(Map<String, Long> ids, String key) {
        return ids.computeIfAbsent(key, k -> (long) ids.size() + 1);
    }

    static String mimeType(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static void walk(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null)
            return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory())
                walk(child, files);
            else
                files.add(child);
        }
    }
}
