// Stand-in for the device's media store: the content provider of the "media" authority, serving the audio and video files of one folder.
package mediastore;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Serves content://media/VOLUME/... for any volume name:
 * audio/media[/ID], video/media[/ID] and file[/ID] (audio and video together) with the columns
 * of MediaIndex; audio/genres[/ID] with _id and name, audio/genres/ID/members with the audio
 * columns and audio_id; audio/albumart/ALBUM_ID as a file, the first picture in the album's tags.
 * query() takes a projection (null for all columns), a selection with ? arguments and a sort
 * order (see Selection); other URIs give null. openFile() opens the file of an item URI.
 * insert() adds a row for an existing media file (null when its path has one already); update()
 * renames or moves the file when _display_name or _data change and keeps the other values;
 * delete() deletes the files. Each change is notified on the URI it was made through. A write,
 * trash, favorite or delete request (MediaStore.create*Request) is answered with a PendingIntent
 * for the device's consent screen: an intent whose action is the request and whose clip data holds
 * its URIs; the user's answer comes back as that screen's result.
 * The folder is set with setFolder, before or after the provider is registered.
 */
public class MediaStoreProvider extends ContentProvider {

    private static volatile File folder;

    private final MediaIndex index = new MediaIndex();

    /** The folder whose files the media store serves, with its subfolders; null serves none. */
    public static void setFolder(File folder) {
        MediaStoreProvider.folder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = table(uri);
        if (rows == null)
            return null;
        String[] all = columns(uri);
        String[] columns = projection != null ? projection : all;
        for (String column : columns)
            if (!Arrays.asList(all).contains(column))
                throw new IllegalArgumentException("No such column: " + column);
        List<Map<String, Object>> found = select(rows, selection, selectionArgs);
        if (sortOrder != null && !sortOrder.trim().isEmpty())
            found.sort(Selection.order(sortOrder));
        MatrixCursor cursor = new MatrixCursor(columns, found.size());
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        List<Map<String, Object>> rows = isItem(uri) ? table(uri) : null;
        return rows == null || rows.size() != 1 ? null : (String) rows.get(0).get(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isFiles(uri) || isItem(uri) || table(uri) == null || values == null)
            return null;
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        checkColumns(values);
        Long id = path == null ? null : index.add(new File(path).getAbsolutePath(), values);
        if (id == null)
            return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = isFiles(uri) ? table(uri) : null;
        if (rows == null || values == null)
            return 0;
        checkColumns(values);
        int count = 0;
        for (Map<String, Object> row : select(rows, selection, selectionArgs)) {
            String path = (String) row.get(MediaStore.MediaColumns.DATA);
            String target = values.getAsString(MediaStore.MediaColumns.DATA);
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            if (target == null && name != null)
                target = new File(new File(path).getParentFile(), name).getAbsolutePath();
            if (target != null && !target.equals(path)) {
                if (new File(target).exists() || !new File(path).renameTo(new File(target)))
                    continue;
                index.move(path, target);
                path = target;
            }
            index.change(path, values);
            count++;
        }
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = isFiles(uri) ? table(uri) : null;
        if (rows == null)
            return 0;
        int count = 0;
        for (Map<String, Object> row : select(rows, selection, selectionArgs)) {
            String path = (String) row.get(MediaStore.MediaColumns.DATA);
            if (new File(path).delete()) {
                index.remove(path);
                count++;
            }
        }
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 4 && segments.get(1).equals("audio") && segments.get(2).equals("albumart") && isItem(uri)) {
            index.rows(folder);
            byte[] picture = index.artwork(ContentUris.parseId(uri));
            if (picture == null)
                throw new FileNotFoundException("No album art: " + uri);
            File file = new File(getContext().getCacheDir(), "albumart/" + ContentUris.parseId(uri));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(picture);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        List<Map<String, Object>> rows = isItem(uri) ? table(uri) : null;
        if (rows == null || rows.size() != 1)
            throw new FileNotFoundException("No file for " + uri);
        File file = new File((String) rows.get(0).get(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!method.startsWith("create_") || !method.endsWith("_request") || extras == null)
            return super.call(method, arg, extras);
        Intent consent = new Intent(method);
        consent.setClipData((ClipData) extras.getParcelable("clip_data"));
        Bundle answer = new Bundle();
        answer.putParcelable("result", PendingIntent.getActivity(getContext(), 0, consent, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The rows that a URI names, or null when the media store has no such table. */
    private List<Map<String, Object>> table(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 2)
            return null;
        String kind = s.get(1);
        String name = s.size() > 2 ? s.get(2) : "";
        List<Map<String, Object>> rows = index.rows(folder);
        if (kind.equals("file"))
            return pick(rows, null, s, 2);
        if (kind.equals("audio") && name.equals("media"))
            return pick(rows, (long) MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, s, 3);
        if (kind.equals("video") && name.equals("media"))
            return pick(rows, (long) MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, s, 3);
        if (!kind.equals("audio") || !name.equals("genres") || s.size() > 5
                || (s.size() == 5 && !s.get(4).equals("members")) || (s.size() > 3 && !s.get(3).matches("\\d+")))
            return null;
        Map<Long, Map<String, Object>> genres = new LinkedHashMap<>();
        List<Map<String, Object>> members = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Long genreId = (Long) row.get(MediaStore.Audio.AudioColumns.GENRE_ID);
            if (genreId == null || (s.size() > 3 && genreId != Long.parseLong(s.get(3))))
                continue;
            Map<String, Object> genre = new LinkedHashMap<>();
            genre.put(MediaStore.Audio.Genres._ID, genreId);
            genre.put(MediaStore.Audio.Genres.NAME, row.get(MediaStore.Audio.AudioColumns.GENRE));
            genres.putIfAbsent(genreId, genre);
            Map<String, Object> member = new LinkedHashMap<>(row);
            member.put(MediaIndex.AUDIO_ID, row.get(MediaStore.MediaColumns._ID));
            members.add(member);
        }
        return s.size() == 5 ? members : new ArrayList<>(genres.values());
    }

    private static List<Map<String, Object>> pick(List<Map<String, Object>> rows, Long mediaType, List<String> s, int idAt) {
        if (s.size() > idAt + 1 || (s.size() == idAt + 1 && !s.get(idAt).matches("\\d+")))
            return null;
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (mediaType != null && !mediaType.equals(row.get(MediaStore.Files.FileColumns.MEDIA_TYPE)))
                continue;
            if (s.size() == idAt + 1 && !row.get(MediaStore.MediaColumns._ID).equals(Long.parseLong(s.get(idAt))))
                continue;
            picked.add(row);
        }
        return picked;
    }

    private static String[] columns(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() > 2 && s.get(1).equals("audio") && s.get(2).equals("genres")) {
            if (s.size() < 5)
                return new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
            String[] columns = Arrays.copyOf(MediaIndex.COLUMNS, MediaIndex.COLUMNS.length + 1);
            columns[columns.length - 1] = MediaIndex.AUDIO_ID;
            return columns;
        }
        return MediaIndex.COLUMNS;
    }

    private static List<Map<String, Object>> select(List<Map<String, Object>> rows, String selection, String[] args) {
        Predicate<Map<String, Object>> where = Selection.where(selection, args);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows)
            if (where.test(row))
                found.add(row);
        return found;
    }

    private static boolean isFiles(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.size() >= 2 && (s.get(1).equals("file") || (s.size() >= 3 && s.get(2).equals("media")));
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    private static void checkColumns(ContentValues values) {
        for (String key : values.keySet())
            if (!Arrays.asList(MediaIndex.COLUMNS).contains(key))
                throw new IllegalArgumentException("No such column: " + key);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
