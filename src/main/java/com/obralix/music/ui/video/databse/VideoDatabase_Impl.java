/*
 * Concrete database that defines six tables at schema version 1 and manages their whole life
 * cycle. The base database calls createOpenHelper and createInvalidationTracker during setup. The
 * open helper's delegate then creates, drops or validates the tables as the file needs, and on
 * open it stores the connection and starts change tracking. clearAllTables empties all six tables
 * in one transaction. The two DAO accessors each build their implementation once, on first use,
 * with double-checked locking on volatile fields, and share this database instance as their lock.
 */
package com.obralix.music.ui.video.databse;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.selection.PlaylistDao2;
import app.selection.VideoDao;
import app.selection.VideoDaoImpl;
import app.selection.VideoPlaylistDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

public final class VideoDatabase_Impl extends VideoDatabase {
    /**
     * Null until the first videoDao call. It is volatile so a thread that reads it outside the
     * lock sees a fully built instance.
     */
    private volatile VideoDao _videoDao;

    /**
     * Cached playlist DAO, filled lazily by playlistDao under the same volatile double-checked
     * scheme as _videoDao.
     */
    private volatile PlaylistDao2 _playlistDao2;

    /**
     * The tracker only watches tables named here, so a new table must be added to this list or
     * queries that observe it will not be re-run after writes.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because none of these tables has an FTS shadow table and the
        // database defines no views.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VideoEntity","VExtension","VideoRecent","VideoPlaylistEntity","VideoPlaylistRef","VideoHiddenEntity");
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread is called before any work, ahead of opening the writable database.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The six deletes share one transaction. setTransactionSuccessful is reached only if
            // every delete succeeds, so an exception rolls back all of them instead of leaving
            // some tables emptied.
            super.beginTransaction();
            // None of the tables declares a foreign key, so the order of these deletes has no
            // constraint effect.
            _db.execSQL("DELETE FROM `VideoEntity`");
            _db.execSQL("DELETE FROM `VExtension`");
            _db.execSQL("DELETE FROM `VideoRecent`");
            _db.execSQL("DELETE FROM `VideoPlaylistEntity`");
            _db.execSQL("DELETE FROM `VideoPlaylistRef`");
            _db.execSQL("DELETE FROM `VideoHiddenEntity`");
            super.setTransactionSuccessful();
        } finally {
            // This block runs after both success and failure. endTransaction commits or rolls
            // back, and then the checkpoint and vacuum still run.
            super.endTransaction();
            // A full checkpoint moves write-ahead log pages into the main file. The returned
            // cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller had an
            // outer transaction still open around this call.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the delegate is the schema version that the file's stored version is
        // compared against.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is a plain INTEGER primary key with no AUTOINCREMENT, so callers supply video
                // ids themselves.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoEntity` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `data` TEXT NOT NULL, `size` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, `dateModified` INTEGER NOT NULL, `resolution` TEXT NOT NULL, `album` TEXT NOT NULL, `artist` TEXT NOT NULL, `folderPath` TEXT NOT NULL, `folderName` TEXT NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VExtension` (`videoId` INTEGER NOT NULL, `modifiedName` TEXT NOT NULL, PRIMARY KEY(`videoId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoRecent` (`id` INTEGER NOT NULL, `lastPlayTime` INTEGER NOT NULL, `playCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoPlaylistEntity` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT, `playlistName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `position` INTEGER NOT NULL, `isCustomPhoto` INTEGER NOT NULL DEFAULT 0)");
                // The unique index rejects a second playlist with the same name. How that conflict
                // is handled depends on the DAO's insert strategy.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_VideoPlaylistEntity_playlistName` ON `VideoPlaylistEntity` (`playlistName`)");
                // The composite key lets a video appear at most once per playlist. For example,
                // (3, 17) can be stored only once.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoPlaylistRef` (`fPlaylistId` INTEGER NOT NULL, `fVideoId` INTEGER NOT NULL, PRIMARY KEY(`fPlaylistId`, `fVideoId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoHiddenEntity` (`hPath` TEXT NOT NULL, `hType` INTEGER NOT NULL, `timeGoTrash` INTEGER, PRIMARY KEY(`hPath`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f345e9333ce2ebb0b79105e1f4f8459')");
            }

            // Runs for destructive migration. Every table is dropped first, and only then are
            // registered callbacks told via onDestructiveMigration.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `VideoEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `VExtension`");
                _db.execSQL("DROP TABLE IF EXISTS `VideoRecent`");
                _db.execSQL("DROP TABLE IF EXISTS `VideoPlaylistEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `VideoPlaylistRef`");
                _db.execSQL("DROP TABLE IF EXISTS `VideoHiddenEntity`");
                // mCallbacks is null when no callbacks were registered, so the loop is guarded
                // rather than assumed.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before migrating. With no FTS tables in this schema
                // there are normally none to find.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsVideoEntity = new HashMap<String, TableInfo.Column>(12);
                // Column arguments are name, type affinity, notNull, primary-key position
                // (1-based, with 0 meaning not part of the key), default value as SQL text, and
                // created-from.
                _columnsVideoEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsVideoEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsVideoEntity.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
                _columnsVideoEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                _columnsVideoEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsVideoEntity.put("dateAdded", new TableInfo.Column("dateAdded", "INTEGER", true, 0, null, 1));
                _columnsVideoEntity.put("dateModified", new TableInfo.Column("dateModified", "INTEGER", true, 0, null, 1));
                _columnsVideoEntity.put("resolution", new TableInfo.Column("resolution", "TEXT", true, 0, null, 1));
                _columnsVideoEntity.put("album", new TableInfo.Column("album", "TEXT", true, 0, null, 1));
                _columnsVideoEntity.put("artist", new TableInfo.Column("artist", "TEXT", true, 0, null, 1));
                _columnsVideoEntity.put("folderPath", new TableInfo.Column("folderPath", "TEXT", true, 0, null, 1));
                _columnsVideoEntity.put("folderName", new TableInfo.Column("folderName", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoEntity = new TableInfo("VideoEntity", _columnsVideoEntity, _foreignKeysVideoEntity, _indicesVideoEntity);
                final TableInfo _existingVideoEntity = TableInfo.read(_db, "VideoEntity");
                if (! _infoVideoEntity.equals(_existingVideoEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoEntity(com.obralix.music.ui.video.models.VideoEntity).\n"
                            + " Expected:\n" + _infoVideoEntity + "\n"
                            + " Found:\n" + _existingVideoEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsVExtension = new HashMap<String, TableInfo.Column>(2);
                _columnsVExtension.put("videoId", new TableInfo.Column("videoId", "INTEGER", true, 1, null, 1));
                _columnsVExtension.put("modifiedName", new TableInfo.Column("modifiedName", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVExtension = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVExtension = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVExtension = new TableInfo("VExtension", _columnsVExtension, _foreignKeysVExtension, _indicesVExtension);
                final TableInfo _existingVExtension = TableInfo.read(_db, "VExtension");
                if (! _infoVExtension.equals(_existingVExtension)) {
                    return new RoomOpenHelper.ValidationResult(false, "VExtension(com.obralix.music.ui.video.models.VExtension).\n"
                            + " Expected:\n" + _infoVExtension + "\n"
                            + " Found:\n" + _existingVExtension);
                }
                final HashMap<String, TableInfo.Column> _columnsVideoRecent = new HashMap<String, TableInfo.Column>(3);
                _columnsVideoRecent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsVideoRecent.put("lastPlayTime", new TableInfo.Column("lastPlayTime", "INTEGER", true, 0, null, 1));
                // The default must match the DDL's DEFAULT 0 as text, or validation reports
                // VideoRecent as changed.
                _columnsVideoRecent.put("playCount", new TableInfo.Column("playCount", "INTEGER", true, 0, "0", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoRecent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoRecent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoRecent = new TableInfo("VideoRecent", _columnsVideoRecent, _foreignKeysVideoRecent, _indicesVideoRecent);
                final TableInfo _existingVideoRecent = TableInfo.read(_db, "VideoRecent");
                if (! _infoVideoRecent.equals(_existingVideoRecent)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoRecent(com.obralix.music.ui.video.models.VideoRecent).\n"
                            + " Expected:\n" + _infoVideoRecent + "\n"
                            + " Found:\n" + _existingVideoRecent);
                }
                final HashMap<String, TableInfo.Column> _columnsVideoPlaylistEntity = new HashMap<String, TableInfo.Column>(5);
                _columnsVideoPlaylistEntity.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", false, 1, null, 1));
                _columnsVideoPlaylistEntity.put("playlistName", new TableInfo.Column("playlistName", "TEXT", true, 0, null, 1));
                _columnsVideoPlaylistEntity.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                _columnsVideoPlaylistEntity.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsVideoPlaylistEntity.put("isCustomPhoto", new TableInfo.Column("isCustomPhoto", "INTEGER", true, 0, "0", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoPlaylistEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoPlaylistEntity = new HashSet<TableInfo.Index>(1);
                _indicesVideoPlaylistEntity.add(new TableInfo.Index("index_VideoPlaylistEntity_playlistName", true, Arrays.asList("playlistName"), Arrays.asList("ASC")));
                final TableInfo _infoVideoPlaylistEntity = new TableInfo("VideoPlaylistEntity", _columnsVideoPlaylistEntity, _foreignKeysVideoPlaylistEntity, _indicesVideoPlaylistEntity);
                final TableInfo _existingVideoPlaylistEntity = TableInfo.read(_db, "VideoPlaylistEntity");
                if (! _infoVideoPlaylistEntity.equals(_existingVideoPlaylistEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoPlaylistEntity(com.obralix.music.ui.video.models.VideoPlaylistEntity).\n"
                            + " Expected:\n" + _infoVideoPlaylistEntity + "\n"
                            + " Found:\n" + _existingVideoPlaylistEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsVideoPlaylistRef = new HashMap<String, TableInfo.Column>(2);
                _columnsVideoPlaylistRef.put("fPlaylistId", new TableInfo.Column("fPlaylistId", "INTEGER", true, 1, null, 1));
                // Position 2 marks fVideoId as the second column of the composite key, after
                // fPlaylistId at position 1.
                _columnsVideoPlaylistRef.put("fVideoId", new TableInfo.Column("fVideoId", "INTEGER", true, 2, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoPlaylistRef = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoPlaylistRef = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoPlaylistRef = new TableInfo("VideoPlaylistRef", _columnsVideoPlaylistRef, _foreignKeysVideoPlaylistRef, _indicesVideoPlaylistRef);
                final TableInfo _existingVideoPlaylistRef = TableInfo.read(_db, "VideoPlaylistRef");
                if (! _infoVideoPlaylistRef.equals(_existingVideoPlaylistRef)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoPlaylistRef(com.obralix.music.ui.video.models.VideoPlaylistRef).\n"
                            + " Expected:\n" + _infoVideoPlaylistRef + "\n"
                            + " Found:\n" + _existingVideoPlaylistRef);
                }
                final HashMap<String, TableInfo.Column> _columnsVideoHiddenEntity = new HashMap<String, TableInfo.Column>(3);
                _columnsVideoHiddenEntity.put("hPath", new TableInfo.Column("hPath", "TEXT", true, 1, null, 1));
                _columnsVideoHiddenEntity.put("hType", new TableInfo.Column("hType", "INTEGER", true, 0, null, 1));
                _columnsVideoHiddenEntity.put("timeGoTrash", new TableInfo.Column("timeGoTrash", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoHiddenEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoHiddenEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoHiddenEntity = new TableInfo("VideoHiddenEntity", _columnsVideoHiddenEntity, _foreignKeysVideoHiddenEntity, _indicesVideoHiddenEntity);
                final TableInfo _existingVideoHiddenEntity = TableInfo.read(_db, "VideoHiddenEntity");
                if (! _infoVideoHiddenEntity.equals(_existingVideoHiddenEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoHiddenEntity(com.obralix.music.ui.video.models.VideoHiddenEntity).\n"
                            + " Expected:\n" + _infoVideoHiddenEntity + "\n"
                            + " Found:\n" + _existingVideoHiddenEntity);
                }
                // Reached only when all six tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1f345e9333ce2ebb0b79105e1f4f8459", "da540ce35ef2290661c4069f50238459");
        // The SQLite configuration takes its file name from the database configuration and uses
        // the RoomOpenHelper as its callback, so the delegate methods above run through it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        // The concrete helper comes from the configured factory, so the SQLite implementation in
        // use is chosen by the caller's configuration.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are defined, so an empty list is returned.
        return Arrays.asList();
    }
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No AutoMigrationSpec classes are required, which matches the empty migration list above.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the type converters its implementation reports needing. Each
        // list comes from the implementation's static getRequiredConverters.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(VideoDao.class, VideoDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(PlaylistDao2.class, VideoPlaylistDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public PlaylistDao2 playlistDao() {
        // The fast path returns the cached DAO without taking the lock once it exists.
        if (_playlistDao2 != null) {
            return _playlistDao2;
        } else {
            synchronized(this) {
                // The null check is repeated inside the lock so two threads that both saw null
                // still end up sharing a single instance. The lock is this database, which is also
                // used by videoDao.
                if(_playlistDao2 == null) {
                    _playlistDao2 = new VideoPlaylistDaoImpl(this);
                }
                return _playlistDao2;
            }
        }
    }

    @Override
    public VideoDao videoDao() {
        // Same double-checked creation as playlistDao, sharing its lock on this database.
        if (_videoDao != null) {
            return _videoDao;
        } else {
            synchronized(this) {
                if(_videoDao == null) {
                    _videoDao = new VideoDaoImpl(this);
                }
                return _videoDao;
            }
        }
    }
}
