/*
 * Maps Song entities to the SONG table for greenDAO's AbstractDao. createTable and dropTable
 * manage the schema, the two bindValues overloads copy a song into an insert or update statement,
 * and the readEntity overloads and readKey rebuild songs from cursor rows. Properties, the CREATE
 * TABLE list, the bind indexes (1 to 24) and the cursor offsets (0 to 23) share the same 24-column
 * order, so adding or moving a column means changing all of them and Song's full constructor. Two
 * lazily built, cached queries load the songs of a playlist, through the JoinSongWithPlayList
 * table, and the songs of a folder, by FOLDER_ID.
 */
package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SONG".
 */
public class SongDao extends AbstractDao<Song, Long> {

    public static final String TABLENAME = "SONG";

    /**
     * Properties of entity Song.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset readEntity uses and is one below the bind index:
         * Data, ordinal 4, is bound at 5 and read at offset 4. Only Id, Title, Data, AlbumId,
         * AlbumName, ArtistName, GenreName and PhotoName have nullable Java types.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CursorId = new Property(1, int.class, "cursorId", false, "CURSOR_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property TitleNum = new Property(3, int.class, "titleNum", false, "TITLE_NUM");
        public final static Property Data = new Property(4, String.class, "data", false, "DATA");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property AlbumId = new Property(6, Long.class, "albumId", false, "ALBUM_ID");
        public final static Property AlbumName = new Property(7, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property ArtistName = new Property(8, String.class, "artistName", false, "ARTIST_NAME");
        public final static Property GenreId = new Property(9, long.class, "genreId", false, "GENRE_ID");
        public final static Property GenreName = new Property(10, String.class, "genreName", false, "GENRE_NAME");
        public final static Property TrackNumber = new Property(11, int.class, "trackNumber", false, "TRACK_NUMBER");
        public final static Property DateAdded = new Property(12, long.class, "dateAdded", false, "DATE_ADDED");
        public final static Property DateModified = new Property(13, long.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property FolderId = new Property(14, long.class, "folderId", false, "FOLDER_ID");
        /**
         * Boolean properties are stored as INTEGER 1 or 0.
         */
        public final static Property Exclude = new Property(15, boolean.class, "exclude", false, "EXCLUDE");
        public final static Property Status = new Property(16, int.class, "status", false, "STATUS");
        public final static Property LastUdStatus = new Property(17, long.class, "lastUdStatus", false, "LAST_UD_STATUS");
        public final static Property PhotoName = new Property(18, String.class, "photoName", false, "PHOTO_NAME");
        public final static Property Cphoto = new Property(19, boolean.class, "cphoto", false, "CPHOTO");
        public final static Property Trash = new Property(20, boolean.class, "trash", false, "TRASH");
        public final static Property TimeGoTrash = new Property(21, long.class, "timeGoTrash", false, "TIME_GO_TRASH");
        /**
         * Named isOutStore here but backed by Song's outStore field, which readEntity sets through
         * setOutStore.
         */
        public final static Property IsOutStore = new Property(22, boolean.class, "isOutStore", false, "IS_OUT_STORE");
        public final static Property CustomPhotoLastModified = new Property(23, long.class, "customPhotoLastModified", false, "CUSTOM_PHOTO_LAST_MODIFIED");
    }

    /**
     * Built on first use and reused afterwards; synchronized (this) keeps two threads from
     * building the same query at once.
     */
    private Query<Song> playlist_SongListQuery;
    private Query<Song> folder_SongListQuery;

    public SongDao(DaoConfig config) {
        super(config);
    }
    
    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids above any id ever used in the table, so a freed
        // id is not reused. If 10 is the highest id ever used, deleting row 10 still gives the
        // next insert 11. Columns for primitive fields are NOT NULL; only the boxed and String
        // fields allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SONG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CURSOR_ID\" INTEGER NOT NULL ," + // 1: cursorId
                "\"TITLE\" TEXT ," + // 2: title
                "\"TITLE_NUM\" INTEGER NOT NULL ," + // 3: titleNum
                "\"DATA\" TEXT ," + // 4: data
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"ALBUM_ID\" INTEGER ," + // 6: albumId
                "\"ALBUM_NAME\" TEXT ," + // 7: albumName
                "\"ARTIST_NAME\" TEXT ," + // 8: artistName
                "\"GENRE_ID\" INTEGER NOT NULL ," + // 9: genreId
                "\"GENRE_NAME\" TEXT ," + // 10: genreName
                "\"TRACK_NUMBER\" INTEGER NOT NULL ," + // 11: trackNumber
                "\"DATE_ADDED\" INTEGER NOT NULL ," + // 12: dateAdded
                "\"DATE_MODIFIED\" INTEGER NOT NULL ," + // 13: dateModified
                "\"FOLDER_ID\" INTEGER NOT NULL ," + // 14: folderId
                "\"EXCLUDE\" INTEGER NOT NULL ," + // 15: exclude
                "\"STATUS\" INTEGER NOT NULL ," + // 16: status
                "\"LAST_UD_STATUS\" INTEGER NOT NULL ," + // 17: lastUdStatus
                "\"PHOTO_NAME\" TEXT ," + // 18: photoName
                "\"CPHOTO\" INTEGER NOT NULL ," + // 19: cphoto
                "\"TRASH\" INTEGER NOT NULL ," + // 20: trash
                "\"TIME_GO_TRASH\" INTEGER NOT NULL ," + // 21: timeGoTrash
                "\"IS_OUT_STORE\" INTEGER NOT NULL ," + // 22: isOutStore
                "\"CUSTOM_PHOTO_LAST_MODIFIED\" INTEGER NOT NULL );"); // 23: customPhotoLastModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement fails if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SONG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Song entity) {
        // The statement is reused, so clearing first makes every nullable field not bound below go
        // in as NULL instead of the prior song's value. A null id then lets SQLite assign the next
        // id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are always bound, at index ordinal + 1.
        stmt.bindLong(2, entity.getCursorId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getTitleNum());
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
        stmt.bindLong(6, entity.getDuration());
        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(7, albumId);
        }
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(8, albumName);
        }
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(9, artistName);
        }
        stmt.bindLong(10, entity.getGenreId());
        String genreName = entity.getGenreName();
        if (genreName != null) {
            stmt.bindString(11, genreName);
        }
        stmt.bindLong(12, entity.getTrackNumber());
        stmt.bindLong(13, entity.getDateAdded());
        stmt.bindLong(14, entity.getDateModified());
        stmt.bindLong(15, entity.getFolderId());
        // Booleans become 1L or 0L, which readEntity turns back with getShort(...) != 0.
        stmt.bindLong(16, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(17, entity.getStatus());
        stmt.bindLong(18, entity.getLastUdStatus());
        String photoName = entity.getPhotoName();
        if (photoName != null) {
            stmt.bindString(19, photoName);
        }
        stmt.bindLong(20, entity.getCphoto() ? 1L: 0L);
        stmt.bindLong(21, entity.getTrash() ? 1L: 0L);
        stmt.bindLong(22, entity.getTimeGoTrash());
        stmt.bindLong(23, entity.isOutStore() ? 1L: 0L);
        stmt.bindLong(24, entity.getCustomPhotoLastModified());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Song entity) {
        // Same binding as the Database overload but for an Android SQLiteStatement; a change to
        // one must be mirrored in the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCursorId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getTitleNum());
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
        stmt.bindLong(6, entity.getDuration());
        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(7, albumId);
        }
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(8, albumName);
        }
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(9, artistName);
        }
        stmt.bindLong(10, entity.getGenreId());
        String genreName = entity.getGenreName();
        if (genreName != null) {
            stmt.bindString(11, genreName);
        }
        stmt.bindLong(12, entity.getTrackNumber());
        stmt.bindLong(13, entity.getDateAdded());
        stmt.bindLong(14, entity.getDateModified());
        stmt.bindLong(15, entity.getFolderId());
        stmt.bindLong(16, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(17, entity.getStatus());
        stmt.bindLong(18, entity.getLastUdStatus());
        String photoName = entity.getPhotoName();
        if (photoName != null) {
            stmt.bindString(19, photoName);
        }
        stmt.bindLong(20, entity.getCphoto() ? 1L: 0L);
        stmt.bindLong(21, entity.getTrash() ? 1L: 0L);
        stmt.bindLong(22, entity.getTimeGoTrash());
        stmt.bindLong(23, entity.isOutStore() ? 1L: 0L);
        stmt.bindLong(24, entity.getCustomPhotoLastModified());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from offset, which is nonzero when SONG's columns follow another
        // table's in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // Passes the columns in Song's full constructor order. Nullable columns are checked with
        // isNull, and NOT NULL ones are read directly. Fields without a column, such as year or
        // playCount, keep their defaults.
        Song entity = new Song( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // cursorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getInt(offset + 3), // titleNum
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // data
            cursor.getLong(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // albumId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // albumName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // artistName
            cursor.getLong(offset + 9), // genreId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // genreName
            cursor.getInt(offset + 11), // trackNumber
            cursor.getLong(offset + 12), // dateAdded
            cursor.getLong(offset + 13), // dateModified
            cursor.getLong(offset + 14), // folderId
            cursor.getShort(offset + 15) != 0, // exclude
            cursor.getInt(offset + 16), // status
            cursor.getLong(offset + 17), // lastUdStatus
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // photoName
            cursor.getShort(offset + 19) != 0, // cphoto
            cursor.getShort(offset + 20) != 0, // trash
            cursor.getLong(offset + 21), // timeGoTrash
            cursor.getShort(offset + 22) != 0, // isOutStore
            cursor.getLong(offset + 23) // customPhotoLastModified
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Sets every column-backed field of an existing Song from the row; fields without a column
        // are left as they were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCursorId(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitleNum(cursor.getInt(offset + 3));
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setAlbumId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setAlbumName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setArtistName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGenreId(cursor.getLong(offset + 9));
        entity.setGenreName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTrackNumber(cursor.getInt(offset + 11));
        entity.setDateAdded(cursor.getLong(offset + 12));
        entity.setDateModified(cursor.getLong(offset + 13));
        entity.setFolderId(cursor.getLong(offset + 14));
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean; any nonzero value reads
        // as true.
        entity.setExclude(cursor.getShort(offset + 15) != 0);
        entity.setStatus(cursor.getInt(offset + 16));
        entity.setLastUdStatus(cursor.getLong(offset + 17));
        entity.setPhotoName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCphoto(cursor.getShort(offset + 19) != 0);
        entity.setTrash(cursor.getShort(offset + 20) != 0);
        entity.setTimeGoTrash(cursor.getLong(offset + 21));
        entity.setOutStore(cursor.getShort(offset + 22) != 0);
        entity.setCustomPhotoLastModified(cursor.getLong(offset + 23));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Song entity, long rowId) {
        // rowId is what SQLite assigned. It is written into the song so hasKey turns true and
        // later update or delete calls address this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Song entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Song entity) {
        // A song counts as stored once its id is set; the 11-argument Song constructor leaves it
        // null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true; the in-place readEntity and updateKeyAfterInsert both change an existing
        // Song through its setters.
        return true;
    }
    
    /** Internal query to resolve the "songList" to-many relationship of Playlist. */
    public List<Song> _queryPlaylist_SongList(Long playlistId) {
        // The lock covers only the check and the build, so at most one thread builds the query;
        // the later steps run outside it on a per-thread copy.
        synchronized (this) {
            if (playlist_SongListQuery == null) {
                // join(class, property) matches JoinSongWithPlayList.SongId to this Song's primary
                // key, and the where on the joined table filters by playlist. The playlistId given
                // here only fills the parameter slot of the cached query.
                QueryBuilder<Song> queryBuilder = queryBuilder();
                queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
                // build() fixes the SQL once; later calls only change the parameter value.
                playlist_SongListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the cached query, so setting
        // parameter 0, the playlist id condition, does not disturb other threads.
        Query<Song> query = playlist_SongListQuery.forCurrentThread();
        query.setParameter(0, playlistId);
        // Example: _queryPlaylist_SongList(3) returns each song with a join row whose PLAYLIST_ID
        // is 3, or an empty list if there are none.
        return query.list();
    }

    /** Internal query to resolve the "songList" to-many relationship of Folder. */
    public List<Song> _queryFolder_SongList(Long folderId) {
        synchronized (this) {
            if (folder_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // eq(null) only creates the parameter slot; the real folder id is set on each call
                // below.
                queryBuilder.where(Properties.FolderId.eq(null));
                folder_SongListQuery = queryBuilder.build();
            }
        }
        Query<Song> query = folder_SongListQuery.forCurrentThread();
        // Parameter 0 is the FOLDER_ID value: folderId 7 lists the songs whose FOLDER_ID is 7.
        query.setParameter(0, folderId);
        return query.list();
    }

}
