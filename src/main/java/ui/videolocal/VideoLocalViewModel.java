package ui.videolocal;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ApplicationModule;
import app.video.repository.VideoRepository;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.ui.video.models.PlaylistSpecial;
import com.obralix.music.ui.video.models.Video;

import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * Data of the local video tab: every video of the device in the stored sort, and the recently
 * watched videos. Both come from the video database and follow its changes.
 */
public final class VideoLocalViewModel extends ViewModel {

    private final MediatorLiveData<Pair<Boolean, List<Video>>> videoListState = new MediatorLiveData<>();

    private LiveData<List<Video>> videoSource = new MutableLiveData<List<Video>>(CollectionsKt.emptyList());

    private final MediatorLiveData<List<Video>> recentVideos = new MediatorLiveData<>();

    private LiveData<List<Video>> recentSource;

    private volatile boolean loadingRecentVideos;

    /**
     * Starts at -1 so the first request always loads; a request with the same sort pair keeps the
     * current source.
     */
    private final AtomicInteger lastRequestKey = new AtomicInteger(-1);

    private VideoRepository getRepository() {
        return ApplicationModule.getInstance().getSettings();
    }

    /**
     * Reads the sort of the video tab from the preferences. True when a new source was attached,
     * false when the sort is unchanged and the current list stays.
     */
    public boolean loadVideos(Context context) {
        int sortBy = PreferenceHelper.getVideoSortBy(context);
        int sortOrder = PreferenceHelper.isVideoSortAscending(context) ? 0 : 1;
        int requestKey = sortBy * 4 + sortOrder;
        if (lastRequestKey.getAndSet(requestKey) == requestKey) {
            return false;
        }
        videoListState.removeSource(videoSource);
        videoSource = getRepository().listVideos(sortBy, sortOrder);
        videoListState.addSource(videoSource, videos -> videoListState.setValue(new Pair<>(Boolean.FALSE, videos)));
        if (recentSource == null) {
            loadRecentVideos();
        }
        return true;
    }

    /**
     * Attaches the recently watched list again, newest first.
     */
    public void loadRecentVideos() {
        loadingRecentVideos = true;
        if (recentSource != null) {
            recentVideos.removeSource(recentSource);
        }
        recentSource = getRepository().getExtensionDao().queryVideosByPlaylist(PlaylistSpecial.RECENT_PLAY_ID, 9, false);
        recentVideos.addSource(recentSource, videos -> {
            loadingRecentVideos = false;
            recentVideos.setValue(videos);
        });
    }

    public boolean isLoadingRecentVideos() {
        return loadingRecentVideos;
    }

    /**
     * Forgets the watch history; the recent list follows the database and empties.
     */
    public void clearRecentVideos() {
        VideoRepository videoRepository = getRepository();
        Schedulers.io().scheduleDirect(videoRepository::clearVideos);
    }

    public LiveData<Pair<Boolean, List<Video>>> getVideoListState() {
        return videoListState;
    }

    /**
     * The current list without ad slots.
     */
    public LiveData<List<Video>> getVideos() {
        return videoSource;
    }

    public LiveData<List<Video>> getRecentVideos() {
        return recentVideos;
    }
}
