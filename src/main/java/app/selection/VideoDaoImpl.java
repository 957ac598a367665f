/*
 * Stores and queries videos in a Room database, with side tables for custom names (VExtension),
 * hidden paths (VideoHiddenEntity) and play statistics (VideoRecent), and it also deletes from
 * VideoPlaylistRef. Each list read acquires a pooled RoomSQLiteQuery, binds its arguments once,
 * and hands a Callable to the InvalidationTracker. The tracker re-runs that Callable whenever a
 * table it names changes while the LiveData is active, and each run walks the cursor to build
 * Video or VideoFolder objects. Every list query drops videos whose data path has a
 * VideoHiddenEntity row, using a LEFT JOIN plus hPath IS NULL, and video lists compute sTitle, the
 * custom name when an extension row exists, for sorting and searching. Writes run between
 * db.beginTransaction and db.endTransaction through adapters and shared statements built once in
 * the constructor, so a write to a watched table also refreshes the lists that read it.
 */
package app.selection;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.obralix.music.ui.video.models.VExtension;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoEntity;
import com.obralix.music.ui.video.models.VideoFolder;
import com.obralix.music.ui.video.models.VideoHiddenEntity;
import com.obralix.music.ui.video.models.VideoRecent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class VideoDaoImpl extends VideoDao {
  /**
   * Shared by every adapter, statement and query below. Its InvalidationTracker is what links
   * writes made on this database to the LiveData lists that watch the written tables.
   */
  private final RoomDatabase db;

  /**
   * Backs insertRecent and writes all three VideoRecent columns from the entity. An existing row
   * is changed through updateRecentStatement, not through this adapter.
   */
  private final EntityInsertionAdapter<VideoRecent> insertionAdapterOfVideoRecent;

  /**
   * Backs insertHidden. Any row it adds whose hPath equals a VideoEntity.data value removes that
   * video from every list query here, because they all anti-join on that path.
   */
  private final EntityInsertionAdapter<VideoHiddenEntity> insertionAdapterOfVideoHiddenEntity;

  /**
   * Matches on the entity's id alone; none of its other fields take part in the delete.
   */
  private final EntityDeletionOrUpdateAdapter<VideoEntity> deletionAdapterOfVideoEntity;

  /**
   * Matches on hPath alone, so an entity with the same path but a different hType or timeGoTrash
   * still removes the stored row.
   */
  private final EntityDeletionOrUpdateAdapter<VideoHiddenEntity> deletionAdapterOfVideoHiddenEntity;

  /**
   * Rewrites every VideoEntity column of the row whose id equals the entity's id. OR ABORT makes a
   * constraint conflict throw and undo just this statement.
   */
  private final EntityDeletionOrUpdateAdapter<VideoEntity> updateAdapterOfVideoEntity;

  /**
   * One compiled UPDATE reused across calls: acquire() hands out the statement, updateRecentTime
   * binds fresh arguments to it, and release() returns it for the next call.
   */
  private final SharedSQLiteStatement updateRecentStatement;

  /**
   * A DELETE with no placeholders, reused by reload; nothing has to be bound before it runs.
   */
  private final SharedSQLiteStatement clearRecentStatement;

  /**
   * Insert-or-update for VideoEntity, used by replaceAll and insertVideo. It pairs the plain
   * INSERT built below with an UPDATE keyed on id.
   */
  private final EntityUpsertionAdapter<VideoEntity> upsertionAdapterOfVideoEntity;

  /**
   * Insert-or-update for VExtension keyed on videoId, used by insertExtension; a second call for
   * the same video replaces its modifiedName instead of adding a row.
   */
  private final EntityUpsertionAdapter<VExtension> upsertionAdapterOfVExtension;

  /**
   * Builds every write adapter and statement once, all on __db. In each one, createQuery() holds
   * the SQL and bind() fills its placeholders from the entity getters, in the order the SQL lists
   * them.
   */
  public VideoDaoImpl(RoomDatabase __db) {
    this.db = __db;
    // Each anonymous adapter only supplies SQL and a binding; the library compiles the statement
    // from createQuery() when it is first acquired and reuses it on later writes.
    this.insertionAdapterOfVideoRecent = new EntityInsertionAdapter<VideoRecent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `VideoRecent` (`id`,`lastPlayTime`,`playCount`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoRecent value) {
        // Placeholder order is 1 id, 2 lastPlayTime, 3 playCount, matching the column list in
        // createQuery. Changing one list without the other would store each value in the wrong
        // column.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getLastPlayTime());
        statement.bindLong(3, value.getPlayCount());
      }
    };
    this.insertionAdapterOfVideoHiddenEntity = new EntityInsertionAdapter<VideoHiddenEntity>(__db) {
      @Override
      public String createQuery() {
        // hPath is the value the list queries compare with VideoEntity.data, so a hide only takes
        // effect when hPath equals a video's data value under that = comparison.
        return "INSERT OR ABORT INTO `VideoHiddenEntity` (`hPath`,`hType`,`timeGoTrash`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoHiddenEntity value) {
        // Nullable values go through bindNull with only the position, so bindString and bindLong
        // never receive null.
        // getTimeGoTrash() can also be null and takes the same branch at position 3.
        if (value.getHPath() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getHPath());
        }
        // hType goes straight to bindLong with no null branch, unlike the two other columns of
        // this insert.
        statement.bindLong(2, value.getHType());
        if (value.getTimeGoTrash() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.getTimeGoTrash());
        }
      }
    };
    this.deletionAdapterOfVideoEntity = new EntityDeletionOrUpdateAdapter<VideoEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VideoEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoEntity value) {
        statement.bindLong(1, value.getId());
      }
    };
    this.deletionAdapterOfVideoHiddenEntity = new EntityDeletionOrUpdateAdapter<VideoHiddenEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes by path; the stored hType and timeGoTrash do not need to match the passed
        // entity.
        return "DELETE FROM `VideoHiddenEntity` WHERE `hPath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoHiddenEntity value) {
        if (value.getHPath() == null) {
          // When getHPath() is null the WHERE reads hPath = NULL, which SQL never treats as true,
          // so no row is deleted.
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getHPath());
        }
      }
    };
    this.updateAdapterOfVideoEntity = new EntityDeletionOrUpdateAdapter<VideoEntity>(__db) {
      @Override
      public String createQuery() {
        // Column 1 re-sets id from the same getter as the WHERE value at position 13, so the id
        // itself stays the same; every other column is overwritten, including with NULL for null
        // text getters.
        return "UPDATE OR ABORT `VideoEntity` SET `id` = ?,`title` = ?,`data` = ?,`size` = ?,`duration` = ?,`dateAdded` = ?,`dateModified` = ?,`resolution` = ?,`album` = ?,`artist` = ?,`folderPath` = ?,`folderName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoEntity value) {
        // Position 1 is the new id value; it must match position 13 for the row to keep its key.
        statement.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getTitle());
        }
        if (value.getData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getData());
        }
        // size, duration, dateAdded and dateModified are always bound as numbers; only the text
        // columns have null branches.
        statement.bindLong(4, value.getSize());
        statement.bindLong(5, value.getDuration());
        statement.bindLong(6, value.getDateAdded());
        statement.bindLong(7, value.getDateModified());
        if (value.getResolution() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getResolution());
        }
        if (value.getAlbum() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getAlbum());
        }
        if (value.getArtist() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getArtist());
        }
        if (value.getFolderPath() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getFolderPath());
        }
        if (value.getFolderName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getFolderName());
        }
        // Position 13 is the WHERE id. An entity whose id matches no row updates nothing and
        // raises no error.
        statement.bindLong(13, value.getId());
      }
    };
    // Bumps the count inside SQL, so no read-modify-write happens in Java: with playCount 3, one
    // call stores 4 along with the new lastPlayTime. Placeholder 1 is the time and 2 the id. An id
    // with no VideoRecent row matches nothing, so the call then changes no data.
    this.updateRecentStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE VideoRecent SET lastPlayTime = ?, playCount = playCount + 1 WHERE id = ?";
      }
    };
    this.clearRecentStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches table names regardless of case, so VIDEORECENT is the VideoRecent table;
        // with no WHERE clause the statement empties it.
        return "DELETE FROM VIDEORECENT";
      }
    };
    // The upsertion adapter runs the insert half first and, when that insert fails on a
    // unique-constraint conflict, runs the update half for the same entity. The insert therefore
    // carries no OR REPLACE or OR IGNORE clause: it has to throw on a duplicate key for the
    // fallback to run.
    this.upsertionAdapterOfVideoEntity = new EntityUpsertionAdapter<VideoEntity>(new EntityInsertionAdapter<VideoEntity>(__db) {
      @Override
      public String createQuery() {
        // Binds the caller's id as is, so a new row keeps exactly the id the entity carries.
        return "INSERT INTO `VideoEntity` (`id`,`title`,`data`,`size`,`duration`,`dateAdded`,`dateModified`,`resolution`,`album`,`artist`,`folderPath`,`folderName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoEntity value) {
        // Positions 1 to 12 follow the column list: id, title, data, size, duration, dateAdded,
        // dateModified, resolution, album, artist, folderPath, folderName.
        statement.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getTitle());
        }
        if (value.getData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getData());
        }
        statement.bindLong(4, value.getSize());
        statement.bindLong(5, value.getDuration());
        statement.bindLong(6, value.getDateAdded());
        statement.bindLong(7, value.getDateModified());
        if (value.getResolution() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getResolution());
        }
        if (value.getAlbum() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getAlbum());
        }
        if (value.getArtist() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getArtist());
        }
        if (value.getFolderPath() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getFolderPath());
        }
        if (value.getFolderName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getFolderName());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<VideoEntity>(__db) {
      @Override
      public String createQuery() {
        // Fallback half of the upsert, run only after the insert of the same entity hit a
        // uniqueness conflict; it overwrites every column of the stored row with this entity's
        // values.
        return "UPDATE `VideoEntity` SET `id` = ?,`title` = ?,`data` = ?,`size` = ?,`duration` = ?,`dateAdded` = ?,`dateModified` = ?,`resolution` = ?,`album` = ?,`artist` = ?,`folderPath` = ?,`folderName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoEntity value) {
        statement.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getTitle());
        }
        if (value.getData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getData());
        }
        statement.bindLong(4, value.getSize());
        statement.bindLong(5, value.getDuration());
        statement.bindLong(6, value.getDateAdded());
        statement.bindLong(7, value.getDateModified());
        if (value.getResolution() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getResolution());
        }
        if (value.getAlbum() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getAlbum());
        }
        if (value.getArtist() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getArtist());
        }
        if (value.getFolderPath() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getFolderPath());
        }
        if (value.getFolderName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getFolderName());
        }
        // The WHERE id comes from the same getter as position 1, so the update targets the row
        // that carries this entity's id.
        statement.bindLong(13, value.getId());
      }
    });
    this.upsertionAdapterOfVExtension = new EntityUpsertionAdapter<VExtension>(new EntityInsertionAdapter<VExtension>(__db) {
      @Override
      public String createQuery() {
        // videoId is the column every list query joins to VideoEntity.id, so the row written here
        // attaches to the video with that id.
        return "INSERT INTO `VExtension` (`videoId`,`modifiedName`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VExtension value) {
        statement.bindLong(1, value.getVideoId());
        if (value.getModifiedName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getModifiedName());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<VExtension>(__db) {
      @Override
      public String createQuery() {
        // On a conflict the stored row for this videoId takes the new modifiedName. Binding NULL
        // here makes sTitle read NULL for that video, because the list queries pick modifiedName
        // whenever an extension row matches.
        return "UPDATE `VExtension` SET `videoId` = ?,`modifiedName` = ? WHERE `videoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VExtension value) {
        statement.bindLong(1, value.getVideoId());
        if (value.getModifiedName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getModifiedName());
        }
        statement.bindLong(3, value.getVideoId());
      }
    });
  }

  /**
   * Folder list over visible videos, one VideoFolder per folderPath with its video count,
   * ascending. sort 0 orders by folderName under the LOCALIZED collation; any other value orders
   * by count. Example: folder A with 5 videos and folder B with 2 give B then A for sort 1, and A
   * then B for sort 0.
   */
  @Override
  protected LiveData<List<VideoFolder>> loadFoldersAll(int sort) {
    // COUNT(*) runs after the hidden-path filter, so a folder whose videos are all hidden forms no
    // group and does not appear. folderName is a bare column in a grouped select, so SQLite takes
    // it from one row of each group.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.folderPath, COUNT(*) count, folderName FROM VideoEntity v LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL GROUP BY folderPath ORDER BY CASE ? WHEN 0 THEN folderName COLLATE LOCALIZED ELSE count END ASC", 1);
    int _argIndex = 1;
    // The single placeholder is the CASE selector in ORDER BY, bound before the LiveData exists; a
    // different sort needs a new call and a new LiveData.
    sql.bindLong(_argIndex, sort);
    // Names the two tables the SQL reads. A write to either, from any code on this database, makes
    // the tracker re-run call() while the LiveData has observers; false runs the query outside a
    // transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VideoHiddenEntity"}, false, new Callable<List<VideoFolder>>() {
      @Override
      public List<VideoFolder> call() {
        // Runs the same bound RoomSQLiteQuery on every refresh, with no cancellation signal.
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          // Indexes are fixed to the SELECT order folderPath, count, folderName; reordering the
          // select list without changing these constants would read the wrong columns.
          final int _cursorIndexOfFolderPath = 0;
          final int _cursorIndexOfCount = 1;
          final int _cursorIndexOfFolderName = 2;
          // Sized from the row count, which equals the number of folder groups that survived the
          // hidden filter.
          final List<VideoFolder> _result = new ArrayList<VideoFolder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoFolder _item;
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final int _tmpCount;
            // COUNT never yields NULL, so count is read as a plain int without a null check.
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            // The constructor takes path, name, count, an order that differs from the cursor's
            // column order.
            _item = new VideoFolder(_tmpFolderPath,_tmpFolderName,_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the query stays acquired because the tracker
          // may call call() again.
          _cursor.close();
        }
      }

      // Returns the pooled query only when the Callable is garbage collected, since any later
      // refresh still needs its bound arguments.
      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Same grouping and filter as loadFoldersAll with the order reversed: sort 0 lists folder names
   * from last to first under LOCALIZED collation, and any other value puts the folder with the
   * most visible videos first.
   */
  @Override
  protected LiveData<List<VideoFolder>> loadFoldersFiltered(int sort) {
    // DESC applies to whichever key the CASE picks; folders with equal counts have no defined
    // order among themselves.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.folderPath, COUNT(*) count, folderName FROM VideoEntity v LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL GROUP BY folderPath ORDER BY CASE ? WHEN 0 THEN folderName COLLATE LOCALIZED ELSE count END DESC", 1);
    int _argIndex = 1;
    sql.bindLong(_argIndex, sort);
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VideoHiddenEntity"}, false, new Callable<List<VideoFolder>>() {
      @Override
      public List<VideoFolder> call() {
        // Opened fresh on each refresh; the finally below closes it even when building a
        // VideoFolder throws.
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfFolderPath = 0;
          final int _cursorIndexOfCount = 1;
          final int _cursorIndexOfFolderName = 2;
          final List<VideoFolder> _result = new ArrayList<VideoFolder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoFolder _item;
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            _item = new VideoFolder(_tmpFolderPath,_tmpFolderName,_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Visible videos whose folderPath equals folder, ascending by the key sort selects: 0 id, 2
   * duration, 3 dateAdded, 5 data path, 6 size, and 1 or any unlisted code sTitle. It also joins
   * and watches VideoRecent, though none of that table's columns reach the Video.
   */
  @Override
  protected LiveData<List<Video>> queryVideosInFolderPlain(String folder, int sort) {
    // sTitle takes modifiedName when an extension row matches and title otherwise; with no
    // extension row e.videoId is NULL and the CASE falls to title. Example: sort 4 matches no
    // WHEN, so the list sorts by sTitle just as for sort 1.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath LEFT JOIN VideoRecent r ON v.id = r.id WHERE v.folderPath = ? AND vh.hPath IS NULL ORDER BY CASE ? WHEN 1 THEN sTitle COLLATE LOCALIZED WHEN 6 THEN size WHEN 2 THEN duration WHEN 3 THEN dateAdded WHEN 5 THEN data WHEN 0 THEN v.id ELSE sTitle COLLATE LOCALIZED END ASC", 2);
    int _argIndex = 1;
    // A null folder binds NULL, and folderPath = NULL is never true, so the list comes back empty.
    if (folder == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    // sort is placeholder 2 because the folder comparison comes first in the SQL.
    sql.bindLong(_argIndex, sort);
    // VideoRecent is in the watched set because of its join, so recording a play also re-runs this
    // query.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoHiddenEntity","VideoRecent"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          // Columns are found by name because v.* and e.* expand to whatever columns the tables
          // have; a missing name throws from getColumnIndexOrThrow when call() runs.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          // videoId and modifiedName come from e.*; for a video with no extension row the LEFT
          // JOIN leaves both NULL.
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            // id, size, duration and both dates are read as primitives without null checks, unlike
            // the text columns.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            // An extension object is built when either extension column is non-NULL, so a matched
            // row with a NULL modifiedName still yields a VExtension; with no match both are NULL
            // and the Video gets null.
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            // sTitle is computed by the SQL only for ordering; the Video receives the raw title
            // plus the extension, never sTitle itself.
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Descending counterpart of queryVideosInFolderPlain without the VideoRecent join: sort 3 lists
   * the newest dateAdded first, 6 the largest file, 0 the highest id.
   */
  @Override
  protected LiveData<List<Video>> queryVideosInFolder(String folder, int sort) {
    // For text keys DESC reverses the LOCALIZED order, so sort 1 runs from the end of the alphabet
    // toward its start.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE v.folderPath = ? AND vh.hPath IS NULL ORDER BY CASE ? WHEN 1 THEN sTitle COLLATE LOCALIZED WHEN 6 THEN size WHEN 2 THEN duration WHEN 3 THEN dateAdded WHEN 5 THEN data WHEN 0 THEN v.id ELSE sTitle COLLATE LOCALIZED END DESC", 2);
    int _argIndex = 1;
    // As in the ascending version, a null folder matches no row and yields an empty list.
    if (folder == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    sql.bindLong(_argIndex, sort);
    // VideoRecent is not watched here, so play-count changes alone do not refresh this list.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          // Same extension columns as the ascending query; they stay NULL for videos that have no
          // extension row.
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            // The OR lets a matched extension row with a NULL name still count as present, because
            // videoId is then non-NULL.
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Every visible video in the library, ascending by the key sort selects, with the same codes as
   * the folder queries; sort is the only bound argument.
   */
  @Override
  protected LiveData<List<Video>> queryVideos(int sort) {
    // Renamed videos sort under their custom name: with sort 1, a video titled Zoo whose
    // modifiedName is Apple comes before one titled Mango.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL ORDER BY CASE ? WHEN 1 THEN sTitle COLLATE LOCALIZED WHEN 6 THEN size WHEN 2 THEN duration WHEN 3 THEN dateAdded WHEN 5 THEN data WHEN 0 THEN v.id ELSE sTitle COLLATE LOCALIZED END ASC", 1);
    int _argIndex = 1;
    sql.bindLong(_argIndex, sort);
    // Only the three tables in the SQL are watched; writes to VideoRecent leave this list as it
    // is.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          // The list holds one Video per visible VideoEntity row, since each join adds at most the
          // matching extension columns.
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            // Example: a video with extension row (videoId 7, modifiedName Trip) yields
            // VExtension(7, Trip); a video without one yields a null extension.
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * All visible videos, descending, with the same sort codes as queryVideos.
   */
  @Override
  protected LiveData<List<Video>> queryVideosSorted(int sort) {
    // DESC covers only the CASE key; videos with equal keys, such as two of the same size under
    // sort 6, have no defined order between them.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL ORDER BY CASE ? WHEN 1 THEN sTitle COLLATE LOCALIZED WHEN 6 THEN size WHEN 2 THEN duration WHEN 3 THEN dateAdded WHEN 5 THEN data WHEN 0 THEN v.id ELSE sTitle COLLATE LOCALIZED END DESC", 1);
    int _argIndex = 1;
    sql.bindLong(_argIndex, sort);
    // Shares the watched tables of queryVideos, so hiding, renaming or rescanning refreshes both
    // directions alike.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            // Mirrors the extension check of the other video lists, so every list maps a missing
            // extension to null the same way.
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Visible videos in one folder ordered by play statistics, ascending: sort 8 orders by
   * playCount, any other value by lastPlayTime, with sTitle under LOCALIZED collation breaking
   * ties. Each Video also carries lastPlayTime and playCount from VideoRecent.
   */
  @Override
  protected LiveData<List<Video>> queryVideosInFolderSortedPlain(String folder, int sort) {
    // SQLite sorts NULL before any number in ascending order, so videos with no VideoRecent row
    // come first. Example with sort 8: counts NULL, 5 and 2 come out as the unplayed video, then
    // 2, then 5; two videos with count 2 fall back to sTitle.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE v.folderPath = ? AND vh.hPath IS NULL ORDER BY CASE ? WHEN 8 THEN playCount ELSE lastPlayTime END ASC, sTitle COLLATE LOCALIZED", 2);
    int _argIndex = 1;
    // A null folder binds NULL and matches no row, giving an empty list.
    if (folder == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    sql.bindLong(_argIndex, sort);
    // All four joined tables are watched, so a recorded play re-sorts this list.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoRecent","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          // lastPlayTime and playCount come from r and are NULL for videos without a VideoRecent
          // row.
          final int _cursorIndexOfLastPlayTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
          final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            // The Video is built from entity and extension columns first; play statistics are set
            // afterwards because the constructor takes none.
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            // Read as boxed Long and Integer so a missing VideoRecent row stays null instead of
            // turning into 0.
            final Long _tmpLastPlayTime;
            if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
              _tmpLastPlayTime = null;
            } else {
              _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
            }
            _item.setLastPlayTime(_tmpLastPlayTime);
            final Integer _tmpPlayCount;
            if (_cursor.isNull(_cursorIndexOfPlayCount)) {
              _tmpPlayCount = null;
            } else {
              _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
            }
            _item.setPlayCount(_tmpPlayCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Descending counterpart of queryVideosInFolderSortedPlain: the most played video (sort 8) or
   * the most recently played one (other values) comes first.
   */
  @Override
  protected LiveData<List<Video>> queryVideosInFolderSorted(String folder, int sort) {
    // DESC applies to the CASE key only; the sTitle tie-break has no direction and so runs
    // ascending. SQLite sorts NULL last under DESC, so unplayed videos end the list, ordered among
    // themselves by sTitle.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE v.folderPath = ? AND vh.hPath IS NULL ORDER BY CASE ? WHEN 8 THEN playCount ELSE lastPlayTime END DESC, sTitle COLLATE LOCALIZED", 2);
    int _argIndex = 1;
    if (folder == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, folder);
    }
    _argIndex = 2;
    sql.bindLong(_argIndex, sort);
    // VideoRecent is watched because its columns drive the order and are copied into each Video.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoRecent","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          final int _cursorIndexOfLastPlayTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
          final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            final Long _tmpLastPlayTime;
            if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
              _tmpLastPlayTime = null;
            } else {
              _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
            }
            // A null here means the video has no VideoRecent row, not a stored zero.
            _item.setLastPlayTime(_tmpLastPlayTime);
            final Integer _tmpPlayCount;
            if (_cursor.isNull(_cursorIndexOfPlayCount)) {
              _tmpPlayCount = null;
            } else {
              _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
            }
            _item.setPlayCount(_tmpPlayCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Library-wide version of the ascending play-statistics order with no folder filter; unplayed
   * videos lead the list.
   */
  @Override
  protected LiveData<List<Video>> queryVideosByType(int sort) {
    // Example with sort 0: lastPlayTime values NULL, 1000 and 500 order as the NULL row, then 500,
    // then 1000.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL ORDER BY CASE ? WHEN 8 THEN playCount ELSE lastPlayTime END ASC, sTitle COLLATE LOCALIZED", 1);
    int _argIndex = 1;
    sql.bindLong(_argIndex, sort);
    // Watches all four tables, like the folder variants, so plays, renames and hides all refresh
    // it.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoRecent","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          final int _cursorIndexOfLastPlayTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
          final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            final Long _tmpLastPlayTime;
            if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
              _tmpLastPlayTime = null;
            } else {
              _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
            }
            _item.setLastPlayTime(_tmpLastPlayTime);
            final Integer _tmpPlayCount;
            if (_cursor.isNull(_cursorIndexOfPlayCount)) {
              _tmpPlayCount = null;
            } else {
              _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
            }
            // playCount is read with getInt, so each stored count is taken as an int.
            _item.setPlayCount(_tmpPlayCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Library-wide descending play-statistics order: with sort 8 the highest playCount comes first,
   * otherwise the latest lastPlayTime.
   */
  @Override
  protected LiveData<List<Video>> queryVideosByTypeSorted(int sort) {
    // Unplayed videos sort last under DESC and are ordered among themselves by sTitle.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, r.lastPlayTime, r.playCount, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL ORDER BY CASE ? WHEN 8 THEN playCount ELSE lastPlayTime END DESC, sTitle COLLATE LOCALIZED", 1);
    int _argIndex = 1;
    sql.bindLong(_argIndex, sort);
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoRecent","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          final int _cursorIndexOfLastPlayTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayTime");
          final int _cursorIndexOfPlayCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "playCount");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            final Long _tmpLastPlayTime;
            if (_cursor.isNull(_cursorIndexOfLastPlayTime)) {
              _tmpLastPlayTime = null;
            } else {
              _tmpLastPlayTime = _cursor.getLong(_cursorIndexOfLastPlayTime);
            }
            _item.setLastPlayTime(_tmpLastPlayTime);
            final Integer _tmpPlayCount;
            if (_cursor.isNull(_cursorIndexOfPlayCount)) {
              _tmpPlayCount = null;
            } else {
              _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
            }
            // Same null handling as lastPlayTime: no VideoRecent row gives null.
            _item.setPlayCount(_tmpPlayCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Folder list limited to folderName LIKE the given pattern, ascending by name for sort 0 or by
   * count otherwise. The pattern is bound as given, so the caller supplies any % or _ wildcards;
   * SQLite's LIKE ignores case for ASCII letters by default.
   */
  @Override
  public LiveData<List<VideoFolder>> loadFoldersForQuery(int sort, String query) {
    // There is no ESCAPE clause, so % and _ in the query always act as wildcards. Example: query
    // %mov% matches folders named Movies and Removed.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.folderPath, COUNT(*) count, folderName FROM VideoEntity v LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND folderName LIKE? GROUP BY folderPath ORDER BY CASE ? WHEN 0 THEN folderName COLLATE LOCALIZED ELSE count END ASC", 2);
    int _argIndex = 1;
    // A null query binds NULL; folderName LIKE NULL yields NULL, which WHERE treats as false, so
    // the result is empty.
    if (query == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, query);
    }
    _argIndex = 2;
    // sort is placeholder 2 here because the LIKE pattern comes first in the SQL.
    sql.bindLong(_argIndex, sort);
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VideoHiddenEntity"}, false, new Callable<List<VideoFolder>>() {
      @Override
      public List<VideoFolder> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          // Same fixed column positions as the other folder lists, since the select list is
          // identical.
          final int _cursorIndexOfFolderPath = 0;
          final int _cursorIndexOfCount = 1;
          final int _cursorIndexOfFolderName = 2;
          final List<VideoFolder> _result = new ArrayList<VideoFolder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoFolder _item;
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            _item = new VideoFolder(_tmpFolderPath,_tmpFolderName,_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Searches visible videos by sTitle LIKE the pattern and orders the matches ascending with the
   * usual sort codes. A renamed video is matched on its modifiedName, not on its original title.
   */
  @Override
  public LiveData<List<Video>> loadVideosForQuery(int sort, String query) {
    // ESCAPE '\' lets the caller match a literal percent or underscore by putting a backslash
    // before it: pattern %50\%% matches a name containing 50%. WHERE can use the alias sTitle
    // because SQLite resolves result-column aliases there.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND sTitle LIKE? ESCAPE '\\' ORDER BY CASE ? WHEN 1 THEN sTitle COLLATE LOCALIZED WHEN 6 THEN size WHEN 2 THEN duration WHEN 3 THEN dateAdded WHEN 5 THEN data WHEN 0 THEN v.id ELSE sTitle COLLATE LOCALIZED END ASC", 2);
    int _argIndex = 1;
    // A null query matches nothing, and so does any video whose sTitle is NULL, whatever the
    // pattern.
    if (query == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, query);
    }
    _argIndex = 2;
    sql.bindLong(_argIndex, sort);
    // VExtension is watched because sTitle, and therefore the match, depends on it.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Descending counterpart of loadVideosForQuery with the same pattern, escape and null rules.
   */
  @Override
  public LiveData<List<Video>> loadVideosForQueryAlt(int sort, String query) {
    // DESC covers only the CASE key; matches with equal keys have no defined order between them.
    final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT v.*, e.*, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE vh.hPath IS NULL AND sTitle LIKE? ESCAPE '\\' ORDER BY CASE ? WHEN 1 THEN sTitle COLLATE LOCALIZED WHEN 6 THEN size WHEN 2 THEN duration WHEN 3 THEN dateAdded WHEN 5 THEN data WHEN 0 THEN v.id ELSE sTitle COLLATE LOCALIZED END DESC", 2);
    int _argIndex = 1;
    if (query == null) {
      sql.bindNull(_argIndex);
    } else {
      sql.bindString(_argIndex, query);
    }
    _argIndex = 2;
    sql.bindLong(_argIndex, sort);
    // Watches the same three tables as the ascending search.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, sql, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            _item = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        sql.release();
      }
    });
  }

  /**
   * Records one more play of video id at time: lastPlayTime becomes time and playCount grows by
   * one. It changes nothing for an id without a VideoRecent row, which insertRecent has to create
   * first.
   */
  @Override
  protected void updateRecentTime(long id, long time) {
    // The statement is taken and bound before db.beginTransaction(), and executeUpdateDelete()
    // runs inside the try block.
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = updateRecentStatement.acquire();
    int _argIndex = 1;
    // Placeholder 1 is lastPlayTime and 2 is the WHERE id; the binding order follows the SQL, not
    // the parameter list.
    stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    stmt.bindLong(_argIndex, id);
    db.beginTransaction();
    try {
      // The count of changed rows is discarded, so a caller cannot tell a missing row from a
      // successful update.
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      // db.endTransaction() runs even when executeUpdateDelete() throws. The statement goes back
      // through release() only after that.
      db.endTransaction();
      updateRecentStatement.release(stmt);
    }
  }

  /**
   * The whole list passes through the upsert adapter within a single db.beginTransaction() and
   * db.endTransaction() bracket.
   */
  @Override
  protected void replaceAll(List<? extends VideoEntity> list) {
    // Fails fast when the caller is inside a suspending Room transaction, where this blocking call
    // is not allowed.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Each entity is inserted, or updated in place when its id already exists; rows not in the
      // list are left as they are. Any other failure throws, and endTransaction then rolls back
      // the whole list.
      upsertionAdapterOfVideoEntity.upsert(list);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Inserts or updates one video by id, in a transaction of its own, through the same upsert path
   * as replaceAll.
   */
  @Override
  public void insertVideo(VideoEntity video) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Lists watching VideoEntity refresh after this transaction commits.
      upsertionAdapterOfVideoEntity.upsert(video);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Visible videos whose id is not in the given collection, sorted by title.
  @Override
  protected LiveData<List<Video>> queryVideosByIds(Collection<Long> ids) {
    // The SQL is assembled per call because the number of placeholders follows ids.size().
    // Example: ids {4, 9} gives NOT IN (?,?), bound with 4 then 9.
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT v.*, e.*, CASE v.id WHEN e.videoId THEN modifiedName ELSE title END AS sTitle FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoHiddenEntity vh ON v.data = vh.hPath WHERE v.id NOT IN (");
    final int _inputSize = ids.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Empty ids give NOT IN (), which SQLite accepts and treats as true for every row, so the
    // whole visible library is returned.
    _stringBuilder.append(") AND vh.hPath IS NULL ORDER BY sTitle COLLATE LOCALIZED ASC");
    final String _sql = _stringBuilder.toString();
    // The query has no fixed placeholders, so the argument count is just the number of ids.
    final int _argCount =  0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds in the collection's iteration order; a null element throws NullPointerException when
    // unboxed for bindLong. The values are bound here, so later changes to ids do not affect this
    // LiveData.
    for (Long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Refreshes on the same three tables as the other sTitle lists; the excluded ids stay fixed
    // across refreshes.
    return db.getInvalidationTracker().createLiveData(new String[]{"VideoEntity","VExtension","VideoHiddenEntity"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, _stmt, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
          final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
          final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
          final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
          final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
          final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item_1;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpDateAdded;
            _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final String _tmpResolution;
            if (_cursor.isNull(_cursorIndexOfResolution)) {
              _tmpResolution = null;
            } else {
              _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
            }
            final String _tmpAlbum;
            if (_cursor.isNull(_cursorIndexOfAlbum)) {
              _tmpAlbum = null;
            } else {
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final String _tmpFolderPath;
            if (_cursor.isNull(_cursorIndexOfFolderPath)) {
              _tmpFolderPath = null;
            } else {
              _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
            }
            final String _tmpFolderName;
            if (_cursor.isNull(_cursorIndexOfFolderName)) {
              _tmpFolderName = null;
            } else {
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
            }
            final VExtension _tmpV;
            if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
              final long _tmpVideoId;
              _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
              final String _tmpModifiedName;
              if (_cursor.isNull(_cursorIndexOfModifiedName)) {
                _tmpModifiedName = null;
              } else {
                _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
              }
              _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
            } else {
              _tmpV = null;
            }
            _item_1 = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // _stmt is the pooled query for this method and goes back to the pool only when the
        // Callable is collected.
        _stmt.release();
      }
    });
  }

  /**
   * Saves a custom name for one video, replacing any earlier name for the same videoId. Lists
   * watching VExtension refresh, and the video then sorts and matches under the new name.
   */
  @Override
  protected void insertExtension(VExtension e) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      upsertionAdapterOfVExtension.upsert(e);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Synchronous read of every VideoEntity id, hidden videos included, on the calling thread; order
   * is not guaranteed because the SQL has no ORDER BY.
   */
  @Override
  protected List<Long> queryAllIds() {
    final String _sql = "SELECT id FROM VideoEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // Column 0 is the only selected column; each id is boxed into the list.
        _item = _cursor.getLong(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query goes back to the pool only after the cursor is closed, on both the normal and
      // the exception path.
      _statement.release();
    }
  }

  /**
   * super.refreshVideos runs between db.beginTransaction() and db.endTransaction().
   * db.endTransaction() runs even if it throws. No db.assertNotSuspendingTransaction() call comes
   * first here.
   */
  @Override
  public void refreshVideos(List<? extends VideoEntity> videoList) {
    db.beginTransaction();
    try {
      super.refreshVideos(videoList);
      // Reached only if super returns normally; otherwise endTransaction rolls back every write
      // made in this transaction.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Empties VideoRecent. Afterwards isReady returns false, the play-statistics lists show null
   * stats for every video, and updateRecentTime changes nothing until insertRecent adds rows
   * again.
   */
  @Override
  public void reload() {
    db.assertNotSuspendingTransaction();
    // The statement is taken before db.beginTransaction() and handed back through release() in
    // finally, after db.endTransaction().
    final SupportSQLiteStatement stmt = clearRecentStatement.acquire();
    db.beginTransaction();
    try {
      // Lists watching VideoRecent refresh once the transaction commits.
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      clearRecentStatement.release(stmt);
    }
  }

  /**
   * Returns super.removeVideos' value, and only after db.endTransaction() has run. If the super
   * call throws, the exception propagates after db.endTransaction().
   */
  @Override
  public int removeVideos(List<? extends VideoEntity> videoEntities) {
    // Assigned inside try, so an exception from super skips the return entirely.
    int _result;
    db.beginTransaction();
    try {
      // Whatever int super returns is passed through unchanged.
      _result = super.removeVideos(videoEntities);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return _result;
  }

  // Deletes the rows of VideoEntity with the given ids.
  @Override
  protected void deleteFromPlaylist(Collection<Long> videoIds) {
    db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    // Removes the videos themselves; an empty collection gives IN (), which matches no row. Rows
    // for these ids in VExtension, VideoRecent and VideoPlaylistRef are not touched by this
    // statement.
    _stringBuilder.append("DELETE FROM VideoEntity WHERE id IN (");
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, videoIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled per call with db.compileStatement, because the placeholder count follows
    // videoIds.size(). Example: three ids give "IN (?,?,?)".
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : videoIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Binding happens before the transaction opens; only the execution runs inside it.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes every VideoPlaylistRef row whose fVideoId is in videoIds, with the same IN (?,...)
   * construction as deleteFromPlaylist. No LiveData query here watches VideoPlaylistRef, so none
   * of them refreshes from this call.
   */
  @Override
  protected void deleteBookmarks(Collection<Long> videoIds) {
    db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM VideoPlaylistRef WHERE fVideoId IN (");
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, videoIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled per call since the placeholder count follows videoIds.size(); an empty collection
    // deletes nothing.
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : videoIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes the VExtension rows for these videos, so they fall back to their original title for
   * sTitle ordering and search, and the lists watching VExtension refresh.
   */
  @Override
  protected void deleteHistory(Collection<Long> videoIds) {
    db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM VExtension WHERE videoId IN (");
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, videoIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Three ids give IN (?,?,?), bound in the collection's iteration order.
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : videoIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes the VideoRecent rows for these ids. Their lastPlayTime and playCount then read as
   * null, and updateRecentTime no longer changes them.
   */
  @Override
  protected void deleteFavorites(Collection<Long> videoIds) {
    db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM VideoRecent WHERE id IN (");
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, videoIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Empty videoIds gives IN (), so the call deletes nothing.
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : videoIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    db.beginTransaction();
    try {
      // Lists that join VideoRecent refresh after commit and then show null stats for these
      // videos.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Inserts the given entry into VideoHiddenEntity.
  @Override
  public void insertHidden(VideoHiddenEntity videoHiddenEntity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // All list queries here watch VideoHiddenEntity, so they re-run and the video whose data
      // equals hPath drops out; getVideoById and getVideoByPath still return it because they do
      // not filter hidden paths.
      insertionAdapterOfVideoHiddenEntity.insert(videoHiddenEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Synchronous lookup by id, returning the video with its extension, or null when no row matches.
   * Hidden videos are returned too, since the SQL has no VideoHiddenEntity filter.
   */
  @Override
  public Video getVideoById(long videoId) {
    // VideoRecent is joined but none of its columns are selected, so the returned Video has no
    // play statistics set.
    final String _sql = "SELECT v.*, e.* FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId LEFT JOIN VideoRecent r ON v.id = r.id WHERE v.id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
      final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
      final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
      final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
      final Video _result;
      // LIMIT 1 plus moveToFirst means at most one row is read.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpDateAdded;
        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
        final long _tmpDateModified;
        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        final String _tmpResolution;
        if (_cursor.isNull(_cursorIndexOfResolution)) {
          _tmpResolution = null;
        } else {
          _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        }
        final String _tmpAlbum;
        if (_cursor.isNull(_cursorIndexOfAlbum)) {
          _tmpAlbum = null;
        } else {
          _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
        }
        final String _tmpArtist;
        if (_cursor.isNull(_cursorIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        }
        final String _tmpFolderPath;
        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
          _tmpFolderPath = null;
        } else {
          _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
        }
        final String _tmpFolderName;
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _tmpFolderName = null;
        } else {
          _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        final VExtension _tmpV;
        if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
          final long _tmpVideoId;
          _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
          final String _tmpModifiedName;
          if (_cursor.isNull(_cursorIndexOfModifiedName)) {
            _tmpModifiedName = null;
          } else {
            _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
          }
          _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
        } else {
          _tmpV = null;
        }
        _result = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
      } else {
        // No matching row gives null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Synchronous lookup of the first video whose data equals path, or null when none matches. A
   * null path binds NULL, and data = NULL never matches, so it returns null.
   */
  @Override
  public Video getVideoByPath(String path) {
    final String _sql = "SELECT v.*, e.* FROM VideoEntity v LEFT JOIN VExtension e ON v.id = e.videoId WHERE v.data = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDateAdded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
      final int _cursorIndexOfDateModified = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dateModified");
      final int _cursorIndexOfResolution = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfAlbum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfFolderPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
      final int _cursorIndexOfFolderName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfVideoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfModifiedName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedName");
      final Video _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpDateAdded;
        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
        final long _tmpDateModified;
        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        final String _tmpResolution;
        if (_cursor.isNull(_cursorIndexOfResolution)) {
          _tmpResolution = null;
        } else {
          _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        }
        final String _tmpAlbum;
        if (_cursor.isNull(_cursorIndexOfAlbum)) {
          _tmpAlbum = null;
        } else {
          _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
        }
        final String _tmpArtist;
        if (_cursor.isNull(_cursorIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        }
        final String _tmpFolderPath;
        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
          _tmpFolderPath = null;
        } else {
          _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
        }
        final String _tmpFolderName;
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _tmpFolderName = null;
        } else {
          _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        final VExtension _tmpV;
        if (!_cursor.isNull(_cursorIndexOfVideoId) || !_cursor.isNull(_cursorIndexOfModifiedName)) {
          final long _tmpVideoId;
          _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
          final String _tmpModifiedName;
          if (_cursor.isNull(_cursorIndexOfModifiedName)) {
            _tmpModifiedName = null;
          } else {
            _tmpModifiedName = _cursor.getString(_cursorIndexOfModifiedName);
          }
          _tmpV = new VExtension(_tmpVideoId,_tmpModifiedName);
        } else {
          _tmpV = null;
        }
        _result = new Video(_tmpId,_tmpTitle,_tmpData,_tmpSize,_tmpDuration,_tmpDateAdded,_tmpDateModified,_tmpResolution,_tmpAlbum,_tmpArtist,_tmpFolderPath,_tmpFolderName,_tmpV);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns true once VideoEntity holds at least one row, hidden or not.
   */
  @Override
  public boolean isLoading() {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM videoentity)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final boolean _result;
      // EXISTS always yields exactly one row holding 0 or 1, so the false branch below is taken
      // only for an empty cursor.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isReady() {
    // True once VideoRecent holds at least one row; reload makes it false again.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM videorecent)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Goes through the OR ABORT insertion, so a row that breaks a constraint makes this call throw
   * instead of replacing the stored row. To bump an existing entry, use updateRecentTime.
   */
  @Override
  protected void insertRecent(VideoRecent entity) {
    // Adds a play-statistics row with its given id, lastPlayTime and playCount, in a transaction
    // of its own.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapterOfVideoRecent.insert(entity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Every column here is bound and read directly as long, int or String, so no type converters are
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
