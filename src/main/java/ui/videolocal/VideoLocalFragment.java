/*
 * Shows the local videos in a list or grid, with an optional recently watched strip above them. On
 * view creation it binds views, wires the buttons, builds the list and observes the view model.
 * The view model's video list state and recent videos LiveData then drive adapter updates, the
 * count text, control visibility and the empty view. When in-list ads are enabled, ad placeholder
 * items are inserted into a copy of each list, so click positions are mapped back before they
 * index the view model's lists. EventBus events are received between view creation and
 * onDestroyView.
 */
package ui.videolocal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.EventType;
import app.util.FeatureGate;
import app.video.VideoAdapter;
import app.video.VideoRecentAdapter;
import app.video.list.VideoListFragment;
import app.video.utils.VideoUtils;
import app.video.utils.ViewExtensionsKt;
import app.video2.BaseVideoFragment;
import app.video2.VideoMenuHelper;

import ads.RemoteAdsConfig;

import search.MediaType;

import com.blankj.utilcode.util.ScreenUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentGridLayoutManager;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.video.models.PlaylistSpecial;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoPlayingActivity;
import com.obralix.music.ui.video.select_video.SelectVideoActivity;

import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoLocalFragment extends BaseVideoFragment
        implements VideoAdapter.VideoCallback, VideoRecentAdapter.VideoLocalCallback {

    public static final Companion Companion = new Companion(null);

    private TextView totalVideosText;
    private EmptyAdView emptyAdView;
    private AppCompatImageView gridToggleButton;
    private AppCompatImageView sortButton;
    private AppCompatImageView selectionButton;
    private ViewGroup titleLayout;
    private ViewGroup recentlyWatchedContainer;
    private AppCompatImageView closeRecentButton;
    private View clearRecentButton;
    private RecyclerView recentlyWatchedList;
    private RecyclerView videosRecyclerView;
    private ImageView searchButton;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Built on first use, with this fragment registered as its callback, so clicks in the recent
     * strip arrive in onVideoClicked.
     */
    private final Lazy<VideoRecentAdapter> recentlyWatchedAdapter = LazyKt.lazy(() -> {
        VideoRecentAdapter adapter = new VideoRecentAdapter();
        adapter.setVideoLocalCallback(this);
        return adapter;
    });
    private VideoAdapter videoAdapter;
    private MediaType mediaType = MediaType.VIDEO;
    private VideoLocalViewModel viewModel2;
    /**
     * Set true on the first video list state emission; until then updateEmptyView keeps the empty
     * view hidden.
     */
    private boolean loaded;

    /**
     * Static entry used by RecentlyWatchedHider; it passes showLoading straight to loadData.
     */
    static void setLoadingFor(VideoLocalFragment fragment, boolean showLoading) {
        fragment.loadData(showLoading);
    }

    /**
     * The lookup gives every item the adapter reports as special the full spanCount width.
     */
    private GridLayoutManager createGridLayoutManager(VideoAdapter adapter, int spanCount) {
        GridLayoutManager glm = new WrapContentGridLayoutManager(getContext(), spanCount);
        glm.setSpanSizeLookup(new VideoSpanSizeLookup(adapter, spanCount));
        return glm;
    }

    private VideoRecentAdapter getRecentlyWatchedAdapter() {
        return recentlyWatchedAdapter.getValue();
    }

    /**
     * Created once and reused, so setupVideoList keeps the same adapter and its data when it
     * switches layouts.
     */
    private VideoAdapter getVideoAdapter() {
        if (videoAdapter == null) {
            videoAdapter = new VideoAdapter();
            videoAdapter.setCallback(this);
        }
        return videoAdapter;
    }

    // Maps a list position to its index in the video list, skipping the inserted ad slots
    private int toAdapterPosition(int position) {
        if (RemoteAdsConfig.Companion.getInstance().isAdsInListEnabled()) {
            int maxAds = RemoteAdsConfig.Companion.getInstance().getMaxAdsPerSession();
            // Ad slots sit at every (maxAds + 1)th position starting at 0, so this subtracts the
            // ads before the position, plus one for the leading slot. Example with maxAds 3 and
            // the list [ad, v0, v1, v2, ad, v3]: position 5 gives 5 - 5/4 - 1 = 3, which is v3.
            return position - position / (maxAds + 1) - 1;
        }

        // Without ads, the shown list and the view model's list share indices.
        return position;
    }

    @NonNull
    private VideoAdapter requireVideoAdapter() {
        VideoAdapter adapter = getVideoAdapter();
        Intrinsics.checkNotNull(adapter);
        return adapter;
    }

    private void setupVideoList() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        boolean isGridMode = PreferenceHelper.isGridVideo(context);
        // Four columns in landscape, two in portrait.
        int spanCount = ScreenUtils.isLandscape() ? 4 : 2;

        refreshAdapter();
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // List mode uses a plain linear manager, so the span lookup applies only in grid mode.
            RecyclerView.LayoutManager layoutManager = isGridMode
                    ? createGridLayoutManager(getVideoAdapter(), spanCount)
                    : new WrapContentLinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }

        // The adapter is told the mode before it is attached, and the toggle icon is then updated
        // to match.
        requireVideoAdapter().setGridMode(isGridMode);
        RecyclerView videoList = getRecyclerView();
        if (videoList != null) {
            videoList.setAdapter(requireVideoAdapter());
        }

        updateGridIcon(isGridMode);
    }

    private void setupClickListeners() {
        if (gridToggleButton != null) {
            // Flips the stored grid preference and rebuilds the layout manager and adapter binding
            // from it.
            gridToggleButton.setOnClickListener(v -> {
                Context context = VideoLocalFragment.this.getContext();
                if (context != null) {
                    boolean isGrid = PreferenceHelper.isGridVideo(context);
                    PreferenceHelper.setGridVideo(context, !isGrid);
                    setupVideoList();
                }
            });
        }

        if (sortButton != null) {
            // The sort dialog receives a RecentlyWatchedHider, which reloads data through
            // loadData(false) when the dialog invokes it.
            sortButton.setOnClickListener(v -> getViewModel().showSortDialogVideos(new RecentlyWatchedHider(VideoLocalFragment.this)));
        }

        if (selectionButton != null) {
            // Opens the selection screen with no video preselected.
            selectionButton.setOnClickListener(v -> openSelectVideo(null));
        }

        if (closeRecentButton != null) {
            // After confirmation the choice is persisted, the strip is hidden, and
            // VIDEO_RECENTLY_CLOSE is posted on the default EventBus; this fragment's own onEvent
            // ignores that type.
            closeRecentButton.setOnClickListener(v -> DialogUtils.createBaseBuilder(VideoLocalFragment.this.getContext())
                    .customView(R.layout.dialog_video_recently_watched, true)
                    .positiveText(R.string.str_ok)
                    .onPositive((dialog, which) -> {
                        PreferenceHelper.setShowRecentlyTabVideo(VideoLocalFragment.this.getContext(), false);
                        VideoLocalFragment.this.setRecentlyWatchedVisible(false);
                        EventBus.getDefault().post(EventType.VIDEO_RECENTLY_CLOSE);
                    })
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> {
                    })
                    .build()
                    .show());
        }

        if (clearRecentButton != null) {
            // Hides the strip at once, then asks the view model to clear the stored recent videos.
            clearRecentButton.setOnClickListener(v -> DialogUtils.createBaseBuilder(VideoLocalFragment.this.getContext())
                    .content(R.string.str_msg_clear_recently)
                    .positiveText(R.string.str_ok)
                    .onPositive((dialog, which) -> {
                        VideoLocalFragment.this.setRecentlyWatchedVisible(false);
                        if (VideoLocalFragment.this.viewModel2 != null) {
                            VideoLocalFragment.this.viewModel2.clearRecentVideos();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> {
                    })
                    .build()
                    .show());
        }

        if (swipeRefreshLayout != null) {
            // Pull to refresh goes through reloadData from the base class.
            swipeRefreshLayout.setOnRefreshListener(() -> VideoLocalFragment.this.reloadData());
        }
    }

    private void observeViewModel() {
        if (viewModel2 != null) {
            // Each emission carries a flag and a video list. A true flag only turns the refresh
            // indicator on, and only when video permission is granted; the adapter is left
            // unchanged.
            LiveData<Pair<Boolean, List<Video>>> recentLiveData = viewModel2.getVideoListState();
            if (recentLiveData != null) {
                Function1<Pair<Boolean, List<Video>>, Unit> onVideoListChanged = result -> {
                    boolean resultFlag = result.getFirst();
                    // Copied so that inserting ad slots does not touch the list held in the
                    // LiveData, which updateEmptyView reads later.
                    List<Video> newVideoList = new ArrayList<>(result.getSecond());
                    loaded = true;
                    if (resultFlag) {
                        if (VideoUtils.INSTANCE.hasVideoPermission(requireContext())) {
                            hideContent();
                        }
                    } else {
                        // Counted before ad slots are added, so the total text and control
                        // visibility reflect real videos only.
                        int countBeforeUpdate = newVideoList.size();
                        insertAdSlots(newVideoList);
                        // The callback runs after the adapter applies the list, and it returns
                        // early if the root view is gone by then.
                        requireVideoAdapter().setVideos(newVideoList, () -> {
                            if (getRootView() == null) {
                                return;
                            }

                            updateTotalText(countBeforeUpdate);
                            updateControlsVisibility(countBeforeUpdate);
                            updateEmptyView();
                            showContent();
                        });
                    }
                    return Unit.INSTANCE;
                };
                // Observing with the view lifecycle owner stops delivery once the view is
                // destroyed; the wrapper forwards each value to the lambda.
                recentLiveData.observe(getViewLifecycleOwner(), new FunctionObserver(onVideoListChanged));
            }
        }

        if (viewModel2 != null) {
            LiveData<List<Video>> videosLiveData = viewModel2.getRecentVideos();
            if (videosLiveData != null) {
                Function1<List<Video>, Unit> onRecentVideosChanged = data -> {
                    Intrinsics.checkNotNull(data);
                    // Copied so the list can be trimmed to its first five items for display.
                    List<Video> shuffled = CollectionsKt.toMutableList((Collection) data);
                    // Only the strip is trimmed. playRecentVideo indexes into the full LiveData
                    // list, whose first five items match the strip.
                    if (data.size() > 5) {
                        shuffled = shuffled.subList(0, 5);
                    }

                    // The adapter is attached on the first emission only.
                    if (recentlyWatchedList != null && recentlyWatchedList.getAdapter() == null) {
                        recentlyWatchedList.setAdapter(getRecentlyWatchedAdapter());
                    }

                    // The strip shows only when there are recent videos and the stored preference,
                    // which the close button turns off, still allows it.
                    boolean hasVideos = !data.isEmpty() && PreferenceHelper.isShowRecentlyTabVideo(requireContext());
                    setRecentlyWatchedVisible(hasVideos);

                    getRecentlyWatchedAdapter().setVideos(shuffled);
                    return Unit.INSTANCE;
                };
                videosLiveData.observe(getViewLifecycleOwner(), new FunctionObserver(onRecentVideosChanged));
            }
        }
    }

    private void bindViews() {
        // Each lookup yields null when there is no root view, and the code below null-checks every
        // field before use.
        View root = getRootView();
        totalVideosText = root != null ? root.findViewById(R.id.tv_total_videos) : null;
        View root2 = getRootView();
        emptyAdView = root2 != null ? root2.findViewById(R.id.empty_view) : null;
        View root3 = getRootView();
        gridToggleButton = root3 != null ? root3.findViewById(R.id.iv_list_grid) : null;
        View root4 = getRootView();
        sortButton = root4 != null ? root4.findViewById(R.id.iv_sort) : null;
        View root5 = getRootView();
        selectionButton = root5 != null ? root5.findViewById(R.id.iv_selection) : null;
        View root6 = getRootView();
        titleLayout = root6 != null ? root6.findViewById(R.id.rl_title) : null;
        View root7 = getRootView();
        recentlyWatchedContainer = root7 != null ? root7.findViewById(R.id.container_recently) : null;
        View root8 = getRootView();
        closeRecentButton = root8 != null ? root8.findViewById(R.id.iv_close) : null;
        View root9 = getRootView();
        clearRecentButton = root9 != null ? root9.findViewById(R.id.iv_clear) : null;
        View root10 = getRootView();
        recentlyWatchedList = root10 != null ? root10.findViewById(R.id.rv_recently_watched) : null;
        View root11 = getRootView();
        swipeRefreshLayout = root11 != null ? root11.findViewById(R.id.swipe_refresh) : null;
        // The count text starts at zero until the first list arrives.
        updateTotalText(0);
    }

    // Inserts placeholder items where native ads are shown in the list
    private void insertAdSlots(List<Video> videos) {
        // Nothing is inserted when in-list ads are disabled or the list is empty.
        if (!RemoteAdsConfig.Companion.getInstance().isAdsInListEnabled()) {
            return;
        }

        int maxAds = RemoteAdsConfig.Companion.getInstance().getMaxAdsPerSession();
        if (videos.isEmpty()) {
            return;
        }

        // The same placeholder instance is inserted at every slot.
        Video adVideo = new Video(-101L, "", "", 0, 0L, 0L, 0L, "", "", "");
        // There is one slot per full group of maxAds videos, with a minimum of one; the loop below
        // runs totalSlots + 1 times.
        int totalSlots = videos.size() / maxAds;
        if (totalSlots == 0) {
            totalSlots = 1;
        }

        for (int slotIndex = 0; slotIndex <= totalSlots; slotIndex++) {
            // Slots land at multiples of maxAds + 1, which accounts for the slots already
            // inserted. Example with 7 videos and maxAds 3: totalSlots is 2, and inserts at 0, 4
            // and 8 give [ad, v0, v1, v2, ad, v3, v4, v5, ad, v6]. With 2 videos, totalSlots
            // becomes 1, and the slot at 4 is skipped because it exceeds the size of 3.
            int insertPosition = slotIndex * maxAds + slotIndex;
            try {
                // Positions past the end are skipped, and an exception stops further insertion
                // while keeping the slots already added.
                if (insertPosition <= videos.size()) {
                    videos.add(insertPosition, adVideo);
                }
            } catch (Exception ignored) {
                return;
            }
        }
    }

    /**
     * position must already be an index into the view model's video list, which has no ad slots.
     */
    private void playVideoFromList(Video video, int position) {
        if (getContext() == null || viewModel2 == null) {
            return;
        }

        LiveData<List<Video>> liveData = viewModel2.getVideos();
        if (liveData != null) {
            List<Video> videos = liveData.getValue();
            if (videos != null) {
                // Queues the whole list starting at position, then opens the player for the
                // clicked video.
                VideoPlayerManager.Companion.getInstance().getController().setQueueAt(videos, position);
                VideoPlayingActivity.Launcher launcher = VideoPlayingActivity.launcher;
                Context context = requireContext();
                launcher.launch(context, video);
            }
        }
    }

    /**
     * position comes from the recent adapter, which shows the first five items of this same list.
     */
    private void playRecentVideo(Video video, int position) {
        if (getContext() == null) {
            return;
        }

        if (viewModel2 != null) {
            LiveData<List<Video>> liveData = viewModel2.getRecentVideos();
            if (liveData != null) {
                List<Video> videos = liveData.getValue();
                if (videos != null) {
                    VideoPlayerManager.Companion.getInstance().getController().setQueueAt(videos, position);
                    VideoPlayingActivity.Launcher launcher = VideoPlayingActivity.launcher;
                    Context context = requireContext();
                    launcher.launch(context, video);
                }
            }
        }
    }

    private void openSelectVideo(Video video) {
        if (viewModel2 != null) {
            Context context = getContext();
            if (context != null) {
                // Passes the long-clicked video, or null when the selection button is used.
                SelectVideoActivity.Launcher launcher = SelectVideoActivity.LAUNCHER;
                Intrinsics.checkNotNull(context);
                launcher.launch(context, 2, video, null);
            }
        }
    }

    private void refreshAds() {
        // Rebinding for ads happens only while the fragment is user visible and the feature gate
        // allows it.
        if (!userVisible) {
            return;
        }

        if (!FeatureGate.isFeatureAvailable(getContext())) {
            return;
        }

        if (RemoteAdsConfig.Companion.getInstance().isAdsInListEnabled()) {
            // notifyDataSetChanged rebinds every item, including the ad slots.
            requireVideoAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the container and the list together.
     */
    private void setRecentlyWatchedVisible(boolean visible) {
        if (visible) {
            if (recentlyWatchedContainer != null) {
                ViewExtensionsKt.show(recentlyWatchedContainer);
            }

            if (recentlyWatchedList != null) {
                ViewExtensionsKt.show(recentlyWatchedList);
            }
        } else {
            if (recentlyWatchedContainer != null) {
                ViewExtensionsKt.hide(recentlyWatchedContainer);
            }

            if (recentlyWatchedList != null) {
                ViewExtensionsKt.hide(recentlyWatchedList);
            }
        }
    }

    /**
     * The sort, selection and grid toggle buttons and the getCoverImage view appear only when
     * there is at least one video.
     */
    private void updateControlsVisibility(int videoCount) {
        if (getContext() == null) {
            return;
        }

        if (videoCount > 0) {
            if (sortButton != null) {
                ViewExtensionsKt.show(sortButton);
            }

            if (selectionButton != null) {
                ViewExtensionsKt.show(selectionButton);
            }

            if (gridToggleButton != null) {
                ViewExtensionsKt.show(gridToggleButton);
            }

            if (getCoverImage() != null) {
                ViewExtensionsKt.show(getCoverImage());
            }
        } else {
            if (sortButton != null) {
                ViewExtensionsKt.hide(sortButton);
            }

            if (selectionButton != null) {
                ViewExtensionsKt.hide(selectionButton);
            }

            if (gridToggleButton != null) {
                ViewExtensionsKt.hide(gridToggleButton);
            }

            if (getCoverImage() != null) {
                ViewExtensionsKt.hide(getCoverImage());
            }
        }
    }

    private void updateEmptyView() {
        // Reads the list from the state LiveData, which holds no ad slots because the observer
        // copies the list before inserting them.
        LiveData<Pair<Boolean, List<Video>>> liveData = null;
        if (viewModel2 != null) {
            liveData = viewModel2.getVideoListState();
        }

        List<Video> currentVideos = liveData != null && liveData.getValue() != null
                ? liveData.getValue().getSecond()
                : null;

        // The empty view stays hidden before the first load and whenever videos exist. Otherwise
        // it is shown, with its ad only while the fragment is user visible.
        if ((currentVideos != null && !currentVideos.isEmpty()) || !loaded) {
            if (emptyAdView != null) {
                emptyAdView.setVisibility(View.GONE);
            }

            if (emptyAdView != null) {
                emptyAdView.removeAd();
            }
        } else {
            if (emptyAdView != null) {
                emptyAdView.setVisibility(View.VISIBLE);
            }

            if (userVisible) {
                if (emptyAdView != null) {
                    emptyAdView.showAd();
                }
            } else if (emptyAdView != null) {
                emptyAdView.removeAd();
            }
        }
    }

    private void updateTotalText(int videoCount) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Counts above one use the plural string resource; zero and one use the singular one.
        if (videoCount > 1) {
            if (totalVideosText != null) {
                totalVideosText.setText(
                        String.format(Locale.getDefault(), "%d %s", videoCount, context.getString(R.string.videos))
                );
            }
        } else if (totalVideosText != null) {
            totalVideosText.setText(
                    String.format(Locale.getDefault(), "%d %s", videoCount, context.getString(R.string.video))
            );
        }
    }

    @Override
    public void onItemClick(Video video, int position) {
        // Maps the clicked position past any ad slots before playing from the view model's list.
        int adapterPosition = toAdapterPosition(position);
        requireVideoAdapter();
        playVideoFromList(video, adapterPosition);
    }

    @Override
    public void onItemLongClick(Video video) {
        openSelectVideo(video);
    }

    @Override
    public void onAdClicked() {
        // Opens the recent playlist's list fragment in the main activity; if the host is not a
        // MainActivityBase, the fragment is created but never added.
        VideoListFragment videoListFragment = VideoListFragment.Factory.newInstanceWithPlaylist(PlaylistSpecial.INSTANCE.getRecentPlaylist());
        FragmentActivity activity = getActivity();
        MainActivityBase mainActivity = activity instanceof MainActivityBase ? (MainActivityBase) activity : null;
        if (mainActivity != null) {
            mainActivity.addMainFragment(videoListFragment);
        }
        videoListFragment.setUserVisible(true);
    }

    @Override
    public void onVideoClicked(Video video, int position) {
        // Recent strip positions need no mapping, because no ads are inserted there.
        playRecentVideo(video, position);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        // Falls back to looking up rv_videos in the root view whenever the field is null.
        RecyclerView recyclerView = videosRecyclerView;
        if (recyclerView == null) {
            View root = getRootView();
            recyclerView = root != null ? root.findViewById(R.id.rv_videos) : null;
        }

        return recyclerView;
    }

    @Override
    public void onMoreClick(Video video, int position) {
        // Computed once and captured by the menu handler, so both actions use the ad-free index.
        int adapterPosition = toAdapterPosition(position);

        Function1<Integer, Unit> menuActionHandler = new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer actionId) {
                // Action 0 plays the video through the player queue. Action 12 hands the full list
                // and the index to VideoUtils.playVideoList with false. Any other id is ignored.
                switch (actionId) {
                    case 0:
                        playVideoFromList(video, adapterPosition);
                        break;
                    case 12:
                        VideoUtils videoUtils = VideoUtils.INSTANCE;
                        Context context = getContext();
                        LiveData<List<Video>> liveData = viewModel2 != null ? viewModel2.getVideos() : null;
                        List<Video> videos = liveData != null ? liveData.getValue() : null;
                        videoUtils.playVideoList(context, videos, adapterPosition, false);
                        break;
                }
                return Unit.INSTANCE;
            }
        };

        getViewModel().showItemMenu(video, false, menuActionHandler, null);
    }

    @NonNull
    @Override
    protected MediaType getSelectedItem() {
        return mediaType;
    }

    @Override
    protected ImageView getCoverImage() {
        // Falls back to the iv_search view when the field is null; updateControlsVisibility shows
        // and hides this view with the other controls.
        ImageView button = searchButton;
        if (button == null) {
            View root = getRootView();
            button = root != null ? root.findViewById(R.id.iv_search) : null;
        }

        return button;
    }

    @Override
    protected SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefreshLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_local;
    }

    /**
     * Order matters. Fields must be bound before the listeners and the list are set up, since
     * those steps null-check them, and the adapter is attached before the observers start
     * delivering lists. Registration is guarded so that a recreated view does not register twice.
     */
    public final void onViewCreatedInternal(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        setupClickListeners();
        setupVideoList();
        observeViewModel();
        loadData(true);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        Context context = getContext();
        // When loadVideos returns false, the refresh indicator is turned off here; otherwise it
        // stays on until the list state observer calls showContent.
        if (context != null && viewModel2 != null && !viewModel2.loadVideos(context)) {
            showContent();
        }
    }

    @Override
    public void hideContent() {
        if (getSwipeRefresh() != null) {
            getSwipeRefresh().setRefreshing(true);
        }
    }

    @Override
    public void showContent() {
        if (getSwipeRefresh() != null) {
            getSwipeRefresh().setRefreshing(false);
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        // Re-evaluates the empty view once the base class reports that data is ready.
        updateEmptyView();
    }

    public void updateGridIcon(boolean isGridMode) {
        if (getContext() == null) {
            return;
        }

        // Grid mode shows the list icon, and list mode shows the grid icon.
        if (isGridMode) {
            if (gridToggleButton != null) {
                gridToggleButton.setImageResource(R.drawable.ic_menu_list);
            }
        } else if (gridToggleButton != null) {
            gridToggleButton.setImageResource(R.drawable.ic_menu_grid);
        }
    }

    @Override
    protected void onViewInflated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        Intrinsics.checkNotNull(view);
        // The base class's inflation callback drives the rest of the view setup.
        onViewCreatedInternal(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it outlives view recreation, while
        // observeViewModel adds the observers again for each new view.
        viewModel2 = new ViewModelProvider(this).get(VideoLocalViewModel.class);
    }

    @Override
    public void onDestroyView() {
        // Unregisters together with the view, so events stop once the views bound in bindViews are
        // gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(@NonNull EventType eventType) {
        // Only VIDEO_RECENTLY_CHANGE is handled; VIDEO_RECENTLY_CLOSE and all other types are
        // ignored.
        if (eventType != EventType.VIDEO_RECENTLY_CHANGE) {
            return;
        }

        if (!isDetached()) {
            // If a recent load is already running, or there is no view model, visibility is
            // recomputed from the items the adapter already holds instead of starting another
            // load.
            if (viewModel2 != null && !viewModel2.isLoadingRecentVideos()) {
                viewModel2.loadRecentVideos();
            } else {
                boolean hasRecentVideos = getRecentlyWatchedAdapter().getItemCount() > 0
                        && PreferenceHelper.isShowRecentlyTabVideo(requireContext());
                setRecentlyWatchedVisible(hasRecentVideos);
            }
        }
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        // A visibility change can switch the empty view's ad on or off and can rebind the ad
        // slots.
        super.setUserVisible(userVisible);
        updateEmptyView();
        refreshAds();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Creates a fragment with no arguments.
         */
        public static VideoLocalFragment newInstance() {
            return new VideoLocalFragment();
        }
    }
}
