/*
 * Declares the video store's operations: queries that return LiveData for observers, plus direct
 * lookups and writes. The nested Companion builds one VideoRepositoryImpl when it is loaded and
 * hands it out from getRepository. Before returning it, getRepository sets up the database from
 * the given Context, so every DAO-backed call must come after that. VideoRepositoryDefaults fills
 * in defaulted listFolders arguments from a bitmask for callers that omit them.
 */
package app.video.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.selection.PlaylistDao2;

import com.obralix.music.ui.video.models.VExtension;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoEntity;
import com.obralix.music.ui.video.models.VideoFolder;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public interface VideoRepository {

    /**
     * Touching this constant loads Companion and so creates the shared implementation.
     */
    Companion companion = Companion.INSTANCE;

    void insertVideos(List<? extends VideoEntity> videos);

    LiveData<Set<Long>> observeVideoIds();

    LiveData<List<VideoFolder>> listFolders(int sortType, boolean ascending);

    void deleteVideos(List<? extends VideoEntity> videos);

    boolean hasVideos();

    PlaylistDao2 getExtensionDao();

    boolean hasVideoFolders();

    Video getVideoById(long id);

    void clearVideos();

    LiveData<List<VideoFolder>> listFoldersByKeyword(String keyword);

    void removeVideo(long videoId);

    LiveData<List<Video>> listVideos(int sortType, int order);

    void updateVideo(VideoEntity video);

    LiveData<List<Video>> listVideosByIds(Collection<Long> videoIds);

    LiveData<List<Video>> searchVideos(int sortType, int order, String keyword);

    void updateExtension(VExtension modified);

    LiveData<Long> observeVideoCount();

    Video getVideoByPath(String path);

    LiveData<List<Video>> listVideosInFolder(String folderPath, int sortType, boolean ascending);

    final class Companion {

        static final Companion INSTANCE = new Companion();

        private static final VideoRepositoryImpl impl = new VideoRepositoryImpl();

        private static final VideoRepository defaultRepository = impl;

        private Companion() {
        }

        /**
         * Always returns the same instance. On first use, setup runs on the caller's thread, so
         * data calls can follow at once.
         */
        public final VideoRepository getRepository(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Checking isInitialized first skips the initialize call once setup is done;
            // initialize repeats the check itself.
            VideoRepositoryImpl impl = Companion.impl;
            if (!impl.isInitialized()) {
                impl.initialize(context);
            }
            return impl;
        }

    }

    final class VideoRepositoryDefaults {

        // Applies the default arguments selected by the flags bitmask.
        public static LiveData<List<VideoFolder>> listFolders(
                VideoRepository myVideoRepository,
                int sortType,
                boolean ascending,
                int flags,
                Object object
        ) {
            // A non-null last argument marks a super call, which is not supported here.
            if (object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: listFolderLD");
            }
            // Bit 1 resets sortType to 0 and bit 2 forces ascending to true; with flags 2,
            // sortType 5 and false, the call becomes listFolders(5, true).
            if ((flags & 1) != 0) {
                sortType = 0;
            }
            return myVideoRepository.listFolders(sortType, (flags & 2) != 0 ? true : ascending);
        }

    }

}
