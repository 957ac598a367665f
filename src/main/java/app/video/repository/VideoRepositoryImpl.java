/*
 * Implements VideoRepository on a Room database, turning each repository call into a call on the
 * VideoDao or PlaylistDao2 it exposes. The database is absent until initialize runs initDatabase,
 * which builds it and seeds both DAOs once under a static lock; any DAO access before that throws
 * from database(). Keyword searches rewrite the keyword into an escaped LIKE pattern before
 * querying, and empty keywords fall back to the unfiltered listings.
 */
package app.video.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.selection.PlaylistDao2;
import app.selection.VideoDao;

import com.obralix.music.ui.video.databse.VideoDatabase;
import com.obralix.music.ui.video.models.VExtension;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoEntity;
import com.obralix.music.ui.video.models.VideoFolder;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import androidx.room.Room;

final class VideoRepositoryImpl implements VideoRepository {

    public static final Companion companion3 = new Companion(null);

    /**
     * Static, so setup of any instance is serialized on this one monitor.
     */
    private static final Object lock = new Object();

    /**
     * Volatile and written last in initDatabase, so a thread that reads true also sees the
     * database assigned before it.
     */
    private volatile boolean initialized;

    private VideoDatabase database;

    public VideoRepositoryImpl() {
    }

    /**
     * Runs on the caller's thread. The flag is rechecked under the lock so that only one caller
     * builds the database and seeds the DAOs.
     */
    private static final void initDatabase(VideoRepositoryImpl repository, Context context) {
        Intrinsics.checkNotNullParameter(repository, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        synchronized (lock) {
            if (!repository.initialized) {
                Context appContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
                // fallbackToDestructiveMigration makes Room drop and recreate the tables when no
                // migration path exists, instead of failing to open.
                repository.database = Room.databaseBuilder(appContext, VideoDatabase.class, "video_db.db").fallbackToDestructiveMigration().build();
                // Both seeding calls need the database set just above, since videoDao and
                // extensionDao read it through database().
                repository.videoDao().initialize();
                repository.extensionDao().initFavorites();
                // Set only after seeding completes; if any earlier step throws, the flag stays
                // false and a later call retries the whole setup.
                repository.initialized = true;
                Unit unit = Unit.INSTANCE;
            }
        }
    }

    @Override
    public void insertVideos(List<? extends VideoEntity> videos) {
        Intrinsics.checkNotNullParameter(videos, "videos");
        videoDao().refreshVideos(videos);
    }

    @Override
    public LiveData<Set<Long>> observeVideoIds() {
        return videoDao().getHiddenIds();
    }

    @Override
    public LiveData<List<VideoFolder>> listFolders(int sortType, boolean ascending) {
        return videoDao().getFolders(sortType, ascending);
    }

    @Override
    public void deleteVideos(List<? extends VideoEntity> videos) {
        Intrinsics.checkNotNullParameter(videos, "videos");
        videoDao().removeVideos(videos);
    }

    @Override
    public boolean hasVideos() {
        return videoDao().isReady();
    }

    @Override
    public PlaylistDao2 getExtensionDao() {
        return extensionDao();
    }

    @Override
    public boolean hasVideoFolders() {
        return videoDao().isLoading();
    }

    @Override
    public Video getVideoById(long id) {
        return videoDao().getVideoById(id);
    }

    @Override
    public void clearVideos() {
        videoDao().reload();
    }

    @Override
    public LiveData<List<VideoFolder>> listFoldersByKeyword(String keyword) {
        Intrinsics.checkNotNullParameter(keyword, "keyword");
        // An empty keyword skips the LIKE query and lists all folders through the defaults helper;
        // flags 2 forces ascending, so the result is listFolders(0, true).
        if (keyword.length() == 0) {
            return VideoRepository.VideoRepositoryDefaults.listFolders(
                    this,
                    0,
                    false,
                    2,
                    null
            );
        }
        // Escape LIKE wildcards and wrap the keyword for a substring match.
        String name = "%" + new Regex("[%_]")
                .replace(keyword, LikePatternEscapeB.INSTANCE) + "%";
        // Sort type is fixed at 0 here; keyword 50% becomes the pattern %50\%%.
        return videoDao().loadFoldersForQuery(0, name);
    }

    @Override
    public void removeVideo(long videoId) {
        videoDao().markRecent(videoId);
    }

    @Override
    public LiveData<List<Video>> listVideos(int sortType, int order) {
        return videoDao().getVideos(sortType, order);
    }

    @Override
    public void updateVideo(VideoEntity video) {
        Intrinsics.checkNotNullParameter(video, "video");
        videoDao().addVideo(video);
    }

    @Override
    public LiveData<List<Video>> listVideosByIds(Collection<Long> videoIds) {
        Intrinsics.checkNotNullParameter(videoIds, "videoIds");
        return videoDao().getVideosExcluding(videoIds);
    }

    @Override
    public LiveData<List<Video>> searchVideos(int sortType, int order, String keyword) {
        Intrinsics.checkNotNullParameter(keyword, "keyword");
        // An empty keyword returns the same unfiltered listing as listVideos, with the same sort
        // and order.
        if (keyword.length() == 0) {
            return listVideos(sortType, order);
        }
        // Escape LIKE wildcards and wrap the keyword for a substring match.
        String sqlKeyword = "%" + new Regex("[%_]")
                .replace(keyword, LikePatternEscapeC.INSTANCE) + "%";
        // Order 0 picks loadVideosForQuery and any other value picks loadVideosForQueryAlt;
        // keyword a_b is passed as %a\_b%.
        return order == 0
                ? videoDao().loadVideosForQuery(sortType, sqlKeyword)
                : videoDao().loadVideosForQueryAlt(sortType, sqlKeyword);
    }

    @Override
    public void updateExtension(VExtension modified) {
        Intrinsics.checkNotNullParameter(modified, "modified");
        // Extension edits go through videoDao's saveExtension, not the PlaylistDao2 returned by
        // getExtensionDao.
        videoDao().saveExtension(modified);
    }

    @Override
    public LiveData<Long> observeVideoCount() {
        return videoDao().getCurrentId();
    }

    @Override
    public Video getVideoByPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        return videoDao().getVideoByPath(path);
    }

    @Override
    public LiveData<List<Video>> listVideosInFolder(
            String folderPath,
            int sortType,
            boolean ascending
    ) {
        Intrinsics.checkNotNullParameter(folderPath, "folderPath");
        return videoDao().getFolderVideos(folderPath, sortType, ascending);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Both DAO getters go through database(), so they throw until setup has run.
     */
    public final PlaylistDao2 extensionDao() {
        return database().playlistDao();
    }

    public final VideoDao videoDao() {
        return database().videoDao();
    }

    /**
     * Throws if called before initialize has assigned the database.
     */
    public final VideoDatabase database() {
        // Read into a local so the null check and the return see the same value.
        VideoDatabase videoDatabase = database;
        if (videoDatabase != null) {
            return videoDatabase;
        }
        // Always throws, so the null return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("videoDatabase");
        return null;
    }

    // Builds the database before it returns; initDatabase guards against repeated setup.
    public final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // This fast path is unlocked. Two racing calls may both get past it, but initDatabase
        // rechecks under the lock.
        if (initialized) {
            return;
        }
        // Blocks on the lock while another thread's setup runs, then returns without rebuilding
        // once it sees the flag set.
        initDatabase(this, context);
    }

}
