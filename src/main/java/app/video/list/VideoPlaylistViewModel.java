/*
 * View model behind a video list that can show a folder search, a playlist or the full library.
 * refresh picks sort preferences for the current mode, and requestVideos swaps the repository
 * LiveData feeding a MediatorLiveData only when the packed sort key changes. Each emission from
 * the active source is republished as a Pair of false and the video list. restoreState must run
 * before refresh, because requestVideos reads the query and playlist at request time.
 */
package app.video.list;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.video.repository.VideoRepository;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.ui.video.models.PlaylistSpecial;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoPlaylist;
import com.obralix.music.ui.video.models.VideoPlaylistEntity;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class VideoPlaylistViewModel extends ViewModel {

    private VideoPlaylist currentPlaylist;

    /**
     * The mediator the UI observes. Values set by this class always carry false as the first
     * element.
     */
    private final MediatorLiveData<Pair<Boolean, List<Video>>> videosLiveData =
            new MediatorLiveData<>();

    /**
     * Current upstream source. It starts as an empty list and is replaced on each accepted
     * request.
     */
    private LiveData<List<Video>> videoSource =
            new MutableLiveData<List<Video>>(CollectionsKt.emptyList());

    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Starts at -1, so the first request runs unless the computed key is itself -1.
     */
    private final AtomicInteger lastRequestKey = new AtomicInteger(-1);

    private String query = "";

    /**
     * The repository is resolved lazily through VideoRepositoryProvider on first access.
     */
    private final Lazy<VideoRepository> repository = LazyKt.lazy(VideoRepositoryProvider.INSTANCE);

    private final VideoRepository getRepository() {
        return (VideoRepository) this.repository.getValue();
    }

    // The sort field and the sort order are packed into one key to skip repeated requests
    private final boolean requestVideos(int sortBy, int sortOrder) {
        // For example, sortBy 2 with sortOrder 1 gives key 9. Distinct pairs map to distinct keys
        // while sortOrder stays below 4.
        int requestKey = sortBy * 4 + sortOrder;

        // Only sort values form the key. A call with the same sort after the query or playlist
        // changes returns false and keeps the old source.
        int lastRequest = lastRequestKey.getAndSet(requestKey);
        if (lastRequest != requestKey) {
            // The previous source is detached first, so its later emissions no longer reach the
            // mediator.
            videosLiveData.removeSource(videoSource);

            LiveData source;
            // Search takes precedence over a playlist. The query is passed as the folder to list.
            if (isSearching()) {
                source = getRepository()
                        .listVideosInFolder(this.query, sortBy, sortOrder == 0);
            } else if (hasPlaylist()) {
                VideoPlaylistEntity playlist = this.currentPlaylist;
                Long playlistId = playlist != null ? playlist.getPlaylistId() : null;

                // Playlist ids -1000 and -1001 always use fixed sort codes 9 and 8 with a false
                // flag, ignoring the caller's sort.
                if (playlistId != null && playlistId == -1000) {
                    source = getRepository().getExtensionDao()
                            .queryVideosByPlaylist(this.currentPlaylist.getPlaylistId(),
                                    9, false);
                } else if (playlistId != null && playlistId == -1001) {
                    source = getRepository().getExtensionDao()
                            .queryVideosByPlaylist(currentPlaylist.getPlaylistId(),
                                    8, false);
                } else {
                    // sortOrder 0 is passed as true, and any other value as false.
                    source = getRepository().getExtensionDao()
                            .queryVideosByPlaylist(currentPlaylist.getPlaylistId(), sortBy, sortOrder == 0);
                }
            } else {
                // The library listing receives the raw sortOrder int, not a boolean.
                source = getRepository().listVideos(sortBy, sortOrder);
            }

            this.videoSource = source;

            this.videosLiveData
                    .addSource(
                            source,
                            new FunctionObserver(
                                    new Function1() {
                                        public Object invoke(Object object) {
                                            invoke((List) object);
                                            return Unit.INSTANCE;
                                        }

                                        public final void invoke(List videos) {
                                            // This uses setValue, which relies on LiveData
                                            // delivering source changes on the main thread.
                                            VideoPlaylistViewModel.this.getVideosLiveData()
                                                    .setValue(new Pair(Boolean.FALSE, videos));
                                        }
                                    }
                            )
                    );
            // Returning true tells the caller a new source was attached.
            return true;
        }
        return false;
    }

    public final String getQuery() {
        return this.query;
    }

    public final LiveData<List<Video>> getVideoSource() {
        return this.videoSource;
    }

    public final VideoPlaylist getCurrentPlaylist() {
        return this.currentPlaylist;
    }

    public final MediatorLiveData<Pair<Boolean, List<Video>>> getVideosLiveData() {
        return this.videosLiveData;
    }

    public final boolean isSearching() {
        return this.query.length() > 0;
    }

    public final boolean hasPlaylist() {
        return this.currentPlaylist != null;
    }

    /**
     * Returns true when the current playlist id equals either special playlist's id. With no
     * playlist the compared id is null, so the result is true only if a special id is also null.
     */
    public final boolean isSpecialPlaylist() {
        PlaylistSpecial special = PlaylistSpecial.INSTANCE;
        Long recentPlaylistId = special.getRecentPlaylist().getPlaylistId();
        VideoPlaylistEntity playlist = this.currentPlaylist;
        if (!Intrinsics.areEqual(recentPlaylistId, playlist != null ? playlist.getPlaylistId() : null)) {
            Long mostPlayPlaylistId = special.getMostPlayPlaylist().getPlaylistId();
            VideoPlaylistEntity current = this.currentPlaylist;
            if (!Intrinsics.areEqual(mostPlayPlaylistId, current != null ? current.getPlaylistId() : null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses the preference pair with the same precedence as requestVideos: search first, then
     * playlist, then the library.
     */
    public final boolean refresh(Context context) {
        int sortBy;
        boolean sortOptns;
        if (isSearching()) {
            sortBy = PreferenceHelper.getVideoSortByInFolderDetail(context);
            sortOptns = PreferenceHelper.isVideoOrderByInFolderDetail(context);
        } else if (hasPlaylist()) {
            sortBy = PreferenceHelper.getVideoSortByInVideoPlayList(context);
            sortOptns = PreferenceHelper.isVideoOrderByInVideoPlayList(context);
        } else {
            sortBy = PreferenceHelper.getVideoSortBy(context);
            sortOptns = PreferenceHelper.isVideoSortAscending(context);
        }
        // Ascending maps to sortOrder 0 and descending to 1. For example, an ascending sort with
        // sortBy 3 yields key 12.
        return requestVideos(sortBy, sortOptns ^ true ? 1 : 0);
    }

    public final void restoreState(Bundle savedInstanceState) {
        VideoPlaylist playlist = null;
        if (savedInstanceState != null) {
            VideoListFragment.Factory keys = VideoListFragment.Factory;
            if (savedInstanceState.containsKey(keys.folderPathKey())) {
                // A missing string value falls back to an empty query, which means not searching.
                this.query = savedInstanceState.getString(keys.folderPathKey(), "");
            }
        }

        if (savedInstanceState != null) {
            VideoListFragment.Factory keys = VideoListFragment.Factory;
            if (savedInstanceState.containsKey(keys.playlistKey())) {
                // Below API 33 the value is read untyped and kept only if it is a VideoPlaylist.
                // From API 33 the typed overload is used.
                if (Build.VERSION.SDK_INT < 33) {
                    Serializable serializable = savedInstanceState.getSerializable(keys.playlistKey());
                    if (serializable instanceof VideoPlaylist) {
                        playlist = (VideoPlaylist) serializable;
                    }
                } else {
                    playlist = savedInstanceState.getSerializable(keys.playlistKey(), VideoPlaylist.class);
                }

                // Assigned only when the key is present, and possibly set to null. Without the
                // key, any current playlist is kept.
                this.currentPlaylist = playlist;
            }
        }
    }
}
