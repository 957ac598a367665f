/*
 * Ties the twelve DAO classes to schema version 16. createAllTables and dropAllTables call each
 * DAO's static create or drop method; the constructor registers each DAO class so its config lands
 * in daoConfigMap, which each newSession hands to a DaoSession for building the DAO objects.
 * OpenHelper creates every table on a fresh database. A new DAO has to be added to all three
 * lists.
 */
package com.obralix.music.data.models;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import com.obralix.music.ui.browser.models.BookmarkDao;
import com.obralix.music.ui.browser.models.HistoryBrowserDao;

/**
 * Master of DAO (schema version 16): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given both to the DAO master and to the open helper, which compares it with the version
     * stored in an existing database file.
     */
    public static final int SCHEMA_VERSION = 16;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Order follows the DAO list; each statement creates a separate table, with no foreign
        // keys declared here.
        SongDao.createTable(db, ifNotExists);
        FolderDao.createTable(db, ifNotExists);
        PlaylistDao.createTable(db, ifNotExists);
        JoinSongWithPlayListDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        PlayedPositionDao.createTable(db, ifNotExists);
        ScanDao.createTable(db, ifNotExists);
        AudioBookDao.createTable(db, ifNotExists);
        LyricDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        BookmarkDao.createTable(db, ifNotExists);
        HistoryBrowserDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Drops the same twelve tables, so any data held in them is lost.
        SongDao.dropTable(db, ifExists);
        FolderDao.dropTable(db, ifExists);
        PlaylistDao.dropTable(db, ifExists);
        JoinSongWithPlayListDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        PlayedPositionDao.dropTable(db, ifExists);
        ScanDao.dropTable(db, ifExists);
        AudioBookDao.dropTable(db, ifExists);
        LyricDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        BookmarkDao.dropTable(db, ifExists);
        HistoryBrowserDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a config for that DAO's table and properties and stores it in
        // daoConfigMap under the DAO class.
        registerDaoClass(SongDao.class);
        registerDaoClass(FolderDao.class);
        registerDaoClass(PlaylistDao.class);
        registerDaoClass(JoinSongWithPlayListDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(PlayedPositionDao.class);
        registerDaoClass(ScanDao.class);
        registerDaoClass(AudioBookDao.class);
        registerDaoClass(LyricDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(BookmarkDao.class);
        registerDaoClass(HistoryBrowserDao.class);
    }

    /**
     * With the Session identity scope, loading the same key twice in one session returns the same
     * Java object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets a caller pick another scope, such as IdentityScopeType.None to skip that caching.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False here, since onCreate runs only for a new database that has no tables yet.
            createAllTables(db, false);
        }
    }

}
