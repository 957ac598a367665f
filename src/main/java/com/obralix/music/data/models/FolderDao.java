/*
 * Maps Folder objects to rows of the FOLDER table for greenDAO. Static methods create and drop the
 * table, bindValues writes an entity's fields into an insert or update statement, and the
 * readEntity methods rebuild a folder from a cursor row. The column order declared in Properties,
 * the CREATE statement, the bind indexes and the cursor offsets must all agree. Folders handled by
 * a DAO built with a session get that session attached, which Folder needs to load its songs.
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
 * DAO for table "FOLDER".
 */
public class FolderDao extends AbstractDao<Folder, Long> {

    public static final String TABLENAME = "FOLDER";

    /**
     * Properties of entity Folder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, used as the cursor offset; Id is the only
         * primary key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        /**
         * Created and IsOutStore are primitives, so their columns are NOT NULL and always bound,
         * while the object-typed columns may hold NULL.
         */
        public final static Property Created = new Property(3, long.class, "created", false, "CREATED");
        public final static Property IsOutStore = new Property(4, boolean.class, "isOutStore", false, "IS_OUT_STORE");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands null to
     * each folder.
     */
    private DaoSession daoSession;

    public FolderDao(DaoConfig config) {
        super(config);
    }
    
    public FolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the create is skipped for an existing table; _id is AUTOINCREMENT, so
        // inserting a folder with a null id lets SQLite pick the key.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOLDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"PATH\" TEXT ," + // 2: path
                "\"CREATED\" INTEGER NOT NULL ," + // 3: created
                "\"IS_OUT_STORE\" INTEGER NOT NULL );"); // 4: isOutStore
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLDER\"";
        db.execSQL(sql);
    }

    /**
     * Clearing bindings first matters because statements are reused: a null name or path stays
     * unbound and is stored as NULL instead of the previous entity's value. Statement indexes are
     * one-based, one more than the property's position, so path at position 2 binds to index 3.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Folder entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getCreated());
        // The boolean is stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(5, entity.isOutStore() ? 1L: 0L);
    }

    /**
     * Same binding as the method above, for the platform SQLiteStatement; the two must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Folder entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.isOutStore() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Folder readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, nonzero when they follow
        // other columns in a joined query. The isNull checks keep NULL name, path or id as null
        // rather than an empty or zero value, and values must follow the constructor's parameter
        // order.
        Folder entity = new Folder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.getLong(offset + 3), // created
            cursor.getShort(offset + 4) != 0 // isOutStore
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Folder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreated(cursor.getLong(offset + 3));
        entity.setOutStore(cursor.getShort(offset + 4) != 0);
     }
    
    /**
     * Stores the SQLite row id in the entity after insert, so a folder inserted with a null id
     * gets its new id.
     */
    @Override
    protected final Long updateKeyAfterInsert(Folder entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Folder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * greenDAO's save uses this to choose update for a folder with an id and insert for one
     * without.
     */
    @Override
    public boolean hasKey(Folder entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Runs when greenDAO attaches a folder, giving it the session its getSongList needs.
     */
    @Override
    protected final void attachEntity(Folder entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

}
