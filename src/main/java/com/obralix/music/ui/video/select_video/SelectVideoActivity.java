/*
 * Lists videos for multi-selection and applies an action to the chosen ones: adding them to a
 * playlist, queueing, playing, removing, favoriting, deleting or sharing. onCreate gets the
 * SelectVideoViewModel and subscribes to its video list, reads the intent extras, binds views,
 * wires the adapter and click handlers, then calls checkAndLoadData(true), which either loads
 * videos or pursues storage permission. Each emitted list refills the adapter, scrolls once to the
 * video passed in the intent, and switches which toolbar and bottom-bar controls are visible.
 * Selection changes that the adapter reports through SelectionListener update the title, count,
 * check-all icon and save button. The nested Launcher builds the intents that readIntentExtras
 * later hands to the view model.
 */
package com.obralix.music.ui.video.select_video;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.OnBackPressedDispatcherKt;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.snackbar.Snackbar;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoPlaylist;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoPlayingActivity;
import com.utility.DebugLog;

import adapter.SearchCategory;
import adsmanager.AdManager;
import app.base.PlaybackActivity;
import app.recycler.HorizontalDividerDecoration;
import dialog.DialogUtils;
import app.util.FeatureGate;
import app.video2.VideoObserver;
import app.permission.PermissionSnackbarManager;
import app.video.select.SelectVideoViewModel;
import app.video.utils.VideoUtils;
import app.video.utils.ViewExtensionsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class SelectVideoActivity extends PlaybackActivity
        implements SearchCategory.SelectionListener, View.OnClickListener {
    /**
     * Static entry point for starting this screen; the constructor taking the marker simply
     * delegates to the private one.
     */
    public static final Launcher LAUNCHER = new Launcher(null);
    private final String videoSelectionKey;
    /**
     * Built by AdapterFactory on the first getAdapter() call; the same instance serves the
     * RecyclerView and every selection query made by this activity.
     */
    private final Lazy<SearchCategory> adapter;
    /**
     * Resolved on first use and added as a lifecycle observer at most once;
     * isLifecycleObserverRegistered records that, so onDestroy removes it only if it was really
     * added.
     */
    private final Lazy<VideoObserver> playerObserver;
    /**
     * Holds null when the divider drawable cannot be loaded, and updateItemDecoration then does
     * nothing.
     */
    private final Lazy<HorizontalDividerDecoration> itemDecoration;
    private boolean isLifecycleObserverRegistered;
    /**
     * Video from the intent to scroll to; it is cleared after the first list emission, so later
     * emissions neither pass it to the adapter nor scroll again.
     */
    private Video selectedVideo;
    /**
     * Current permission snackbar or null; showPermissionSnackbar will not build a second one
     * while this one is shown.
     */
    private Snackbar snackbar;
    /**
     * Set by observeVideos, which onCreate calls first, so the methods that run later find it set;
     * each of them still checks it for null.
     */
    private SelectVideoViewModel viewModel;
    private Toolbar toolbar;
    private TextView tvVideoSelected;
    private ViewGroup llCheckAll;
    private RecyclerView rvVideos;
    private CheckBox checkBox;
    private ViewGroup llBannerBottom;
    private SwipeRefreshLayout swipeRefresh;
    private EmptyAdView emptyAdView;
    private ViewGroup rlActions;
    private ImageView ivSave;
    private TextView tvTitle;
    private ImageView ivCheckAll;
    private TextView tvPlay;
    private TextView tvRemoveFrom;
    private TextView tvAddTo;
    private TextView tvUnfavorite;
    private TextView tvFavorites;
    private TextView tvDelete;
    private TextView tvShare;
    private ViewGroup llBottomActions;
    private MaterialDialog removeDialog;
    /**
     * Receives the result of the runtime request started by checkAndLoadData(true). Every
     * requested permission must be granted before videos are loaded and the player observer is
     * registered; a single denial shows the snackbar instead. An empty result map leaves
     * allGranted true and so counts as granted.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    permissions -> {
                        setResultPending();
                        // A result can arrive after the activity is destroyed, and the views and
                        // lifecycle must not be touched then.
                        if (isDestroyed()) return;
                        boolean allGranted = true;
                        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                            if (!entry.getValue()) {
                                allGranted = false;
                            }
                        }

                        if (allGranted) {
                            refreshPermissionState();
                            registerPlayerObserver();
                        } else {
                            showPermissionSnackbar();
                        }
                    });
    /**
     * Used by PermissionCallback to open the app settings page; whatever the result, coming back
     * re-checks permissions without prompting again.
     */
    ActivityResultLauncher<Intent> intentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> checkAndLoadData(false));

    public SelectVideoActivity() {
        videoSelectionKey = "video_selection";
        adapter = LazyKt.lazy(AdapterFactory.INSTANCE);
        playerObserver = LazyKt.lazy(PlayerServiceProvider.INSTANCE);
        // Deferred until first use, after the activity exists, because it reads the drawable and
        // the start-padding dimension through the activity context; the divider is inset by that
        // padding.
        itemDecoration = LazyKt.lazy(() -> {
            Drawable drawable = ContextCompat.getDrawable(getActivityContext(), R.drawable.item_decoration);
            if (drawable == null) {
                return null;
            }
            return new HorizontalDividerDecoration(drawable,
                    getActivityContext().getResources().getDimensionPixelSize(R.dimen.item_list_padding_start));
        });
    }

    private SearchCategory getAdapter() {
        return adapter.getValue();
    }

    private VideoObserver getPlayerObserver() {
        return playerObserver.getValue();
    }

    /**
     * Must run after observeVideos has set viewModel; otherwise the extras are not read and
     * selectedVideo stays null.
     */
    private void readIntentExtras() {
        if (getIntent() == null) return;

        SelectVideoViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            Intent intent = getIntent();
            viewModel.readIntentExtras(intent);
        }

        SelectVideoViewModel viewModel2 = this.viewModel;
        this.selectedVideo = viewModel2 != null ? viewModel2.getVideo() : null;
    }

    /**
     * Central permission gate. onCreate calls it with true, while pull-to-refresh, onResume with a
     * visible snackbar, the settings result and PermissionCallback all pass false. Below API 23
     * storage permission is granted at install time, so it loads directly. Without permission it
     * stops the refresh spinner and either shows the snackbar or starts the system request.
     */
    void checkAndLoadData(boolean requestPermission) {
        Context context = getActivityContext();
        if (context == null) return;

        if (Build.VERSION.SDK_INT >= 23) {
            VideoUtils vu = VideoUtils.INSTANCE;
            if (vu.hasVideoPermission(context)) {
                dismissSnackbar();
                refreshPermissionState();
                registerPlayerObserver();
            } else {
                // When a rationale is due, the snackbar is shown instead of a system prompt, even
                // on the very first call.
                if (vu.shouldShowPermissionRationale(context)) {
                    showPermissionSnackbar();
                    SwipeRefreshLayout localSwipeRefresh = swipeRefresh;
                    if (localSwipeRefresh != null) {
                        localSwipeRefresh.setRefreshing(false);
                    }
                } else {
                    // Only the call from onCreate launches the system prompt; later calls fall
                    // back to the snackbar, so the user is not prompted again on each refresh or
                    // resume.
                    if (requestPermission) {
                        permissionLauncher.launch(vu.getStoragePermissions());
                    } else {
                        showPermissionSnackbar();
                    }

                    SwipeRefreshLayout localSwipeRefresh = swipeRefresh;
                    if (localSwipeRefresh != null) {
                        localSwipeRefresh.setRefreshing(false);
                    }
                }
            }
        } else {
            dismissSnackbar();
            refreshPermissionState();
        }
    }

    /**
     * Idempotent: the flag stops a second addObserver when both observeVideos and a permission
     * grant reach this method. The flag is set only while permission is held, so an initial call
     * without permission still lets a later grant register the observer.
     */
    private void registerPlayerObserver() {
        Context context = getActivityContext();
        if (context == null) return;
        if (isLifecycleObserverRegistered) return;

        if (VideoUtils.INSTANCE.hasVideoPermission(context)) {
            isLifecycleObserverRegistered = true;
            getLifecycle().addObserver(getPlayerObserver());
        }
    }

    private HorizontalDividerDecoration getItemDecoration() {
        return itemDecoration.getValue();
    }

    /**
     * Must follow bindViews, because rvVideos is null before that and the adapter would never be
     * attached.
     */
    private void setupRecyclerView() {
        Context context = getActivityContext();
        if (context == null) return;

        SearchCategory adapter = getAdapter();
        // This activity receives the adapter's selection callbacks, which drive onSelectionChanged
        // and onCheckAllChanged.
        adapter.setListener(this);

        RecyclerView recyclerView = rvVideos;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        }

        RecyclerView recyclerView2 = rvVideos;
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(adapter);
        }

        updateItemDecoration();
    }

    private void setupListeners() {
        Toolbar localToolbar = toolbar;
        if (localToolbar != null) {
            // The toolbar's back arrow goes through the dispatcher, so it reaches the same
            // confirm-on-selection callback registered below.
            localToolbar.setNavigationOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        }
        final List<View> views = CollectionsKt.listOf(llCheckAll, ivCheckAll);
        for (final var view : views) {
            // The check-all row and its icon both toggle select-all on the adapter.
            if (view != null) view.setOnClickListener(v -> getAdapter().selectAll());
        }

        SwipeRefreshLayout swipeRefreshLayout = swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> checkAndLoadData(false));
        }

        // These action views share onClick, which tells them apart by view id.
        final List<View> views2 = CollectionsKt.listOf(ivSave, tvPlay, tvRemoveFrom, tvUnfavorite, tvAddTo, tvFavorites, tvDelete, tvShare);
        for (final var view2 : views2) {
            if (view2 != null) {
                view2.setOnClickListener(this);
            }
        }
        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        // Registered with this activity as owner and enabled from the start. With a selection,
        // leaving needs confirmation; with nothing selected the screen just closes.
        OnBackPressedDispatcherKt.addCallback(onBackPressedDispatcher, this, true, callback -> {
            if (getAdapter().getSelectedCount() > 0) {
                confirmLeave(() -> finish());
            } else {
                finish();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Runs first in onCreate so that viewModel exists before readIntentExtras and the view setup
     * use it.
     */
    private void observeVideos() {
        registerPlayerObserver();
        // ViewModelProvider keyed to this activity returns the same view model across
        // configuration changes, so the loaded list survives a rotation.
        SelectVideoViewModel viewModel = new ViewModelProvider(this).get(SelectVideoViewModel.class);
        this.viewModel = viewModel;
        if (viewModel != null) {
            LiveData<List<Video>> videoList = viewModel.getVideoList();
            if (videoList != null) {
                // On each emission: stop the spinner, give the adapter the list together with the
                // intent's video, scroll to that video if there is one, then update the controls
                // and the empty state for this list.
                Function1<List<Video>, Unit> observeVideos = list -> {
                    showContent();
                    getAdapter().setVideos(list, selectedVideo);
                    Video video = selectedVideo;
                    if (video != null) {
                        RecyclerView recyclerView = rvVideos;
                        RecyclerView.LayoutManager layoutManager = recyclerView != null ? recyclerView.getLayoutManager() : null;
                        LinearLayoutManager manager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                        if (manager != null) {
                            manager.scrollToPosition(getAdapter().indexOf(video));
                        }
                    }
                    selectedVideo = null;
                    updateActionButtons(list.isEmpty());
                    updateEmptyState(list.isEmpty());
                    return Unit.INSTANCE;
                };
                // LiveData delivers values only while this activity is at least started, so
                // subscribing before the views are bound in onCreate is fine; the wrapper compares
                // by the wrapped function.
                videoList.observe(this, new ObserverWrapper(observeVideos));
            }
        }
    }

    /**
     * Stops the pull-to-refresh spinner; it runs when a list arrives and when loadVideos returns
     * false.
     */
    @Override
    public void showContent() {
        SwipeRefreshLayout swipeRefreshLayout = swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void hideContent() {
        SwipeRefreshLayout swipeRefreshLayout = swipeRefresh;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Runs after setContentView; any view missing from the layout stays null, and later code
     * checks these fields for null before using them.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        tvVideoSelected = findViewById(R.id.tv_video_selected);
        llCheckAll = findViewById(R.id.ll_check_all);
        rvVideos = findViewById(R.id.rv_videos);
        checkBox = findViewById(com.utility.R.id.checkbox);
        llBannerBottom = findViewById(com.yalantis.ucrop.R.id.ll_banner_bottom);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        emptyAdView = findViewById(R.id.empty_ad_view);
        rlActions = findViewById(R.id.rl_actions);
        ivSave = findViewById(R.id.iv_save);
        tvTitle = findViewById(R.id.tv_title);
        ivCheckAll = findViewById(R.id.iv_check_all);
        tvPlay = findViewById(R.id.tv_play);
        tvRemoveFrom = findViewById(R.id.tv_remove_from);
        tvAddTo = findViewById(R.id.tv_add_to);
        tvUnfavorite = findViewById(R.id.tv_unfavorite);
        tvFavorites = findViewById(R.id.tv_favorites);
        tvDelete = findViewById(R.id.tv_delete);
        tvShare = findViewById(R.id.tv_share);
        llBottomActions = findViewById(R.id.ll_bottom_actions);

        setSupportActionBar(toolbar);
        updateTheme(findViewById(com.utility.R.id.container));
        // viewModel is already set by observeVideos, so this hides the action controls as if the
        // list were empty until the first emission decides.
        updateActionButtons(true);
    }

    /**
     * Despite its name it asks the view model to load videos; when loadVideos returns false, the
     * spinner is stopped here rather than by a list emission.
     */
    void refreshPermissionState() {
        SelectVideoViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            Context context = getActivityContext();
            if (!viewModel.loadVideos(context)) {
                showContent();
            }
        }
    }

    /**
     * With dividers hidden by preference it removes every decoration on the list, not only this
     * divider; otherwise it adds the divider. It is only called from setupRecyclerView, so it runs
     * once per creation.
     */
    private void updateItemDecoration() {
        HorizontalDividerDecoration decoration = getItemDecoration();
        if (decoration == null) return;

        if (PreferenceHelper.hideDivLine) {
            RecyclerView localRecyclerView;
            while ((localRecyclerView = rvVideos) != null && localRecyclerView.getItemDecorationCount() > 0) {
                RecyclerView targetRecyclerView = rvVideos;
                if (targetRecyclerView != null) {
                    targetRecyclerView.removeItemDecorationAt(0);
                }
            }
        } else {
            RecyclerView localRecyclerView = rvVideos;
            if (localRecyclerView != null) {
                localRecyclerView.addItemDecoration(decoration);
            }
        }
    }

    /**
     * Replaces the player queue with the given list starting at index 0, opens the player on the
     * given video, then closes this screen; for a selection A, B, C, onClick passes A, so playback
     * starts at A with B and C queued.
     */
    private void playVideo(Video video, List<Video> list) {
        Context context2 = getActivityContext();
        if (context2 == null) {
            return;
        }
        VideoPlayerManager.Companion.getInstance().getController().setQueueAt(list, 0);
        VideoPlayingActivity.launcher.launch(this, video);
        finish();
    }

    /**
     * At most one remove dialog is open at a time. The selection is read when OK is pressed, not
     * when the dialog is built, and the view model removes those videos from the playlist.
     * Failures in show() are logged instead of crashing.
     */
    public void showRemoveDialog() {
        MaterialDialog current = this.removeDialog;
        if (current != null && current != null && current.isShowing()) return;

        final SelectVideoActivity activity = this;
        MaterialDialog dialog = DialogUtils.createBaseBuilder(getActivityContext()).title(R.string.lbl_remove_video_from_playlist)
                .content(R.string.lbl_confirm_remove_video_from_playlist)
                .negativeText(R.string.cancel)
                .positiveText(R.string.str_ok)
                .onPositive((materialDialog, action) -> {
                    SelectVideoViewModel viewModel = activity.viewModel;
                    if (viewModel != null) {
                        viewModel.removePlayList(activity.getAdapter().getSelectedVideos());
                    }
                }).build();

        this.removeDialog = dialog;
        if (dialog == null) return;
        try {
            dialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The save button's action depends on the view model's select type: for 1 it adds the
     * selection to the playlist and finishes only when the view model calls back; for 5 it
     * replaces the player queue and finishes at once; any other type does nothing.
     */
    private void handlePrimaryAction() {
        SelectVideoViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        switch (viewModel.getSelectType()) {
            case 1:
                SelectVideoViewModel viewModel2 = this.viewModel;
                if (viewModel2 == null) {
                    return;
                }
                viewModel2.addVideosToPlayList(getAdapter().getSelectedVideos(), () -> {
                    finish();
                    return Unit.INSTANCE;
                });
                return;
            case 5:
                VideoPlayerManager.Companion.getInstance().getController().setQueue(getAdapter().getSelectedVideos());
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * In playlist-select mode the title is fixed by select type (the playlist name for 1, the
     * add-to-queue label for 5, unchanged otherwise) and no count is shown. Otherwise it shows the
     * selection count: 3 is formatted with videos_selected, while 0 and 1 both use the singular
     * video_selected.
     */
    private void updateTitle() {
        SelectVideoViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        if (viewModel.isPlaylistSelect()) {
            switch (viewModel.getSelectType()) {
                case 1:
                    TextView textView = tvTitle;
                    if (textView != null) {
                        SelectVideoViewModel viewModel2 = this.viewModel;
                        VideoPlaylist playlist;
                        // A missing view model or playlist sets the text to null, which leaves the
                        // title empty.
                        textView.setText(viewModel2 != null && (playlist = viewModel2.getPlaylist()) != null
                                ? playlist.getDisplayName()
                                : null);
                        return;
                    }
                    return;
                case 5:
                    TextView textView2 = tvTitle;
                    if (textView2 != null) {
                        textView2.setText(getString(R.string.add_to_queue));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
        int selectedCount = getAdapter().getSelectedCount();
        TextView textView3 = tvTitle;
        if (textView3 != null) {
            textView3.setText(selectedCount > 1 ? String.format(Locale.getDefault(), "%d %s", Arrays.copyOf(new Object[]{Integer.valueOf(selectedCount), getString(R.string.videos_selected)}, 2)) : String.format(Locale.getDefault(), "%d %s", Arrays.copyOf(new Object[]{Integer.valueOf(selectedCount), getString(R.string.video_selected)}, 2)));
        }
    }

    /**
     * Skipped unless the icon is visible (0 is View.VISIBLE), so a hidden icon keeps its old image
     * until it is shown and updated again. When every video is selected, the unselect image
     * appears.
     */
    protected void updateCheckAllIcon(boolean isAllSelected) {
        ImageView imageView;
        View view = ivCheckAll;
        if (view == null || view == null || view.getVisibility() != 0 || (imageView = ivCheckAll) == null) {
            return;
        }
        if (isAllSelected) {
            imageView.setImageResource(R.drawable.ic_toolbar_unselect);
        } else {
            imageView.setImageResource(R.drawable.ic_toolbar_selection);
        }
    }

    /**
     * Runs the action only on the positive button; cancelling keeps the screen open with the
     * selection intact.
     */
    public void confirmLeave(Runnable runnable) {
        Context context = getActivityContext();
        if (context == null) return;

        DialogUtils.createBaseBuilder(context).content(R.string.msg_quit_video_selection)
                .negativeText(R.string.cancel)
                .positiveText(R.string.str_ok)
                .onPositive((dialog, action) -> runnable.run()).build().show();
    }

    /**
     * Returns early while a snackbar is already showing, so repeated permission checks do not
     * stack snackbars. The denial message gets a line break before and after it.
     * PermissionCallback is passed along with the grant label, and the second callback dismisses
     * the snackbar and clears the reference.
     */
    public void showPermissionSnackbar() {
        Snackbar snackbar = this.snackbar;
        if (snackbar != null && snackbar.isShown()) return;

        Context context = getActivityContext();
        if (context == null) return;

        String msg = String.format("\n%s\n", Arrays.copyOf(new Object[]{getString(R.string.str_lbl_permission_storage_denied)}, 1));
        String string = getString(R.string.str_lbl_grant);
        this.snackbar = PermissionSnackbarManager.createSnackbar(this, msg, string, new PermissionCallback(context, this), () -> {
            dismissSnackbar();
            return Unit.INSTANCE;
        });
        Snackbar snackbar2 = this.snackbar;
        if (snackbar2 != null) {
            snackbar2.show();
        }
    }

    /**
     * The reference is cleared only when the snackbar was shown; one that was built but never
     * shown is kept, and the next showPermissionSnackbar call replaces it.
     */
    public void dismissSnackbar() {
        Snackbar snackbar = this.snackbar;
        if (snackbar == null) return;
        if (snackbar.isShown()) {
            Snackbar localSnackbar = this.snackbar;
            if (localSnackbar != null) localSnackbar.dismiss();
            this.snackbar = null;
        }
    }

    /**
     * Three layouts: an empty list hides every action control; playlist-select shows only the save
     * bar and refreshes the count, checkbox and save state; otherwise check-all and the bottom
     * actions are shown. The title is refreshed in all three cases, but nothing happens before
     * viewModel is set.
     */
    private void updateActionButtons(boolean isEmpty) {
        SelectVideoViewModel viewModel = this.viewModel;
        if (viewModel == null) return;

        if (isEmpty) {
            List<View> views = CollectionsKt.listOf(ivSave, ivCheckAll, rlActions, llBottomActions);
            for (View v : views) {
                if (v != null) {
                    ViewExtensionsKt.hide(v);
                }
            }
        } else if (viewModel.isPlaylistSelect()) {
            View temp1 = ivCheckAll;
            if (temp1 != null) ViewExtensionsKt.hide(temp1);

            temp1 = llBottomActions;
            if (temp1 != null) ViewExtensionsKt.hide(temp1);

            temp1 = rlActions;
            if (temp1 != null) ViewExtensionsKt.show(temp1);

            temp1 = ivSave;
            if (temp1 != null) ViewExtensionsKt.show(temp1);

            // These helpers skip views that are not visible, so they must run after rlActions and
            // ivSave are shown; updateSaveButton in particular checks ivSave.
            updateSelectedCount(getAdapter().getSelectedCount());
            setCheckAllChecked(getAdapter().isAllSelected());
            updateSaveButton();

        } else {
            View temp2 = ivCheckAll;
            if (temp2 != null) ViewExtensionsKt.show(temp2);

            temp2 = llBottomActions;
            if (temp2 != null) ViewExtensionsKt.show(temp2);

            temp2 = rlActions;
            if (temp2 != null) ViewExtensionsKt.hide(temp2);

            temp2 = ivSave;
            if (temp2 != null) ViewExtensionsKt.hide(temp2);

            updateCheckAllIcon(getAdapter().isAllSelected());
        }

        updateTitle();
    }

    /**
     * Skipped while the checkbox is not visible, so a hidden checkbox is not kept in sync.
     */
    private void setCheckAllChecked(boolean isChecked) {
        View view = checkBox;
        if (view == null || view.getVisibility() != 0) {
            return;
        }
        CompoundButton compoundButton = checkBox;
        if (compoundButton != null) {
            compoundButton.setChecked(isChecked);
        }
    }

    /**
     * Same count format as updateTitle, where only counts above 1 use the plural label; it is
     * skipped while tvVideoSelected is not visible.
     */
    private void updateSelectedCount(int count) {
        TextView textView;
        String string;
        View view = tvVideoSelected;
        if (view == null || view.getVisibility() != 0 || (textView = tvVideoSelected) == null) {
            return;
        }
        if (count > 1) {
            string = String.format(Locale.getDefault(), "%d %s", Arrays.copyOf(new Object[]{Integer.valueOf(count), getString(R.string.videos_selected)}, 2));
        } else {
            string = String.format(Locale.getDefault(), "%d %s", Arrays.copyOf(new Object[]{Integer.valueOf(count), getString(R.string.video_selected)}, 2));
        }
        textView.setText(string);
    }

    /**
     * Swaps the list for the empty view (8 is View.GONE, 0 is View.VISIBLE) and asks that view to
     * show its ad; a non-empty list reverses the swap.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            RecyclerView recyclerView = rvVideos;
            if (recyclerView != null) {
                recyclerView.setVisibility(8);
            }
            EmptyAdView emptyAdView2 = emptyAdView;
            if (emptyAdView2 != null) {
                emptyAdView2.setVisibility(0);
            }
            EmptyAdView emptyAdView3 = emptyAdView;
            if (emptyAdView3 != null) {
                emptyAdView3.showAd();
                return;
            }
            return;
        }
        EmptyAdView emptyAdView4 = emptyAdView;
        if (emptyAdView4 != null) {
            emptyAdView4.setVisibility(8);
        }
        RecyclerView recyclerView2 = rvVideos;
        if (recyclerView2 != null) {
            recyclerView2.setVisibility(0);
        }
    }

    /**
     * Save is enabled and fully opaque only with at least one video selected; with none it is
     * disabled and drawn at alpha 0.5.
     */
    private void updateSaveButton() {
        boolean isEnabled;
        View view = ivSave;
        if (view == null || view.getVisibility() != 0) {
            return;
        }
        if (getAdapter().getSelectedCount() > 0) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }
        View view2 = ivSave;
        if (view2 != null) {
            view2.setEnabled(isEnabled);
        }
        View view3 = ivSave;
        if (view3 != null) {
            view3.setAlpha(isEnabled ? 1.0f : 0.5f);
        }
    }

    /**
     * Order matters: observeVideos creates viewModel, which readIntentExtras and bindViews
     * (through updateActionButtons) need; views must be bound before the adapter and listeners
     * attach to them; the permission check comes last so that loading goes into a ready list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);

        observeVideos();
        readIntentExtras();
        bindViews();

        setupRecyclerView();
        setupListeners();

        checkAndLoadData(true);
    }

    /**
     * The player observer is removed only if it was added, and both result launchers are
     * unregistered before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (isLifecycleObserverRegistered) {
            getLifecycle().removeObserver(getPlayerObserver());
        }

        intentLauncher.unregister();
        permissionLauncher.unregister();

        super.onDestroy();
    }

    /**
     * A visible snackbar means permission was missing, so re-checking on resume picks up a grant
     * made in system settings and dismisses the snackbar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Snackbar localSnackbar = snackbar;
        if (localSnackbar != null && localSnackbar.isShown()) {
            checkAndLoadData(false);
        }
    }

    /**
     * The bottom banner is requested only on large screens and only when the feature gate allows
     * it.
     */
    @Override
    public void refreshContent() {
        super.refreshContent();
        if (MainActivityBase.isLargeScreen && FeatureGate.isFeatureAvailable(this)) {
            AdManager.getInstance().showBanner(llBannerBottom);
        }
    }

    /**
     * Called by the adapter on each selection change; updateTitle reads the count from the adapter
     * again instead of using selectedCount.
     */
    @Override
    public void onSelectionChanged(int selectedCount, boolean isAllSelected) {
        setCheckAllChecked(isAllSelected);
        updateCheckAllIcon(isAllSelected);
        updateSelectedCount(selectedCount);
        updateTitle();
        updateSaveButton();
    }

    /**
     * The count is the adapter's total when all are selected and 0 otherwise; for example,
     * check-all over 12 videos shows 12 and clearing it shows 0.
     */
    @Override
    public void onCheckAllChanged(boolean isAllSelected) {
        setCheckAllChecked(isAllSelected);
        updateCheckAllIcon(isAllSelected);
        updateSelectedCount(isAllSelected ? getAdapter().getTotalCount() : 0);
        updateTitle();
        updateSaveButton();
    }

    /**
     * Every action needs a selection: with none, a toast is shown and nothing else happens.
     * Otherwise the clicked view's id is compared against each action view's id in turn.
     */
    @Override
    public void onClick(View view2) {
        if (getAdapter().getSelectedVideos().isEmpty()) {
            ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item), new Object[0]);
            return;
        }

        Integer id = view2 != null ? view2.getId() : null;
        ImageView imageView = ivSave;
        if (Objects.equals(id, imageView != null ? imageView.getId() : null)) {
            handlePrimaryAction();
            return;
        }

        TextView textView = tvPlay;
        if (Objects.equals(id, textView != null ? textView.getId() : null)) {
            // Playback starts from the first selected video and uses the whole selection as the
            // queue.
            ArrayList<Video> list = getAdapter().getSelectedVideos();
            if (!list.isEmpty()) {
                Object videoClicked = list.get(0);
                playVideo((Video) videoClicked, list);

                return;
            }
            return;
        }

        TextView textView2 = tvRemoveFrom;
        // Remove-from and unfavorite both fall through to the remove dialog at the end, and every
        // other id is handled inside this block.
        if (!(Objects.equals(id, textView2 != null ? textView2.getId() : null) || Objects.equals(id, (tvUnfavorite != null ? tvUnfavorite.getId() : null)))) {

            TextView textView3 = tvAddTo;
            if (Objects.equals(id, textView3 != null ? textView3.getId() : null)) {
                SelectVideoViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.showPlaylistDialog(this, getAdapter().getSelectedVideos());
                    return;
                }
                return;
            }

            TextView textView4 = tvFavorites;
            if (Objects.equals(id, textView4 != null ? textView4.getId() : null)) {
                SelectVideoViewModel viewModel3 = this.viewModel;
                if (viewModel3 != null) {
                    viewModel3.addToFavouritesPlayList(this, getAdapter().getSelectedVideos(), null);
                    return;
                }
                return;
            }

            TextView textView5 = tvDelete;
            if (Objects.equals(id, textView5 != null ? textView5.getId() : null)) {
                SelectVideoViewModel viewModel4 = this.viewModel;
                if (viewModel4 != null) {
                    viewModel4.showDeleteConfirmation(this, getAdapter().getSelectedVideos());
                    return;
                }
                return;
            }

            TextView textView6 = tvShare;
            if (Objects.equals(id, textView6 != null ? textView6.getId() : null)) {
                SelectVideoViewModel viewModel5 = this.viewModel;
                if (viewModel5 != null) {
                    viewModel5.shareVideos(this, getAdapter().getSelectedVideos());
                }
            }
            return;
        }
        showRemoveDialog();
    }

    /**
     * Builds intents for this screen; each variant stores the select type under
     * EXTRA_SELECT_VIDEO_TYPE.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The type of the extra object picks its key: a VideoPlaylist goes under
         * EXTRA_DATA_PLAYLIST, a String under EXTRA_DATA_FOLDER, and anything else, null included,
         * is left out.
         */
        public final void launch(Context context, int i, Video video, Object obj) {
            Intent intent = new Intent(context, SelectVideoActivity.class);
            intent.putExtra("EXTRA_SELECT_VIDEO_TYPE", i);
            intent.putExtra("EXTRA_VIDEO", video);

            if (obj instanceof VideoPlaylist) {
                intent.putExtra("EXTRA_DATA_PLAYLIST", (Serializable) obj);
            } else if (obj instanceof String) {
                intent.putExtra("EXTRA_DATA_FOLDER", (String) obj);
            }

            context.startActivity(intent);
        }

        public final void launchWithPlaylist(Context context, int i, VideoPlaylist playlist) {
            context.startActivity(new Intent(context, SelectVideoActivity.class)
                    .putExtra("EXTRA_SELECT_VIDEO_TYPE", i)
                    .putExtra("EXTRA_DATA_PLAYLIST", (Serializable) playlist));
        }

        /**
         * The id collection becomes a long array under EXTRA_VIDEO_ID_LIST, and its order follows
         * the collection's iteration order.
         */
        public final void launchWithVideoIds(Context context, int i, Collection<Long> videoIds) {
            context.startActivity(new Intent(context, SelectVideoActivity.class)
                    .putExtra("EXTRA_SELECT_VIDEO_TYPE", i)
                    .putExtra("EXTRA_VIDEO_ID_LIST", CollectionsKt.toLongArray(videoIds)));
        }
    }
}
