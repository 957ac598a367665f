/*
 * Maps History objects to rows of the HISTORY table, which has no primary key: the key type is
 * Void and every key method returns null or false. Rows are written by binding the three long
 * columns and read back from a cursor in the same column order. A row can therefore only be found
 * by querying its column values, such as SONG_ID.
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
 * DAO for table "HISTORY".
 */
public class HistoryDao extends AbstractDao<History, Void> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * All three properties are primitive longs, so every column is NOT NULL and bound on each
         * insert.
         */
        public final static Property SongId = new Property(0, long.class, "songId", false, "SONG_ID");
        public final static Property TimePlayed = new Property(1, long.class, "timePlayed", false, "TIME_PLAYED");
        public final static Property PlayCount = new Property(2, long.class, "playCount", false, "PLAY_COUNT");
    }


    /**
     * No session is kept here, since History has no relations to resolve.
     */
    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table declares no key or unique constraint, so several rows may hold the same
        // SONG_ID.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"SONG_ID\" INTEGER NOT NULL ," + // 0: songId
                "\"TIME_PLAYED\" INTEGER NOT NULL ," + // 1: timePlayed
                "\"PLAY_COUNT\" INTEGER NOT NULL );"); // 2: playCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // Every slot is rebound afterwards, so clearing only resets a reused statement before the
        // three values at indexes 1 to 3.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimePlayed());
        stmt.bindLong(3, entity.getPlayCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimePlayed());
        stmt.bindLong(3, entity.getPlayCount());
    }

    /**
     * Always null, since the table has no key column to read at offset.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public History readEntity(Cursor cursor, int offset) {
        History entity = new History( //
            cursor.getLong(offset + 0), // songId
            cursor.getLong(offset + 1), // timePlayed
            cursor.getLong(offset + 2) // playCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setSongId(cursor.getLong(offset + 0));
        entity.setTimePlayed(cursor.getLong(offset + 1));
        entity.setPlayCount(cursor.getLong(offset + 2));
     }
    
    /**
     * Nothing is written back after insert because the entity has no id field to receive the row
     * id.
     */
    @Override
    protected final Void updateKeyAfterInsert(History entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(History entity) {
        return null;
    }

    /**
     * Returning false makes greenDAO's save treat every History as new and insert it rather than
     * update an existing row.
     */
    @Override
    public boolean hasKey(History entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
