/*
 * Maps Lyric entities to and from the LYRIC table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues copies an entity into an insert or update statement, and
 * readEntity and readKey turn a cursor row back into an entity. Properties, the CREATE TABLE
 * column list, the bind indexes and the cursor offsets all share one column order (id, key, lyric,
 * songId), so a column change must be made in every one of them. After an insert,
 * updateKeyAfterInsert writes the new row id back into the entity.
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
 * DAO for table "LYRIC".
 */
public class LyricDao extends AbstractDao<Lyric, Long> {

    public static final String TABLENAME = "LYRIC";

    /**
     * Properties of entity Lyric.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Each ordinal is the cursor offset readEntity uses and is
         * one less than the bind index: SongId, ordinal 3, is read at offset 3 and bound at index
         * 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Lyric = new Property(2, String.class, "lyric", false, "LYRIC");
        public final static Property SongId = new Property(3, String.class, "songId", false, "SONG_ID");
    }


    public LyricDao(DaoConfig config) {
        super(config);
    }
    
    public LyricDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it aliases the rowid. An
        // insert with a null id takes a new rowid, and ids of deleted rows can be handed out
        // again. The three text columns allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LYRIC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT ," + // 1: key
                "\"LYRIC\" TEXT ," + // 2: lyric
                "\"SONG_ID\" TEXT );"); // 3: songId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LYRIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Lyric entity) {
        // Clearing first matters because the statement is reused. A null field is simply not bound
        // and so goes in as NULL, instead of keeping the previous entity's value at that index.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String lyric = entity.getLyric();
        if (lyric != null) {
            stmt.bindString(3, lyric);
        }
        String songId = entity.getSongId();
        if (songId != null) {
            stmt.bindString(4, songId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Lyric entity) {
        // Same binding for the Android SQLiteStatement overload; keep both overloads in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String lyric = entity.getLyric();
        if (lyric != null) {
            stmt.bindString(3, lyric);
        }
        String songId = entity.getSongId();
        if (songId != null) {
            stmt.bindString(4, songId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same reader works when
        // they follow another table's columns in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Lyric readEntity(Cursor cursor, int offset) {
        Lyric entity = new Lyric( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lyric
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // songId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Lyric entity, int offset) {
        // Refills an existing instance in place, with the same null handling as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLyric(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSongId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Lyric entity, long rowId) {
        // rowId is the id SQLite assigned or the one that was bound. It is written back so hasKey
        // turns true and later updates target this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Lyric entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Lyric entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
