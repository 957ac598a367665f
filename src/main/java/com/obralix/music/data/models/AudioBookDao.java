/*
 * Maps AudioBook objects to rows of AUDIO_BOOK through greenDAO. The column order id, TRACK_ID,
 * SEEK_POS, ORDER is fixed in Properties and createTable; bindValues writes into statement slots 1
 * to 4 in that order, and readEntity reads the cursor at offset+0 to offset+3. The nullable id is
 * the key: an entity with a null id is a new row, and updateKeyAfterInsert stores the id that
 * SQLite assigns. Only these four values are saved; the attached Song is left out.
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
 * DAO for table "AUDIO_BOOK".
 */
public class AudioBookDao extends AbstractDao<AudioBook, Long> {

    public static final String TABLENAME = "AUDIO_BOOK";

    /**
     * Properties of entity AudioBook.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each property equals its cursor offset and is one below its bind slot, so
         * reordering one means changing bindValues and readEntity too.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TrackId = new Property(1, int.class, "trackId", false, "TRACK_ID");
        public final static Property SeekPos = new Property(2, long.class, "seekPos", false, "SEEK_POS");
        /**
         * ORDER is an SQL keyword, which is why createTable and the drop statement quote every
         * column and table name.
         */
        public final static Property Order = new Property(3, int.class, "order", false, "ORDER");
    }


    public AudioBookDao(DaoConfig config) {
        super(config);
    }
    
    public AudioBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so a row inserted with a NULL _id
        // gets the next rowid as its key.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRACK_ID\" INTEGER NOT NULL ," + // 1: trackId
                "\"SEEK_POS\" INTEGER NOT NULL ," + // 2: seekPos
                "\"ORDER\" INTEGER NOT NULL );"); // 3: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioBook entity) {
        // A statement is reused across entities, so old bindings are cleared first; otherwise an
        // entity with a null id would insert with the previous entity's id instead of leaving slot
        // 1 NULL for SQLite to fill.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int track id and order widen to long, the only integer type bindLong takes.
        stmt.bindLong(2, entity.getTrackId());
        stmt.bindLong(3, entity.getSeekPos());
        stmt.bindLong(4, entity.getOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioBook entity) {
        // Same bindings for the platform SQLiteStatement as the DatabaseStatement overload above;
        // both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTrackId());
        stmt.bindLong(3, entity.getSeekPos());
        stmt.bindLong(4, entity.getOrder());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this row start after other columns in a joined cursor; a NULL _id gives
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AudioBook readEntity(Cursor cursor, int offset) {
        // The song is not a column, so a loaded entity has a null song until a caller attaches
        // one.
        AudioBook entity = new AudioBook( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // trackId
            cursor.getLong(offset + 2), // seekPos
            cursor.getInt(offset + 3) // order
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AudioBook entity, int offset) {
        // Refills an existing entity in place, for example on refresh, and leaves its song
        // untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrackId(cursor.getInt(offset + 1));
        entity.setSeekPos(cursor.getLong(offset + 2));
        entity.setOrder(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AudioBook entity, long rowId) {
        // Writing the new rowid back lets later update or delete calls find this row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AudioBook entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioBook entity) {
        // False for an entity that has not been inserted yet, whose id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
