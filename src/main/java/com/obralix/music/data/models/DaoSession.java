/*
 * Builds a greenDAO session over one database that owns one data access object per stored entity,
 * twelve in all, covering music, playlist, history, lyric, search and browser data. The
 * constructor copies each shared table config from the given map and gives the copy an identity
 * scope of the requested type. It then builds the DAO on that copy and registers it under its
 * entity class. Callers reach each table through its getter, and clear empties every identity
 * scope so later loads build their objects again from the database.
 */
package com.obralix.music.data.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import app.web.Bookmark;
import app.web.BrowserHistory;
import com.obralix.music.ui.browser.models.BookmarkDao;
import com.obralix.music.ui.browser.models.HistoryBrowserDao;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per table, cloned from the map passed to the constructor; each carries this
     * session's own identity scope, which clear empties.
     */
    private final DaoConfig songDaoConfig;
    private final DaoConfig folderDaoConfig;
    private final DaoConfig playlistDaoConfig;
    private final DaoConfig joinSongWithPlayListDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig playedPositionDaoConfig;
    private final DaoConfig scanDaoConfig;
    private final DaoConfig audioBookDaoConfig;
    private final DaoConfig lyricDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig historyBrowserDaoConfig;

    /**
     * Each DAO is built on the matching config field above and registered under its entity class,
     * so the base session's generic calls reach the same instance the getter returns.
     */
    private final SongDao songDao;
    private final FolderDao folderDao;
    private final PlaylistDao playlistDao;
    private final JoinSongWithPlayListDao joinSongWithPlayListDao;
    private final HistoryDao historyDao;
    private final PlayedPositionDao playedPositionDao;
    private final ScanDao scanDao;
    private final AudioBookDao audioBookDao;
    private final LyricDao lyricDao;
    private final SearchHistoryDao searchHistoryDao;
    private final BookmarkDao bookmarkDao;
    private final HistoryBrowserDao historyBrowserDao;

    /**
     * Every DAO class named below must have an entry in daoConfigMap: a missing one makes get
     * return null, and the clone call then throws a NullPointerException before the session is
     * usable.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here out of the config held in the shared map,
        // so two sessions made from the same map do not share cached entities.
        songDaoConfig = daoConfigMap.get(SongDao.class).clone();
        songDaoConfig.initIdentityScope(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).clone();
        folderDaoConfig.initIdentityScope(type);

        playlistDaoConfig = daoConfigMap.get(PlaylistDao.class).clone();
        playlistDaoConfig.initIdentityScope(type);

        joinSongWithPlayListDaoConfig = daoConfigMap.get(JoinSongWithPlayListDao.class).clone();
        joinSongWithPlayListDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        playedPositionDaoConfig = daoConfigMap.get(PlayedPositionDao.class).clone();
        playedPositionDaoConfig.initIdentityScope(type);

        scanDaoConfig = daoConfigMap.get(ScanDao.class).clone();
        scanDaoConfig.initIdentityScope(type);

        audioBookDaoConfig = daoConfigMap.get(AudioBookDao.class).clone();
        audioBookDaoConfig.initIdentityScope(type);

        lyricDaoConfig = daoConfigMap.get(LyricDao.class).clone();
        lyricDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        historyBrowserDaoConfig = daoConfigMap.get(HistoryBrowserDao.class).clone();
        historyBrowserDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, since a greenDAO DAO
        // takes its scope from the config handed to it. The session is passed so DAOs such as
        // FolderDao can attach it to the entities they load.
        songDao = new SongDao(songDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        playlistDao = new PlaylistDao(playlistDaoConfig, this);
        joinSongWithPlayListDao = new JoinSongWithPlayListDao(joinSongWithPlayListDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        playedPositionDao = new PlayedPositionDao(playedPositionDaoConfig, this);
        scanDao = new ScanDao(scanDaoConfig, this);
        audioBookDao = new AudioBookDao(audioBookDaoConfig, this);
        lyricDao = new LyricDao(lyricDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
        historyBrowserDao = new HistoryBrowserDao(historyBrowserDaoConfig, this);

        // Registration binds each entity class to its DAO for the base session's generic insert,
        // update, delete and load calls; the browser history entity is served by HistoryBrowserDao
        // and bookmarks by BookmarkDao.
        registerDao(Song.class, songDao);
        registerDao(Folder.class, folderDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(JoinSongWithPlayList.class, joinSongWithPlayListDao);
        registerDao(History.class, historyDao);
        registerDao(PlayedPosition.class, playedPositionDao);
        registerDao(Scan.class, scanDao);
        registerDao(AudioBook.class, audioBookDao);
        registerDao(Lyric.class, lyricDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(BrowserHistory.class, historyBrowserDao);
    }
    
    /**
     * Empties the identity scope of all twelve tables, so later loads build fresh objects from the
     * database instead of returning cached ones; the rows themselves are untouched.
     */
    public void clear() {
        songDaoConfig.clearIdentityScope();
        folderDaoConfig.clearIdentityScope();
        playlistDaoConfig.clearIdentityScope();
        joinSongWithPlayListDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
        playedPositionDaoConfig.clearIdentityScope();
        scanDaoConfig.clearIdentityScope();
        audioBookDaoConfig.clearIdentityScope();
        lyricDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        bookmarkDaoConfig.clearIdentityScope();
        historyBrowserDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO built in the constructor; none creates a new one per
     * call.
     */
    public SongDao getSongDao() {
        return songDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public PlaylistDao getPlaylistDao() {
        return playlistDao;
    }

    public JoinSongWithPlayListDao getJoinSongWithPlayListDao() {
        return joinSongWithPlayListDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public PlayedPositionDao getPlayedPositionDao() {
        return playedPositionDao;
    }

    public ScanDao getScanDao() {
        return scanDao;
    }

    public AudioBookDao getAudioBookDao() {
        return audioBookDao;
    }

    public LyricDao getLyricDao() {
        return lyricDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public HistoryBrowserDao getHistoryBrowserDao() {
        return historyBrowserDao;
    }
}
