/*
 * Base for lazily loaded video list fragments that show their content only once media read
 * permission is held. loadData picks the path: with permission it calls onPermissionGranted;
 * otherwise it shows the permission snackbar, launches the system request through
 * permissionLauncher, or first waits on the host activity's consent LiveData through
 * ResumeObserver. Results from the system dialog and from the app settings screen both set
 * resultReceived, so the onResume that follows does not start the flow a second time.
 * setUserVisible, onResume and the snackbar's canDismiss re-enter the same flow. onDestroyView
 * removes the dialog, handler posts and observer that belong to the current view.
 */
package app.video2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseLazyFragment;
import app.video.VideoAdapter;
import app.video.utils.VideoUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.main.MainActivityBase;

import dialog.DialogUtils;

import kotlin.Lazy;
import kotlin.LazyKt;

import search.MediaType;

import videosearch.VideoSearchFragment;

import java.util.Objects;
import java.util.Optional;

public abstract class BaseVideoFragment extends BaseLazyFragment implements SnackbarManager.SnackbarListener {
    /**
     * Empty hook that registerPermissionListener calls each time the snackbar path runs;
     * subclasses may override it.
     */
    protected void onDataReady2() {
    }

    /**
     * Runs the base class's onDataReady, then attaches the lifecycle observer; observeLifecycle is
     * guarded, so repeated grants add it only once per view.
     */
    protected void onPermissionGranted() {
        onDataReady();
        observeLifecycle();
    }

    // Called from the permission snackbar: opens app settings when the system dialog can't be shown,
    // otherwise asks for the permissions again.
    @Override
    public boolean canDismiss() {
        // Returns false without acting unless the fragment is at least RESUMED; every other path
        // returns true.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return false;

        // If the permissions were granted meanwhile, skip any request and load at once.
        if (PermissionUtils.isGranted(VideoUtils.INSTANCE.getStoragePermissions())) {
            onPermissionGranted();
        } else {
            Context context = requireContext();
            if (VideoUtils.INSTANCE.shouldShowPermissionRationale(context)
                    || VideoUtils.INSTANCE.hasVisualUserSelectedPermission(requireContext())) {
                Intent intent = IntentUtils.getLaunchAppDetailsSettingsIntent(requireContext().getPackageName(), false);
                if (IntentUtils.isIntentAvailable(intent)) {
                    settingsLauncher.launch(intent);
                }
            } else {
                // loadData(true) may launch the system request, or wait for the consent flow
                // first.
                loadData(true);
            }
        }
        return true;
    }

    /**
     * Set in onViewInflated; the permission callback treats null as having no view and ignores the
     * result.
     */
    private View rootView;
    /**
     * Cached result of hasVideoPermission, refreshed in onViewCreated, loadData and the permission
     * callback; onResume and setUserVisible read it to decide whether to start the flow.
     */
    protected boolean hasPermission;
    /**
     * Records whether the snackbar was showing when the fragment was hidden, so setUserVisible can
     * show it again; cleared on grant.
     */
    private boolean ready;
    /**
     * Own copy of the visibility, so setUserVisible acts only when the value really changes.
     */
    private boolean userVisible2;
    /**
     * True from launch until the permission result arrives; it blocks duplicate launches.
     */
    private boolean isRequesting;
    /**
     * At most one partial-grant dialog at a time; its dismiss listener nulls this field.
     */
    private MaterialDialog partialDialog;
    /**
     * Set by both launcher callbacks and cleared at the end of every onResume, so only the single
     * resume after a result skips the permission flow.
     */
    private boolean resultReceived;
    /**
     * Guards against adding the observer twice to the same view lifecycle; reset in onDestroyView.
     */
    private boolean lifecycleObserved;
    private final String viewModelKey = "main_video";
    /**
     * All of its posts, including ResumeObserver's delayed request, are dropped in onDestroyView.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built on the first getViewModel call, not at construction, from the host activity and the
     * fixed key.
     */
    private final Lazy<VideoMenuHelper> viewModel = LazyKt.lazy(() -> {
        BaseActivity activity = getBaseActivity2();
        String key = viewModelKey;
        return new VideoMenuHelper(activity, key);
    });
    /**
     * Registered while the fragment is constructed, as the Activity Result API requires before the
     * fragment is created.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            map -> {
                // Clearing isRequesting lets requestPermissions launch again; resultReceived makes
                // the onResume that follows this result skip its own loadData.
                getBaseActivity2().setResultPending();
                isRequesting = false;
                resultReceived = true;
                binding: {
                    if (rootView == null) {
                        return;
                    } else {
                        hasPermission = VideoUtils.INSTANCE.hasVideoPermission(requireContext());
                        if (!hasPermission) {
                            // Only part of the media was granted: offer to ask again
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                                    && ContextCompat.checkSelfPermission(requireContext(),
                                    android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                                // Dismiss any earlier dialog first, so only one is ever open.
                                if (partialDialog != null) {
                                    partialDialog.dismiss();
                                }
                                // Grant asks again through requestPermissions; Cancel falls back
                                // to the snackbar; back and outside touches can't cancel it.
                                partialDialog = DialogUtils.createBaseBuilder(requireContext())
                                        .content(R.string.user_have_just_grant_partial_permission)
                                        .positiveText(R.string.str_lbl_grant)
                                        .onPositive((dialog1, action1) -> requestPermissions())
                                        .cancelable(false)
                                        .negativeText(R.string.cancel)
                                        .dismissListener(dialogInterface -> partialDialog = null)
                                        .onNegative((dialog2, action2) -> registerPermissionListener())
                                        .build();
                                partialDialog.show();
                                break binding;
                            } else {
                                // Denied outright: the snackbar is shown on a later main-thread
                                // turn, and onDestroyView drops the post if the view goes first.
                                mainHandler.post(this::registerPermissionListener);
                                return;
                            }
                        } else {
                            // Granted: clear ready so setUserVisible won't bring the snackbar
                            // back, then load.
                            setReady(false);
                            onPermissionGranted();
                            return;
                        }
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // After returning from settings, loadData(false) never launches the system dialog:
                // it either loads with the new permission or shows the snackbar again.
                resultReceived = true;
                loadData(false);
            }
    );
    /**
     * Resolved on the first getObserver call; that same instance is added to and removed from the
     * view lifecycle.
     */
    private final Lazy<VideoObserver> observer = LazyKt.lazy(RepositoryProvider.INSTANCE);

    private VideoObserver getObserver() {
        return observer.getValue();
    }

    protected final Handler getMainHandler() {
        return mainHandler;
    }

    protected final View getRootView() {
        return rootView;
    }

    public BaseVideoFragment() {
        super();
    }

    /**
     * Each nullable getter may return null, and every caller here checks for it.
     */
    protected abstract @Nullable SwipeRefreshLayout getSwipeRefresh();

    protected abstract @Nullable ImageView getCoverImage();

    protected abstract MediaType getSelectedItem();

    protected abstract @Nullable RecyclerView getRecyclerView();

    protected final VideoMenuHelper getViewModel() {
        return viewModel.getValue();
    }

    /**
     * checkPermission true allows the system dialog; false only shows the snackbar when permission
     * is missing. Example: no rationale, no partial grant, snackbar hidden, host not a
     * MainActivityBase, checkPermission true → requestPermissions.
     */
    protected final void loadData(boolean checkPermission) {
        Context context = getContext();
        if (context == null) return;
        if (VideoUtils.INSTANCE.hasVideoPermission(context)) {
            SnackbarManager.INSTANCE.dismiss();
            hasPermission = true;
            onPermissionGranted();
            return;
        }
        // A rationale case or a partial grant sends the user to the snackbar instead of the system
        // dialog.
        boolean usersTurnPermissionRequest = VideoUtils.INSTANCE.shouldShowPermissionRationale(context);
        boolean hasVisualUserSelectedPermission = VideoUtils.INSTANCE.hasVisualUserSelectedPermission(requireContext());
        boolean shouldRequest = usersTurnPermissionRequest | hasVisualUserSelectedPermission;
        if (shouldRequest) {
            registerPermissionListener();
            if (getSwipeRefresh() != null) {
                getSwipeRefresh().setRefreshing(false);
            }
            return;
        }
        // Launch only when no snackbar is already up.
        if (checkPermission && !SnackbarManager.INSTANCE.isShown()) {
            if (context instanceof MainActivityBase) {
                MainActivityBase activityBase = (MainActivityBase) context;
                // Wait until the consent flow is finished before asking for permissions
                if (Boolean.TRUE.equals(activityBase.consentLiveData.getValue())) {
                    // Earlier observers are removed first, so repeated calls leave a single
                    // ResumeObserver on the consent LiveData.
                    activityBase.consentLiveData.removeObservers(getViewLifecycleOwner());
                    activityBase.consentLiveData.observe(getViewLifecycleOwner(),
                            new ResumeObserver(context, this));
                    return;
                } else {
                    requestPermissions();
                }
            } else {
                requestPermissions();
            }
        } else {
            registerPermissionListener();
        }
        // Every path that doesn't load data stops the refresh indicator here.
        if (getSwipeRefresh() != null) {
            getSwipeRefresh().setRefreshing(false);
        }
    }

    /**
     * Without permission the flag stays false, so a later call can still add the observer; it
     * needs a live view, since getViewLifecycleOwner throws when there is none.
     */
    public void observeLifecycle() {
        Context context = getContext();
        if (context == null) return;
        if (lifecycleObserved) return;
        if (VideoUtils.INSTANCE.hasVideoPermission(context)) {
            lifecycleObserved = true;
            getViewLifecycleOwner().getLifecycle().addObserver(getObserver());
        }
    }

    /**
     * Reloads the data while the fragment is visible; otherwise only stops the refresh indicator.
     */
    public final void reloadData() {
        if (userVisible) {
            loadData(false);
        } else {
            if (getSwipeRefresh() != null) {
                getSwipeRefresh().setRefreshing(false);
            }
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady2() {
        return ready;
    }

    /**
     * Ignored while a request is in flight; the permission callback clears the flag.
     */
    void requestPermissions() {
        if (isRequesting) return;
        isRequesting = true;
        permissionLauncher.launch(VideoUtils.INSTANCE.getStoragePermissions());
    }

    /**
     * The snackbar is shown only when the context is an AppCompatActivity, and this fragment is
     * registered as its listener so callbacks such as canDismiss reach it; onDataReady2 runs
     * either way.
     */
    public void registerPermissionListener() {
        Context context = getContext();
        if (context instanceof AppCompatActivity) {
            SnackbarManager.INSTANCE.show((AppCompatActivity) context);
            SnackbarManager.INSTANCE.addListener(this);
        }
        onDataReady2();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshAdapter() {
        // Rebinds the whole list when both the RecyclerView and its adapter exist; otherwise
        // nothing happens.
        Optional.ofNullable(getRecyclerView()).ifPresent(recyclerView -> {
            Optional.ofNullable(recyclerView.getAdapter()).ifPresent(RecyclerView.Adapter::notifyDataSetChanged);
        });
    }

    @Override
    protected void onViewInflated(View view, @Nullable Bundle savedInstanceState) {
        // Stored for the permission callback; the cover click opens search for the type the
        // subclass currently reports.
        rootView = view;
        Optional.ofNullable(getCoverImage())
                .ifPresent(imageView -> imageView.setOnClickListener(
                        v -> openSearch(getSelectedItem())
                ));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPaused = false;
        Context context = getContext();
        if (context != null) {
            // Recomputed for each new view, because permission may have changed while no view
            // existed.
            hasPermission = VideoUtils.INSTANCE.hasVideoPermission(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when the view is inflated and visible; a resume right after a permission or
        // settings result skips loadData, since those callbacks already ran it.
        if (inflated && userVisible) {
            if (!hasPermission && !resultReceived) {
                // If the snackbar is already up, check only and don't launch the dialog.
                boolean checkPermission = !SnackbarManager.INSTANCE.isShown();
                loadData(checkPermission);
            }
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView != null) {
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter instanceof VideoAdapter) {
                    VideoAdapter videoAdapter = (VideoAdapter) adapter;
                    videoAdapter.notifySpecialItemChanged();
                }
            }
        }
        // Cleared on every resume, inflated or not, so the skip applies once.
        resultReceived = false;
    }

    @Override
    public void onProgress(int progress) {
        Object parentActivity = getActivity();
        MainActivityBase activity = null;
        // Only a MainActivity host receives the margin; any other host ignores the progress.
        if (parentActivity instanceof MainActivity) {
            activity = (MainActivity) parentActivity;
        }
        Optional.ofNullable(activity)
                .ifPresent(mainActivity -> mainActivity.setBottomMargin(progress));
    }

    @Override
    public void openSearch(MediaType type) {
        openSearchWithFlag(type, false);
    }

    @Override
    public void openSearchWithFlagAndIndex(MediaType type, boolean flag, int extra) {
        Object parentActivity = getActivity();
        MainActivityBase activity = null;
        if (parentActivity instanceof MainActivityBase) {
            activity = (MainActivityBase) parentActivity;
        }
        if (activity != null) {
            VideoSearchFragment.Factory companion = VideoSearchFragment.Companion;
            // requireNonNull throws NullPointerException for a null type; hosts that are not
            // MainActivityBase do nothing.
            activity.showFragment(companion.newInstance(Objects.requireNonNull(type), flag));
        }
    }

    @Override
    public void onDestroy() {
        // Both launchers are released before the fragment is destroyed.
        settingsLauncher.unregister();
        permissionLauncher.unregister();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes what belongs to this view: the dialog, every pending post on mainHandler, and
        // the lifecycle observer; resetting the flag lets observeLifecycle add the observer again
        // for the next view.
        Optional.ofNullable(partialDialog).ifPresent(MaterialDialog::dismiss);
        mainHandler.removeCallbacksAndMessages(null);
        if (lifecycleObserved) {
            getViewLifecycleOwner().getLifecycle().removeObserver(getObserver());
        }
        lifecycleObserved = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        // Repeated calls with the same value skip this block.
        if (userVisible2 != userVisible) {
            userVisible2 = userVisible;
            // Becoming visible without permission and without a fresh result restarts the flow.
            if (inflated && userVisible2 && !hasPermission && !resultReceived) {
                boolean checkPermission = !SnackbarManager.INSTANCE.isShown();
                loadData(checkPermission);
            } else if (getBaseActivity2() != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (userVisible2 && isReady2()) {
                    SnackbarManager.INSTANCE.show(getBaseActivity2());
                } else {
                    setReady(SnackbarManager.INSTANCE.isShown());
                    SnackbarManager.INSTANCE.dismiss();
                }
            }
        }
        // The refresh indicator is stopped on every visibility call.
        if (getSwipeRefresh() != null) {
            getSwipeRefresh().setRefreshing(false);
        }
        // A hidden fragment drops its partial-grant dialog.
        if (!userVisible2) {
            if (partialDialog != null) {
                partialDialog.dismiss();
            }
            partialDialog = null;
        }
    }
}
