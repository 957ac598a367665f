/*
 * Handles clicks on video search results. A Video starts playback: the player queue is filled from
 * a supplied list or from the view model's current video results, and the playing activity is
 * launched. A VideoFolder or VideoPlaylist opens a VideoListFragment, which is added to the main
 * activity. Each click handler records search history first and catches exceptions itself. The
 * per-video menu maps action codes to the same playback paths, and Factory creates instances with
 * the search type and one-type flag in their arguments.
 */
package videosearch;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import app.base.BaseLazyFragment;
import app.video.list.VideoListFragment;
import app.video.utils.VideoUtils;
import app.video2.VideoMenuHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.search.ItemSearchAdapter;
import com.obralix.music.ui.search.SearchFragment;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoFolder;
import com.obralix.music.ui.video.models.VideoPlaylist;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoPlayingActivity;
import com.utility.DebugLog;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import java.util.List;

import search.MediaType;

import kotlin.jvm.internal.Intrinsics;

public final class VideoSearchFragment extends SearchFragment {

    public static final Factory Companion = new Factory();
    /**
     * Created on first access, so getBaseActivity2 is called when a menu is first shown rather
     * than when the fragment is constructed.
     */
    private final Lazy<VideoMenuHelper> lazyPlayerHelper;

    public VideoSearchFragment() {
        lazyPlayerHelper = LazyKt.lazy(() -> {
            BaseActivity baseActivity = getBaseActivity2();
            Intrinsics.checkNotNullExpressionValue(baseActivity, "getBaseActivity(...)");
            // Second constructor argument is left at its default value (mask 2)
            return new VideoMenuHelper(baseActivity, null);
        });
    }

    private VideoMenuHelper getPlayerHelper() {
        return lazyPlayerHelper.getValue();
    }

    /**
     * Does nothing when there is no context. The video to show is passed to the launcher
     * separately from the queue and start index, so it is not read back from the list.
     */
    final void playVideos(final Video video, final int i, final List<Video> list) {
        VideoSearchViewModel videoSearchViewModel;
        List<Video> videos;
        if (getContext() != null) {
            if (list == null) {
                BaseSearchViewModel viewModel = getViewModel();
                videoSearchViewModel = viewModel instanceof VideoSearchViewModel ? (VideoSearchViewModel) viewModel : null;
                // When list is null, playback depends on the view model. If it is not a
                // VideoSearchViewModel or has no results, nothing is queued or launched.
                if (videoSearchViewModel != null) {
                    LiveData<List<Video>> videoResults = videoSearchViewModel.getVideoResults();
                    if (videoResults != null && (videos = videoResults.getValue()) != null) {
                        VideoPlayerManager.Companion.getInstance().getController().setQueueAt(videos, i);
                        VideoPlayingActivity.Launcher launcher = VideoPlayingActivity.launcher;
                        Context requireContext = requireContext();
                        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
                        launcher.launch(requireContext, video);
                    }
                }
                // Returning here means the branch below only ever runs with a caller-supplied
                // non-null list.
                return;
            }
            VideoPlayerManager.Companion.getInstance().getController().setQueueAt(list, i);
            VideoPlayingActivity.Launcher launcher2 = VideoPlayingActivity.launcher;
            Context requireContext2 = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext(...)");
            launcher2.launch(requireContext2, video);
        }
    }

    @Override
    public void onVideoClick(final Object item, final int i) {
        Intrinsics.checkNotNullParameter(item, "item");
        addSearchHistory();
        try {
            if (item instanceof Video) {
                // The adapter position is shifted down by one before it is used as the queue
                // index, so position 3 starts the queue at result index 2.
                playVideos((Video) item, i - 1, null);
            } else if (item instanceof VideoFolder) {
                VideoListFragment.Factory fragmentFactory = VideoListFragment.Factory;
                openDetailFragment(fragmentFactory.newInstanceWithFolder(((VideoFolder) item).getFolderPath()));
            } else if (item instanceof VideoPlaylist) {
                VideoListFragment.Factory fragmentFactory2 = VideoListFragment.Factory;
                openDetailFragment(fragmentFactory2.newInstanceWithPlaylist((VideoPlaylist) item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMenuClick(final Object obj, final int i) {
        Intrinsics.checkNotNullParameter(obj, "item");
        addSearchHistory();
        try {
            if (obj instanceof Video) {
                // The callback receives the chosen action as a Number. Only actions 0 and 12 do
                // anything, and every action returns Unit.
                getPlayerHelper().showItemMenu((Video) obj, false, command -> {
                    VideoUtils videoUtils;
                    Context context;
                    VideoSearchViewModel videoSearchViewModel;
                    List<Video> list;
                    int action = ((Number) command).intValue();
                    // The same one-position shift as in onVideoClick applies to both actions.
                    int position = i - 1;
                    if (action == 0) {
                        playVideos((Video) obj, position, null);
                    } else if (action == 12) {
                        videoUtils = VideoUtils.INSTANCE;
                        context = getContext();
                        BaseSearchViewModel viewModel = getViewModel();
                        videoSearchViewModel = viewModel instanceof VideoSearchViewModel ? (VideoSearchViewModel) viewModel : null;
                        LiveData<List<Video>> videoResults = videoSearchViewModel != null ? videoSearchViewModel.getVideoResults() : null;
                        list = videoResults != null ? videoResults.getValue() : null;
                        // Unlike action 0, a null context or null results list is passed on to
                        // playVideoList unchanged instead of stopping here.
                        videoUtils.playVideoList(context, list, position, false);
                    }
                    return Unit.INSTANCE;
                }, null);
            } else if (obj instanceof VideoFolder) {

            } else if (obj instanceof VideoPlaylist) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void openDetailFragment(BaseFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        try {
            FragmentActivity activity = getActivity();
            MainActivityBase mainActivityBase = activity instanceof MainActivityBase ? (MainActivityBase) activity : null;
            if (mainActivityBase != null) {
                // Only a BaseLazyFragment gets the user-visible flag; any other fragment is added
                // unchanged.
                BaseLazyFragment baseLazyFragment = fragment instanceof BaseLazyFragment ? (BaseLazyFragment) fragment : null;
                if (baseLazyFragment != null) {
                    baseLazyFragment.setUserVisible(true);
                }
                mainActivityBase.addMainFragment(fragment);
            } else {
                // Outside a MainActivityBase the fragment is never shown, and only a log entry is
                // written.
                DebugLog.loge("Activity not MainActivity2");
            }
        } catch (Exception e) {
            // Failures are logged and passed on through FirebaseCrashlytics.recordException, but they
            // are not rethrown.
            DebugLog.loge(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onRowClick(Object item) {
        Intrinsics.checkNotNullParameter(item, "item");
        addSearchHistory();
        try {
            if (item instanceof Video) {
                // Row clicks start playback at the item's index in the results, or at index 0 when
                // it is not found there.
                BaseSearchViewModel viewModel = getViewModel();
                LiveData<List<Video>> videoResults = viewModel instanceof VideoSearchViewModel ? ((VideoSearchViewModel) viewModel).getVideoResults() : null;
                List<Video> videos = videoResults != null ? videoResults.getValue() : null;
                // indexOf compares with equals, and a missing item's -1 is clamped to 0 by
                // Math.max. No one-position shift is applied here, so an item at results index 4
                // starts the queue at 4.
                playVideos((Video) item, videos != null ? Math.max(videos.indexOf(item), 0) : 0, null);
            } else if (item instanceof VideoFolder) {
                VideoListFragment.Factory fragmentFactory = VideoListFragment.Factory;
                openDetailFragment(fragmentFactory.newInstanceWithFolder(((VideoFolder) item).getFolderPath()));
            } else if (item instanceof VideoPlaylist) {
                VideoListFragment.Factory fragmentFactory2 = VideoListFragment.Factory;
                openDetailFragment(fragmentFactory2.newInstanceWithPlaylist((VideoPlaylist) item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        ItemSearchAdapter itemAdapter = getItemAdapter();
        if (itemAdapter != null) {
            // This runs after super.onViewCreated so the adapter obtained from the superclass can
            // be switched to video mode; a null adapter leaves the mode unset.
            itemAdapter.setVideoMode(true);
        }
    }


    /**
     * Builds fragments through the single Companion instance, since the constructor is private.
     */
    public static final class Factory {

        private Factory() {
        }

        public final SearchFragment newInstance(MediaType mediaType,
                                                boolean oneType) {
            Intrinsics.checkNotNullParameter(mediaType, "searchType");

            Bundle args = new Bundle();
            // The search type is stored as the media type's value string, next to the one-type
            // flag.
            args.putString("EXTRA_SEARCH_TYPE", mediaType.value);
            args.putBoolean("EXTRA_SEARCH_ONE_TYPE", oneType);

            VideoSearchFragment fragment = new VideoSearchFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
