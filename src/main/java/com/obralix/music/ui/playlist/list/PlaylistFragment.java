/*
 * Shows the Playlists tab. A PlaylistPresenter, created and attached each time the view is
 * inflated, delivers lists through showPlaylists. That method refills the adapter's list, updates
 * the item count and index bar, and then decides on the empty-state view. Header buttons open the
 * new-playlist dialog, search, the sort menu and a more menu that can open the manage screen.
 * Whether the empty state's ad and the top ad appear depends on userVisible, so hideLoading and
 * setUserVisible re-check them. Row taps open a playlist's details, and refresh and position
 * events go to PlaylistClickHelper.
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adsmanager.AdManager;

import ads.RemoteAdsConfig;

import app.base.BaseLazyFragment;
import app.playlist.PlaylistClickHelper;
import app.playlist.PlaylistDefaults;
import app.playlist.PlaylistPresenter;
import app.playlist.PlaylistSelectionView;
import app.util.FeatureGate;
import app.util.ScreenNavigator;
import app.util.SongUtils;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.playlist.manage.ManagePlaylistFragment;

import playlistdialog.NewPlaylistDialog;
import playlistdialog.PlaylistMenuHelper;

import search.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlists tab: the smart playlists, a section title, then the user's playlists, as the presenter
 * lists them. A row opens the playlist's details, its more button the playlist menu.
 */
public class PlaylistFragment extends BaseLazyFragment implements PlaylistSelectionView {

    private IndexFastScrollRecyclerView rvPlaylists;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvTotalItems;
    private EmptyAdView emptyAdView;
    private ViewGroup frAdTopContainer;

    /**
     * The adapter's own list: showPlaylists copies the presenter's list into it.
     */
    private final List<Playlist> playlists = new ArrayList<>();
    private ItemPlaylistAdapter adapter;
    private Context context;
    private PlaylistPresenter presenter;
    private PlaylistMenuHelper menuHelper;

    public static PlaylistFragment newInstance() {
        Bundle args = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created on first use and kept. It shares the fragment's disposables.
     */
    private PlaylistMenuHelper getMenuHelper() {
        if (menuHelper == null) {
            menuHelper = new PlaylistMenuHelper(getBaseActivity(), disposables);
        }
        return menuHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        rvPlaylists = view.findViewById(R.id.rv_playlists);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        tvTotalItems = view.findViewById(R.id.tv_total_items);
        emptyAdView = view.findViewById(R.id.empty_ad_view);
        frAdTopContainer = view.findViewById(R.id.fr_ad_top_container);
        // Each tap opens a new dialog instance.
        view.findViewById(R.id.iv_add_playlist).setOnClickListener(v -> new NewPlaylistDialog(getBaseActivity(), disposables).show());
        view.findViewById(R.id.iv_search).setOnClickListener(v -> openSearch(MediaType.PLAYLISTS));
        view.findViewById(R.id.iv_sort).setOnClickListener(v -> getMenuHelper().showSortMenu());
        // The more menu gets openManagePlaylists as the action to run for the manage entry.
        view.findViewById(R.id.iv_more).setOnClickListener(v -> getMenuHelper().showMoreMenu(this::openManagePlaylists));

        // The adapter receives this fragment's playlists list and the fragment itself for row
        // clicks.
        adapter = new ItemPlaylistAdapter(context, playlists, this);
        rvPlaylists.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvPlaylists.setAdapter(adapter);
        setupIndexBar(rvPlaylists);
        emptyAdView.setMessage(R.string.str_tab_playlist_no_playlist);

        // The presenter lives with the view: attached here, detached in onDestroyView.
        presenter = new PlaylistPresenter(context);
        presenter.onAttach(this);
        // A pull to refresh asks the presenter to reload. The spinner stops once showContent runs
        // with the next list.
        swipeRefresh.setOnRefreshListener(presenter::reloadPlaylists);
        presenter.loadInitial();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping any fling keeps the list from scrolling after its view is gone.
        if (rvPlaylists != null) rvPlaylists.stopScroll();
        if (presenter != null) presenter.detachView();
    }

    private void openManagePlaylists() {
        // Does nothing unless the host is a MainActivityBase.
        if (getBaseActivity() instanceof MainActivityBase) {
            ((MainActivityBase) getBaseActivity()).openFragment(ManagePlaylistFragment.newInstance());
        }
    }

    @Override
    public void showPlaylists(List<Playlist> playlistList) {
        // Clears the refresh spinner before anything else, even when the adapter is not set up
        // yet.
        showContent();
        if (adapter == null) return;
        // As on the other tabs, the empty state is shown only once a list has arrived.
        isPaused = true;
        adapter.replacePlaylists(playlistList);
        // The section title entry is no playlist and is not counted.
        int count = 0;
        for (Playlist playlist : playlists) {
            if (playlist.getId() != PlaylistDefaults.lowestSpecialId) count++;
        }
        tvTotalItems.setText(String.format("%s %s", count, getString(count > 1 ? R.string.lbl_playlists : R.string.playlist)));
        // The letter index bar appears only when the saved playlist sort is by name or alias.
        rvPlaylists.setShowIndexBar(SongUtils.isSortByNameOrAlias(PreferenceHelper.getPlaylistSort(context)));
        updateEmptyState(playlists.isEmpty());
    }

    private void updateEmptyState(boolean isEmpty) {
        // Nothing happens before the first list has set isPaused, or when no empty view was found.
        if (emptyAdView == null || !isPaused) return;
        if (isEmpty) {
            emptyAdView.setVisibility(View.VISIBLE);
            // A visible empty state requests its ad only while the tab is visible to the user.
            // setUserVisible calls back here through hideLoading when that changes.
            if (userVisible) emptyAdView.showAd();
        } else {
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.removeAd();
        }
    }

    private void loadTopAd() {
        // The top ad needs an inflated view, a visible tab, an available feature and the remote
        // flag. If any is missing, nothing is requested.
        if (inflated && userVisible && FeatureGate.isFeatureAvailable(context)
                && RemoteAdsConfig.Companion.getInstance().isUnusedFeatureEnabled()) {
            AdManager.getInstance().showTopAd(frAdTopContainer);
        }
    }

    /**
     * The presenter calls this when the main banner ads have loaded.
     */
    @Override
    public void hideLoading() {
        updateEmptyState(playlists.isEmpty());
        loadTopAd();
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        // Becoming visible or hidden re-runs the empty-state and top-ad checks with the new
        // visibility.
        hideLoading();
    }

    /**
     * The presenter applies list changes only while this holds.
     */
    @Override
    public boolean isSelectionMode() {
        // True from inflation on, so the presenter's changes apply whenever a view exists.
        return inflated;
    }

    @Override
    public void showContent() {
        super.showContent();
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    @Override
    public void hideContent() {
        // Only shows the refresh spinner; the list stays on screen.
        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {
        ScreenNavigator.openPlaylistDetails(getBaseActivity(), playlist);
    }

    @Override
    public void onPlaylistMenuClick(View view, Playlist playlist, int position) {
        // The view and position are not used. The menu depends on the playlist alone.
        getMenuHelper().showPlaylistMenu(playlist);
    }

    @Override
    public void onRefresh() {
        PlaylistClickHelper.dispatchRefresh(this);
    }

    @Override
    public void onPositionChanged(int position) {
        PlaylistClickHelper.dispatchPosition(this, position);
    }
}
