/*
 * Upgrades the greenDAO database schema in place: onUpgrade runs, in file order, every step whose
 * version is at or above the stored version, adding columns and tables so an old database reaches
 * the current layout. Any SQLException during the steps makes it drop and recreate all tables
 * instead. getMigrations and MigrationV2 form a separate list of migration objects sorted by
 * version.
 */
package com.obralix.music.data.local.dao;

import android.content.Context;
import android.database.SQLException;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBookDao;
import com.obralix.music.data.models.DaoMaster;
import com.obralix.music.data.models.HistoryDao;
import com.obralix.music.data.models.LyricDao;
import com.obralix.music.data.models.PlayedPositionDao;
import com.obralix.music.data.models.ScanDao;
import com.obralix.music.data.models.SearchHistoryDao;
import com.obralix.music.ui.browser.models.BookmarkDao;
import com.obralix.music.ui.browser.models.HistoryBrowserDao;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.SongUtils;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {
    /**
     * Context kept for the preference write done in the version 8 step.
     */
    Context mContext;

    public DatabaseUpgradeHelper(Context context, String name) {
        super(context, name);
        mContext = context;
    }

    private List<Migration> getMigrations() {
        List<Migration> migrationList = new ArrayList<>();
        migrationList.add(new MigrationV2());
        // Sorted ascending by getVersion, so the list runs from the lowest version up whatever
        // order entries are added in.
        Collections.sort(migrationList, new Comparator<Migration>() {
            @Override
            public int compare(Migration left, Migration right) {
                return left.getVersion().compareTo(right.getVersion());
            }
        });
        return migrationList;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        try {
            // Steps are cumulative: a database at version 6 runs the blocks for 6, 7, 8, 10, 11
            // and 12 and then the checks from 13 on, while one at version 9 starts at the version
            // 10 block.
            if (oldVersion <= 2) {
                AudioBookDao.createTable(db, true);
            }
            if (oldVersion <= 3) {
                db.execSQL("ALTER TABLE JOIN_SONG_WITH_PLAY_LIST ADD POS INTEGER DEFAULT 0");
                // Seeds the new POS column with each row's _id so existing playlist entries get
                // distinct positions in their old row order.
                db.execSQL("UPDATE JOIN_SONG_WITH_PLAY_LIST SET POS=_id");
                db.execSQL("ALTER TABLE PLAYLIST ADD SORT_TYPE INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE PLAYLIST ADD IS_SORT_ASC INTEGER DEFAULT 1");
            }
            if (oldVersion <= 4) {
                db.execSQL("ALTER TABLE SONG ADD CPHOTO INTEGER DEFAULT 0");
            }
            if (oldVersion <= 5) {
                db.execSQL("ALTER TABLE SONG ADD GENRE_ID INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD GENRE_NAME TEXT");
            }
            if (oldVersion <= 6) {
                db.execSQL("ALTER TABLE SONG ADD TRASH INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD TIME_GO_TRASH INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD DATE_ADDED INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD IS_OUT_STORE INTEGER DEFAULT 0");

                db.execSQL("ALTER TABLE FOLDER ADD IS_OUT_STORE INTEGER DEFAULT 0");

                // Passing true creates the table only if it is absent.
                ScanDao.createTable(db, true);
            }
            if (oldVersion <= 7) {
                db.execSQL("ALTER TABLE HISTORY ADD PLAY_COUNT INTEGER DEFAULT 0");
            }
            if (oldVersion <= 8) {
                db.execSQL("ALTER TABLE SONG ADD STATUS INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD LAST_UD_STATUS INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE SONG ADD PHOTO_NAME TEXT");
                db.execSQL("ALTER TABLE PLAYLIST ADD CPHOTO INTEGER DEFAULT 0");

                // Every existing song gets SongUtils.maxTitleNumber as its title number, and a
                // preference flag is set in the same step.
                db.execSQL("ALTER TABLE SONG ADD TITLE_NUM INTEGER DEFAULT "+ SongUtils.maxTitleNumber);
                PreferenceHelper.setUpdateTitleNum(mContext, true);
            }
            if (oldVersion <= 10) {
                db.execSQL("ALTER TABLE PLAYLIST ADD POS INTEGER DEFAULT 0");
            }
            if (oldVersion <= 11) {
                BookmarkDao.createTable(db, true);
                HistoryBrowserDao.createTable(db, true);
            }
            if (oldVersion <= 12) {
                LyricDao.createTable(db, true);
            }
            // From version 13 on the checks also require newVersion to reach the step, so an
            // upgrade to an earlier target stops before it.
            if (oldVersion < 13 && newVersion >= 13) {
                db.execSQL("ALTER TABLE SONG ADD CUSTOM_PHOTO_LAST_MODIFIED LONG DEFAULT 0");
            }
            if (oldVersion < 14 && newVersion >= 14) {
                // A LYRIC table made by the <= 12 step already holds SONG_ID; only a version 13 one lacks it.
                if (oldVersion > 12) db.execSQL("ALTER TABLE LYRIC ADD SONG_ID TEXT");
                // Adds one to every stored play count, e.g. 4 becomes 5.
                db.execSQL("UPDATE HISTORY SET PLAY_COUNT = PLAY_COUNT + 1");
            }
            if (oldVersion < 15 && newVersion >= 15) {
                SearchHistoryDao.createTable(db, true);
            }
            if (oldVersion < 16 && newVersion >= 16) {
                // SEARCH_HISTORY made by the previous step (below 15) already holds TYPE; only a version 15 one lacks it.
                if (oldVersion >= 15) db.execSQL("ALTER TABLE SEARCH_HISTORY ADD TYPE INTEGER");
            }
        } catch (SQLException e) {
            // On any failing statement the whole schema is rebuilt: all tables are dropped and
            // recreated empty, so stored rows are lost but the layout matches the current
            // entities.
            e.printStackTrace();
            DaoMaster.dropAllTables(db, true);
            DaoMaster.createAllTables(db, true);
        }
    }

    private interface Migration {
        void runMigration(Database db);

        Integer getVersion();
    }

    /**
     * Migration tied to version 2; its createTable calls pass false, so they fail if the tables
     * already exist.
     */
    private static class MigrationV2 implements Migration {

        @Override
        public void runMigration(Database db) {
            // create the HistoryDao's table and the PlayedPosition's table
            HistoryDao.createTable(db, false);
            PlayedPositionDao.createTable(db, false);
        }

        @Override
        public Integer getVersion() {
            return 2;
        }
    }
}
