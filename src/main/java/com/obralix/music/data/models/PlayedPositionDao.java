/*
 * Maps PlayedPosition objects to rows of the PLAYED_POSITION table through greenDAO's AbstractDao.
 * bindValues copies fields into statement slots for writes, and readEntity rebuilds objects from
 * cursor columns. The key methods report that the entity has no primary key. Column order is
 * shared by Properties, createTable, bindValues and readEntity, so all four must change together.
 */
package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class PlayedPositionDao extends AbstractDao<PlayedPosition, Void> {

    public static final String TABLENAME = "PLAYED_POSITION";

    /**
     * Properties of entity PlayedPosition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 are the cursor offsets used in readEntity. The same ordinals plus one
         * are the statement slots used in bindValues.
         */
        public final static Property SongId = new Property(0, long.class, "songId", false, "SONG_ID");
        public final static Property TimeFinished = new Property(1, long.class, "timeFinished", false, "TIME_FINISHED");
    }

    public PlayedPositionDao(DaoConfig config) {
        super(config);
    }

    public PlayedPositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }


    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SONG_ID is UNIQUE, so a plain insert of a second row for the same song violates the
        // constraint. The table keeps at most one finish time per song.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYED_POSITION\" (" + //
                "\"SONG_ID\" INTEGER NOT NULL UNIQUE ," + // 0: songId
                "\"TIME_FINISHED\" INTEGER NOT NULL );");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYED_POSITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayedPosition entity) {
        // Bindings are cleared first because greenDAO reuses compiled statements from one entity
        // to the next. Without this, values from the previous entity could remain bound.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimeFinished());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayedPosition entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSongId());
        stmt.bindLong(2, entity.getTimeFinished());
    }

    /**
     * The key type is Void, so there is never a key to read and null is returned. Lookups,
     * refreshes or deletes by key cannot identify a row of this table.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public PlayedPosition readEntity(Cursor cursor, int offset) {
        // Builds a new object from the two columns at offset and offset + 1. With offset 0, column
        // 0 becomes songId and column 1 becomes timeFinished.
        PlayedPosition entity = new PlayedPosition( //
                cursor.getLong(offset + 0), // songId
                cursor.getLong(offset + 1) // timeFinished
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayedPosition entity, int offset) {
        entity.setSongId(cursor.getLong(offset + 0));
        entity.setTimeFinished(cursor.getLong(offset + 1));
    }

    @Override
    protected final Void updateKeyAfterInsert(PlayedPosition entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(PlayedPosition entity) {
        return null;
    }

    @Override
    public boolean hasKey(PlayedPosition entity) {
        // Always false, so greenDAO sees no stored key on any PlayedPosition, whether or not it
        // was loaded from the table.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
