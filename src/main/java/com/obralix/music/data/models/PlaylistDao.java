/*
 * Maps Playlist objects to rows of the PLAYLIST table through greenDAO's AbstractDao. bindValues
 * writes the nine stored fields into statement slots 1 to 9, and readEntity reads them back from
 * cursor offsets 0 to 8. The two readEntity overloads create an object or fill one in place. After
 * an insert, updateKeyAfterInsert copies the generated row id into the entity. When greenDAO
 * attaches an entity, attachEntity also hands it this DAO's session, which lets the entity load
 * songs and call delete, refresh or update on itself. Column order is shared by Properties,
 * createTable, bindValues and readEntity.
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
 * DAO for table "PLAYLIST".
 */
public class PlaylistDao extends AbstractDao<Playlist, Long> {

    public static final String TABLENAME = "PLAYLIST";

    /**
     * Properties of entity Playlist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property maps to column "_id" and uses a boxed Long, so null can mean not yet
         * inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PlaylistName = new Property(1, String.class, "playlistName", false, "PLAYLIST_NAME");
        public final static Property Favorite = new Property(2, boolean.class, "favorite", false, "FAVORITE");
        public final static Property Created = new Property(3, long.class, "created", false, "CREATED");
        public final static Property Modified = new Property(4, long.class, "modified", false, "MODIFIED");
        public final static Property SortType = new Property(5, int.class, "sortType", false, "SORT_TYPE");
        public final static Property IsSortAsc = new Property(6, int.class, "isSortAsc", false, "IS_SORT_ASC");
        public final static Property Cphoto = new Property(7, boolean.class, "cphoto", false, "CPHOTO");
        public final static Property Pos = new Property(8, int.class, "pos", false, "POS");
    }

    /**
     * Kept only so attachEntity can pass it on to each loaded or inserted Playlist. When the
     * one-argument constructor is used, it stays null and attached entities remain detached.
     */
    private DaoSession daoSession;

    public PlaylistDao(DaoConfig config) {
        super(config);
    }

    public PlaylistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is AUTOINCREMENT, and PLAYLIST_NAME is NOT NULL UNIQUE. Two playlists with the same
        // name cannot both be stored, and a null name is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYLIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PLAYLIST_NAME\" TEXT NOT NULL UNIQUE ," + // 1: playlistName
                "\"FAVORITE\" INTEGER NOT NULL ," + // 2: favorite
                "\"CREATED\" INTEGER NOT NULL ," + // 3: created
                "\"MODIFIED\" INTEGER NOT NULL ," + // 4: modified
                "\"SORT_TYPE\" INTEGER NOT NULL ," + // 5: sortType
                "\"IS_SORT_ASC\" INTEGER NOT NULL ," + // 6: isSortAsc
                "\"CPHOTO\" INTEGER NOT NULL ," + // 7: cphoto
                "\"POS\" INTEGER NOT NULL );"); // 8: pos
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYLIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Playlist entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, which makes slot 1 NULL. SQLite then assigns a new
        // autoincrement row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The name must be non-null here, because SQLiteStatement.bindString rejects null.
        stmt.bindString(2, entity.getPlaylistName());
        // Booleans are stored as 1 or 0. readEntity treats any nonzero value as true.
        stmt.bindLong(3, entity.getFavorite() ? 1L : 0L);
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getModified());
        stmt.bindLong(6, entity.getSortType());
        stmt.bindLong(7, entity.getIsSortAsc());
        stmt.bindLong(8, entity.getCphoto() ? 1L : 0L);
        stmt.bindLong(9, entity.getPos());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Playlist entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPlaylistName());
        stmt.bindLong(3, entity.getFavorite() ? 1L : 0L);
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getModified());
        stmt.bindLong(6, entity.getSortType());
        stmt.bindLong(7, entity.getIsSortAsc());
        stmt.bindLong(8, entity.getCphoto() ? 1L : 0L);
        stmt.bindLong(9, entity.getPos());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Playlist readEntity(Cursor cursor, int offset) {
        Playlist entity = new Playlist( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // playlistName
                cursor.getShort(offset + 2) != 0, // favorite
                cursor.getLong(offset + 3), // created
                cursor.getLong(offset + 4), // modified
                cursor.getInt(offset + 5), // sortType
                cursor.getInt(offset + 6), // isSortAsc
                cursor.getShort(offset + 7) != 0, // cphoto
                cursor.getInt(offset + 8) // pos
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Playlist entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlaylistName(cursor.getString(offset + 1));
        entity.setFavorite(cursor.getShort(offset + 2) != 0);
        entity.setCreated(cursor.getLong(offset + 3));
        entity.setModified(cursor.getLong(offset + 4));
        entity.setSortType(cursor.getInt(offset + 5));
        entity.setIsSortAsc(cursor.getInt(offset + 6));
        entity.setCphoto(cursor.getShort(offset + 7) != 0);
        entity.setPos(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Playlist entity, long rowId) {
        // Writes the generated row id back, so after an insert hasKey returns true and later
        // updates target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Playlist entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Playlist entity) {
        // Unlike getKey, this method has no null guard, so the entity itself must be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Called by internal mechanisms, do not call yourself.
     */
    @Override
    protected final void attachEntity(Playlist entity) {
        // The base attach runs first, and then the session is handed to the entity. This is what
        // makes getSongList and the entity's own delete, refresh and update usable.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

}
