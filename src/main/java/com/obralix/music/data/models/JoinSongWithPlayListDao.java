/*
 * Maps JoinSongWithPlayList objects to rows of JOIN_SONG_WITH_PLAY_LIST for greenDAO. Static
 * methods create and drop the table, bindValues copies an entity into a statement, and readEntity
 * rebuilds one from a cursor row. The Properties positions, the CREATE column order, the bind
 * indexes and the cursor offsets must agree. Unlike FolderDao it keeps no session reference and
 * attaches none, since the entity has no relations to resolve.
 */
package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "JOIN_SONG_WITH_PLAY_LIST".
 */
public class JoinSongWithPlayListDao extends AbstractDao<JoinSongWithPlayList, Long> {

    public static final String TABLENAME = "JOIN_SONG_WITH_PLAY_LIST";

    /**
     * Properties of entity JoinSongWithPlayList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions give cursor offsets; SongId and PlaylistId are Long, so their columns allow
         * NULL, while Pos is int and NOT NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, Long.class, "songId", false, "SONG_ID");
        public final static Property PlaylistId = new Property(2, Long.class, "playlistId", false, "PLAYLIST_ID");
        public final static Property Pos = new Property(3, int.class, "pos", false, "POS");
    }


    public JoinSongWithPlayListDao(DaoConfig config) {
        super(config);
    }
    
    public JoinSongWithPlayListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SONG_ID and PLAYLIST_ID are plain integer columns with no foreign key or index, so the
        // database does not check that the song or playlist exists.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_SONG_WITH_PLAY_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER ," + // 1: songId
                "\"PLAYLIST_ID\" INTEGER ," + // 2: playlistId
                "\"POS\" INTEGER NOT NULL );"); // 3: pos
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_SONG_WITH_PLAY_LIST\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first keeps a null song or playlist id from carrying over a value bound for the
     * previous entity on this reused statement; pos at index 4 is always bound.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinSongWithPlayList entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }
        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId);
        }
        stmt.bindLong(4, entity.getPos());
    }

    /**
     * Must bind exactly as the DatabaseStatement version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinSongWithPlayList entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }
        Long playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindLong(3, playlistId);
        }
        stmt.bindLong(4, entity.getPos());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public JoinSongWithPlayList readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their property position, in constructor order; a NULL
        // song or playlist id stays null rather than becoming 0, which getLong alone would return.
        JoinSongWithPlayList entity = new JoinSongWithPlayList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // songId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // playlistId
            cursor.getInt(offset + 3) // pos
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, JoinSongWithPlayList entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPlaylistId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPos(cursor.getInt(offset + 3));
     }
    
    /**
     * Gives an entity inserted with a null id its AUTOINCREMENT row id.
     */
    @Override
    protected final Long updateKeyAfterInsert(JoinSongWithPlayList entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(JoinSongWithPlayList entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Decides between update and insert in greenDAO's save: a link that has an id is updated in
     * place.
     */
    @Override
    public boolean hasKey(JoinSongWithPlayList entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
