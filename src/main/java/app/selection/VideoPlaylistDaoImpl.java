/*
 * Implements the PlaylistDao2 hooks with Room queries written out by hand. Inserts and deletes run
 * inside a transaction. Reads either run at once on the caller's thread, or return LiveData that
 * Room's InvalidationTracker reruns whenever one of the tables it lists changes. The SQL is built
 * from shared fragments: a SELECT that joins each video to its name override, its play record and
 * its hidden entry, and ORDER BY CASE expressions whose branch is chosen by a bound sort code. ASC
 * or DESC is appended as literal text, so each direction needs its own method. readVideo and
 * readPlaylists turn cursor rows into models.
 */
package app.selection;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.obralix.music.ui.video.models.VExtension;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoPlaylist;
import com.obralix.music.ui.video.models.VideoPlaylistEntity;
import com.obralix.music.ui.video.models.VideoPlaylistRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

/**
 * Data access for the video playlists: VideoPlaylistEntity rows and their VideoPlaylistRef members.
 * A boolean "ascending" choice of PlaylistDao2 picks the ASC query (first name) or the DESC one.
 * Hidden videos (data listed as an hPath in VideoHiddenEntity) are left out of every list.
 */
public final class VideoPlaylistDaoImpl extends PlaylistDao2 {
  /**
   * sTitle is the display name. When a VExtension row exists, e.videoId equals v.id and
   * modifiedName is used. Without one, e.videoId is NULL, the WHEN does not match, and the plain
   * title is used. The hidden join leaves vh.hPath NULL for visible videos, so callers filter on
   * vh.hPath IS NULL.
   */
  private static final String SELECT_VIDEOS = "SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath ";

  /**
   * The sort code is bound to the placeholder. For example, 2 orders by duration and 6 by size,
   * and any unlisted code falls back to the localized display name. The direction word appended
   * after it applies to the whole CASE value.
   */
  private static final String ORDER_VIDEOS = "CASE ? WHEN 1 THEN sTitle COLLATE LOCALIZED WHEN 6 THEN size WHEN 2 THEN duration WHEN 3 THEN dateAdded WHEN 5 THEN data WHEN 0 THEN v.id ELSE sTitle COLLATE LOCALIZED END";

  /**
   * Sort 8 orders by play count; any other code orders by last play time. Callers append the title
   * as a second key to break ties.
   */
  private static final String ORDER_HISTORY = "CASE ? WHEN 8 THEN playCount ELSE lastPlayTime END";

  /**
   * Accepts both the video codes and the history codes 8 and 9 in one expression, so a playlist
   * can be ordered by play statistics as well as by file fields.
   */
  private static final String ORDER_ANY = "CASE ? WHEN 1 THEN sTitle COLLATE LOCALIZED WHEN 6 THEN size WHEN 2 THEN duration WHEN 3 THEN dateAdded WHEN 5 THEN data WHEN 0 THEN v.id WHEN 8 THEN playCount WHEN 9 THEN lastPlayTime ELSE sTitle COLLATE LOCALIZED END";

  /**
   * Both joins are LEFT joins, so a playlist with no members still yields one row, with videoCount
   * 0. Hidden videos are dropped in the join condition rather than in WHERE, so a playlist whose
   * only videos are hidden still appears.
   */
  private static final String SELECT_PLAYLISTS = "SELECT p.*, COUNT(v.id) AS videoCount, SUM(v.duration) AS totalDuration FROM VideoPlaylistEntity p LEFT JOIN VideoPlaylistRef pr ON p.playlistId = pr.fPlaylistId LEFT JOIN VideoEntity v ON pr.fVideoId = v.id AND v.data NOT IN (SELECT hPath FROM VideoHiddenEntity) ";

  /**
   * GROUP BY folds the member rows into one row per playlist before the CASE picks the key. Sort 1
   * orders by name, 2 by total duration, 7 by video count and 0 by id; any other code orders by
   * creation time.
   */
  private static final String ORDER_PLAYLISTS = " GROUP BY p.playlistId ORDER BY CASE ? WHEN 1 THEN playlistName COLLATE LOCALIZED WHEN 2 THEN totalDuration WHEN 7 THEN videoCount WHEN 0 THEN p.playlistId ELSE createdAt END ";

  private final RoomDatabase db;

  private final EntityInsertionAdapter<VideoPlaylistEntity> insertionAdapterOfVideoPlaylistEntity;

  private final EntityInsertionAdapter<VideoPlaylistRef> insertionAdapterOfVideoPlaylistRef;

  /**
   * The same table as the adapter above, but with INSERT OR IGNORE. It serves the bulk insert,
   * where a duplicate must not abort the whole batch.
   */
  private final EntityInsertionAdapter<VideoPlaylistRef> insertionAdapterOfVideoPlaylistRef_1;

  /**
   * The adapters only hold their SQL and binding. Nothing is run until an insert method calls
   * them.
   */
  public VideoPlaylistDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfVideoPlaylistEntity = new EntityInsertionAdapter<VideoPlaylistEntity>(__db) {
      @Override
      public String createQuery() {
        // The unique index on playlistName makes a duplicate name fail the insert.
        return "INSERT OR ABORT INTO `VideoPlaylistEntity` (`playlistId`,`playlistName`,`createdAt`,`position`,`isCustomPhoto`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoPlaylistEntity value) {
        // A null id binds NULL, so SQLite gives the row the next AUTOINCREMENT id.
        if (value.getPlaylistId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getPlaylistId());
        }
        statement.bindString(2, value.getPlaylistName());
        statement.bindLong(3, value.getCreatedAt());
        statement.bindLong(4, value.getPosition());
        statement.bindLong(5, value.isCustomPhoto() ? 1 : 0);
      }
    };
    this.insertionAdapterOfVideoPlaylistRef = new EntityInsertionAdapter<VideoPlaylistRef>(__db) {
      @Override
      public String createQuery() {
        // A video already in the playlist breaks the primary key and fails the insert.
        return "INSERT OR ABORT INTO `VideoPlaylistRef` (`fPlaylistId`,`fVideoId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoPlaylistRef value) {
        statement.bindLong(1, value.getFPlaylistId());
        statement.bindLong(2, value.getFVideoId());
      }
    };
    this.insertionAdapterOfVideoPlaylistRef_1 = new EntityInsertionAdapter<VideoPlaylistRef>(__db) {
      @Override
      public String createQuery() {
        // A video already in the playlist is skipped; its row id reads as -1.
        return "INSERT OR IGNORE INTO `VideoPlaylistRef` (`fPlaylistId`,`fVideoId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoPlaylistRef value) {
        statement.bindLong(1, value.getFPlaylistId());
        statement.bindLong(2, value.getFVideoId());
      }
    };
  }

  /**
   * Returns the new row id. A duplicate name throws before setTransactionSuccessful, so the
   * transaction rolls back.
   */
  @Override
  protected long insertPlaylistEntity(VideoPlaylistEntity playlist) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      long _result = insertionAdapterOfVideoPlaylistEntity.insertAndReturnId(playlist);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Takes the videos out of the playlist. PlaylistDao2.removeVideosFromPlaylist, which calls this,
   * is what its callers use to remove videos from a playlist and to unfavorite (playlist -99999).
   */
  @Override
  protected void deleteVideoRefs(long playlistId, Collection<Long> ids) {
    db.assertNotSuspendingTransaction();
    // Adds one placeholder per id. For example, three ids give "IN (?,?,?)", with the playlist id
    // bound at index 1 and the ids at indexes 2 to 4.
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM VideoPlaylistRef WHERE fPlaylistId = ? AND fVideoId IN (");
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = db.compileStatement(_stringBuilder.toString());
    _stmt.bindLong(1, playlistId);
    int _argIndex = 2;
    for (Long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The statement is compiled and bound before the transaction opens. Only the execution runs
    // inside it.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  protected void insertPlaylistRef(VideoPlaylistRef ref) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Uses the ABORT adapter, so adding a video that is already in the playlist throws and
      // leaves the table unchanged.
      insertionAdapterOfVideoPlaylistRef.insert(ref);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  protected List<Long> insertPlaylistRefs(List<VideoPlaylistRef> refs) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // All refs are inserted in one transaction. The returned ids follow the order of refs, with
      // -1 wherever a duplicate was skipped, so callers can count what was actually added.
      List<Long> _result = insertionAdapterOfVideoPlaylistRef_1.insertAndReturnIdsList(refs);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  protected LiveData<List<VideoPlaylist>> searchFavoritePlaylists(int sort, String keyword) {
    // The keyword is bound as given. The caller must supply any % or _ wildcards and escape
    // literal ones with a backslash, the ESCAPE character declared here.
    return playlistsLiveData(SELECT_PLAYLISTS + "WHERE p.playlistName LIKE ? ESCAPE '\\'" + ORDER_PLAYLISTS + "ASC", keyword, sort);
  }

  @Override
  protected LiveData<List<VideoPlaylist>> searchAllPlaylists(int sort, String keyword) {
    return playlistsLiveData(SELECT_PLAYLISTS + "WHERE p.playlistName LIKE ? ESCAPE '\\'" + ORDER_PLAYLISTS + "DESC", keyword, sort);
  }

  @Override
  protected List<VideoPlaylist> queryFavoritePlaylists(int sort) {
    return queryPlaylists(SELECT_PLAYLISTS + ORDER_PLAYLISTS + "ASC", sort);
  }

  @Override
  protected List<VideoPlaylist> queryAllPlaylists(int sort) {
    return queryPlaylists(SELECT_PLAYLISTS + ORDER_PLAYLISTS + "DESC", sort);
  }

  /**
   * Ids of the videos in the favorites playlist (-99999), which has no VideoPlaylistEntity row.
   */
  @Override
  public List<Long> getFavoriteVideoIds() {
    // Runs at once on the calling thread rather than as LiveData. There is no ORDER BY, so the
    // order of the ids is whatever SQLite returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT fVideoId FROM VideoPlaylistRef WHERE fPlaylistId = ?", 1);
    _statement.bindLong(1, -99999L);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(_cursor.getLong(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  protected List<String> queryNamesWithPrefix(String prefix) {
    // Compares the first length(prefix) characters exactly, so no LIKE wildcards apply and the
    // match is case-sensitive. For example, "Mix" matches "Mix 2" but not "mix 2". The prefix is
    // bound twice because the SQL uses it in two places.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT playlistName FROM VideoPlaylistEntity WHERE substr(playlistName, 1, length(?)) = ?", 2);
    _statement.bindString(1, prefix);
    _statement.bindString(2, prefix);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Watched videos (with a VideoRecent row) by play count (sort 8) or last play time, order 0
   * ascending, else descending.
   */
  @Override
  public LiveData<List<Video>> queryVideosBySort(int sort, int order) {
    return order == 0 ? queryFavoriteVideos(sort) : queryAllVideos(sort);
  }

  @Override
  protected LiveData<List<Video>> queryPlaylistVideos(long playlistId, int sort) {
    // The inner join keeps only the playlist's members. The ORDER_VIDEOS placeholder comes after
    // the playlist id, which matches the bind order in videosLiveData.
    return videosLiveData(SELECT_VIDEOS + "JOIN VideoPlaylistRef pr ON v.id = pr.fVideoId WHERE pr.fPlaylistId = ? AND vh.hPath IS NULL ORDER BY " + ORDER_VIDEOS + " ASC", playlistId, sort);
  }

  @Override
  protected LiveData<List<Video>> queryPlaylistVideosAll(long playlistId, int sort) {
    return videosLiveData(SELECT_VIDEOS + "JOIN VideoPlaylistRef pr ON v.id = pr.fVideoId WHERE pr.fPlaylistId = ? AND vh.hPath IS NULL ORDER BY " + ORDER_VIDEOS + " DESC", playlistId, sort);
  }

  @Override
  protected LiveData<List<Video>> queryFavoriteVideos(int sort) {
    // r.id IS NOT NULL keeps only videos with a VideoRecent row. For example, sort 8 lists them by
    // play count ascending, then by display name. No playlist id is passed, so only the sort code
    // is bound.
    return videosLiveData(SELECT_VIDEOS + "WHERE r.id IS NOT NULL AND vh.hPath IS NULL ORDER BY " + ORDER_HISTORY + " ASC, sTitle COLLATE LOCALIZED", null, sort);
  }

  @Override
  protected LiveData<List<Video>> queryAllVideos(int sort) {
    return videosLiveData(SELECT_VIDEOS + "WHERE r.id IS NOT NULL AND vh.hPath IS NULL ORDER BY " + ORDER_HISTORY + " DESC, sTitle COLLATE LOCALIZED", null, sort);
  }

  @Override
  protected LiveData<List<Video>> queryPlaylistVideosOrdered(long playlistId, int sort) {
    // Uses ORDER_ANY, so a playlist can also be sorted by play count (8) or last play time (9).
    return videosLiveData(SELECT_VIDEOS + "JOIN VideoPlaylistRef pr ON v.id = pr.fVideoId WHERE pr.fPlaylistId = ? AND vh.hPath IS NULL ORDER BY " + ORDER_ANY + " ASC", playlistId, sort);
  }

  @Override
  protected LiveData<List<Video>> queryPlaylistVideosUnordered(long playlistId, int sort) {
    return videosLiveData(SELECT_VIDEOS + "JOIN VideoPlaylistRef pr ON v.id = pr.fVideoId WHERE pr.fPlaylistId = ? AND vh.hPath IS NULL ORDER BY " + ORDER_ANY + " DESC", playlistId, sort);
  }

  @Override
  protected LiveData<List<Video>> queryPlaylistHistoryVideos(long playlistId, int sort) {
    // Members of the playlist ordered by play history. Unlike queryFavoriteVideos, it does not
    // require a VideoRecent row, so unplayed members are included with NULL statistics.
    return videosLiveData(SELECT_VIDEOS + "JOIN VideoPlaylistRef pr ON v.id = pr.fVideoId WHERE pr.fPlaylistId = ? AND vh.hPath IS NULL ORDER BY " + ORDER_HISTORY + " ASC, sTitle COLLATE LOCALIZED", playlistId, sort);
  }

  @Override
  protected LiveData<List<Video>> queryPlaylistHistoryVideosAll(long playlistId, int sort) {
    return videosLiveData(SELECT_VIDEOS + "JOIN VideoPlaylistRef pr ON v.id = pr.fVideoId WHERE pr.fPlaylistId = ? AND vh.hPath IS NULL ORDER BY " + ORDER_HISTORY + " DESC, sTitle COLLATE LOCALIZED", playlistId, sort);
  }

  /**
   * Binds the playlist id (when given) and then the sort code, in the order the SQL lists them.
   */
  private LiveData<List<Video>> videosLiveData(String _sql, Long playlistId, int sort) {
    // The argument count must match the placeholders: 1 for the sort code alone, or 2 when a
    // playlist id comes first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, playlistId == null ? 1 : 2);
    int _argIndex = 1;
    if (playlistId != null) {
      _statement.bindLong(_argIndex, playlistId);
      _argIndex++;
    }
    _statement.bindLong(_argIndex, sort);
    // The LiveData reruns the query whenever any of these tables changes. That covers a rename in
    // VExtension, a new play in VideoRecent, or a video being hidden.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoRecent","VideoHiddenEntity","VideoPlaylistRef"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        // Each rerun opens a new cursor on the same bound statement and closes it afterwards. The
        // statement itself stays alive across reruns.
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
        try {
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readVideo(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is garbage-collected, because every
        // rerun of the LiveData still needs it.
        _statement.release();
      }
    });
  }

  private static Video readVideo(Cursor _cursor) {
    // The column indexes are looked up on every call, that is, once per row.
    final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
    final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
    final int _cursorIndexOfLastPlayTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
    final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
    final VExtension _tmpV;
    // A video with no VExtension row has both columns NULL and gets a null extension.
    if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
      _tmpV = new VExtension(_cursor.getLong(_cursorIndexOfVideoId), _cursor.getString(_cursorIndexOfModifiedName));
    } else {
      _tmpV = null;
    }
    final Video _item = new Video(
        _cursor.getLong(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
        _cursor.getString(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title")),
        _cursor.getString(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data")),
        _cursor.getInt(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size")),
        _cursor.getLong(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration")),
        _cursor.getLong(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded")),
        _cursor.getLong(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified")),
        _cursor.getString(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution")),
        _cursor.getString(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album")),
        _cursor.getString(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist")),
        _cursor.getString(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath")),
        _cursor.getString(androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName")),
        _tmpV);
    // Null for a video that has never been played, as in VideoDaoImpl.
    _item.setLastPlayTime(_cursor.isNull(_cursorIndexOfLastPlayTime) ? null : _cursor.getLong(_cursorIndexOfLastPlayTime));
    // Null for a video that has never been played, like lastPlayTime.
    _item.setPlayCount(_cursor.isNull(_cursorIndexOfPlayCount) ? null : _cursor.getInt(_cursorIndexOfPlayCount));
    return _item;
  }

  /**
   * Binds the keyword and then the sort code.
   */
  private LiveData<List<VideoPlaylist>> playlistsLiveData(String _sql, String keyword, int sort) {
    // Used only by the search queries, so there are always two arguments: the keyword and then the
    // sort code.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, keyword);
    _statement.bindLong(2, sort);
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoPlaylistEntity","VideoPlaylistRef","VideoEntity","VideoHiddenEntity"}, false, new Callable<List<VideoPlaylist>>() {
      @Override
      public List<VideoPlaylist> call() {
        return readPlaylists(androidx.room.util.DBUtil.query(db, _statement, false, null));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs at once on the calling thread. The statement can be released as soon as readPlaylists has
   * read and closed the cursor.
   */
  private List<VideoPlaylist> queryPlaylists(String _sql, int sort) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, sort);
    db.assertNotSuspendingTransaction();
    try {
      return readPlaylists(androidx.room.util.DBUtil.query(db, _statement, false, null));
    } finally {
      _statement.release();
    }
  }

  /**
   * Takes ownership of the cursor and closes it even if a column lookup throws, so callers pass a
   * cursor they have just opened.
   */
  private static List<VideoPlaylist> readPlaylists(Cursor _cursor) {
    try {
      final int _cursorIndexOfPlaylistId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfPlaylistName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfIsCustomPhoto = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomPhoto");
      final int _cursorIndexOfVideoCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoCount");
      final int _cursorIndexOfTotalDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
      final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoPlaylist _item = new VideoPlaylist(_cursor.getLong(_cursorIndexOfPlaylistId), _cursor.getString(_cursorIndexOfPlaylistName));
        _item.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
        _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        _item.setCustomPhoto(_cursor.getInt(_cursorIndexOfIsCustomPhoto) != 0);
        _item.setVideoCount(_cursor.getInt(_cursorIndexOfVideoCount));
        // SUM over no videos is NULL, which reads as a total of 0.
        _item.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * These queries need no Room type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
