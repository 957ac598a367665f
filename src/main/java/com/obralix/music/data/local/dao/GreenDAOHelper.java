/*
 * Wraps one greenDAO DaoSession and turns app actions into reads and writes on the song, folder,
 * playlist, playlist-join, audio-book, play-history, played-position, lyric, search-history, scan,
 * bookmark and browser-history tables. Most song queries apply the same filters: not excluded, not
 * in trash, Status 0 and, when preferences set a minimum duration, at least that long. They apply
 * them either as QueryBuilder conditions or as raw SQL appended after greenDAO's own SELECT, where
 * the song table has the alias T. Many writes post an Event on the default EventBus, while the
 * ...WithoutFireEvent and ...NoEvt variants do not. Query methods store the current minimum
 * duration in the shared ignoreSongDuration field for the raw-SQL builders, several list methods
 * check isFirstTime to hand back songFrgList once, and most methods do nothing or return an empty
 * result when the session is null.
 */
package com.obralix.music.data.local.dao;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.browser.BrowserEvent;
import app.db.CursorUtils;
import app.event.Event;
import app.event.EventType;
import storage.FileAccessUtils;
import app.locale.AppContextProvider;
import io.reactivex.internal.observers.EmptyCompletableObserver;
import app.playlist.PlaylistDefaults;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import app.util.SongUtils;
import app.web.Bookmark;
import app.web.BrowserHistory;

import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import com.blankj.utilcode.util.CollectionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.AudioBookDao;
import com.obralix.music.data.models.DaoSession;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.FolderDao;
import com.obralix.music.data.models.History;
import com.obralix.music.data.models.HistoryDao;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.JoinSongWithPlayListDao;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.LyricDao;
import com.obralix.music.data.models.PlayedPosition;
import com.obralix.music.data.models.PlayedPositionDao;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.PlaylistDao;
import com.obralix.music.data.models.Scan;
import com.obralix.music.data.models.ScanDao;
import com.obralix.music.data.models.SearchHistory;
import com.obralix.music.data.models.SearchHistoryDao;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.SongCustomModel;
import com.obralix.music.data.models.SongDao;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.data.models.sorts.TrashSort;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.browser.models.BookmarkDao;
import com.obralix.music.ui.browser.models.HistoryBrowserDao;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import ui.audiofilter.AudioFilterType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;

import org.greenrobot.eventbus.EventBus;

public class GreenDAOHelper {

    public static final String TAG = "GreenDAOHelper";
    /**
     * Fixed primary key of the one row the scan table is meant to hold; saveScanLastTime updates
     * or inserts exactly this row, and getScanLastTime reads the first row it finds.
     */
    public static final long SCAN_ID_UNIQUE = 1;
    /**
     * Caps the most-played and history song lists at 200 rows and, divided by ten, the
     * search-history list at 20 entries.
     */
    public static final int HISTORY_LIMIT = 200;
    /**
     * getRecentlyFoldersList stops reading its cursor after this many folders, so at most 20
     * recent folders are returned.
     */
    public static final int RECENT_FOLDER_LIMIT = 20;
    /**
     * Chunk size used by removeSongsOutPlaylist: each chunk's ids become one IN clause, so with
     * the extra playlist id a query binds at most 991 values, below the 999 bound-variable limit
     * that older SQLite builds enforce per statement.
     */
    public static int MAX_VARIABLE_NUMBER = 990;
    private Context mContext;
    /**
     * When this is null, most methods skip their work and return an empty list, null, false, 0 or
     * Song.EMPTY_SONG, each method choosing its own fallback as noted on it.
     */
    private DaoSession mDaoSession;
    /**
     * Minimum song duration last read from preferences by whichever query method ran most
     * recently; the raw-SQL builders splice it into a strict Duration > test, and 0 lets every
     * length through.
     */
    long ignoreSongDuration = 0;
    /**
     * Refreshed from SongUtils.getMaxDurationSetting by getBaseQueryBuilderSong and
     * getLastAddedSongList.
     */
    long ignoreSize = 0;

    /**
     * When true, the next call to getSongList(sort, asc), getSongListIgnoreSongDuration or one of
     * the ...WithOut... list methods returns songFrgList without querying and resets the flag to
     * false, so the shortcut serves exactly one call.
     */
    private boolean isFirstTime = false;
    /**
     * List handed back by that one-shot path; each of those methods clears it after running a real
     * query.
     */
    private List<Song> songFrgList = new ArrayList<>();

    /**
     * The context is used for string resources, preferences, ExcludeHelper lookups and file
     * deletion; the session is used for every table access.
     */
    public GreenDAOHelper(Context context, DaoSession daoSession) {
        mContext = context;
        mDaoSession = daoSession;
    }

    //// SONG ////

    public void saveSong(Song song) {
        // greenDAO save updates the row when the song already has a primary key and inserts it
        // otherwise; no event is posted, so listeners are not told about the change.
        if (mDaoSession != null && song != null) {
            mDaoSession.getSongDao().save(song);
        }
    }

    /**
     * Batch form of saveSong in one transaction; null or empty lists are ignored, and nothing is
     * merged from stored rows, unlike saveSongs, which first copies stored attributes from rows
     * with the same path.
     */
    public void saveSongsWithoutCheck(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            mDaoSession.getSongDao().saveInTx(songs);
        }
    }

    public void insertOrReplaceSong(Song song) {
        if (mDaoSession != null && song != null) {
            // The song's parent directory decides its folder: a Folder row with that path is
            // reused, otherwise one is built from the directory's name, path and last-modified
            // time, so folder queries can find the song by FolderId.
            File songFile = new File(song.data);
            File directory = songFile.getParentFile();
            // If the directory no longer exists on disk, the song keeps whatever folder id it
            // already carried.
            if (directory.exists()) {
                Folder folder = getFolderByPath(directory.getPath());
                if (folder == null) {
                    folder = new Folder(directory.getName()/*folderName*/, directory.getPath()/*path*/, directory.lastModified()/*createdTime*/);
                    // saveFolder looks the path up again and saves; greenDAO writes the generated
                    // key back into the new folder object, which is why the next step can read its
                    // id.
                    saveFolder(folder);
                }
                song.setFolderId(folder.getId());
            }
            AbstractDao songDao = mDaoSession.getSongDao();
            // Clearing the song DAO's identity scope makes later loads build fresh Song objects
            // instead of returning cached instances that no longer match the replaced row.
            songDao.detachAll();
            // SQLite INSERT OR REPLACE: a row that conflicts on a key is replaced instead of the
            // insert failing, and a song without an id gets a new row.
            songDao.insertOrReplace(song);

            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }
    }

    public Song updateCphotoSong(long id, int type, boolean cphoto, String photoName) {
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            // getSong gives null for an unknown id; it is swapped for Song.EMPTY_SONG so callers
            // always receive an object.
            Song song = getSong(id);
            if (song == null) {
                song = Song.EMPTY_SONG;
            }
            // The photo fields change only when the song's cursor id equals the type argument;
            // otherwise the song is returned as loaded and no event is posted.
            if (song.getCursorId() == type) {
                song.setCphoto(cphoto);
                song.setPhotoName(photoName);
                // Records the moment the custom photo was set, in milliseconds since the epoch,
                // alongside the new name and flag.
                song.setCustomPhotoLastModified(System.currentTimeMillis());
                songDao.update(song);

                EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
            }
            return song;
        }
        return Song.EMPTY_SONG;
    }

    public void updateSong(Song song) {
        if (mDaoSession != null && song != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            // The title number is recomputed from the current title before the update, because
            // title sorts in this class order by TitleNum first and then Title; a stale number
            // would keep a renamed song in its old position.
            song.setTitleNum(SongUtils.parseTitleNumber(song.title));
            songDao.update(song);

            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Batch update in one transaction with no event; callers that need listeners refreshed post it
     * themselves or call updateSongs.
     */
    public void updateSongsNoEvt(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            mDaoSession.getSongDao().updateInTx(songs);
        }
    }

    public void updateSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            AbstractDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                // Each song is updated on its own, so a row that throws is reported to Crashlytics
                // and skipped while the remaining songs are still written; one SONG_LIST_CHANGED
                // follows the loop, even if every update failed.
                try {
                    SongUtils.ensureCustomPhotoTimestamp(song);
                    songDao.update(song);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Appends to songList each song of baseSongList whose cursor id is not in the hidden set; with
     * a null or empty set all of them are appended. songList is the output and is never cleared,
     * so excludeFolders accumulates over several folders. Example: hidden {3} and base cursor ids
     * [1, 3, 5] append songs 1 and 5.
     */
    private void filterSongsForIncludeFolder(List<Song> songList, Set<Integer> songExcludeHiddenList, List<Song> baseSongList) {
        if (songExcludeHiddenList != null && !songExcludeHiddenList.isEmpty()) {
            for (Song song : baseSongList) {
                //check song isn't song hidden
                if (!songExcludeHiddenList.contains(song.getCursorId())) {
                    songList.add(song);
                }
            }
        } else {
            songList.addAll(baseSongList);
        }
    }

    public void saveSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            AbstractDao songDao = mDaoSession.getSongDao();
            // An empty song table marks the first scan; then there is no stored row to merge from
            // and the songs are saved as scanned.
            boolean isFirstSong = (songDao.count() == 0);
            // Update some exist songs when scan, so that retain some attributes of songs when update...
            HashMap<Integer, Integer> cursorIdChangedMap = new HashMap<>(); //save old songId & new songId
            if (!isFirstSong) { //check if the first scan
                for (Song song : songs) {
                    //if file song is existed in app
                    if (song != null) {
                        try {
                            // Matching is by file path rather than cursor id, since the same
                            // file's cursor id can differ between scans; copying the stored
                            // primary key makes saveInTx update that row instead of adding a
                            // second one.
                            Song exsistSong = getSongByPath(song.getData());
                            if (exsistSong != null) { //update attr for song when scan
                                // Exclusion, album, artist, id, photo, title, title number, year,
                                // track number and trash fields come from the stored row, so a
                                // rescan keeps the values the app stored instead of the scanner's.
                                song.setExcludeOnlySongList(exsistSong.getExcludeOnlySongList());
                                song.setExclude(exsistSong.getExclude());
                                song.setAlbumName(exsistSong.getAlbumName());
                                song.setArtistName(exsistSong.getArtistName());
                                song.setId(exsistSong.getId());
                                song.setCphoto(exsistSong.getCphoto());
                                song.setPhotoName(exsistSong.getPhotoName());
                                song.setTitle(exsistSong.getTitle());
                                song.setTitleNum(exsistSong.getTitleNum());
                                song.setYear(exsistSong.getYear());
                                song.setTrackNumber(exsistSong.getTrackNumber());
                                // The stored genre wins only when it is non-empty; a blank stored
                                // genre lets the scanned genre through.
                                if (exsistSong.getGenreName() != null && !exsistSong.getGenreName().isEmpty()) {
                                    song.setGenreName(exsistSong.getGenreName());
                                }
                                song.setTrash(exsistSong.isTrash());
                                song.setTimeGoTrash(exsistSong.getTimeGoTrash());

                                SongUtils.ensureCustomPhotoTimestamp(song);
                                // Example: the stored row for a path has cursor id 15 and the scan
                                // reports 42; the map gets 15 → 42, and after the save audio-book
                                // rows whose TrackId is 15 are moved to 42.
                                if (song.getCursorId() != exsistSong.getCursorId()) { //save old songId to update audioBook
                                    cursorIdChangedMap.put(exsistSong.getCursorId(), song.getCursorId());
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one song is logged, and that song is then saved with
                            // only its scanned values.
                            DebugLog.loge(e);
                        }
                    }
                }
            }

            // saveInTx inserts songs that still have no key and updates those that received a
            // stored id above, all in a single transaction, before audio-book track ids are moved.
            songDao.saveInTx(songs);

            //update songId changes to audioBook table
            updateAudioBookCursorChanged(cursorIdChangedMap);
        }
    }

    /**
     * Removes each join row linking the song id to the favorites playlist, duplicates included,
     * one delete per row; nothing happens and no event fires when there is no favorites playlist
     * or no link.
     */
    public void removeSongOutFavorite(long songId) {
        if (mDaoSession != null) {
            Playlist playlistFavorite = getFavoritesPlaylist();
            if (playlistFavorite == null) {
                return;
            }
            AbstractDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> list = joinSongWithPlayListDao.queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistFavorite.getId()))
                    .build().list();
            if (list != null && list.size() > 0) {
                for (JoinSongWithPlayList joinSongWithPlayList : list) {
                    joinSongWithPlayListDao.delete(joinSongWithPlayList);
                }

                Event event = new Event(EventType.PLAYLIST_CHANGED);
                // The event's timestamp field carries the playlist id so listeners can tell which
                // playlist changed; other playlist methods below use the field the same way.
                event.setTimestamp(playlistFavorite.getId());
                EventBus.getDefault().post(event);
            }
        }
    }

    public void addToFavorite(Song currentSong) {
        if (currentSong == null) return;
        Playlist playlistFavorite = getFavoritesPlaylist();
        // The favorites playlist is created on first use and then re-read by its Favorite flag to
        // get the stored row with its generated id.
        if (playlistFavorite == null) {
            saveFavoritesPlaylist();
            playlistFavorite = getFavoritesPlaylist();
        }
        // The existence check keeps at most one join row per song from this method; saveJoin then
        // posts PLAYLIST_CHANGED carrying the favorites id. Because isExistSongInPlayList answers
        // true without a session, nothing is saved then.
        if (!isExistSongInPlayList(currentSong.getId(), playlistFavorite.getId())) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlistFavorite.getId());
            join.setSongId(currentSong.getId());
            saveJoin(join);
        }
    }

    public Playlist saveFavoritesPlaylist() {
        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            Playlist playlistFavorite = new Playlist();
            playlistFavorite.setFavorite(true);
            // The current time in milliseconds is appended to the localized title, so the stored
            // name never equals the plain title; lookups find this playlist by its Favorite flag,
            // and getPlaylistByName maps the plain title back to it.
            playlistFavorite.setPlaylistName(mContext.getString(R.string.str_tab_favorite_title) + System.currentTimeMillis());
            playlistFavorite.setSortType(SongSort.MANUAL.getType());
            playlistFavorite.setIsSortAsc(1);

            // Each call creates another favorites row without checking for one; addToFavorite and
            // getSysPlaylistList call getFavoritesPlaylist first and only come here when it
            // returned null.
            playlistDao.save(playlistFavorite);
            EventBus.getDefault().post(new Event(EventType.PLAYLIST_LIST_CHANGED));
            return playlistFavorite;
        } else {
            return null;
        }
    }

    public Playlist getFavoritesPlaylistWithoutFireEvent() {
        // Creates the favorites playlist only when none exists, with the same fields as
        // saveFavoritesPlaylist but without posting PLAYLIST_LIST_CHANGED; the result is
        // re-queried so the caller gets the stored row. Null without a session.
        Playlist result = getFavoritesPlaylist();
        if (result == null && mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            Playlist playlistFavorite = new Playlist();
            playlistFavorite.setFavorite(true);
            playlistFavorite.setPlaylistName(mContext.getString(R.string.str_tab_favorite_title) + System.currentTimeMillis());
            playlistFavorite.setSortType(SongSort.MANUAL.getType());
            playlistFavorite.setIsSortAsc(1);

            playlistDao.save(playlistFavorite);
            result = getFavoritesPlaylist();
        }
        return result;
    }

    public void removeSongOutPlaylist(long songId, long playlistId) {
        if (mDaoSession != null) {
            AbstractDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            // All join rows for this song and playlist pair are deleted in one transaction; the
            // event fires only when at least one row was found.
            List<JoinSongWithPlayList> list = joinSongWithPlayListDao.queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                    .build().list();
            if (list != null && list.size() > 0) {
                joinSongWithPlayListDao.deleteInTx(list);
                Event event = new Event(EventType.PLAYLIST_CHANGED);
                event.setTimestamp(playlistId);
                EventBus.getDefault().post(event);
            }
        }
    }

    public void removeSongsOutPlaylist(List<Song> songs, long playlistId) {
        // The song list is handed to SongUtils.partitionList with MAX_VARIABLE_NUMBER, and each
        // resulting sublist's ids go into one IN query, so every query binds the sublist's size
        // plus one value for the playlist id.
        List<List<Song>> listPartition = SongUtils.partitionList(songs, MAX_VARIABLE_NUMBER);
        List<JoinSongWithPlayList> listDeleted = new ArrayList<>();
        AbstractDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
        for (List<Song> songList : listPartition) {
            if (mDaoSession != null) {
                List<Long> ids = new ArrayList<>();
                for (Song song : songList) {
                    // Null songs and songs without a primary key are skipped, because a null id
                    // cannot match any SongId value.
                    if (song != null && song.getId() != null) {
                        ids.add(song.getId());
                    }
                }
                listDeleted.addAll(joinSongWithPlayListDao.queryBuilder()
                        .where(JoinSongWithPlayListDao.Properties.SongId.in(ids),
                                JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                        .build().list());
            }
        }
        // Matches from every chunk are deleted in one transaction, followed by a single
        // PLAYLIST_CHANGED for the playlist.
        if (listDeleted.size() > 0) {
            joinSongWithPlayListDao.deleteInTx(listDeleted);
            Event event = new Event(EventType.PLAYLIST_CHANGED);
            event.setTimestamp(playlistId);
            EventBus.getDefault().post(event);
        }
    }

    public void removeSongListFromPlaylist(List<Song> songs, long playlistId) {
        // Same outcome as removeSongsOutPlaylist but with one query per song instead of chunked IN
        // clauses, then one batched delete and one event if anything matched.
        if (mDaoSession != null) {
            AbstractDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> listDeleted = new ArrayList<>();
            for (Song s : songs) {
                List<JoinSongWithPlayList> list = joinSongWithPlayListDao.queryBuilder()
                        .where(JoinSongWithPlayListDao.Properties.SongId.eq(s.getId()),
                                JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                        .build().list();
                if (list != null && list.size() > 0) {
                    listDeleted.addAll(list);
                }
            }
            if (listDeleted.size() > 0) {
                joinSongWithPlayListDao.deleteInTx(listDeleted);
                Event event = new Event(EventType.PLAYLIST_CHANGED);
                event.setTimestamp(playlistId);
                EventBus.getDefault().post(event);
            }
        }
    }

    public void restoreSongsOutTrash(List<Song> songs) {
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            // The song objects passed in are modified in place: trash flag cleared and trash time
            // reset to 0, then all are written in one transaction.
            for (Song song : songs) {
                song.setTrash(false);
                song.setTimeGoTrash(0);
            }
            songDao.updateInTx(songs);

            EventBus.getDefault().post(new Event(EventType.TRASH_RESTORE_SUCCESS));
            // Restored songs match the Trash = false filter of the other list queries again, so
            // song lists are told to refresh as well as the trash screen.
            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }
    }

    public void putSongsToTrash(List<Song> songs) {
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                song.setTrash(true);
                // The trash time is stored in seconds: 1,000,000 ms becomes 1,000.
                // getSongListOfTrash compares its timeGoTrash argument with this column, so that
                // argument must be in seconds too. No event is posted here.
                song.setTimeGoTrash(System.currentTimeMillis() / 1000L);
            }
            songDao.updateInTx(songs);
        }
    }

    public List<Song> getSongListOfTrash(TrashSort sortType, boolean isAsc, long timeGoTrash) {
        long start = System.currentTimeMillis();
        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            Property sort = null;
            // Each TrashSort value maps to one song column; the chosen column orders the trashed
            // songs ascending or descending by isAsc.
            if (sortType == TrashSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == TrashSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == TrashSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == TrashSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == TrashSort.TIME_DELETION) {
                sort = SongDao.Properties.TimeGoTrash;
            }

            List<WhereCondition> params = new ArrayList<>();
            // Excluded songs are left out of the trash list as well; only songs flagged as trashed
            // are read.
            params.add(SongDao.Properties.Exclude.eq(false));
            params.add(SongDao.Properties.Trash.eq(true));
            if (ignoreSongDuration > 0) {
                params.add(SongDao.Properties.Duration.ge(ignoreSongDuration));
            }
            // When positive, only songs trashed at or after this second are kept; 0 turns the
            // cut-off off.
            if (timeGoTrash > 0) {
                params.add(SongDao.Properties.TimeGoTrash.ge(timeGoTrash));
            }

            // Status 0 and the collected conditions are combined with AND, and string columns sort
            // with the localized collation.
            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder()
                    .where(SongDao.Properties.Status.eq(0), params.toArray(new WhereCondition[0]));
            if (isAsc) {
                songQueryBuilder.orderAsc(sort);
            } else {
                songQueryBuilder.orderDesc(sort);
            }

            List<Song> result = songQueryBuilder.build().list();

            Log.d("GreenDAOHelper", "getSongList(songSort) time: " + (System.currentTimeMillis() - start));
            return result;
        }
        return new ArrayList<>();
    }

    public boolean includeSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            for (Song song : songs) {
                song.setExclude(false);
                // Every song is marked not excluded with ExcludeOnlySongList set to true.
                // ExcludeHelper.postSongListChanged runs on both branches, so listeners refresh
                // even when nothing was written; the return value tells whether anything was.
                song.setExcludeOnlySongList(true);
            }
            mDaoSession.getSongDao().updateInTx(songs);
            ExcludeHelper.postSongListChanged();
            return true;
        } else {
            DebugLog.logi("Dao session or songs is null");
            ExcludeHelper.postSongListChanged();
        }
        return false;
    }

    public void excludeSongs(List<Song> songs, boolean onlySongList) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            AbstractDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                // Flags are set on the given objects and saved in one transaction, where save
                // updates songs with ids and inserts the others; the same songs are then passed to
                // MusicPlayer.removeSongsFromQueue before the change is announced.
                song.setExclude(true);
                song.setExcludeOnlySongList(onlySongList);
            }
            songDao.saveInTx(songs);
            MusicPlayer.removeSongsFromQueue(songs);
            ExcludeHelper.postSongListChanged();
        }
    }

    public void includeSongByIds(List<Integer> songIds, kotlin.jvm.functions.Function1<Boolean, Void> callBack) {
        if (mDaoSession != null && songIds.size() > 0) {
            // Step one removes the ids from the stored excluded-songs list; step two finds the
            // folders still excluded by path; step three reads excluded, untrashed songs outside
            // those folders; step four keeps those whose cursor id was passed and clears their
            // flag.
            ExcludeHelper.removeFromExcludedSongs(mContext, songIds);
            // Songs inside a folder that is still excluded stay excluded even if their id was
            // passed, because the FolderId NOT IN test removes them from the candidates.
            List<Long> folderIds = getListFolderIdByPaths(ExcludeHelper.getExcludedFolderPaths(mContext));
            List<Song> includeSongList = mDaoSession.getSongDao().queryBuilder().where(SongDao.Properties.Exclude.eq(true), SongDao.Properties.Trash.eq(false),
                    SongDao.Properties.FolderId.notIn(folderIds)).build().list();
            // Having no candidates counts as success: listeners are told to refresh and the
            // callback receives true.
            if (CollectionUtils.isEmpty(includeSongList)) {
                ExcludeHelper.postSongListChanged();
                if (callBack != null) {
                    callBack.invoke(true);
                }
                return;
            }
            List<Song> result = getFinalExcludeSongList(songIds, includeSongList);
            // getFinalExcludeSongList keeps only candidates whose cursor id is in songIds, and
            // includeSongs reports whether any were written.
            boolean success = includeSongs(result);
            if (callBack != null) {
                callBack.invoke(success);
            }
        } else {
            // An empty id list or a missing session reports false to the callback without touching
            // anything.
            if (callBack != null) {
                callBack.invoke(false);
            }
        }
    }

    public void removeSongInAudioBook(long songId) {
        if (mDaoSession != null) {
            // The argument is compared with AudioBook.TrackId, which holds song cursor ids
            // elsewhere in this class, and only the single row getAnAudioBook returns is deleted.
            AudioBook audioBook = getAnAudioBook(songId);
            AbstractDao audioBookDao = mDaoSession.getAudioBookDao();
            if (audioBookDao != null && audioBook != null) {
                audioBookDao.delete(audioBook);
                EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_LIST_CHANGED));
            }
        }
    }

    public void removeSongListFromAudioBook(List<Song> songs) {
        if (mDaoSession != null) {
            AbstractDao audioBookDao = mDaoSession.getAudioBookDao();
            List<AudioBook> listDeleted = new ArrayList<>();
            for (Song s : songs) {
                // Rows are matched by each song's cursor id; all matches go into one delete
                // transaction and one AUDIO_BOOK_LIST_CHANGED.
                List<AudioBook> list = audioBookDao.queryBuilder()
                        .where(AudioBookDao.Properties.TrackId.eq(s.getCursorId()))
                        .build().list();
                if (list != null && list.size() > 0) {
                    listDeleted.addAll(list);
                }
            }
            if (listDeleted.size() > 0) {
                audioBookDao.deleteInTx(listDeleted);
                EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_LIST_CHANGED));
            }
        }
    }

    public List<Song> getLastAddedSongList(long secondFilter) {
        // secondFilter is compared with DateAdded using >=, so it must be in the same unit the
        // scanner stored there. Consecutive where calls are ANDed by greenDAO, and the two
        // branches differ only in the minimum-duration test; newest DateAdded comes first.
        ignoreSongDuration = SongUtils.getMinDurationPref();
        ignoreSize = SongUtils.getMaxDurationSetting();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            List<Song> songList;
            if (ignoreSongDuration == 0) {
                songList = songDao.queryBuilder().preferLocalizedStringOrder().where(SongDao.Properties.DateAdded.ge(secondFilter))
                        .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0))
                        .orderDesc(SongDao.Properties.DateAdded).build().list();
            } else {
                songList = songDao.queryBuilder().preferLocalizedStringOrder().where(SongDao.Properties.Duration.ge(ignoreSongDuration), SongDao.Properties.DateAdded.ge(secondFilter))
                        .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0))
                        .orderDesc(SongDao.Properties.DateAdded).build().list();
            }
            return songList;
        } else {
            return new ArrayList<>();
        }
    }

    private static String folderLikePattern(String path) {
        // Adds a separator only when missing, so /music and /music/ both become /music/%. The
        // separator keeps /music from also matching /musicbox/a.mp3, while % spans any characters,
        // so files in subfolders match too. An underscore in a path is itself a LIKE wildcard for
        // one character.
        return path.endsWith(File.separator) ? path + "%" : path + File.separator + "%";
    }

    public List<Song> getAllSongInFolder(List<String> locations, long milliseconds) {
        if (mDaoSession != null && locations != null && !locations.isEmpty()) {
            List<Song> songList = new ArrayList<>();
            List<String> selectedFolderList = locations;
            AbstractDao songDao = mDaoSession.getSongDao();
            try {
                QueryBuilder songQueryBuilder = songDao.queryBuilder();
                // greenDAO's whereOr takes at least two conditions plus optional varargs, hence
                // three branches. Example: four locations give whereOr(p0, p1, [p2, p3]); one
                // location uses a plain where.
                if (selectedFolderList.size() > 2) {
                    List<WhereCondition> args = new ArrayList<>();
                    for (int i = 2; i < selectedFolderList.size(); i++) {
                        // A separator and a trailing % (the SQL wildcard) make each path match
                        // every file below it.
                        WhereCondition arg = SongDao.Properties.Data.like(folderLikePattern(selectedFolderList.get(i)));
                        args.add(arg);
                    }
                    WhereCondition[] arg = args.toArray(new WhereCondition[0]);
                    songQueryBuilder.whereOr(SongDao.Properties.Data.like(folderLikePattern(selectedFolderList.get(0))), SongDao.Properties.Data.like(folderLikePattern(selectedFolderList.get(1))), arg);
                } else if (selectedFolderList.size() == 2) {
                    songQueryBuilder.whereOr(SongDao.Properties.Data.like(folderLikePattern(selectedFolderList.get(0))), SongDao.Properties.Data.like(folderLikePattern(selectedFolderList.get(1))));
                } else {
                    songQueryBuilder.where(SongDao.Properties.Data.like(folderLikePattern(selectedFolderList.get(0))));
                }
                // A positive value is a minimum duration in the Duration column's unit, taken from
                // the argument rather than from preferences.
                if (milliseconds > 0) {
                    songQueryBuilder.where(SongDao.Properties.Duration.ge(milliseconds));
                }
                // Unlike most song queries, only Trash is tested here; excluded songs and any
                // Status are included.
                songQueryBuilder.where(SongDao.Properties.Trash.eq(false));
                songList.addAll(songQueryBuilder.build().list());
            } catch (Exception exc) {

            }
            // A swallowed query failure leaves this list empty instead of throwing to the caller.
            return songList;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Song> getAllSongInPlaylistWithoutCheck(Long playlistId) {
        if (mDaoSession != null) {
            List<Song> songList;
            // Inner join on the playlist's join rows, with no Exclude, Trash, Status or duration
            // filter and no ORDER BY; a song linked twice to the playlist appears twice.
            QueryBuilder<Song> songQueryBuilder = mDaoSession.getSongDao().queryBuilder().preferLocalizedStringOrder();
            songQueryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
            songList = songQueryBuilder.build().list();
            return songList;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Song> getAllSongInSongTable() {
        if (mDaoSession != null) {
            // Every song row, unfiltered and unordered; scanAndDeleteSongsDoestNotExist walks this
            // list to find missing files.
            List<Song> songList = mDaoSession.getSongDao().queryBuilder().build().list();
            return songList;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Playlist> getPlaylistsWFavorite(PlaylistSort sortType, boolean isAsc) {
        if (mDaoSession != null) {
            List<Playlist> playlists;
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            if (sortType == null) {
                sortType = PlaylistSort.NAME;
            }

            Property sort = null;

            if (sortType == PlaylistSort.NAME) {
                sort = PlaylistDao.Properties.PlaylistName;
            } else if (sortType == PlaylistSort.DATE_ADDED) {
                sort = PlaylistDao.Properties.Created;
            } else if (sortType == PlaylistSort.DATE_MODIFIED) {
                sort = PlaylistDao.Properties.Modified;
            }

            QueryBuilder<Playlist> playlistQueryBuilder = playlistDao.queryBuilder().preferLocalizedStringOrder();
            // notEq(true) keeps the favorites row out of the sorted query so it can be placed
            // first whatever the sort order.
            playlistQueryBuilder.where(PlaylistDao.Properties.Favorite.notEq(true));
            if (isAsc) {
                playlistQueryBuilder.orderAsc(sort);
            } else {
                playlistQueryBuilder.orderDesc(sort);
            }
            playlists = playlistQueryBuilder.build().list();
            if (playlists == null) {
                playlists = new ArrayList<>();
            }

            Playlist favoritesPlaylist = getFavoritesPlaylist();
            if (favoritesPlaylist != null) {
                // Example: playlists B and A sorted by name ascending, plus favorites F, give [F,
                // A, B].
                playlists.add(0, favoritesPlaylist);
            }
            return playlists;
        } else {
            return new ArrayList<>();
        }
    }

    public LazyList<Playlist> getPlaylistsWFavoriteFast() {
        if (mDaoSession != null) {
            // Every playlist, favorites included, with no ORDER BY, so the row order is whatever
            // SQLite yields; a LazyList loads entities on access and holds an open cursor until
            // closed or fully read. Returns null without a session, so callers must check.
            LazyList<Playlist> lazyList = mDaoSession.getPlaylistDao().queryBuilder().preferLocalizedStringOrder().build().listLazy();
            return lazyList;
        } else {
            return null;
        }
    }

    public List<Song> getAllSongsInAudioBook(SongSort sortType, boolean isAsc, long milliseconds) {
        if (mDaoSession != null) {
            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;

            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            List<AudioBook> audioBooks = getAudioBooks();
            // Without audio-book rows there is nothing to join and nothing to clean up, so an
            // empty list is returned at once.
            if (audioBooks == null || audioBooks.isEmpty()) {
                return new ArrayList<>();
            }
            AbstractDao songDao = mDaoSession.getSongDao();
            List<Song> songList;

            QueryBuilder<Song> songQueryBuilder1 = songDao.queryBuilder().preferLocalizedStringOrder();
            songQueryBuilder1.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false));

            if (milliseconds > 0) {
                songQueryBuilder1.where(SongDao.Properties.Duration.ge(milliseconds));
            }

            // Inner join from Song.CursorId to AudioBook.TrackId: only songs that have an
            // audio-book row are returned, and the join object supplies the table alias used by
            // the manual order clause.
            org.greenrobot.greendao.query.Join songQueryBuilder = songQueryBuilder1.join(SongDao.Properties.CursorId, AudioBook.class, AudioBookDao.Properties.TrackId);

            if (sortType != SongSort.MANUAL) {
                if (sort != null) {
                    if (isAsc) {
                        if (sort == SongDao.Properties.Title) {
                            // Title sorts put TitleNum before Title, the same column pair
                            // updateSong keeps in step.
                            songQueryBuilder1.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                        } else {
                            songQueryBuilder1.orderAsc(sort);
                        }
                    } else {
                        if (sort == SongDao.Properties.Title) {
                            songQueryBuilder1.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                        } else {
                            songQueryBuilder1.orderDesc(sort);
                        }
                    }
                }
            } else {
                // Manual order uses the audio-book row's Order column through the join alias,
                // since that column lives on the audio-book table, not on the song table.
                String where = songQueryBuilder.getTablePrefix() + ".\"" + AudioBookDao.Properties.Order.columnName + "\" ";
                songQueryBuilder1.orderRaw(isAsc ? (where + "ASC") : (where + "DESC"));
            }
            songList = songQueryBuilder1.build().list();

            // Every audio-book row whose track is neither in this result nor in the song table is
            // deleted. That removes entries whose song is gone from the device.
            if (songList != null && songList.size() > 0) {
                AbstractDao audioBookDao = mDaoSession.getAudioBookDao();
                List<AudioBook> removeList = new ArrayList<>();
                for (AudioBook audioBook : audioBooks) {
                    boolean isExisted = false;
                    for (Song songExit : songList) {
                        // Track ids are matched against cursor ids. A row whose song exists but
                        // was filtered out (excluded, trashed or too short) is kept, because
                        // getSongByCursorId still finds it.
                        if (audioBook.getTrackId() == songExit.cursorId) {
                            isExisted = true;
                            break;
                        }
                    }
                    // Check to filter song which exist in DB but not existing in Device..
                    if (!isExisted && getSongByCursorId(audioBook.getTrackId()) == null) {
                        removeList.add(audioBook);
                    }
                }

                if (removeList.size() > 0) {
                    // Deleted rows also leave the in-memory list, so the position map below is
                    // built only from rows that survive.
                    audioBooks.removeAll(removeList);
                    audioBookDao.deleteInTx(removeList);
                }

                // Example: rows {TrackId 4: Order 0, TrackId 8: Order 3}; the song with cursor id
                // 8 gets posInPlaylist 3, and a song with no entry in the map gets 0.
                HashMap<Integer, AudioBook> audioMap = new HashMap<>();
                for (AudioBook audio : audioBooks) {
                    audioMap.put(audio.getTrackId(), audio);
                }

                List<Song> songs = new ArrayList<>();
                for (Song song : songList) {
                    // The query does not test Status, so songs with a non-zero Status are dropped
                    // here after the cleanup.
                    if (song.getStatus() == 0) {
                        AudioBook audioBook = audioMap.get(song.getCursorId());
                        if (audioBook != null) {
                            song.setPosInPlaylist(audioBook.getOrder());
                        } else {
                            song.setPosInPlaylist(0);
                        }
                        song.setFromAudioBook(true);
                        songs.add(song);
                    }
                }
                return songs;
            } else {
                // When no song matches, rows whose track has no song row are deleted.
                for (AudioBook audioBook : audioBooks) {
                    // getSongByCursorId returns Song.EMPTY_SONG, not null, when its query throws,
                    // so such a row is kept rather than deleted.
                    if (getSongByCursorId(audioBook.getTrackId()) == null) {
                        mDaoSession.getAudioBookDao().delete(audioBook);
                    }
                }
            }
        }
        // Reached without a session and after the cleanup of the no-match branch, which still
        // returns an empty list.
        return new ArrayList<>();
    }

    public List<Song> getAllSongsInAudioBook(SongSort sortType, boolean isAsc) {
        if (mDaoSession != null) {
            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;

            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            // Same join, cleanup and position mapping as the overload above; the minimum duration
            // comes from the hide-short-songs preference instead of an argument, and stays 0 when
            // that preference is off.
            List<AudioBook> audioBooks = getAudioBooks();
            if (audioBooks == null || audioBooks.isEmpty()) {
                return new ArrayList<>();
            }
            AbstractDao songDao = mDaoSession.getSongDao();
            List<Song> songList;

            long milliseconds = 0;
            if (PreferenceHelper.isHideSong(mContext)) {
                milliseconds = PreferenceHelper.getDurationHideSong(mContext);
            }
            QueryBuilder<Song> songQueryBuilder1 = songDao.queryBuilder().preferLocalizedStringOrder();
            songQueryBuilder1.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false));

            if (milliseconds > 0) {
                songQueryBuilder1.where(SongDao.Properties.Duration.ge(milliseconds));
            }

            org.greenrobot.greendao.query.Join songQueryBuilder = songQueryBuilder1.join(SongDao.Properties.CursorId, AudioBook.class, AudioBookDao.Properties.TrackId);

            if (sortType != SongSort.MANUAL) {
                if (sort != null) {
                    if (isAsc) {
                        if (sort == SongDao.Properties.Title) {
                            songQueryBuilder1.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                        } else {
                            songQueryBuilder1.orderAsc(sort);
                        }
                    } else {
                        if (sort == SongDao.Properties.Title) {
                            songQueryBuilder1.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                        } else {
                            songQueryBuilder1.orderDesc(sort);
                        }
                    }
                }
            } else {
                String where = songQueryBuilder.getTablePrefix() + ".\"" + AudioBookDao.Properties.Order.columnName + "\" ";
                songQueryBuilder1.orderRaw(isAsc ? (where + "ASC") : (where + "DESC"));
            }

            songList = songQueryBuilder1.build().list();

            // A row is removed only when its track is missing from this result and also has no row
            // at all in the song table.
            if (songList != null && songList.size() > 0) {
                AbstractDao audioBookDao = mDaoSession.getAudioBookDao();
                List<AudioBook> removeList = new ArrayList<>();
                for (AudioBook audioBook : audioBooks) {
                    boolean isExisted = false;
                    for (Song songExit : songList) {
                        if (audioBook.getTrackId() == songExit.cursorId) {
                            isExisted = true;
                            break;
                        }
                    }
                    // Check to filter song which exist in DB but not existing in Device..
                    if (!isExisted && getSongByCursorId(audioBook.getTrackId()) == null) {
                        removeList.add(audioBook);
                    }
                }

                if (removeList.size() > 0) {
                    audioBooks.removeAll(removeList);
                    audioBookDao.deleteInTx(removeList);
                }

                HashMap<Integer, AudioBook> audioMap = new HashMap<>();
                for (AudioBook audio : audioBooks) {
                    audioMap.put(audio.getTrackId(), audio);
                }

                List<Song> songs = new ArrayList<>();
                for (Song song : songList) {
                    if (song.getStatus() == 0) {
                        AudioBook audioBook = audioMap.get(song.getCursorId());
                        if (audioBook != null) {
                            song.setPosInPlaylist(audioBook.getOrder());
                        } else {
                            song.setPosInPlaylist(0);
                        }
                        song.setFromAudioBook(true);
                        songs.add(song);
                    }
                }
                return songs;
            } else {
                for (AudioBook audioBook : audioBooks) {
                    if (getSongByCursorId(audioBook.getTrackId()) == null) {
                        mDaoSession.getAudioBookDao().delete(audioBook);
                    }
                }
            }
        }
        return new ArrayList<>();
    }

    public void saveAudioBooks(List<AudioBook> audioBooks) {
        try {
            if (mDaoSession != null && audioBooks != null && !audioBooks.isEmpty()) {
                // AUDIO_BOOK_LIST_CHANGED is posted even for a null or empty list; any exception
                // thrown here is printed and swallowed.
                mDaoSession.getAudioBookDao().saveInTx(audioBooks);
            }
            EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_LIST_CHANGED));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveAudioBook(AudioBook audioBook) {
        if (mDaoSession != null && audioBook != null) {
            mDaoSession.getAudioBookDao().save(audioBook);
        }
    }

    public void updateSongInAudioBook(AudioBook audioBook) {
        if (mDaoSession != null) {
            mDaoSession.getAudioBookDao().update(audioBook);
        }
    }

    public void updateSongInAudioBookPosition(long songId, long length) {
        if (mDaoSession != null) {
            // The row returned by getAnAudioBook for this id gets its seek position set to length;
            // when there is no row, nothing is written and no event is posted.
            AudioBook audioBook = getAnAudioBook(songId);
            if (audioBook != null) {
                audioBook.setSeekPos(length);
                mDaoSession.getAudioBookDao().update(audioBook);
                EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_ITEM_PAUSED_UPDATE));
            }
        }
    }

    public void saveSongOrderInAudioSong(List<Song> songs) {
        if (mDaoSession != null) {
            AbstractDao audioBookDao = mDaoSession.getAudioBookDao();
            List<AudioBook> audioBooks = audioBookDao.queryBuilder().list();

            if (audioBooks != null && !audioBooks.isEmpty()) {
                HashMap<Integer, Integer> songMap = new HashMap<>();
                // Order becomes each song's index in the given list, keyed by cursor id: [7, 3, 9]
                // gives 7→0, 3→1, 9→2. Rows missing from the list keep their old order, and a
                // cursor id listed twice takes its last index.
                for (int i = 0; i < songs.size(); i++) {
                    songMap.put(songs.get(i).getCursorId(), i);
                }

                for (AudioBook audioBook : audioBooks) {
                    Integer position = songMap.get(audioBook.getTrackId());
                    if (position != null) {
                        audioBook.setOrder(position);
                    }
                }

                // The stored audio-book sort becomes MANUAL along with the new Order values; the
                // write, the preference change and AUDIO_BOOK_SORT happen only when audio-book
                // rows exist.
                PreferenceHelper.setAudioBookSortBy(mContext, SongSort.MANUAL);
                audioBookDao.updateInTx(audioBooks);

                EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
            }
        }
    }

    public int getMaxPosOfAudioBook() {
        int maxPosition = 0;
        // Loads every row ordered by Order descending and takes the first; 0 is returned both for
        // an empty table and when the highest order is 0.
        List<AudioBook> audioBooks = mDaoSession.getAudioBookDao().queryBuilder().orderDesc(AudioBookDao.Properties.Order).list();
        if (audioBooks != null && audioBooks.size() > 0) {
            maxPosition = audioBooks.get(0).getOrder();
        }
        return maxPosition;
    }

    public List<Song> getSongListInFolderWithOutAudioBook(Long folderId, SongSort sortType, boolean isAsc) {
        List<Song> result;
        // One-shot cached result; see isFirstTime.
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            // TitleNum is the fallback column for sort types not listed, such as MANUAL, so the
            // raw ORDER BY always names a column.
            Property sort = SongDao.Properties.TitleNum;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            //Query Builder doesn't support LEFT JOIN => Use raw sql
            String param = " ORDER BY " + SongDao.Properties.FolderId.columnName + " ASC, ";
            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    param += SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED ASC , " + sort.columnName + " COLLATE LOCALIZED ASC";
                } else {
                    param += sort.columnName + " COLLATE LOCALIZED ASC";
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    param += SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED DESC , " + sort.columnName + " COLLATE LOCALIZED DESC";
                } else {
                    param += sort.columnName + " COLLATE LOCALIZED DESC";
                }
            }

            // greenDAO's queryRaw puts its own SELECT over the song table, aliased T, before this
            // text, so the string starts at the join. The LEFT OUTER JOIN with TrackId IS NULL
            // keeps only songs without an audio-book row. Duration uses a strict >, so with a
            // 30,000 minimum a song of exactly 30,000 is left out here while the QueryBuilder
            // methods keep it.
            String query = "LEFT OUTER JOIN AUDIO_BOOK ON " + SongDao.Properties.CursorId.columnName +
                    " = " + AudioBookDao.Properties.TrackId.columnName + " WHERE " + AudioBookDao.Properties.TrackId.columnName + " IS NULL AND " +
                    "T." + SongDao.Properties.FolderId.columnName + " = " + folderId + " AND " +
                    "T." + SongDao.Properties.Exclude.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Trash.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Status.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Duration.columnName + " > " + ignoreSongDuration +
                    param;
            DebugLog.loge("query::: " + query);
            result = songDao.queryRaw(query, null);
            // The cached one-shot list is emptied once a real query has run.
            if (songFrgList != null && songFrgList.size() > 0) songFrgList.clear();
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Song> getSongListWithOutInAudioBook(AudioFilterType prevType, SongSort sortType, boolean isAsc) {
        List<Song> result;
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = SongDao.Properties.TitleNum;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            //Query Builder doesn't support LEFT JOIN => Use raw sql
            String prefix = " ORDER BY ";
            // prevType chooses a leading ORDER BY key that groups rows before the chosen sort:
            // FOLDER_MEDIA by FolderId, ALBUM by AlbumName, ARTIST by ArtistName, anything else
            // adds none. Example: ALBUM with DURATION descending orders by album name ascending,
            // then duration descending.
            switch (prevType) {
                case FOLDER_MEDIA:
                    prefix = " ORDER BY " + SongDao.Properties.FolderId.columnName + " ASC, ";
                    break;
                case ALBUM:
                    prefix = " ORDER BY " + SongDao.Properties.AlbumName.columnName + " ASC, ";
                    break;
                case ARTIST:
                    prefix = " ORDER BY " + SongDao.Properties.ArtistName.columnName + " ASC, ";
                    break;
                default:
                    break;
            }
            String param = prefix;
            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    param += SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED ASC , " + sort.columnName + " COLLATE LOCALIZED ASC";
                } else {
                    param += sort.columnName + " COLLATE LOCALIZED ASC";
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    param += SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED DESC , " + sort.columnName + " COLLATE LOCALIZED DESC";
                } else {
                    param += sort.columnName + " COLLATE LOCALIZED DESC";
                }
            }

            // Same audio-book anti-join as the folder variant, without the folder test, and with
            // the same strict Duration > minimum.
            String query = "LEFT OUTER JOIN AUDIO_BOOK ON " + SongDao.Properties.CursorId.columnName +
                    " = " + AudioBookDao.Properties.TrackId.columnName + " WHERE " + AudioBookDao.Properties.TrackId.columnName + " IS NULL AND " +
                    SongDao.Properties.Exclude.columnName + " = 0 AND " +
                    SongDao.Properties.Trash.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Status.columnName + " = 0 AND " +
                    SongDao.Properties.Duration.columnName + " > " + ignoreSongDuration +
                    param;
            DebugLog.loge("query::: " + query);
            result = songDao.queryRaw(query, null);
            if (songFrgList != null && songFrgList.size() > 0) songFrgList.clear();
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public void deleteSongsJustInDBApp(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            AbstractDao songDao = mDaoSession.getSongDao();
            AbstractDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            // Removes database rows only and leaves the files: join rows matched by song id and
            // audio-book rows matched by cursor id are collected first, and the songs are deleted
            // last, so no link is left pointing at a removed song. No event is posted.
            List<JoinSongWithPlayList> removeList = new ArrayList<>();

            AbstractDao audioBookDao = mDaoSession.getAudioBookDao();
            List<AudioBook> audioBookList = new ArrayList<>();

            for (Song song : songs) {
                List<JoinSongWithPlayList> listDelete = joinSongWithPlayListDao
                        .queryBuilder()
                        .where(JoinSongWithPlayListDao.Properties.SongId.eq(song.getId()))
                        .build()
                        .list();

                if (listDelete != null && listDelete.size() > 0) {
                    removeList.addAll(listDelete);
                }

                List<AudioBook> audioBooks = audioBookDao.queryBuilder()
                        .where(AudioBookDao.Properties.TrackId.eq(song.cursorId))
                        .list();
                if (audioBooks != null && audioBooks.size() > 0) {
                    audioBookList.addAll(audioBooks);
                }
            }

            if (!removeList.isEmpty()) {
                joinSongWithPlayListDao.deleteInTx(removeList);
            }

            if (!audioBookList.isEmpty()) {
                audioBookDao.deleteInTx(audioBookList);
            }

            songDao.deleteInTx(songs);
        }
    }

    public void deleteSong(Song song) {
        if (mDaoSession != null && song != null) {
            // The id is read before the delete; it is a boxed Long, so unboxing throws for a song
            // that was never saved.
            long songId = song.getId();
            mDaoSession.getSongDao().deleteByKey(song.getId());

            // The event carries path, album and artist of the deleted song in its detail, title
            // and subtitle fields, since the row is gone by the time listeners run.
            Event event = new Event(EventType.SONG_DELETED);
            event.setDetail(song.getData());
            event.setTitle(song.getAlbumName());
            event.setSubtitle(song.getArtistName());

            EventBus.getDefault().post(event);

            // Join rows are removed after the event; deleteJoinPlayListBySongId posts its own
            // PLAYLIST_CHANGED when any existed.
            deleteJoinPlayListBySongId(songId);
        }
    }

    public void deleteSongHistory(long songId) {
        if (mDaoSession != null) {
            // The bulk delete bypasses the identity scope, so cached History entities would
            // survive it; clearing the session drops them, together with the cached entities of
            // every other DAO.
            mDaoSession.queryBuilder(History.class).where(HistoryDao.Properties.SongId.eq(songId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            mDaoSession.clear();
        }
    }

    public void addSongInPlayedPosition(long songId, long timeFinished) {
        // Runs only when saving played positions is enabled in preferences; an existing row for
        // the song is deleted first, so each song keeps one row holding the latest finish time.
        if (PreferenceHelper.isSavePlayedSong(mContext) && mDaoSession != null) {
            if (isExistSongInPlayedPosition(songId)) {
                deleteSongInPlayedPosition(songId);
            }
            PlayedPosition playedPosition = new PlayedPosition(songId, timeFinished);
            mDaoSession.getPlayedPositionDao().save(playedPosition);
        }
    }

    public void clearSongInPlayedPosition() {
        if (mDaoSession != null) {
            mDaoSession.getPlayedPositionDao().deleteAll();
        }
    }

    public void deleteSongInPlayedPosition(long songId) {
        if (mDaoSession != null) {
            // Same bulk delete and session-cache clear as deleteSongHistory, on the
            // played-position table.
            mDaoSession.queryBuilder(PlayedPosition.class).where(PlayedPositionDao.Properties.SongId.eq(songId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            mDaoSession.clear();
        }
    }

    public long getPlayedPosition(long songId) {
        if (mDaoSession != null) {
            try {
                // Returns 0 for no row, no session or any query error, which a caller cannot tell
                // apart from a stored 0.
                PlayedPosition playedPosition = (PlayedPosition) mDaoSession.getPlayedPositionDao()
                        .queryBuilder()
                        .limit(1)
                        .where(PlayedPositionDao.Properties.SongId.eq(songId))
                        .unique();
                if (playedPosition != null) {
                    return playedPosition.getTimeFinished();
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public boolean isExistSongInPlayedPosition(long songId) {
        return mDaoSession != null && mDaoSession.getPlayedPositionDao()
                .queryBuilder()
                .limit(1)
                .where(PlayedPositionDao.Properties.SongId.eq(songId))
                .build()
                .unique() != null;
    }

    public int deleteSongsInTrash(List<Song> songs) {
        int result = 0;
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            AbstractDao songDao = mDaoSession.getSongDao();
            List<Long> playlistIds = new ArrayList<>();
            List<Song> deletedList = new ArrayList<>();
            // Songs leave the play queue before their files are removed.
            MusicPlayer.removeSongsFromQueue(songs);
            for (Song song : songs) {
                // Each file goes through FileAccessUtils.deleteTrashedFile, and the outcome is
                // written to isDeletedSuccess on the song object. Example: 5 songs with 3 deleted
                // files return 3, and only those 3 lose their rows, playlist links and audio-book
                // rows.
                if (FileAccessUtils.deleteTrashedFile(mContext, song.getData())) {
                    result++;
                    song.isDeletedSuccess = true;
                    deletedList.add(song);
                } else {
                    song.isDeletedSuccess = false;
                }
            }

            deleteSongsJustInDBApp(deletedList);
        }
        return result;
    }

    public int deleteSongs(List<Song> songs) {
        int result = 0;
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            List<Long> playlistIds = new ArrayList<>();
            AbstractDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                // A song row is deleted only after its file was deleted; a file that cannot be
                // removed keeps its row and links. Audio-book rows are not touched here;
                // getAllSongsInAudioBook later drops rows whose track has no song row.
                if (FileAccessUtils.deleteFile(mContext, song.getData())) {
                    result++;
                    playlistIds.add(song.getId());
                    songDao.delete(song);
                }
            }
            // Join rows are removed for each deleted song id, one delete per row.
            for (Long id : playlistIds) {
                AbstractDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
                List<JoinSongWithPlayList> removeList = joinSongWithPlayListDao
                        .queryBuilder()
                        .where(JoinSongWithPlayListDao.Properties.SongId.eq(id))
                        .build()
                        .list();

                if (removeList != null && !removeList.isEmpty()) {
                    for (JoinSongWithPlayList joinSongWithPlayList : removeList) {
                        joinSongWithPlayListDao.delete(joinSongWithPlayList);
                    }
                }
            }
            // SONG_LIST_CHANGED is posted even when no file could be deleted.
            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }
        return result;
    }

    public boolean deleteAlbum(String albumName) {
        if (mDaoSession != null) {
            // Deletes every song whose AlbumName equals the argument, files included, through
            // deleteSongs; returns true regardless of how many files were actually removed.
            List<Song> songList = mDaoSession.getSongDao().queryBuilder()
                    .where(SongDao.Properties.AlbumName.eq(albumName))
                    .build()
                    .list();
            if (songList != null && !songList.isEmpty()) {
                deleteSongs(songList);
            }
        }
        return true;
    }

    public boolean deleteArtist(String artistName) {
        if (mDaoSession != null) {
            // Same as deleteAlbum, matched on ArtistName; always returns true.
            List<Song> songList = mDaoSession.getSongDao().queryBuilder()
                    .where(SongDao.Properties.ArtistName.eq(artistName))
                    .build()
                    .list();
            if (songList != null && !songList.isEmpty()) {
                deleteSongs(songList);
            }
        }
        return true;
    }

    public boolean deleteGenre(String genreName) {
        if (mDaoSession != null) {
            // Same as deleteAlbum, matched on GenreName; always returns true.
            List<Song> songList = mDaoSession.getSongDao().queryBuilder()
                    .where(SongDao.Properties.GenreName.eq(genreName))
                    .build()
                    .list();
            if (songList != null && !songList.isEmpty()) {
                deleteSongs(songList);
            }
        }
        return true;
    }

    public boolean existAlbum(String albumName) {
        // Counts songs with this album name, including excluded, trashed and short ones, so an
        // album hidden from every list still counts as existing.
        return mDaoSession != null && mDaoSession.getSongDao().queryBuilder()
                .where(SongDao.Properties.AlbumName.eq(albumName))
                .buildCount()
                .count() > 0;
    }

    public boolean existArtist(String artistName) {
        return mDaoSession != null && mDaoSession.getSongDao().queryBuilder()
                .where(SongDao.Properties.ArtistName.eq(artistName))
                .buildCount()
                .count() > 0;
    }

    public boolean existGenre(String genreName) {
        return mDaoSession != null && mDaoSession.getSongDao().queryBuilder()
                .where(SongDao.Properties.GenreName.eq(genreName))
                .buildCount()
                .count() > 0;
    }

    public void deleteJoinPlayListBySongId(long songId) {
        if (mDaoSession != null) {
            AbstractDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            // All playlist links of one song are deleted in one transaction; the event's timestamp
            // is set to 101 here rather than to a playlist id.
            List<JoinSongWithPlayList> removeList = joinSongWithPlayListDao
                    .queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId))
                    .build()
                    .list();

            if (removeList != null && !removeList.isEmpty()) {
                joinSongWithPlayListDao.deleteInTx(removeList);

                Event event = new Event(EventType.PLAYLIST_CHANGED);
                event.setTimestamp(101);
                EventBus.getDefault().post(event);
            }
        }
    }

    private void deleteJoinPlayListByPlaylistId(long playlistId) {
        if (mDaoSession != null) {
            AbstractDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            // Posts no event; deletePlayList and deletePlayLists post PLAYLIST_LIST_CHANGED
            // themselves.
            List<JoinSongWithPlayList> removeList = joinSongWithPlayListDao
                    .queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                    .build()
                    .list();

            if (removeList != null && !removeList.isEmpty()) {
                joinSongWithPlayListDao.deleteInTx(removeList);
            }
        }
    }

    private void updateAudioBookCursorChanged(HashMap<Integer, Integer> audioBookMap) {
        if (mDaoSession != null && audioBookMap != null && audioBookMap.size() > 0) {
            AbstractDao audioBookDao = mDaoSession.getAudioBookDao();
            // With an empty audio-book table there is nothing to move, so the per-entry queries
            // are skipped.
            if (audioBookDao.count() <= 0) return;

            List<AudioBook> listUpdate = new ArrayList<>();
            // Every lookup runs before the single batched update, so each query sees the stored
            // track ids: a swap such as {15→42, 42→15} moves each row once instead of moving one
            // row twice.
            for (Map.Entry<Integer, Integer> entry : audioBookMap.entrySet()) {
                List<AudioBook> audioBookList = audioBookDao.queryBuilder().where(AudioBookDao.Properties.TrackId.eq(entry.getKey())).build().list();
                if (audioBookList != null && audioBookList.size() > 0) {
                    for (AudioBook audioBook : audioBookList) {
                        audioBook.setTrackId(entry.getValue());
                    }
                    listUpdate.addAll(audioBookList);
                }
            }
            if (listUpdate.size() > 0) {
                audioBookDao.updateInTx(listUpdate);
            }
        }
    }

    public List<Song> getExcludeSongList(SongSort songSort, boolean isAsc, boolean updateExclude) {
        // Passes null ids, so with updateExclude true the filter falls back to the excluded-song
        // list stored by ExcludeHelper.
        return getExcludeSongList(null, songSort, isAsc, updateExclude);
    }

    public List<Song> getExcludeSongList(List<Integer> excludeSongIds, SongSort songSort, boolean isAsc) {
        // Always applies the id filter, using the stored list when the given ids are null or
        // empty.
        return getExcludeSongList(excludeSongIds, songSort, isAsc, true);
    }

    public List<Song> getExcludeSongList(List<Integer> excludeSongIds, SongSort songSort, boolean isAsc, boolean updateExclude) {
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }

            Property sort = null;
            if (songSort == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            // This query has no localized string order, no Status or duration test and no TitleNum
            // key; with updateExclude it is then narrowed to the listed cursor ids.
            QueryBuilder songQueryBuilder = songDao.queryBuilder()
                    .where(SongDao.Properties.Exclude.eq(true), SongDao.Properties.Trash.eq(false));
            if (isAsc) {
                songQueryBuilder.orderAsc(sort);
            } else {
                songQueryBuilder.orderDesc(sort);
            }

            List<Song> list = songQueryBuilder.build().list();
            if (updateExclude) {
                return getFinalExcludeSongList(excludeSongIds, list);
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    private List<Song> getFinalExcludeSongList(List<Integer> excludeSongIds, List<Song> songResultsList) {
        // Keeps songResultsList's order. Example: ids [5, 9] and songs with cursor ids [3, 5, 7,
        // 9, 11] give [5, 9], and the loop stops at 9 because the result already holds as many
        // songs as there are ids. A null or empty id list is replaced by the stored excluded-song
        // list.
        List<Song> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(excludeSongIds)) {
            excludeSongIds = ExcludeHelper.getExcludedSongIdList(mContext);
        }

        int numberSongInExcludeList = excludeSongIds.size();
        Set<Integer> excludeSetIds = getSongExcludedSet(excludeSongIds);

        for (Song song : songResultsList) {
            if (excludeSetIds.contains(song.cursorId)) {
                result.add(song);

                if (result.size() >= numberSongInExcludeList) {
                    break;
                }
            }
        }
        return result;
    }

    private Set<Integer> getSongExcludedSet(List<Integer> excludeSongIds) {
        // A set gives constant-time membership tests and drops duplicate ids.
        return new HashSet<>(excludeSongIds);
    }

    // PLAYLIST
    public void savePlayList(Playlist mPlayList) {
        if (mDaoSession != null && mPlayList != null) {
            // save inserts a playlist without an id and updates one that has an id;
            // PLAYLIST_LIST_CHANGED follows either way.
            mDaoSession.getPlaylistDao().save(mPlayList);

            EventBus.getDefault().post(new Event(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    public boolean existPlaylist(String playlistName) {
        if (mDaoSession != null) {
            try {
                // Exact name match with limit 1; any query error is reported as the name not
                // existing.
                List<Playlist> existedPlaylists = mDaoSession
                        .getPlaylistDao()
                        .queryBuilder()
                        .where(PlaylistDao.Properties.PlaylistName.eq(playlistName))
                        .limit(1)
                        .build()
                        .list();
                return existedPlaylists != null && existedPlaylists.size() > 0;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public Playlist getPlaylistByName(String playlistName) {
        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            try {
                // limit(1) makes unique return the first of several same-named playlists instead
                // of throwing.
                Playlist playlist = (Playlist) playlistDao.queryBuilder()
                        .limit(1)
                        .where(PlaylistDao.Properties.PlaylistName.eq(playlistName))
                        .build()
                        .unique();
                if (playlist != null) {
                    return playlist;
                }
            } catch (Exception e) {
                //
            }

            // Match the localized title of the favorite playlist
            if (AppContextProvider.getLocalizedContext(mContext).getString(R.string.str_tab_favorite_title).equals(playlistName)) {
                // Needed because the stored favorites name carries a time suffix, so the plain
                // localized title never matches the query above.
                return getFavoritesPlaylist();
            }
        }
        return null;
    }

    public List<Playlist> getPlaylistQuickly() {
        if (mDaoSession != null) {
            // Every playlist, favorites included, in no particular order.
            List<Playlist> allPlaylist = mDaoSession.getPlaylistDao().queryBuilder().list();

            return allPlaylist;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Playlist> getAllPlaylists() {
        if (mDaoSession != null) {
            return mDaoSession.getPlaylistDao().loadAll();
        } else {
            return new ArrayList<>();
        }
    }

    public List<Long> getListFolderIdByPaths(List<String> listPath) {
        if (mDaoSession != null) {
            // Ids of folder rows whose path equals one of the given paths; paths without a row are
            // skipped, so the result can be shorter than the input, and it is empty when none
            // match.
            List<Folder> folders = mDaoSession.getFolderDao().queryBuilder()
                    .where(FolderDao.Properties.Path.in(listPath))
                    .build()
                    .list();
            if (CollectionUtils.isNotEmpty(folders)) {
                List<Long> folderIds = new ArrayList<>();
                for (Folder folder : folders) {
                    folderIds.add(folder.getId());
                }
                return folderIds;
            }
        }
        return new ArrayList<>();
    }

    public HashSet<Long> getListFolderIdByPathsMap(List<String> listPath) {
        // Set form of getListFolderIdByPaths for membership tests; empty when no folder matches.
        List<Long> folders = getListFolderIdByPaths(listPath);
        if (CollectionUtils.isNotEmpty(folders)) {
            return new HashSet<>(folders);
        }
        return new HashSet<>();
    }

    public long savePlayListWithoutFireEvent(Playlist playlist) {
        long playlistId = -1;
        if (mDaoSession != null && playlist != null) {
            mDaoSession.getPlaylistDao().save(playlist);
            // The id is read back through getPlaylistByName; -1 is returned without a session or
            // playlist.
            playlistId = getPlaylistByName(playlist.getPlaylistName()).getId();
        }
        return playlistId;
    }

    public List<Playlist> getPlaylistList(PlaylistSort sortType, boolean isAsc, boolean isGetFakePos) {
        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();

            if (sortType == null) {
                sortType = PlaylistSort.NAME;
            }

            Property sort = null;

            if (sortType == PlaylistSort.NAME) {
                sort = PlaylistDao.Properties.PlaylistName;
            } else if (sortType == PlaylistSort.DATE_ADDED) {
                sort = PlaylistDao.Properties.Created;
            } else if (sortType == PlaylistSort.DATE_MODIFIED) {
                sort = PlaylistDao.Properties.Modified;
            } else if (sortType == PlaylistSort.MANUAL) {
                // Manual order always runs ascending on Pos, the positions
                // saveOrderInPlaylistTable writes, whatever isAsc was.
                sort = PlaylistDao.Properties.Pos;
                isAsc = true;
            }

            QueryBuilder playlistQueryBuilder = playlistDao.queryBuilder().preferLocalizedStringOrder();
            // The favorites playlist is left out; getSysPlaylistList and getPlaylistsWFavorite
            // supply it separately.
            playlistQueryBuilder.where(PlaylistDao.Properties.Favorite.notEq(true));
            if (isAsc) {
                playlistQueryBuilder.orderAsc(sort);
            } else {
                playlistQueryBuilder.orderDesc(sort);
            }
            List<Playlist> playlists = playlistQueryBuilder.build().list();
            if (playlists == null) {
                playlists = new ArrayList<>();
            }
            return playlists;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Playlist> getSysPlaylistList() {
        List<Playlist> result = new ArrayList<>();
        Playlist favPlaylist = getFavoritesPlaylist();
        // Ensures a favorites playlist exists, then builds the list by inserting at index 0: most
        // played gives [M]; recently played gives [RP, M]; recently added gives [RA, RP, M];
        // favorites gives [F, RA, RP, M]. The three smart playlists are built in memory by
        // PlaylistDefaults, not read from the table.
        if (favPlaylist == null) {
            saveFavoritesPlaylist();
        }
        favPlaylist = getFavoritesPlaylist();

        result.add(0, PlaylistDefaults.createMostPlayedPlaylist(mContext));
        result.add(0, PlaylistDefaults.createRecentlyPlayedPlaylist(mContext));
        result.add(0, PlaylistDefaults.createRecentlyAddedPlaylist(mContext));
        if (favPlaylist != null) {
            result.add(0, favPlaylist);
        }
        return result;
    }

    public List<Song> getSongListOfPlaylist(Long playlistId, SongSort sortType, boolean isAsc) {
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;

            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            QueryBuilder<Song> songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            List<WhereCondition> params = new ArrayList<>();
            params.add(SongDao.Properties.Exclude.eq(false));
            params.add(SongDao.Properties.Trash.eq(false));

            long minDuration = SongUtils.getMinDurationPref();
            // Also refreshes the shared ignoreSongDuration field for later raw-SQL queries.
            ignoreSongDuration = minDuration;
            if (minDuration > 0) {
                params.add(SongDao.Properties.Duration.ge(minDuration));
            }
            songQueryBuilder.where(SongDao.Properties.Status.eq(0), params.toArray(new WhereCondition[0]));

            // Inner join to this playlist's join rows; the join object's alias is needed to order
            // by the join row's Pos.
            org.greenrobot.greendao.query.Join songQueryBuilder1 = songQueryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));

            if (sortType != SongSort.MANUAL) {
                if (sort != null) {
                    if (isAsc) {
                        if (sort == SongDao.Properties.Title) {
                            songQueryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                        } else {
                            songQueryBuilder.orderAsc(sort);
                        }
                    } else {
                        if (sort == SongDao.Properties.Title) {
                            songQueryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                        } else {
                            songQueryBuilder.orderDesc(sort);
                        }
                    }
                }
            } else {
                // MANUAL sorts by position within the playlist, read from the join table through
                // the alias.
                String where = songQueryBuilder1.getTablePrefix() + ".\"" + JoinSongWithPlayListDao.Properties.Pos.columnName + "\" ";
                songQueryBuilder.orderRaw(isAsc ? (where + "ASC") : (where + "DESC"));
            }

            List<Song> songListResult = songQueryBuilder.build().list();

            if (sortType != SongSort.MANUAL) {
                return songListResult;
            } else {
                // For manual order each song gets the pos of its join row, or 0 when none is
                // found; for a song linked twice, the map keeps the last join row read.
                List<JoinSongWithPlayList> joins = mDaoSession.getJoinSongWithPlayListDao().queryBuilder().where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId)).list();
                HashMap<Long, JoinSongWithPlayList> joinMap = new HashMap<>();
                for (JoinSongWithPlayList join : joins) {
                    joinMap.put(join.getSongId(), join);
                }

                for (Song song : songListResult) {
                    JoinSongWithPlayList join = joinMap.get(song.getId());
                    if (join != null) {
                        song.setPosInPlaylist(join.getPos());
                    } else {
                        song.setPosInPlaylist(0);
                    }
                }

                // SongUtils.removeShortSongs runs only on the manual-order path; the sorted path
                // returns the query result directly.
                SongUtils.removeShortSongs(songListResult);
            }
            return songListResult;
        } else {
            return new ArrayList<>();
        }
    }

    public Playlist getPlaylist(long id) {
        // Negative ids are reserved for the three built-in playlists built by PlaylistDefaults;
        // any other negative id gives null. Non-negative ids load from the table and give null
        // when missing.
        if (id < 0) {
            if (id == PlaylistDefaults.mostPlayedId) {
                return PlaylistDefaults.createMostPlayedPlaylist(mContext);
            }
            if (id == PlaylistDefaults.recentlyPlayedId) {
                return PlaylistDefaults.createRecentlyPlayedPlaylist(mContext);
            }
            if (id == PlaylistDefaults.recentlyAddedId) {
                return PlaylistDefaults.createRecentlyAddedPlaylist(mContext);
            }
            return null;
        } else if (mDaoSession != null) {
            return mDaoSession.getPlaylistDao().load(id);
        }
        return null;
    }

    public Playlist getPlaylistWithSongAvatar(long id) {
        if (id < 0) {
            if (id == PlaylistDefaults.mostPlayedId) {
                return PlaylistDefaults.createMostPlayedPlaylist(mContext);
            }
            if (id == PlaylistDefaults.recentlyPlayedId) {
                return PlaylistDefaults.createRecentlyPlayedPlaylist(mContext);
            }
            if (id == PlaylistDefaults.recentlyAddedId) {
                return PlaylistDefaults.createRecentlyAddedPlaylist(mContext);
            }
            return null;
        } else if (mDaoSession != null) {
            // A stored playlist also gets the first song of its list as avatar and its track
            // count, both computed with the sort the preferences hold for playlist details.
            Playlist playlist = mDaoSession.getPlaylistDao().load(id);
            if (playlist != null) {
                List<Song> songList = getSongListOfPlaylist(id, PreferenceHelper.getSongSortPlaylistDetailsBy(mContext), PreferenceHelper.isSongSortPlaylistDetailsAscending(mContext));
                if (!songList.isEmpty()) {
                    playlist.setSongAvatar(songList.get(0));
                }
                // The count is taken after the Exclude, Trash, Status and duration filters, so it
                // can be lower than the number of join rows.
                playlist.setNoOfTracks(songList.size());
                return playlist;
            }
        }
        return null;
    }

    public boolean updatePlayList(Playlist playlist) {
        if (mDaoSession != null && playlist != null) {
            // Returns true whether or not anything was updated.
            mDaoSession.getPlaylistDao().update(playlist);
            Event event = new Event(EventType.PLAYLIST_CHANGED);
            event.setTimestamp(playlist.getId());
            EventBus.getDefault().post(event);
        }
        return true;
    }

    public boolean deletePlayList(Playlist playlist) {
        if (mDaoSession != null && playlist != null) {
            // Delegates to the id variant; always returns true.
            deletePlayList(playlist.getId());
        }
        return true;
    }

    public boolean deletePlayLists(List<Playlist> playlists) {
        if (mDaoSession != null && playlists != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            // Ids are collected before the batched delete, the list event is posted, and then each
            // playlist's join rows are removed; false only without a session or list.
            List<Long> ids = new ArrayList<>();
            for (Playlist playlist : playlists) {
                ids.add(playlist.getId());
            }
            playlistDao.deleteInTx(playlists);

            EventBus.getDefault().post(new Event(EventType.PLAYLIST_LIST_CHANGED));
            for (Long playlistId : ids) {
                deleteJoinPlayListByPlaylistId(playlistId);
            }
            return true;
        } else {
            return false;
        }
    }

    public void deletePlayList(long id) {
        if (mDaoSession != null) {
            // deleteByKey on an unknown id deletes nothing, yet the event and the join cleanup
            // still run.
            mDaoSession.getPlaylistDao().deleteByKey(id);

            EventBus.getDefault().post(new Event(EventType.PLAYLIST_LIST_CHANGED));

            deleteJoinPlayListByPlaylistId(id);
        }
    }

    public Playlist getFavoritesPlaylist() {
        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            try {
                // Finds the playlist by its Favorite flag; limit(1) stops unique from throwing
                // when several favorites rows exist, and any other error returns null like a
                // missing row.
                Playlist favoritesPlaylist = (Playlist) playlistDao
                        .queryBuilder()
                        .limit(1)
                        .where(PlaylistDao.Properties.Favorite.eq(true))
                        .build()
                        .unique();
                return favoritesPlaylist;
            } catch (Exception e) {
                return null;
            }
        } else
            return null;
    }


    public boolean isExistSongInFavorites(long songId) {
        if (mDaoSession != null) {
            try {
                Playlist playlistFavorite = getFavoritesPlaylist();
                if (playlistFavorite == null) {
                    return false;
                }

                List<JoinSongWithPlayList> joinSongWithPlaylist = mDaoSession.getJoinSongWithPlayListDao()
                        .queryBuilder()
                        .where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                                JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistFavorite.getId()))
                        .build()
                        .list();
                if (joinSongWithPlaylist != null && joinSongWithPlaylist.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // On a query error the join DAO's identity scope is cleared so later queries
                // rebuild entities, and the song counts as not a favorite.
                mDaoSession.getJoinSongWithPlayListDao().detachAll();
                return false;
            }
        } else
            return false;
    }

    public boolean isExistSongInPlayList(long songId, long playListId) {
        if (mDaoSession != null) {
            List<JoinSongWithPlayList> joinSongWithPlaylist = mDaoSession.getJoinSongWithPlayListDao()
                    .queryBuilder()
                    .where(
                            JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                            JoinSongWithPlayListDao.Properties.PlaylistId.eq(playListId))
                    .build()
                    .list();
            if (joinSongWithPlaylist != null && joinSongWithPlaylist.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // Without a session this reports true, which makes addToFavorite skip creating a join
            // row.
            return true;
        }
    }

    public void saveJoin(JoinSongWithPlayList join) {
        if (mDaoSession != null && join != null) {
            mDaoSession.getJoinSongWithPlayListDao().save(join);
            Event event = new Event(EventType.PLAYLIST_CHANGED);
            // The event's timestamp carries the join's playlist id.
            event.setTimestamp(join.getPlaylistId());
            EventBus.getDefault().post(event);
        }
    }

    public void saveJoinsWithoutFireEvent(List<JoinSongWithPlayList> joins) {
        if (mDaoSession != null && joins != null && !joins.isEmpty()) {
            // Batch save in one transaction with no event.
            mDaoSession.getJoinSongWithPlayListDao().saveInTx(joins);
        }
    }

    public void saveJoins(List<JoinSongWithPlayList> joins) {
        if (mDaoSession != null && joins != null && !joins.isEmpty()) {
            mDaoSession.getJoinSongWithPlayListDao().saveInTx(joins);

            Event event = new Event(EventType.PLAYLIST_CHANGED);
            // One event for the whole batch; its timestamp is 101 rather than a playlist id, the
            // same value deleteJoinPlayListBySongId uses.
            event.setTimestamp(101);
            EventBus.getDefault().post(event);
        }
    }

    public void saveJoinsForOnePlaylist(List<JoinSongWithPlayList> joins) {
        if (mDaoSession != null && joins != null && !joins.isEmpty()) {
            mDaoSession.getJoinSongWithPlayListDao().saveInTx(joins);

            Event event = new Event(EventType.PLAYLIST_CHANGED);
            // The event carries only the first join's playlist id.
            event.setTimestamp(joins.get(0).getPlaylistId());
            EventBus.getDefault().post(event);
        }
    }


    public void saveSongOrderInPlaylist(List<Song> songs, long playlistId) {
        // Update pos for join song with playlist table

        if (mDaoSession != null) {
            // Pos becomes each song's index in the given list, keyed by song id: [id 12, id 5]
            // gives 12→0, 5→1. Join rows of songs missing from the list keep their pos, and
            // neither an event nor a sort-preference change follows, unlike the audio-book and
            // playlist-table variants.
            AbstractDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            List<JoinSongWithPlayList> joins = joinSongWithPlayListDao.queryBuilder()
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId))
                    .list();
            if (joins != null && !joins.isEmpty()) {
                HashMap<Long, Integer> songMap = new HashMap<>();
                for (int i = 0; i < songs.size(); i++) {
                    songMap.put(songs.get(i).getId(), i);
                }

                for (JoinSongWithPlayList join : joins) {
                    Integer position = songMap.get(join.getSongId());
                    if (position != null) {
                        join.setPos(position);
                    }
                }

                joinSongWithPlayListDao.updateInTx(joins);

            }
        }
    }

    public void saveOrderInPlaylistTable(List<Playlist> playlists) {
        if (mDaoSession != null) {
            AbstractDao playlistDao = mDaoSession.getPlaylistDao();
            HashMap<Long, Integer> positionMap = new HashMap<>();
            // Each playlist's pos becomes its index in the list, the last index when an id
            // repeats; the stored playlist sort switches to MANUAL so a caller reading it passes
            // MANUAL to getPlaylistList, which orders by Pos.
            for (int i = 0; i < playlists.size(); i++) {
                positionMap.put(playlists.get(i).getId(), i);
            }

            for (Playlist playlist : playlists) {
                Integer position = positionMap.get(playlist.getId());
                if (position != null) {
                    playlist.setPos(position);
                }
            }

            playlistDao.updateInTx(playlists);
            PreferenceHelper.setPlaylistSortBy(mContext, PlaylistSort.MANUAL);
        }
    }

    public List<Song> getSongListInFolder(Long folderId, SongSort sortType, boolean isAsc) {
        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            // Clearing the identity scope makes the returned Song objects fresh instead of cached
            // instances that may have been changed in memory.
            songDao.detachAll();

            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            // Exclude, Trash and FolderId are always tested, Duration >= minimum only when a
            // minimum is set; Status is not tested here.
            if (ignoreSongDuration == 0) {
                songQueryBuilder.where(
                        SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.FolderId.eq(folderId)
                );
            } else {
                songQueryBuilder.where(
                        SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.FolderId.eq(folderId),
                        SongDao.Properties.Duration.ge(ignoreSongDuration)
                );
            }

            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    // Title sorts order by TitleNum first, then Title; ORDER_IN_ALBUM sorts by
                    // TrackNumber.
                    songQueryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                } else {
                    songQueryBuilder.orderAsc(sort);
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                } else {
                    songQueryBuilder.orderDesc(sort);
                }
            }

            return songQueryBuilder
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListInArtistWithoutSort(String artistName) {
        if (mDaoSession != null) {
            // Every song with this artist name, including excluded, trashed and short ones, with
            // no ORDER BY.
            QueryBuilder<Song> songQueryBuilder = mDaoSession.getSongDao().queryBuilder().preferLocalizedStringOrder();
            songQueryBuilder.where(
                    SongDao.Properties.ArtistName.eq(artistName)
            );

            return songQueryBuilder
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListInAlbumWithoutSort(String albumName) {
        if (mDaoSession != null) {
            // Every song with this album name, including excluded, trashed and short ones, with no
            // ORDER BY.
            QueryBuilder<Song> songQueryBuilder = mDaoSession.getSongDao().queryBuilder().preferLocalizedStringOrder();
            songQueryBuilder.where(
                    SongDao.Properties.AlbumName.eq(albumName)
            );

            return songQueryBuilder
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListInFolderIgnoreExcluded(Long folderId, SongSort sortType, boolean isAsc) {
        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            songDao.detachAll();

            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            // Like getSongListInFolder but excluded songs are kept, and a Title sort has no
            // TitleNum key.
            if (ignoreSongDuration == 0) {
                songQueryBuilder.where(
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.FolderId.eq(folderId)
                );
            } else {
                songQueryBuilder.where(
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.FolderId.eq(folderId),
                        SongDao.Properties.Duration.ge(ignoreSongDuration)
                );
            }

            if (isAsc) {
                songQueryBuilder.orderAsc(sort);
            } else {
                songQueryBuilder.orderDesc(sort);
            }

            return songQueryBuilder
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListInFolderWhenScan(Long folderId, SongSort sortType, boolean isAsc) {
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            songDao.detachAll();

            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            // Only Trash and FolderId are tested: no duration, Exclude or Status filter, and
            // ignoreSongDuration is not refreshed here.
            songQueryBuilder.where(
                    SongDao.Properties.Trash.eq(false),
                    SongDao.Properties.FolderId.eq(folderId)
            );

            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                } else {
                    songQueryBuilder.orderAsc(sort);
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                } else {
                    songQueryBuilder.orderDesc(sort);
                }
            }

            return songQueryBuilder
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListInFolderWithOutBlackList(Long folderId, SongSort sortType, boolean isAsc) {
        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            songDao.detachAll();

            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            // The Exclude column is not tested; exclusion is applied after the query from the song
            // ids stored by ExcludeHelper.
            songQueryBuilder.where(
                    SongDao.Properties.Trash.eq(false),
                    SongDao.Properties.FolderId.eq(folderId)
            );

            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                } else {
                    songQueryBuilder.orderAsc(sort);
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                } else {
                    songQueryBuilder.orderDesc(sort);
                }
            }

            List<Song> songList = songQueryBuilder.build().list();
            HashSet<Integer> excludedSongIds = ExcludeHelper.getExcludedSongIds(mContext);
            if (excludedSongIds.isEmpty()) {
                return songList;
            }

            // Skip excluded songs; once all of them were found the rest is added directly
            int remaining = excludedSongIds.size();
            ArrayList<Song> result = new ArrayList<>();
            // Example: excluded {4, 9} and songs [1, 4, 6, 9, 12] give [1, 6, 12]; after 9 the
            // counter reaches 0, so 12 is added without a set lookup.
            for (Song song : songList) {
                if (remaining <= 0) {
                    result.add(song);
                    continue;
                }
                if (excludedSongIds.contains(song.getCursorId())) {
                    remaining--;
                    continue;
                }
                result.add(song);
            }
            return result;
        }
        return new ArrayList<>();
    }

    public List<Song> getSongList() {
        long start = System.currentTimeMillis();

        List<Song> result;
        if (mDaoSession != null) {
            // Base filters only, with no ORDER BY; the run time is logged.
            result = getBaseQueryBuilderSong()
                    .build()
                    .list();
            Log.d("GreenDAOHelper", "getSongList ms: " + (System.currentTimeMillis() - start));

            return result;
        }
        return new ArrayList<>();
    }

    public QueryBuilder<Song> getBaseQueryBuilderSong() {
        // Returns a builder that callers extend with ordering and limits; it also refreshes
        // ignoreSongDuration and ignoreSize as a side effect. Null without a session.
        ignoreSongDuration = SongUtils.getMinDurationPref();
        ignoreSize = SongUtils.getMaxDurationSetting();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            QueryBuilder songQueryBuilder;

            List<WhereCondition> params = new ArrayList<>();
            params.add(SongDao.Properties.Exclude.eq(false));
            params.add(SongDao.Properties.Trash.eq(false));

            // A minimum of 0 means no duration test is added.
            if (ignoreSongDuration > 0) {
                params.add(SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder()
                    .where(SongDao.Properties.Status.eq(0), params.toArray(new WhereCondition[0]));
            return songQueryBuilder;
        }
        return null;
    }

    public List<Song> getSongList(SongSort sortType, boolean isAsc) {
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        long start = System.currentTimeMillis();

        List<Song> result;
        if (mDaoSession != null) {
            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            // The builder already carries Status, Exclude, Trash and duration conditions; only
            // ordering is added here.
            QueryBuilder<Song> songQueryBuilder = getBaseQueryBuilderSong();

            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                } else {
                    songQueryBuilder.orderAsc(sort);
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                } else {
                    songQueryBuilder.orderDesc(sort);
                }
            }

            result = songQueryBuilder.build().list();

            Log.d("GreenDAOHelper", "getSongList(songSort) time: " + (System.currentTimeMillis() - start));

            if (songFrgList != null && songFrgList.size() > 0) songFrgList.clear();
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Song> getSongListIgnoreSongDuration(SongSort sortType, boolean isAsc) {
        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        long start = System.currentTimeMillis();

        List<Song> result;
        if (mDaoSession != null) {
            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            List<WhereCondition> params = new ArrayList<>();
            params.add(SongDao.Properties.Exclude.eq(false));
            params.add(SongDao.Properties.Trash.eq(false));
            params.add(SongDao.Properties.Status.eq(0));

            // The query uses only Exclude, Trash and Status conditions, so songs of any duration
            // are returned.
            QueryBuilder<Song> songQueryBuilder = mDaoSession.getSongDao()
                    .queryBuilder()
                    .preferLocalizedStringOrder()
                    .where(SongDao.Properties.Status.eq(0), params.toArray(new WhereCondition[0]));
            if (ignoreSongDuration > 0) {
                params.add(SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                } else {
                    songQueryBuilder.orderAsc(sort);
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                } else {
                    songQueryBuilder.orderDesc(sort);
                }
            }

            result = songQueryBuilder.build().list();

            Log.d("GreenDAOHelper", "getSongList(songSort) time: " + (System.currentTimeMillis() - start));

            if (songFrgList != null && songFrgList.size() > 0) songFrgList.clear();
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Song> getSongList(int limit) {
        ignoreSongDuration = SongUtils.getMinDurationPref();
        List<Song> result;
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            QueryBuilder songQueryBuilder = getBaseQueryBuilderSong();

            // The first limit rows of the base query with no ORDER BY, so which rows come first is
            // up to SQLite.
            songQueryBuilder = songQueryBuilder.limit(limit);
            result = songQueryBuilder.build().list();
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public boolean isNoSongs() {
        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            QueryBuilder songQueryBuilder = getBaseQueryBuilderSong();

            // True when no song passes the base filters, even if the table has rows; false without
            // a session, unlike isSongTableEmpty.
            return songQueryBuilder.count() <= 0;
        }
        return false;
    }

    public List<Song> getSongListOfGenre(String genre, SongSort sortType, boolean isAsc) {
        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = null;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }
            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            if (ignoreSongDuration == 0) {
                songQueryBuilder.where(
                        SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0),
                        SongDao.Properties.GenreName.eq(genre));
            } else {
                songQueryBuilder.where(
                        SongDao.Properties.Exclude.eq(false),
                        SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0),
                        SongDao.Properties.GenreName.eq(genre),
                        SongDao.Properties.Duration.ge(ignoreSongDuration));
            }

            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                } else {
                    songQueryBuilder.orderAsc(sort);
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                } else {
                    songQueryBuilder.orderDesc(sort);
                }
            }

            // With album sort, TrackNumber ascending is added as a second key so each album's
            // tracks keep their order.
            if (sortType == SongSort.ALBUM) {
                songQueryBuilder.orderAsc(SongDao.Properties.TrackNumber);
            }

            return songQueryBuilder
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListOfArtist(String artist, SongSort sortType, boolean asc) {
        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            // All songs here share one artist, so sorting by artist would not order them; ARTIST
            // falls back to NAME.
            if (sortType == null || sortType == SongSort.ARTIST) {
                sortType = SongSort.NAME;
            }

            Property sort = null;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            if (ignoreSongDuration == 0) {
                songQueryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.ArtistName.eq(artist));
            } else {
                songQueryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.ArtistName.eq(artist), SongDao.Properties.Duration.ge(ignoreSongDuration));
            }
            if (asc) {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                } else {
                    songQueryBuilder.orderAsc(sort);
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                } else {
                    songQueryBuilder.orderDesc(sort);
                }
            }

            if (sortType == SongSort.ALBUM) {
                songQueryBuilder.orderAsc(SongDao.Properties.TrackNumber);
            }

            return songQueryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListInAlbum(String album, SongSort sortType, boolean isAsc) {
        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            // All songs here share one album, so ALBUM falls back to NAME.
            if (sortType == null || sortType == SongSort.ALBUM) {
                sortType = SongSort.NAME;
            }

            Property sort = null;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();
            if (ignoreSongDuration == 0) {
                songQueryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.AlbumName.eq(album));
            } else {
                songQueryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0), SongDao.Properties.AlbumName.eq(album), SongDao.Properties.Duration.ge(ignoreSongDuration));
            }
            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderAsc(SongDao.Properties.TitleNum).orderAsc(sort);
                } else {
                    songQueryBuilder.orderAsc(sort);
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    songQueryBuilder.orderDesc(SongDao.Properties.TitleNum).orderDesc(sort);
                } else {
                    songQueryBuilder.orderDesc(sort);
                }
            }

            return songQueryBuilder.build().list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListWithOutPlaylist(AudioFilterType prevType, Playlist playlist, SongSort sortType, boolean isAsc) {
        List<Song> result;

        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            if (sortType == null) {
                sortType = SongSort.NAME;
            }

            Property sort = SongDao.Properties.TitleNum;
            if (sortType == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (sortType == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (sortType == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (sortType == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (sortType == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (sortType == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (sortType == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            //Query Builder doesn't support LEFT JOIN => Use raw sql
            String prefix = " ORDER BY ";
            switch (prevType) {
                case FOLDER_MEDIA:
                    prefix = " ORDER BY " + SongDao.Properties.FolderId.columnName + " ASC, ";
                    break;
                case ALBUM:
                    prefix = " ORDER BY " + SongDao.Properties.AlbumName.columnName + " ASC, ";
                    break;
                case ARTIST:
                    prefix = " ORDER BY " + SongDao.Properties.ArtistName.columnName + " ASC, ";
                    break;
                default:
                    break;
            }
            String param = prefix;
            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    param += SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED ASC, " + sort.columnName + " COLLATE LOCALIZED ASC";
                } else {
                    param += sort.columnName + " COLLATE LOCALIZED ASC";
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    param += SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED DESC , " + sort.columnName + " COLLATE LOCALIZED DESC";
                } else {
                    param += sort.columnName + " COLLATE LOCALIZED DESC";
                }
            }

            // The playlist id sits in the join's ON clause, so a song in the playlist joins a row
            // whose PlaylistId equals the id and fails both WHERE tests, while a song outside it
            // joins nothing, gets NULL and passes. The result is songs not yet in this playlist,
            // with a strict Duration > minimum.
            String query = "LEFT OUTER JOIN JOIN_SONG_WITH_PLAY_LIST P ON T." + SongDao.Properties.Id.columnName +
                    " = P." + JoinSongWithPlayListDao.Properties.SongId.columnName + " AND " + "P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName +
                    " = " + playlist.getId() + " WHERE ( P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " != " + playlist.getId() +
                    " OR P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " IS NULL ) AND " + "T." + SongDao.Properties.Exclude.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Trash.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Status.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Duration.columnName + " > " + ignoreSongDuration +
                    param;
            result = songDao.queryRaw(query, null);
            if (songFrgList != null && songFrgList.size() > 0) songFrgList.clear();
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    public Song getASongListOfPlaylist(Long playlistId) {
        if (mDaoSession == null) {
            return null;
        }
        // One song of the playlist under the Exclude, Trash and Status filters, without a duration
        // test or ORDER BY; null when none or without a session.
        QueryBuilder<Song> songQueryBuilder = mDaoSession.getSongDao().queryBuilder().preferLocalizedStringOrder().limit(1);
        songQueryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0));

        songQueryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
        return songQueryBuilder.build().unique();
    }

    public boolean isSongTableEmpty() {
        if (mDaoSession != null) {
            // Counts raw rows with no filters; true without a session.
            return mDaoSession.getSongDao().count() <= 0;
        }
        return true;
    }

    public Lyric getLyricBySong(String key) {
        // Never returns null: no session, a null key, no row or an error all give
        // Lyric.EMPTY_LYRIC, so callers compare against that shared instance.
        Lyric lyric = Lyric.EMPTY_LYRIC;
        if (mDaoSession != null && key != null) {
            AbstractDao lyricDao = mDaoSession.getLyricDao();
            try {
                // limit(1) makes unique return one row even when several share the key.
                lyric = (Lyric) lyricDao
                        .queryBuilder()
                        .limit(1)
                        .where(LyricDao.Properties.Key.eq(key))
                        .build()
                        .unique();
            } catch (Exception e) {
                DebugLog.loge(e.getMessage());
            }
        }

        if (lyric == null) {
            lyric = Lyric.EMPTY_LYRIC;
        }

        return lyric;
    }

    public Lyric getLyricBySong(String keyMapping, String songId) {
        Lyric lyric = Lyric.EMPTY_LYRIC;
        if (mDaoSession != null && keyMapping != null) {
            AbstractDao lyricDao = mDaoSession.getLyricDao();
            try {
                // Matches key and song id together, with the same EMPTY_LYRIC fallback.
                lyric = (Lyric) lyricDao
                        .queryBuilder()
                        .limit(1)
                        .where(LyricDao.Properties.Key.eq(keyMapping), LyricDao.Properties.SongId.eq(songId))
                        .build()
                        .unique();
            } catch (Exception e) {
                DebugLog.loge(e.getMessage());
            }
        }

        if (lyric == null) {
            lyric = Lyric.EMPTY_LYRIC;
        }

        return lyric;
    }

    public void deleteLyricLessVersion94() {
        if (mDaoSession != null) {
            AbstractDao lyricDao = mDaoSession.getLyricDao();
            try {
                // Deletes every lyric row whose SongId is null; errors are logged.
                List<Lyric> lyricList = lyricDao.queryBuilder().where(LyricDao.Properties.SongId.isNull()).build().list();
                mDaoSession.getLyricDao().deleteInTx(lyricList);
            } catch (Exception e) {
                DebugLog.loge(e.getMessage());
            }
        }
    }

    public void updateLyricsInfoWhenEditTags(Song song, String keyMapping) {
        if (mDaoSession != null && keyMapping != null) {
            // Finds the lyric by the key passed in and the song's id, then rewrites its key to the
            // song's current getKeyMapping, so callers pass the key from before the edit. The
            // EMPTY_LYRIC check is by reference, which matches because lookups return that shared
            // instance.
            Lyric lyric = getLyricBySong(keyMapping, String.valueOf(song.getId()));
            if (lyric != null && lyric != Lyric.EMPTY_LYRIC) {
                lyric.setKey(song.getKeyMapping());
                mDaoSession.getLyricDao().update(lyric);
            }
        }
    }

    public void saveLyric(Lyric lyric) {
        saveLyric(lyric, true);
    }

    public void saveLyric(Lyric lyric, boolean isFireEvent) {
        if (mDaoSession != null && lyric != null) {
            AbstractDao lyricDao = mDaoSession.getLyricDao();

            // An existing row for the same key and song id lends its id, so save updates that row
            // instead of inserting a second one.
            Lyric exist = getLyricBySong(lyric.getKey(), lyric.getSongId());
            if (exist.getId() > 0) {
                lyric.setId(exist.getId());
            }

            lyricDao.save(lyric);

            // Remember the song when its saved lyric is empty
            if (TextUtils.isEmpty(lyric.getLyric()) && BaseApplication.instance != null) {
                // getSongId must hold a decimal number here; Long.valueOf throws otherwise, after
                // the row has already been saved.
                PreferenceHelper.setSongIdLyricEmpty(BaseApplication.instance, Long.valueOf(lyric.getSongId()));
            }

            if (isFireEvent) {
                EventBus.getDefault().post(new Event(EventType.EDIT_LYRICS_TAG_SUCCESS));
            }
        }
    }

    public List<SongCustomModel> getAllSongCustom() {
        List<SongCustomModel> list = new ArrayList<>();

        if (mDaoSession == null) {
            return list;
        }
        //filter ignore time
        long filterIgnoreTime = 0;
        if (PreferenceHelper.isHideSong(mContext)) {
            filterIgnoreTime = PreferenceHelper.getDurationHideSong(mContext);
        }

        //Query Builder doesn't support LEFT JOIN => Use raw sql
        String query = "SELECT " +
                "s." + SongDao.Properties.Data.columnName + "," +
                "s." + SongDao.Properties.CursorId.columnName + "," +
                "s." + SongDao.Properties.AlbumId.columnName + "," +
                "s." + SongDao.Properties.AlbumName.columnName + "," +
                "s." + SongDao.Properties.ArtistName.columnName + "," +
                "s." + SongDao.Properties.GenreName.columnName + "," +
                "p." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + "," +
                "s." + SongDao.Properties.FolderId.columnName + "," +
                "h." + HistoryDao.Properties.PlayCount.columnName +
                " FROM SONG s " +
                "LEFT JOIN JOIN_SONG_WITH_PLAY_LIST p ON s." + SongDao.Properties.Id.columnName + " = " + "p." + JoinSongWithPlayListDao.Properties.SongId.columnName + " " +
                "LEFT JOIN HISTORY h ON s." + SongDao.Properties.CursorId.columnName + " = " + "h." + HistoryDao.Properties.SongId.columnName + " " +
                "WHERE " +
                "s." + SongDao.Properties.Exclude.columnName + " = 0 AND " +
                "s." + SongDao.Properties.Duration.columnName + " > " + filterIgnoreTime + " AND " +
                "s." + SongDao.Properties.Trash.columnName + " = 0 " +
                "ORDER BY " + "s." + SongDao.Properties.CursorId.columnName;

        // Cursor indexes 0 to 8 follow the SELECT list: data, cursor id, album id, album, artist,
        // genre, playlist id, folder id, play count; changing one side requires changing the
        // other. Both joins are LEFT, so a song in two playlists yields two models that differ
        // only in playlist id, and a song in none yields one with a null playlist id.
        try {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(query, null);
            if (cursor != null) {
                SongCustomModel songCustomModel;
                while (cursor.moveToNext()) {
                    // A song that was never played has no history row, so its count is NULL and
                    // becomes 0.
                    Integer playCount = CursorUtils.getNullableInt(cursor, 8);
                    songCustomModel = new SongCustomModel(
                            cursor.getString(0),
                            cursor.getInt(1),
                            CursorUtils.getNullableLong(cursor, 2),
                            CursorUtils.getNullableString(cursor, 3),
                            CursorUtils.getNullableString(cursor, 4),
                            CursorUtils.getNullableString(cursor, 5),
                            CursorUtils.getNullableLong(cursor, 6),
                            CursorUtils.getNullableLong(cursor, 7),
                            playCount == null ? 0 : playCount);

                    list.add(songCustomModel);
                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Rows read before an error stay in the returned list.
        return list;
    }

    public Map<Integer, Long> getPlayCountMap() {
        Map<Integer, Long> resultMap = new HashMap<>();
        if (mDaoSession != null) {
            // Keys are History.SongId values, which the joins in this class match to
            // Song.CursorId, cast to int; only counts above 0 are kept.
            List<History> resultList = mDaoSession.getHistoryDao()
                    .queryBuilder()
                    .where(HistoryDao.Properties.PlayCount.gt(0))
                    .build()
                    .list();
            for (History history : resultList) {
                resultMap.put((int) history.getSongId(), history.getPlayCount());
            }
        }
        return resultMap;
    }

    public Song getSong(long id) {
        if (mDaoSession != null) {
            // Loads by primary key: null for an unknown id, Song.EMPTY_SONG only without a
            // session.
            return mDaoSession.getSongDao().load(id);
        } else {
            return Song.EMPTY_SONG;
        }
    }

    public Song getSongByPath(String path) {
        // Three outcomes: the row, null when no row has this path, or Song.EMPTY_SONG when there
        // is no session, the path is null or empty, or the query throws. Callers testing for null
        // treat EMPTY_SONG as a found song.
        if (mDaoSession != null && path != null && !path.isEmpty()) {
            AbstractDao songDao = mDaoSession.getSongDao();

            try {
                return (Song) songDao
                        .queryBuilder()
                        .limit(1)
                        .where(SongDao.Properties.Data.eq(path))
                        .build()
                        .unique();
            } catch (Exception e) {
            }
        }
        return Song.EMPTY_SONG;
    }

    public Song getSongByCursorId(int songId) {
        // Same three outcomes as getSongByPath, keyed by cursor id.
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            try {
                return (Song) songDao
                        .queryBuilder()
                        .limit(1)
                        .where(SongDao.Properties.CursorId.eq(songId))
                        .build()
                        .unique();
            } catch (Exception e) {
            }
        }
        return Song.EMPTY_SONG;
    }

    public Album getAlbumByName(String albumName) {
        Album result = null;
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            // Builds an Album from the first matching song longer than the minimum duration, with
            // an art URI formed by appending its album id to the MediaStore external album-art
            // URI; null when no such song exists.
            long dulation = SongUtils.getMinDurationByContext(BaseApplication.appContext);
            try {
                List<Song> list = songDao.queryBuilder()
                        .where(SongDao.Properties.AlbumName.eq(albumName), SongDao.Properties.Duration.gt(dulation))
                        .build()
                        .list();
                if (list != null && list.size() > 0) {
                    Song song = list.get(0);
                    Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri albumUri = ContentUris.withAppendedId(artworkUri, song.albumId);
                    // String.valueOf turns a null album or artist name into the text "null".
                    result = new Album(song.albumId, String.valueOf(song.albumName), String.valueOf(song.artistName), 1, albumUri);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    //FOLDER
    public boolean isFolderTableEmpty() {
        return mDaoSession != null && mDaoSession.getFolderDao().count() == 0;
    }

    public void saveFolder(Folder folder) {
        if (mDaoSession != null && folder != null) {
            AbstractDao folderDao = mDaoSession.getFolderDao();
            try {
                // Deduplicates by path: an existing row's id is copied onto the folder so save
                // updates that row instead of adding a second folder with the same path. Errors
                // are printed and swallowed.
                List<Folder> listExistedFolderBasePath = folderDao.queryBuilder()
                        .where(FolderDao.Properties.Path.eq(folder.getPath()))
                        .list();
                Folder existedFolder = (listExistedFolderBasePath != null && listExistedFolderBasePath.size() >= 1) ? listExistedFolderBasePath.get(0) : null;
                if (existedFolder != null) {
                    folder.setId(existedFolder.getId());
                }
                folderDao.save(folder);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void updateFolder(Folder folder) {
        if (mDaoSession != null && folder != null) {
            // Posts FOLDER_CHANGED, unlike saveFolder, which posts nothing.
            mDaoSession.getFolderDao().update(folder);
            EventBus.getDefault().post(new Event(EventType.FOLDER_CHANGED));
        }
    }

    public List<Folder> getIncludeFolder() {
        if (mDaoSession != null) {
            QueryBuilder<Folder> query = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            // Only folders that have matching songs
            query.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false));

            // distinct keeps one folder per row even though the join yields one row per matching
            // song.
            return query.distinct().list();
        }
        return new ArrayList<>();
    }

    public List<Folder> getIncludeFolderNameASC() {
        if (mDaoSession != null) {
            QueryBuilder<Folder> query = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            // Adds a Status = 0 test and orders the folders by name.
            query.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false),
                            SongDao.Properties.Status.eq(0));
            return query.orderAsc(FolderDao.Properties.Name).distinct().list();
        }
        return new ArrayList<>();
    }

    public List<Folder> getFolderNameASCWithOutBlackList() {
        if (mDaoSession != null) {
            try {
                QueryBuilder<Folder> query = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
                // Ignores the Exclude flag: any folder with an untrashed, Status 0 song is listed;
                // errors give an empty list.
                query.join(Song.class, SongDao.Properties.FolderId)
                        .where(SongDao.Properties.Trash.eq(false), SongDao.Properties.Status.eq(0));
                return query.orderAsc(FolderDao.Properties.Name).distinct().list();
            } catch (Exception e) {
            }
        }
        return new ArrayList<>();
    }

    public List<Folder> getExcludeFolder() {
        if (mDaoSession != null) {
            QueryBuilder<Folder> query = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            // Only folders that have matching songs
            query.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(true), SongDao.Properties.Trash.eq(false));

            return query.distinct().list();
        }
        return new ArrayList<>();
    }

    public List<Folder> getExcludeFolderNameASC() {
        if (mDaoSession != null) {
            AbstractDao folderDao = mDaoSession.getFolderDao();
            // Folders come from the paths ExcludeHelper stores, not from the songs' Exclude flag,
            // so an excluded path is listed as long as its folder row exists.
            List<String> excludeLocationList = ExcludeHelper.getExcludedFolderPaths(mContext);
            try {
                return folderDao.queryBuilder()
                        .orderAsc(FolderDao.Properties.Name)
                        .where(FolderDao.Properties.Path.in(excludeLocationList))
                        .build()
                        .list();
            } catch (DaoException e) {
                DebugLog.loge(e);
            }
        }
        return new ArrayList<>();
    }

    public List<Folder> getFoldersList() {
        if (mDaoSession != null) {
            QueryBuilder<Folder> query = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            // Every folder by name, including folders without songs.
            return query.orderAsc(FolderDao.Properties.Name).build().list();
        }
        return new ArrayList<>();
    }

    public boolean isExistFolder(String path) {
        if (mDaoSession != null) {
            // Returns true without a session.
            Folder folder = mDaoSession.getFolderDao()
                    .queryBuilder()
                    .limit(1)
                    .where(FolderDao.Properties.Path.eq(path))
                    .build()
                    .unique();
            return folder != null;
        } else {
            return true;
        }
    }

    public boolean isExcludeFolder(long folderId) {
        if (mDaoSession != null) {
            // True when the folder has at least one excluded, untrashed song; the FolderId test on
            // the song side limits the join to this folder.
            QueryBuilder<Folder> query = mDaoSession.getFolderDao().queryBuilder().preferLocalizedStringOrder();
            // Only folders that have matching songs
            query.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(true), SongDao.Properties.Trash.eq(false), SongDao.Properties.FolderId.eq(folderId));
            return query.distinct().list().size() > 0;
        }
        return false;
    }

    public Folder getTheFolderOfSong(Song song) {
        if (mDaoSession != null && song != null) {
            // Looks the folder up by the song file's parent path, and only while that directory
            // exists on disk; null otherwise.
            File file = new File(song.data);
            File folderFile = file.getParentFile();
            if (folderFile.exists()) {
                return getFolderByPath(folderFile.getPath());
            }
        }
        return null;
    }

    public Folder getFolderByPath(String path) {
        Folder result;

        // Null for no row, a null or empty path, no session or a query error.
        if (mDaoSession != null && path != null && !path.isEmpty()) {
            AbstractDao folderDao = mDaoSession.getFolderDao();

            try {
                result = (Folder) folderDao
                        .queryBuilder()
                        .limit(1)
                        .where(FolderDao.Properties.Path.eq(path))
                        .build()
                        .unique();
            } catch (Exception e) {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    public Folder getFolderByPathInclude(String path) {
        Folder result;

        if (mDaoSession != null && path != null && !path.isEmpty()) {
            // Returns the folder only if it has at least one song that is not excluded, not
            // trashed and longer than the hide-short-songs duration when that preference is on.
            QueryBuilder<Folder> query = mDaoSession.getFolderDao().queryBuilder();
            // Only folders that have matching songs
            long minDulation = 0;
            if (PreferenceHelper.isHideSong(mContext)) {
                minDulation = PreferenceHelper.getDurationHideSong(BaseApplication.getInstance());
            }
            query.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false), SongDao.Properties.Duration.gt(minDulation));

            try {
                result = query
                        .limit(1)
                        .where(FolderDao.Properties.Path.eq(path))
                        .build()
                        .unique();
            } catch (Exception e) {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }


    public Folder getFolder(long id) {
        if (mDaoSession != null) {
            return mDaoSession.getFolderDao().load(id);
        } else {
            return null;
        }
    }

    public void deleteFolder(long id) {
        if (mDaoSession != null) {
            AbstractDao folderDao = mDaoSession.getFolderDao();
            if (folderDao != null) {
                // Deletes the folder's songs through deleteSongs, which removes their files too,
                // then deletes the folder row and posts FOLDER_LIST_CHANGED.
                Folder folder = (Folder) folderDao.load(id);
                deleteSongs(folder.getSongList());
                folderDao.deleteByKey(id);
                EventBus.getDefault().post(new Event(EventType.FOLDER_LIST_CHANGED));
            }
        }
    }

    public void deleteFolder(Folder folder) {
        if (mDaoSession != null && folder != null) {
            deleteFolder(folder.getId().longValue());
        }
    }

    public long getScanLastTime() {
        if (mDaoSession != null) {
            // Reads the first scan row, which saveScanLastTime keeps as the only one; 0 when none
            // exists.
            List<Scan> listScan = mDaoSession.getScanDao().queryBuilder().list();

            Scan scan = (listScan != null && listScan.size() >= 1) ? listScan.get(0) : null;
            if (scan != null) {
                return scan.getTime();
            }
        }
        return 0;
    }

    public void saveScanLastTime(long time) {
        if (mDaoSession != null) {
            AbstractDao scanDao = mDaoSession.getScanDao();
            Scan newScan = new Scan(SCAN_ID_UNIQUE, time);

            //Check exsited record scan
            List<Scan> listScan = scanDao.queryBuilder().where(ScanDao.Properties.Id.eq(SCAN_ID_UNIQUE)).list();
            Scan scan = (listScan != null && listScan.size() >= 1) ? listScan.get(0) : null;

            if (scan != null) {
                //update
                scanDao.update(newScan);
            } else {
                //insert
                scanDao.insert(newScan);
            }
        }
    }

    public List<Song> scanAndDeleteSongsDoestNotExist() {
        long startTime = System.currentTimeMillis();
        List<Song> deletedList = new ArrayList<>();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            // Deletes the row of every song whose file no longer exists and returns those songs;
            // no event is posted, and the caller decides what to refresh.
            List<Song> songDaoAll = getAllSongInSongTable();

            if (songDaoAll != null && !songDaoAll.isEmpty()) {
                for (Song song : songDaoAll) {
                    File file = new File(song.getData());
                    if (!file.exists()) {
                        DebugLog.logd("Delete song: " + song.getData());
                        deletedList.add(song);
                        songDao.delete(song);
                    }
                }
            }
        }
        DebugLog.logi("time ms loadMusic scanAndDeleteSongs: " + (System.currentTimeMillis() - startTime));
        return deletedList;
    }

    public List<Song> getSongListMostPlayed() {
        if (mDaoSession != null) {
            try {
                QueryBuilder<Song> songQueryBuilder = mDaoSession.getSongDao().queryBuilder().preferLocalizedStringOrder();
                songQueryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0));

                // Join on CursorId = History.SongId with PlayCount > 0; the join alias lets the
                // raw ORDER BY sort on the history table's PlayCount, highest first, capped at
                // HISTORY_LIMIT rows.
                String order = songQueryBuilder.join(
                        SongDao.Properties.CursorId,
                        History.class, HistoryDao.Properties.SongId)
                        .where(HistoryDao.Properties.PlayCount.gt(0)).getTablePrefix()
                        + ".\"" + HistoryDao.Properties.PlayCount.columnName + "\" ";
                songQueryBuilder.orderRaw(order + "DESC");

                List<Song> list = songQueryBuilder.limit(HISTORY_LIMIT).build().list();

                SongUtils.removeShortSongs(list);

                // Play counts come from a second query and are copied onto the songs; once as many
                // songs received a count as the map has entries, the loop returns early. Example:
                // a map of 3 entries and 50 songs returns right after the third match.
                Map<Integer, Long> songMap = getPlayCountMap();

                int foundMax = songMap.size();
                if (foundMax > 0) {
                    for (Song song : list) {
                        int songId = song.getCursorId();
                        if (!songMap.containsKey(songId) || songMap.get(songId) == null) {
                            continue;
                        }
                        song.setPlayCount(songMap.get(songId));
                        foundMax--;
                        if (foundMax <= 0) {
                            return list;
                        }
                    }
                }

                return list;
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListInHistory(SongSort songSort, boolean isAsc) {
        if (mDaoSession != null) {
            try {
                QueryBuilder<Song> songQueryBuilder = mDaoSession.getSongDao().queryBuilder().preferLocalizedStringOrder();
                songQueryBuilder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Trash.eq(false),
                        SongDao.Properties.Status.eq(0));

                // Ordered by TimePlayed, newest first, capped at HISTORY_LIMIT; songSort and isAsc
                // do not affect the result. Only PlayCount above 0 qualifies, so a row
                // saveSongHistory inserted with count 0 appears once increasePlayCountSongHistory
                // has raised it. Errors give an empty list.
                String order = songQueryBuilder.join(
                        SongDao.Properties.CursorId,
                        History.class, HistoryDao.Properties.SongId)
                        .where(HistoryDao.Properties.PlayCount.gt(0)).getTablePrefix()
                        + ".\"" + HistoryDao.Properties.TimePlayed.columnName + "\" ";
                songQueryBuilder.orderRaw(order + "DESC");

                List<Song> list = songQueryBuilder.limit(HISTORY_LIMIT).build().list();

                SongUtils.removeShortSongs(list);
                return list;
            } catch (Exception ex) {
            }
        }
        return new ArrayList<>();
    }

    public long getSongCountInHistory() {
        // Runs the whole history query just to count, so the count is at most HISTORY_LIMIT.
        List<Song> list = getSongListInHistory(SongSort.NAME, false);

        return list == null ? 0 : list.size();
    }

    public long getSongCountMostPlayed() {
        // Runs the whole most-played query just to count, so the count is at most HISTORY_LIMIT.
        List<Song> list = getSongListMostPlayed();

        return list == null ? 0 : list.size();
    }

    public void deleteAllSongs() {
        if (mDaoSession != null) {
            // Empties the song table only; join, audio-book, history and folder rows are left in
            // place.
            mDaoSession.getSongDao().deleteAll();
            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }
    }

    public void deleteAllFolders() {
        if (mDaoSession != null) {
            mDaoSession.getFolderDao().deleteAll();
        }
    }

    public void deleteInStoreFolders() {
        if (mDaoSession != null) {
            // Bulk-deletes folders whose IsOutStore is false, then clears the session cache for
            // the same reason as deleteSongHistory.
            mDaoSession.getFolderDao().queryBuilder()
                    .where(FolderDao.Properties.IsOutStore.eq(false))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();

            mDaoSession.clear();
        }

    }

    public void cleanUpFolders() {
        if (mDaoSession != null) {
            // Deletes folders that no song row points to; errors are ignored. If any song has a
            // NULL folder id, NOT IN over that subquery yields NULL for every folder and nothing
            // is deleted.
            String query = "DELETE FROM FOLDER WHERE " + FolderDao.Properties.Id.columnName + " NOT IN (SELECT DISTINCT " + SongDao.Properties.FolderId.columnName + " FROM SONG)";
            try {
                mDaoSession.getDatabase().execSQL(query);
            } catch (Exception e) {
            }
        }
    }

    public List<Folder> getRecentlyFoldersList() {
        List<Folder> recentlyFolder = new ArrayList<>();
        if (mDaoSession != null) {
            // Folders joined to their songs and to those songs' history rows, counting only songs
            // with Status 0 that are neither trashed nor excluded; one row per folder, ordered by
            // its latest TimePlayed. Folders whose songs have no history row do not appear.
            String query = "select FOLDER." + FolderDao.Properties.Id.columnName + ", FOLDER." + FolderDao.Properties.Name.columnName +
                    ", FOLDER." + FolderDao.Properties.Path.columnName + ", FOLDER." + FolderDao.Properties.Created.columnName +
                    " from(( FOLDER INNER JOIN SONG on FOLDER." + FolderDao.Properties.Id.columnName + " = SONG." + SongDao.Properties.FolderId.columnName + " )" +
                    " INNER JOIN HISTORY on SONG." + SongDao.Properties.CursorId.columnName + " = HISTORY." + HistoryDao.Properties.SongId.columnName + " )" +
                    "  where SONG." + SongDao.Properties.Status.columnName + "=0 and SONG." + SongDao.Properties.Trash.columnName + "=0 and SONG." + SongDao.Properties.Exclude.columnName + "=0" +
                    " GROUP BY FOLDER." + FolderDao.Properties.Id.columnName + ", FOLDER." + FolderDao.Properties.Name.columnName + ", FOLDER." + FolderDao.Properties.Path.columnName + ", FOLDER." + FolderDao.Properties.Created.columnName +
                    " ORDER BY MAX(HISTORY." + HistoryDao.Properties.TimePlayed.columnName + ") DESC";

            Cursor cursor = null;
            try {
                cursor = mDaoSession.getDatabase().rawQuery(query, null);
                int j = 0;
                while (cursor.moveToNext()) {
                    long folderId = cursor.getLong(0);
                    String folderName = cursor.getString(1);
                    String folderPath = cursor.getString(2);
                    long created = cursor.getLong(3);
                    Folder folder = new Folder(folderId, folderName, folderPath, created, false);
                    recentlyFolder.add(folder);

                    // Only take 20 folder recently played
                    j++;
                    if (j >= RECENT_FOLDER_LIMIT) {
                        break;
                    }
                }
            } catch (Exception exc) {

            } finally {
                // The finally block always tries to close the cursor; when rawQuery failed the
                // cursor is still null, and that failure is caught as well.
                try {
                    cursor.close();
                } catch (Exception exc2) {

                }
            }
        }
        return recentlyFolder;
    }

    public boolean existFolderPathInStore(String path) {
        if (mDaoSession != null) {
            // True only when a row with this path has IsOutStore false.
            List<Folder> folders = mDaoSession.getFolderDao().queryBuilder()
                    .where(FolderDao.Properties.Path.eq(path), FolderDao.Properties.IsOutStore.eq(false))
                    .build()
                    .list();
            return (folders != null && folders.size() >= 1);
        }
        return false;
    }

    public List<Song> getSongListInFolderWithOutPlaylist(AudioFilterType prevModel, Playlist playlist,
                                                         Long id, SongSort songSort, boolean isAsc) {

        List<Song> result;

        if (isFirstTime) {
            isFirstTime = false;
            return songFrgList;
        }

        ignoreSongDuration = SongUtils.getMinDurationPref();
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            if (songSort == null) {
                songSort = SongSort.NAME;
            }

            Property sort = SongDao.Properties.TitleNum;
            if (songSort == SongSort.NAME) {
                sort = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                sort = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                sort = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                sort = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                sort = SongDao.Properties.DateAdded;
            } else if (songSort == SongSort.ORDER_IN_ALBUM) {
                sort = SongDao.Properties.TrackNumber;
            } else if (songSort == SongSort.DATE_MODIFIED_REAL) {
                sort = SongDao.Properties.DateModified;
            }

            //Query Builder doesn't support LEFT JOIN => Use raw sql
            String prefix = " ORDER BY ";
            switch (prevModel) {
                case FOLDER_MEDIA:
                    prefix = " ORDER BY " + SongDao.Properties.FolderId.columnName + " ASC, ";
                    break;
                case ALBUM:
                    prefix = " ORDER BY " + SongDao.Properties.AlbumName.columnName + " ASC, ";
                    break;
                case ARTIST:
                    prefix = " ORDER BY " + SongDao.Properties.ArtistName.columnName + " ASC, ";
                    break;
                default:
                    break;
            }
            String param = prefix;
            if (isAsc) {
                if (sort == SongDao.Properties.Title) {
                    param += SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED ASC , " + sort.columnName + " COLLATE LOCALIZED ASC";
                } else {
                    param += sort.columnName + " COLLATE LOCALIZED ASC";
                }
            } else {
                if (sort == SongDao.Properties.Title) {
                    param += SongDao.Properties.TitleNum.columnName + " COLLATE LOCALIZED DESC , " + sort.columnName + " COLLATE LOCALIZED DESC";
                } else {
                    param += sort.columnName + " COLLATE LOCALIZED DESC";
                }
            }

            // Same playlist anti-join as getSongListWithOutPlaylist, restricted to one folder id.
            String query = "LEFT OUTER JOIN JOIN_SONG_WITH_PLAY_LIST P ON T." + SongDao.Properties.Id.columnName +
                    " = P." + JoinSongWithPlayListDao.Properties.SongId.columnName + " AND " + "P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName +
                    " = " + playlist.getId() + " WHERE ( P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " != " + playlist.getId() +
                    " OR P." + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + " IS NULL ) AND " +
                    "T." + SongDao.Properties.FolderId.columnName + " = " + id + " AND " +
                    "T." + SongDao.Properties.Exclude.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Trash.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Status.columnName + " = 0 AND " +
                    "T." + SongDao.Properties.Duration.columnName + " > " + ignoreSongDuration +
                    param;
            DebugLog.loge("query::: " + query);
            result = songDao.queryRaw(query, null);

            if (songFrgList != null && songFrgList.size() > 0) songFrgList.clear();
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    public long getMaxSongId() {
        long currentMaxId = 0;
        if (mDaoSession != null) {
            // Highest primary key in the song table; 0 when the table is empty or there is no
            // session.
            List<Song> list = mDaoSession.getSongDao().queryBuilder().orderDesc(SongDao.Properties.Id).limit(1).build().list();
            if (list != null && list.size() >= 1) {
                currentMaxId = list.get(0).getId();
            }
        }
        return currentMaxId;
    }

    public void saveSongHistory(long songId) {
        try {
            if (mDaoSession != null) {
                AbstractDao historyDao = mDaoSession.getHistoryDao();
                List<History> exist = historyDao.queryBuilder().limit(1).where(HistoryDao.Properties.SongId.eq(songId)).build().list();
                History history = null;
                if (exist != null && exist.size() > 0) {
                    history = exist.get(0);
                }

                Event event = new Event(EventType.RECENT_PLAYED_LIST_CHANGED);
                // A song without a history row gets one with the current time and play count 0,
                // and the event is consumed before it is posted; an existing row only has its
                // TimePlayed updated.
                if (history == null) {
                    historyDao.insert(new History(songId, System.currentTimeMillis(), 0));
                    event.consume();
                } else {
                    String sql = "update HISTORY set " +
                            HistoryDao.Properties.TimePlayed.columnName + "=? where " +
                            HistoryDao.Properties.SongId.columnName + "=?";
                    // The raw UPDATE bypasses greenDAO, so a cached History entity for the song
                    // keeps its old TimePlayed in memory.
                    mDaoSession.getDatabase().execSQL(sql, new Object[]{System.currentTimeMillis(), songId});
                }
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void increasePlayCountSongHistory(long songId) {
        if (mDaoSession != null) {
            try {
                AbstractDao historyDao = mDaoSession.getHistoryDao();
                List<History> exist = historyDao.queryBuilder().limit(1).where(HistoryDao.Properties.SongId.eq(songId)).build().list();
                History history = null;
                if (exist != null && exist.size() > 0) {
                    history = exist.get(0);
                }

                // A first play inserts a row with count 1; later plays write the loaded row's
                // count plus 1 with a raw UPDATE. On any error the History identity scope is
                // cleared so the next load reads the table.
                if (history == null) {
                    historyDao.insert(new History(songId, System.currentTimeMillis(), 1L));
                } else {
                    long playCount = history.getPlayCount() + 1L;
                    String sql = "update HISTORY set " +
                            HistoryDao.Properties.PlayCount.columnName + "=? where " +
                            HistoryDao.Properties.SongId.columnName + "=?";
                    mDaoSession.getDatabase().execSQL(sql, new Object[]{playCount, songId});
                }
                EventBus.getDefault().post(new Event(EventType.MOSTPLAYED_LIST_UPDATED));
            } catch (Throwable e) {
                if (mDaoSession.getHistoryDao() != null) {
                    mDaoSession.getHistoryDao().detachAll();
                }
            }
        }
    }

    public boolean isExistSongInHistory(long songId) {
        return mDaoSession != null && mDaoSession.getHistoryDao()
                .queryBuilder()
                .limit(1)
                .where(HistoryDao.Properties.SongId.eq(songId))
                .build()
                .unique() != null;
    }

    public void saveListSearchHistory(List<SearchHistory> items) {
        if (mDaoSession != null && items != null && !items.isEmpty()) {
            AbstractDao searchHistoryDao = mDaoSession.getSearchHistoryDao();
            for (SearchHistory item : items) {
                // Ids are cleared so every item is inserted as a new row, whatever row it came
                // from.
                item.setId(null);
                searchHistoryDao.save(item);
            }
        }
    }

    public void saveSearchHistory(SearchHistory item) {
        if (mDaoSession != null && item != null) {
            AbstractDao searchHistoryDao = mDaoSession.getSearchHistoryDao();
            // Earlier rows with the same text and type are deleted first, so repeating a search
            // leaves one row for it, the newly saved one.
            searchHistoryDao.deleteInTx(searchHistoryDao.queryBuilder()
                    .where(SearchHistoryDao.Properties.Text.eq(item.getText()), SearchHistoryDao.Properties.Type.eq(item.getType()))
                    .list());
            searchHistoryDao.save(item);
        }
    }

    public List<SearchHistory> getAllSearchHistory(boolean top) {
        if (mDaoSession != null) {
            // top true reads type 0 rows and false reads type 1; at most HISTORY_LIMIT / 10 = 20
            // rows, newest Timestamp first.
            return mDaoSession.getSearchHistoryDao().queryBuilder()
                    .where(SearchHistoryDao.Properties.Type.eq(!top ? 1 : 0))
                    .limit(GreenDAOHelper.HISTORY_LIMIT / 10)
                    .orderDesc(SearchHistoryDao.Properties.Timestamp)
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    public boolean hasAnyRecords(boolean top) {
        // Same type mapping as getAllSearchHistory.
        return mDaoSession.getSearchHistoryDao().queryBuilder()
                .where(SearchHistoryDao.Properties.Type.eq(!top ? 1 : 0))
                .count() > 0;
    }

    public void deleteAllSearchHistory(boolean top) {
        if (mDaoSession != null) {
            AbstractDao searchHistoryDao = mDaoSession.getSearchHistoryDao();
            QueryBuilder tempQueryBuilder = searchHistoryDao.queryBuilder();
            // Deletes every row of the selected type, using the same mapping as
            // getAllSearchHistory.
            tempQueryBuilder.where(SearchHistoryDao.Properties.Type.eq(!top ? 1 : 0));
            searchHistoryDao.deleteInTx(tempQueryBuilder.list());
        }
    }

    public void deleteSearchHistory(SearchHistory searchHistory) {
        if (mDaoSession != null && searchHistory != null) {
            mDaoSession.getSearchHistoryDao().delete(searchHistory);
        }
    }

    //// BOOKMARK ////

    public boolean addOrRemoveBookmark(final Bookmark bookmark) {
        // Toggles by URL: when a bookmark for the URL exists, all bookmarks with that URL are
        // deleted and false is returned; otherwise the bookmark is saved and true is returned,
        // also when the save throws.
        if (mDaoSession != null) {
            final Bookmark macthedBookmark = getBookmarkWithUrl(bookmark.getUrl());
            if (macthedBookmark != null) {
                DebugLog.loge("Remove Bookmark:\n" + bookmark.getUrl());
                deleteBookmarkWithUrl(bookmark.getUrl());
                return false;
            }

            try {
                DebugLog.loge("Add Bookmark:\n" + bookmark.getUrl());
                mDaoSession.getBookmarkDao().save(bookmark);
            } catch (Exception exc) {

            }
            return true;
        }
        return false;
    }

    public void deleteAllBookmarks() {
        if (mDaoSession != null) {
            mDaoSession.getBookmarkDao().deleteAll();
        }
    }

    public void deleteBookmarks(Bookmark... bookmarks) {
        if (mDaoSession != null) {
            // The varargs array is copied into a list and deleted in one transaction.
            mDaoSession.getBookmarkDao().deleteInTx(Arrays.asList(bookmarks.clone()));
        }
    }

    public void deleteBookmarks(List<Bookmark> bookmarks) {
        if (mDaoSession != null) {
            mDaoSession.getBookmarkDao().deleteInTx(bookmarks);
        }
    }

    public Bookmark getBookmarkWithUrl(String url) {
        if (mDaoSession != null) {
            // First of possibly several bookmarks with this exact URL, or null.
            List<Bookmark> currentBookmarks = mDaoSession.getBookmarkDao().queryBuilder()
                    .where(BookmarkDao.Properties.Url.eq(url))
                    .build()
                    .list();
            if (!UtilsLib.isEmptyList(currentBookmarks)) {
                return currentBookmarks.get(0);
            }
        }
        return null;
    }

    public boolean deleteBookmarkWithUrl(String url) {
        if (mDaoSession != null) {
            // Deletes all bookmarks with this URL and returns whether any existed.
            List<Bookmark> currentBookmarks = mDaoSession.getBookmarkDao().queryBuilder()
                    .where(BookmarkDao.Properties.Url.eq(url))
                    .build()
                    .list();
            if (!UtilsLib.isEmptyList(currentBookmarks)) {
                mDaoSession.getBookmarkDao().deleteInTx(currentBookmarks);
                return true;
            }
        }
        return false;
    }

    public void updateBookmark(Bookmark bookmark) {
        if (mDaoSession != null) {
            mDaoSession.getBookmarkDao().update(bookmark);
        }
    }

    public List<Bookmark> getBookmarks() {
        if (mDaoSession != null) {
            // Newest Time first.
            return mDaoSession.getBookmarkDao().queryBuilder()
                    .orderDesc(BookmarkDao.Properties.Time)
                    .build()
                    .list();
        } else {
            return new ArrayList<>();
        }
    }

    //// BROWSER HISTORY ////

    public void saveBrowserHistory(BrowserHistory item) {
        if (mDaoSession != null) {
            // The work runs on an RxJava io thread and this method returns before it finishes:
            // earlier rows with the same URL are deleted so the URL keeps one entry, the item is
            // saved, and BROWSER_HISTORY_CHANGED is posted from that io thread.
            Completable.create(emitter -> {
                List<BrowserHistory> currentHistories = mDaoSession.getHistoryBrowserDao()
                        .queryBuilder()
                        .where(HistoryBrowserDao.Properties.Url.eq(item.getUrl()))
                        .list();
                if (!currentHistories.isEmpty()) {
                    mDaoSession.getHistoryBrowserDao().deleteInTx(currentHistories);
                }

                mDaoSession.getHistoryBrowserDao().save(item);

                EventBus.getDefault().post(BrowserEvent.BROWSER_HISTORY_CHANGED);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).subscribe(new EmptyCompletableObserver());
        }
    }

    public void deleteBrowserAllHistory() {
        if (mDaoSession != null) {
            mDaoSession.getHistoryBrowserDao().deleteAll();
        }
    }

    public void deleteBrowserHistories(BrowserHistory... items) {
        if (mDaoSession != null) {
            mDaoSession.getHistoryBrowserDao().deleteInTx(Arrays.asList(items.clone()));
        }
    }

    public void deleteBrowserHistories(List<BrowserHistory> items) {
        if (mDaoSession != null) {
            mDaoSession.getHistoryBrowserDao().deleteInTx(items);
        }
    }

    public List<BrowserHistory> getBrowserHistories() {
        if (mDaoSession != null) {
            // Newest Time first.
            return mDaoSession.getHistoryBrowserDao()
                    .queryBuilder()
                    .orderDesc(HistoryBrowserDao.Properties.Time)
                    .build()
                    .list();
        }
        return new ArrayList<>();
    }

    public int getMaxPosOfPlaylist(long playlistId) {
        int maxPosition = 0;
        if (mDaoSession != null) {
            // Highest pos among the playlist's join rows, read with a raw max query; 0 without a
            // session.
            Cursor cursorMaxPos = mDaoSession.getDatabase().rawQuery("select max(" + JoinSongWithPlayListDao.Properties.Pos.columnName + ")" +
                    " from JOIN_SONG_WITH_PLAY_LIST" +
                    " where " + JoinSongWithPlayListDao.Properties.PlaylistId.columnName + "=" + playlistId, null);

            if (cursorMaxPos.moveToNext()) {
                maxPosition = cursorMaxPos.getInt(0);
            }
            cursorMaxPos.close();
        }

        return maxPosition;
    }

    public void excludeFolders(List<Folder> folders, boolean isExclude, boolean forFolderExcluded) {
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();
            List<Song> removedList = new ArrayList<>();
            // Songs hidden one by one are read up front so that including a folder does not also
            // include them.
            Set<Integer> songExcludeHiddenList = getSongExcludedSet(ExcludeHelper.getExcludedSongIdList(mContext));
            for (Folder folder : folders) {
                QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

                songQueryBuilder
                        .where(SongDao.Properties.FolderId.eq(folder.getId()));

                List<Song> songList = songQueryBuilder.build().list();
                if (songList != null && songList.size() > 0) {
                    // Excluding takes every song of the folder; including skips individually
                    // hidden songs through filterSongsForIncludeFolder.
                    if (isExclude) {
                        removedList.addAll(songList);
                    } else {
                        filterSongsForIncludeFolder(removedList, songExcludeHiddenList, songList);
                    }
                }
            }

            if (removedList.size() > 0) {
                for (Song song : removedList) {
                    song.setExclude(isExclude);
                }

                songDao.updateInTx(removedList);
                // forFolderExcluded selects which event announces the change; when no song
                // changed, no event is posted.
                if (forFolderExcluded) {
                    EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
                } else {
                    EventBus.getDefault().post(new Event(EventType.HIDDEN_FOLDER_LIST_CHANGED));
                }
            }
        }
    }

    public void excludeFolderWithoutReload(Folder folder, boolean isExclude) {
        if (mDaoSession != null) {
            // Sets the flag on every song of the folder, individually hidden songs included, and
            // updates the play queue without posting any event; excludeFolder does the same and
            // then announces it.
            AbstractDao songDao = mDaoSession.getSongDao();

            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            songQueryBuilder
                    .where(SongDao.Properties.FolderId.eq(folder.getId()));

            List<Song> songList = songQueryBuilder.build().list();

            for (Song song : songList) {
                song.setExclude(isExclude);
            }

            songDao.updateInTx(songList);
            MusicPlayer.removeSongsFromQueue(songList);
        }
    }

    public void excludeFolder(Folder folder, boolean isExclude) {
        if (mDaoSession != null) {
            AbstractDao songDao = mDaoSession.getSongDao();

            QueryBuilder songQueryBuilder = songDao.queryBuilder().preferLocalizedStringOrder();

            songQueryBuilder
                    .where(SongDao.Properties.FolderId.eq(folder.getId()));

            List<Song> songList = songQueryBuilder.build().list();

            for (Song song : songList) {
                song.setExclude(isExclude);
            }

            songDao.updateInTx(songList);
            MusicPlayer.removeSongsFromQueue(songList);
            // The EventType value itself is posted here, not wrapped in an Event, so only
            // subscribers for EventType objects receive it.
            EventBus.getDefault().post(EventType.HIDDEN_FOLDER_LIST_CHANGED);
            ExcludeHelper.postSongListChanged();

            DebugLog.logi("Exclude folder successfully");
        }
    }

    public AudioBook getAnAudioBook(long trackId) {
        if (mDaoSession != null) {
            // The row whose TrackId equals the argument, limited to one, or null.
            return mDaoSession.getAudioBookDao().queryBuilder().limit(1)
                    .where(AudioBookDao.Properties.TrackId.eq(trackId))
                    .build()
                    .unique();
        }
        return null;
    }

    public List<AudioBook> getAudioBooks() {
        if (mDaoSession != null) {
            // Ordered by Order ascending, the order getAllSongsInAudioBook cleans up against.
            return mDaoSession.getAudioBookDao().queryBuilder().orderAsc(AudioBookDao.Properties.Order).list();
        }
        return new ArrayList<>();
    }

    public void deleteAudioBook(AudioBook audioBook) {
        if (mDaoSession != null && audioBook != null) {
            mDaoSession.getAudioBookDao().delete(audioBook);
        }
    }

    public void deleteAudioBooks(List<AudioBook> audioBooks) {
        if (mDaoSession != null && audioBooks != null && !audioBooks.isEmpty()) {
            AbstractDao audioBookDao = mDaoSession.getAudioBookDao();
            // Deleted one row at a time rather than in one transaction.
            for (AudioBook audioBook : audioBooks) {
                audioBookDao.delete(audioBook);
            }
        }
    }

    public void updateAudioBook(AudioBook audioBook) {
        if (mDaoSession != null && audioBook != null) {
            mDaoSession.getAudioBookDao().update(audioBook);
        }
    }

}
