/*
 * Rebuilds the app's database file as a version 15 database with one playlist row and a search
 * history table that lacks its TYPE column. It then reopens the file through the application
 * module. The test passes when the playlist is still listed and a search history entry can be
 * saved and read back in the upgraded table.
 */
package com.obralix.music.data.local.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.obralix.music.data.models.DaoMaster;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.SearchHistory;
import com.obralix.music.data.models.sorts.PlaylistSort;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.ApplicationModule;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void aVersion15DatabaseKeepsItsPlaylistsAndGainsTheSearchHistoryType() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationModule module = ApplicationModule.getInstance();
        // The app's start-up thread opens the database first; then the file is made an older version's.
        while (module.getGreenDaoHelper() == null) {
            Thread.sleep(10);
        }
        module.destroy();
        app.deleteDatabase("local-music-db");
        SQLiteDatabase old = app.openOrCreateDatabase("local-music-db", 0, null);
        // Builds every table in its current shape; only SEARCH_HISTORY is then swapped for the
        // older one.
        DaoMaster.createAllTables(new StandardDatabase(old), false);
        // Version 15's search history had no TYPE column.
        old.execSQL("DROP TABLE SEARCH_HISTORY");
        old.execSQL("CREATE TABLE SEARCH_HISTORY (_id INTEGER PRIMARY KEY, TEXT TEXT, TIMESTAMP INTEGER NOT NULL)");
        old.execSQL("INSERT INTO PLAYLIST (PLAYLIST_NAME, FAVORITE, CREATED, MODIFIED, SORT_TYPE, IS_SORT_ASC, CPHOTO, POS)"
                + " VALUES ('Road trip', 0, 1, 1, 0, 1, 0, 0)");
        // Stored as the file's version, so the next open treats it as the older database; the
        // close below frees the file for that open.
        old.setVersion(15);
        old.close();

        GreenDAOHelper dao = module.getGreenDaoHelperOrInit(app);
        List<Playlist> playlists = dao.getPlaylistList(PlaylistSort.MANUAL, true, false);
        assertEquals(1, playlists.size());
        assertEquals("Road trip", playlists.get(0).getPlaylistName());
        dao.saveSearchHistory(new SearchHistory(null, "rain", 1L, 1));
        assertEquals("rain", dao.getAllSearchHistory(false).get(0).getText());
    }
}
