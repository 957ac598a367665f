/*
 * Shared base for the app's fragments. It keeps the hosting BaseActivity captured in onAttach and
 * forwards loading, content and dialog calls to it, guarding most of them against a missing host.
 * It also offers helpers that subclasses call from their own code: starting or resuming playback,
 * opening the player or search screen over the activity content, styling an alphabet index bar,
 * and refreshing a RecyclerView adapter without touching it mid-layout. In onDestroy it closes the
 * host's dialog and clears the action bar and the Rx subscriptions. On rotation it reshapes the
 * optional ad block.
 */
package com.obralix.music.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.LazyView;
import billing.PremiumManager;
import search.MediaType;
import app.util.DisplayUtils;
import app.util.ScreenNavigator;
import app.util.SongUtils;

import butterknife.BindView;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.search.SearchFragment;
import com.utility.UtilsLib;

import java.util.List;

public abstract class BaseFragment extends Fragment implements LazyView {
    /**
     * Simple name of the runtime class, so each subclass gets its own name rather than
     * BaseFragment.
     */
    protected final String className = getClass().getSimpleName();
    /**
     * Subscriptions that subclasses add here are disposed in onDestroy; clear() leaves the
     * container usable afterwards.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Set in onAttach only when the host is a BaseActivity and stays null otherwise, which turns
     * the null-guarded forwarding methods into no-ops.
     */
    private BaseActivity activity;

    /**
     * Created on the thread that builds the fragment; scheduleLayoutAction posts its retries to
     * this handler's looper.
     */
    private Handler handler = new Handler();
    protected boolean isPaused = false;
    /**
     * Left for subclasses to assign; setMenuItemsVisible does nothing while it is null.
     */
    protected Menu menu;
    protected boolean isLoading = false;

    /**
     * The ad block views are optional: layouts without them leave these null, and
     * onConfigurationChanged then returns early.
     */
    @Nullable
    @BindView(R.id.ll_ads_root)
    protected LinearLayout llAdsRoot;
    @Nullable
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @Nullable
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;

    /**
     * Looks only at the last fragment in the manager's list. A BaseFragment there is asked
     * isReady, which repeats the check on its own child manager, so the walk descends one level
     * per nested BaseFragment. An empty list, or a non-BaseFragment on top, yields false.
     */
    public static boolean isTopFragmentActive(FragmentManager fragmentManager) {
        if (UtilsLib.isEmptyList(fragmentManager.getFragments())) {
            return false;
        }
        Fragment fragment = fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1);
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).isReady();
        } else {
            return false;
        }
    }

    @Override
    public void showContent() {
        if (activity != null) {
            activity.showContent();
        }
    }

    @Override
    public void hideContent() {
        if (activity != null) {
            activity.hideContent();
        }
    }

    public BaseActivity getBaseActivity2() {
        return activity;
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public boolean isReady() {
        return isTopFragmentActive(getChildFragmentManager());
    }

    public void onDataReady() {

    }

    public void setMenuItemsVisible(boolean visible) {
        if (menu != null) {
            if (menu.findItem(R.id.action_share) != null) {
                menu.findItem(R.id.action_share).setVisible(visible);
            }
            if (menu.findItem(R.id.action_more) != null) {
                menu.findItem(R.id.action_more).setVisible(visible);
            }
        }
    }

    /**
     * RecyclerView rejects notifyDataSetChanged while it is computing a layout. In that case the
     * refresh is reposted to the handler and retried on later loop passes until the layout pass is
     * over; a null view or adapter is ignored.
     */
    private void runWhenNotComputingLayout(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (recyclerView != null && adapter != null) {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                scheduleLayoutAction(recyclerView, adapter);
            }
        }
    }

    protected void scheduleLayoutAction(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        handler.post(() -> runWhenNotComputingLayout(recyclerView, adapter));
    }

    /**
     * Dereferences activity without a check, so it requires the fragment to be attached to a
     * BaseActivity.
     */
    public void setSearchQuery(String strSearch) {
        activity.showLoadingWithMessage(strSearch);
    }

    public void setFullscreenMode(boolean isFullScreenMode) {
        if (activity != null) {
            activity.showLoadingDialog(isFullScreenMode);
        }
    }

    /**
     * Applies fixed sizes and margins plus colours read from theme attributes. Any exception, such
     * as a failed theme lookup, is printed and leaves the bar styled only up to the failing
     * setter.
     */
    protected void setupIndexBar(final IndexFastScrollRecyclerView indexFastScrollRecyclerView) {
        try {
            indexFastScrollRecyclerView.setIndexTextSize(14);
            indexFastScrollRecyclerView.setIndexBarTextColor(R.color.white);
            indexFastScrollRecyclerView.setIndexBarColor(SongUtils.getContextThemeData(getContext(), R.attr.home_bottom_player_bg_color));
            indexFastScrollRecyclerView.setIndexbarTopMargin(4f);
            indexFastScrollRecyclerView.setIndexbarBottomMargin(4f);
            indexFastScrollRecyclerView.setIndexbarHorizontalMargin(0f);
            indexFastScrollRecyclerView.setIndexbarWidth(17);
            indexFastScrollRecyclerView.setPreviewVisibility(false);
            indexFastScrollRecyclerView.setIndexBarStrokeVisibility(false);
            indexFastScrollRecyclerView.setIndexbarHighLightTextColor(ContextCompat.getColor(activity, SongUtils.getContextThemeResId(activity, R.attr.home_accent_color)));
            indexFastScrollRecyclerView.setIndexBarHighLightTextVisibility(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Songs are matched by cursorId. Tapping the current song resumes it if paused and always
     * opens the player. Any other song starts the given list at position, and the player opens
     * only when the user preference asks for it.
     */
    protected void playOrToggleSong(Song song, int position, List<Song> songs) {
        if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
            if (!MusicPlayer.isPlaying()) {
                MusicPlayer.play();
            }
            openNowPlaying();
        } else {
            MusicPlayer.playSongsSmart(getContext(), songs, position, true);
            if (PreferenceHelper.isOpenPlayerWhenClick(getContext())) {
                openNowPlaying();
            }
        }
    }

    /**
     * Premium status comes from the PremiumManager instance obtained with the host activity.
     */
    protected boolean isAdsRemoved() {
        return PremiumManager.Companion.getInstance(activity).isPremium();
    }

    /**
     * Gives the view the status bar height as its minimum height only when that height is positive
     * and the decor view has LAYOUT_STABLE or LAYOUT_FULLSCREEN set. For example, a 63 px status
     * bar with LAYOUT_FULLSCREEN set gives a 63 px minimum height; a null view is ignored.
     */
    protected void setMinHeightForStatusBar(View view) {
        if (view == null) {
            return;
        }
        final int statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
        final int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (!(statusBarHeight > 0 && (uiOptions & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) != 0)) {
            return;
        }
        view.setMinimumHeight(statusBarHeight);
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void onViewBound(View view) {

    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void onAdsVisibilityChanged(boolean visible) {

    }

    public void openNowPlaying() {
        ScreenNavigator.openPlayer(getActivity());
    }

    /**
     * Back was pressed while this screen is on top of the main screen; true when the screen used
     * the press itself, so the host does not close it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Lays a new SearchFragment for the media type over the activity's root content view; does
     * nothing while detached.
     */
    public void openSearch(MediaType mediaType) {
        if (getActivity() == null) {
            return;
        }
        SearchFragment searchFragment =
                SearchFragment.Companion.newInstance(mediaType);
        FragmentUtils.add(getActivity().getSupportFragmentManager(), searchFragment, android.R.id.content, false, true);
    }

    /**
     * Shorthand that passes queue index 0.
     */
    public void openSearchWithFlag(MediaType mediaType, boolean isSearch) {
        openSearchWithFlagAndIndex(mediaType, isSearch, 0);
    }

    public void openSearchWithFlagAndIndex(MediaType mediaType, boolean isSearch, int queueIndex) {
        if (getActivity() == null) {
            return;
        }
        SearchFragment searchFragment =
                SearchFragment.Companion.newInstance(mediaType, isSearch);
        FragmentUtils.add(getActivity().getSupportFragmentManager(), searchFragment, android.R.id.content, false, true);
    }


    // LifeCycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseActivity host is kept, and its onSetup runs on every attach.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onSetup();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skips layouts that lack any of the three ad views.
        if (llAdsRoot == null || llAdsMsg == null || flAdsArea == null) {
            return;
        }
        // Landscape puts message and ad side by side with zero widths and weights 1 and 2, so the
        // message takes a third of the row and the ad two thirds. Portrait stacks them at full
        // width with both weights reset to 0.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2f;
        } else {
            llAdsRoot.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0f;
            ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
            ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0f;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that want an options menu must turn it back on after calling super.
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        // Host cleanup runs first. The Rx subscriptions are then cleared before super.onDestroy,
        // so pending results stop being delivered to the fragment.
        if (activity != null) {
            activity.dismissMessageDialog();
        }
        if (activity != null) {
            activity.showContent();
            activity.setSupportActionBar(null);
        }
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the shared application context from this fragment's context if nothing has set it
        // yet.
        if (BaseApplication.appContext == null && getContext() != null) {
            BaseApplication.appContext = getContext().getApplicationContext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
