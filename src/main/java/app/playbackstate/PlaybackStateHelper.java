/*
 * Persists the music playback queue in a SQLite database with two tables of the same shape, one
 * for the current playing order and one for the original order. Writers call saveOriginalQueue,
 * which wipes and refills each table through replaceSongs. Readers call getPlayingQueue or
 * getOriginalPlayingQueue, which go through loadSongs and readSongs to turn rows back into Song
 * objects, dropping early rows whose audio file no longer exists. The schema is version 8:
 * onUpgrade appends newer columns to older tables, and onDowngrade drops and recreates both
 * tables. A process-wide instance is obtained through getInstance.
 */
package app.playbackstate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obralix.music.data.models.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.SongUtils;

public class PlaybackStateHelper extends SQLiteOpenHelper {

    public static final  String DATABASE_NAME       = "music_playback_state.db";
    /**
     * Existing databases created at a lower version are migrated by onUpgrade.
     */
    private static final int    VERSION             = 8;
    public static final  String PLAYING_QUEUE_TABLE = "playing_queue";
    public static final  String ORIGINAL_QUEUE_TABLE = "original_playing_queue";

    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static PlaybackStateHelper instance = null;

    public PlaybackStateHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }
//---------------------------------------------------------------------------------------------

    private void createTable(SQLiteDatabase db, String tableName) {
        // Column order matters: readSong reads columns 0 to 14 by position, so adding a column
        // before IS_OUT_STORE would shift those reads.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + tableName
                        + "("
                        + "_id INT NOT NULL,"
                        + "title STRING NOT NULL,"
                        + "track INT NOT NULL,"
                        + "year INT NOT NULL,"
                        + "duration LONG NOT NULL,"
                        + "_data STRING NOT NULL,"
                        + "date_modified LONG NOT NULL,"
                        + "album_id INT NOT NULL,"
                        + "album STRING NOT NULL,"
                        + "artist_id INT NOT NULL,"
                        + "artist STRING NOT NULL,"
                        + "green_dao_song_id LONG NOT NULL,"
                        + "CPHOTO INTEGER DEFAULT 0,"
                        + "date_added INTEGER DEFAULT 0,"
                        + "IS_OUT_STORE INTEGER DEFAULT 0,"
                        + "CUSTOM_PHOTO_LAST_MODIFIED LONG NOT NULL,"
                        + "PHOTO_NAME STRING DEFAULT NULL"
                        + ");");
    }
//---------------------------------------------------------------------------------------------

    public static synchronized PlaybackStateHelper getInstance(final Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton does not keep an Activity alive.
            instance = new PlaybackStateHelper(context.getApplicationContext());
        }
        return instance;
    }
//---------------------------------------------------------------------------------------------

    private ArrayList<Song> loadSongs(String tableName) {
        SQLiteDatabase database = getReadableDatabase();
        // Selects every column in stored row order; readSongs closes the cursor.
        Cursor cursor = database.query(
                tableName, null,
                null, null, null, null, null);
        return readSongs(cursor);
    }
//---------------------------------------------------------------------------------------------

    private static Song readSong(Cursor cursor, boolean checkSongFileExists) {
        // Column 5 is _data, the file path. It is read first so that a missing file can end the
        // read before any Song is built.
        String songFile = cursor.getString(5);
        if (checkSongFileExists) {
            File file = new File(songFile);
            if (!file.exists()) {
                return null;
            }
        }

        // The constructor arguments follow the createTable column order from _id through artist.
        Song song = new Song(cursor.getInt(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getInt(3),
                cursor.getLong(4),
                songFile,
                cursor.getLong(6),
                cursor.getLong(7),
                cursor.getString(8),
                cursor.getInt(9),
                cursor.getString(10));

        song.setId(cursor.getLong(11));
        song.setCphoto(cursor.getInt(12) == 1 ? true : false);
        song.setDateAdded(cursor.getLong(13));
        song.setOutStore(cursor.getInt(14) == 1 ? true : false);
        // PHOTO_NAME and CUSTOM_PHOTO_LAST_MODIFIED are looked up by name because their positions
        // differ. createTable puts CUSTOM_PHOTO_LAST_MODIFIED at 15 and PHOTO_NAME at 16, while
        // onUpgrade appends PHOTO_NAME at version 6 before CUSTOM_PHOTO_LAST_MODIFIED at version
        // 7. The fixed indices are used only when the name is not found.
        int photoNameColumnIndex = cursor.getColumnIndex("PHOTO_NAME");
        if(photoNameColumnIndex == -1){
            photoNameColumnIndex = 15;
        }
        song.setPhotoName(cursor.getString(photoNameColumnIndex));

        int customPhotoIndex = cursor.getColumnIndex("CUSTOM_PHOTO_LAST_MODIFIED");
        if(customPhotoIndex == -1){
            customPhotoIndex = 16;
        }
        song.setCustomPhotoLastModified(cursor.getLong(customPhotoIndex));
        return song;
    }
//---------------------------------------------------------------------------------------------

    private ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        long start = System.currentTimeMillis();
        // Only the first songs get a file existence check; the limit is halved when checking is slow
        int fileCheckedLimit = 300;

        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                // Elapsed time is checked once, at row 150. If it is over 1200 ms, the limit drops
                // to 150 and every later row skips the file check; otherwise rows 0 to 299 are
                // checked and later rows are kept without a check.
                if (i == fileCheckedLimit / 2) {
                    if (System.currentTimeMillis() - start > 1200) {
                        fileCheckedLimit /= 2;
                    }
                }
                boolean checkFileExists = i < fileCheckedLimit;
                Song song = readSong(cursor, checkFileExists);
                i++;

                // readSong returns null for a checked row whose file is missing, and that row is
                // left out of the queue.
                if (song != null) {
                    songs.add(song);
                }
            } while (cursor.moveToNext());
        }

        // Closed here even when the cursor had no rows.
        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }
//---------------------------------------------------------------------------------------------

    private synchronized void replaceSongs(String tableName, ArrayList<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();

        // The old rows are deleted in a transaction of their own, before any insert begins.
        db.beginTransaction();
        try {
            db.delete(tableName, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        int segmentSize = 20;
        // Inserts go in batches of 20, each in its own transaction: 45 songs give the batches 0 to
        // 19, 20 to 39 and 40 to 44. A batch in which an exception escapes is rolled back on its
        // own, and the later batches still run.
        for (int i = 0; i < songs.size(); i += segmentSize) {
            db.beginTransaction();
            try {
                for (int j = i; j < songs.size() && j < i + segmentSize; ++j) {
                    Song entity = songs.get(j);
                    ContentValues values = new ContentValues(4);
                    // Runs before the values are read, so any timestamp it sets on the song is the
                    // one that gets stored.
                    SongUtils.ensureCustomPhotoTimestamp(entity);
                    values.put("_id", entity.cursorId);
                    values.put("title", entity.title);
                    values.put("track", entity.trackNumber);
                    values.put("year", entity.year);
                    values.put("duration", entity.duration);
                    values.put("_data", entity.data);
                    values.put("date_modified", entity.dateModified);
                    values.put("album_id", entity.albumId);
                    values.put("album", entity.albumName);
                    values.put("artist_id", entity.artistId);
                    values.put("artist", entity.artistName);
                    values.put("green_dao_song_id", entity.getId());
                    values.put("CPHOTO", entity.getCphoto() ? 1 : 0);
                    values.put("date_added", entity.dateAdded);
                    // SQLite stores the boolean as 1 or 0, which matches the == 1 test in
                    // readSong.
                    values.put("IS_OUT_STORE", entity.isOutStore());
                    values.put("PHOTO_NAME", entity.getPhotoName());
                    values.put("CUSTOM_PHOTO_LAST_MODIFIED", entity.getCustomPhotoLastModified());

                    db.insert(tableName, null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }
//---------------------------------------------------------------------------------------------
    @Deprecated
    public void updatePhotoState(List<Song> newSongList, boolean isShow,String photoName) {
        try {
            // Builds an SQL IN list from cursor ids: songs with ids 5 and 9 give "(5,9)".
            StringBuilder songListId = new StringBuilder("(");
            for (int i = 0; i < newSongList.size(); i++) {
                songListId.append(newSongList.get(i).getCursorId());
                if (i < newSongList.size() - 1) {
                    songListId.append(",");
                } else {
                    songListId.append(")");
                }
            }
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CPHOTO", isShow ? 1 : 0);
            values.put("PHOTO_NAME", photoName);
            values.put("CUSTOM_PHOTO_LAST_MODIFIED", System.currentTimeMillis());
            // Only the original-queue table is updated, and any exception from building or running
            // the update is swallowed.
            db.update(ORIGINAL_QUEUE_TABLE, values, "_id in " + songListId, null);

        } catch (Exception e) {
        }

    }
//---------------------------------------------------------------------------------------------

    public ArrayList<Song> getOriginalPlayingQueue() {
        return loadSongs(ORIGINAL_QUEUE_TABLE);
    }
//---------------------------------------------------------------------------------------------

    public ArrayList<Song> getPlayingQueue() {
        return loadSongs(PLAYING_QUEUE_TABLE);
    }
//---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables share one schema.
        createTable(db, PLAYING_QUEUE_TABLE);
        createTable(db, ORIGINAL_QUEUE_TABLE);
    }
//---------------------------------------------------------------------------------------------

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade discards the saved queues rather than mapping columns back.
        db.execSQL("DROP TABLE IF EXISTS " + PLAYING_QUEUE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ORIGINAL_QUEUE_TABLE);
        onCreate(db);
    }
//---------------------------------------------------------------------------------------------

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A target version below 8 gets a fresh schema. Otherwise the blocks below are cumulative
        // and add every column introduced after oldVersion: starting from version 5, the last
        // three blocks add date_added, IS_OUT_STORE, PHOTO_NAME and CUSTOM_PHOTO_LAST_MODIFIED.
        // ALTER appends each column at the end of the table.
        if (newVersion < 8) {
            db.execSQL("DROP TABLE IF EXISTS " + PLAYING_QUEUE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ORIGINAL_QUEUE_TABLE);
            onCreate(db);
        } else {
            if (oldVersion <= 4) {
                // Each block is wrapped on its own, so a failing ALTER, such as one for a column
                // that already exists, stops only the rest of that block.
                try {
                    db.execSQL("ALTER TABLE " + PLAYING_QUEUE_TABLE
                            + " ADD CPHOTO INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + ORIGINAL_QUEUE_TABLE
                            + " ADD CPHOTO INTEGER DEFAULT 0");
                } catch (Exception e) {
                }
            }
            if (oldVersion <= 5) {
                try {
                    db.execSQL("ALTER TABLE " + PLAYING_QUEUE_TABLE
                            + " ADD date_added INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + ORIGINAL_QUEUE_TABLE
                            + " ADD date_added INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + PLAYING_QUEUE_TABLE
                            + " ADD IS_OUT_STORE INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + ORIGINAL_QUEUE_TABLE
                            + " ADD IS_OUT_STORE INTEGER DEFAULT 0");
                } catch (Exception e) {
                }
            }
            if (oldVersion <= 6) {
                try {
                    db.execSQL("ALTER TABLE " + PLAYING_QUEUE_TABLE
                            + " ADD PHOTO_NAME STRING DEFAULT NULL");
                    db.execSQL("ALTER TABLE " + ORIGINAL_QUEUE_TABLE
                            + " ADD PHOTO_NAME STRING DEFAULT NULL");
                } catch (Exception e) {
                }
            }
            if (oldVersion <= 7) {
                try {
                    db.execSQL("ALTER TABLE " + PLAYING_QUEUE_TABLE
                            + " ADD CUSTOM_PHOTO_LAST_MODIFIED LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE " + ORIGINAL_QUEUE_TABLE
                            + " ADD CUSTOM_PHOTO_LAST_MODIFIED LONG DEFAULT 0");
                } catch (Exception e) {
                }
            }
        }
    }
//---------------------------------------------------------------------------------------------

    public synchronized void saveOriginalQueue(ArrayList<Song> songs, ArrayList<Song> original) {
        // Writes the playing queue first and then the original queue, replacing each table as a
        // whole.
        replaceSongs(PLAYING_QUEUE_TABLE, songs);
        replaceSongs(ORIGINAL_QUEUE_TABLE, original);
    }
//---------------------------------------------------------------------------------------------
}
