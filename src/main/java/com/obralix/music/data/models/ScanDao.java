/*
 * Maps Scan objects to rows of the SCAN table through greenDAO's AbstractDao. Each row holds a
 * primitive id and a time. bindValues writes both fields, readEntity reads them back, and
 * updateKeyAfterInsert copies the row id into the entity. Because the key is a primitive long, it
 * is always present, and the DAO treats it as always bound rather than generated.
 */
package com.obralix.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "SCAN".
 */
public class ScanDao extends AbstractDao<Scan, Long> {

    public static final String TABLENAME = "SCAN";

    /**
     * Properties of entity Scan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a primitive long mapped to "_id". Unlike a boxed key, it cannot be null, so
         * there is no "not yet inserted" state to detect.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
    }


    public ScanDao(DaoConfig config) {
        super(config);
    }

    public ScanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, and both columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SCAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TIME\" INTEGER NOT NULL );"); // 1: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Scan entity) {
        stmt.clearBindings();

        // The id is always bound, even when it is 0, so an insert uses whatever id the entity
        // holds. Two scans with the same id conflict on the primary key.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Scan entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The column is NOT NULL, so the key is read without a null check.
        return cursor.getLong(offset + 0);
    }

    @Override
    public Scan readEntity(Cursor cursor, int offset) {
        Scan entity = new Scan( //
                cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Scan entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(Scan entity, long rowId) {
        // Copies the row id reported by the insert back into the entity. The returned value
        // becomes the boxed key that greenDAO uses for this entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Scan entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Scan entity) {
        // Throws on every call. With a primitive id there is no null state to test, so key
        // presence cannot be queried through this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
