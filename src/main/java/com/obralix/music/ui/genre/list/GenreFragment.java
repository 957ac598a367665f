/*
 * Shows the genre list in a swipe-to-refresh recycler that can switch between a one-column list
 * and a grid, with a total count, an empty-state ad view and an optional top ad. GenrePresenter is
 * created in onCreate, attached once the layout is inflated and bound, and then asked to load. It
 * answers through the GenreView callbacks such as showGenres, showContent and setGridViewEnabled.
 * The genres list belongs to this fragment and is shared with GenreAdapter, so each result clears
 * and refills it in place before the adapter is notified. Empty-state and ad visibility are
 * recomputed when data arrives, when data becomes ready and when user visibility changes.
 */
package com.obralix.music.ui.genre.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adsmanager.AdManager;

import app.base.BaseLazyFragment;
import app.util.FeatureGate;
import app.util.SongUtils;

import ads.RemoteAdsConfig;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ScreenUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Genre;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentGridLayoutManager;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.genre.details.GenreDetailsFragment_New;
import com.obralix.music.ui.main.MainActivityBase;

import genres.GenreMenuHelper;

import genres2.GenreView;
import genres2.GenrePresenter;

import search.MediaType;

import java.util.ArrayList;
import java.util.List;

public class GenreFragment extends BaseLazyFragment implements GenreView {

    @BindView(R.id.rv_genres)
    IndexFastScrollRecyclerView rvGenres;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.coordinator_layout_main)
    ViewGroup listContainer;
    @BindView(R.id.tv_total_items)
    TextView tvTotalItems;
    @BindView(R.id.fr_genre_details)
    FrameLayout frGenreDetails;
    @BindView(R.id.iv_sort)
    AppCompatImageView ivSort;
    @BindView(R.id.iv_list_grid)
    AppCompatImageView ivListGridView;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    /**
     * The same list instance is handed to GenreAdapter and is only cleared and refilled, never
     * replaced, so the adapter always sees the current data.
     */
    private final List<Genre> genres = new ArrayList<>();
    private GenreAdapter adapter;
    private Context context;
    private GenrePresenter presenter;
    private Unbinder unbinder;
    private GenreMenuHelper sortHelper;

    public GenreFragment() {
    }

    /**
     * Built lazily on the first sort or item-menu use, and given the fragment's disposables so its
     * work is collected with the fragment's own.
     */
    private GenreMenuHelper getSortHelper() {
        if (sortHelper == null) {
            sortHelper = new GenreMenuHelper(getBaseActivity());
            sortHelper.setDisposables(disposables);
        }
        return sortHelper;
    }

    /**
     * Order matters: the adapter and layout manager are installed before loadGenres, so showGenres
     * has an adapter to notify. The sort and list/grid buttons start hidden until updateEmptyState
     * sees a non-empty result.
     */
    private void setupViews() {
        setupAdapter();
        setupIndexBar(rvGenres);
        setToolbarVisible(false);
        updateListGridIcon();
        presenter.loadGenres();
        swipeRefresh.setOnRefreshListener(this::reloadData);
    }

    /**
     * Keeps one adapter but builds a new layout manager on every call, so this also serves as the
     * rebuild step after a list/grid switch. The grid uses 4 spans in landscape and 2 in portrait;
     * for example, a landscape grid lays 10 genres out in rows of 4, 4 and 2.
     */
    private void setupAdapter() {
        boolean isGridMode = PreferenceHelper.isGridGenre(context);
        boolean isLandscape = ScreenUtils.isLandscape();
        int spanCount = isLandscape ? 4 : 2;

        if (adapter == null) {
            adapter = new GenreAdapter(context, genres, this);
        }
        adapter.setGridMode(isGridMode);

        rvGenres.setLayoutManager(isGridMode ? new WrapContentGridLayoutManager(context, spanCount) : new WrapContentLinearLayoutManager(context));
        rvGenres.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false rather than true before the adapter exists, so the empty-state view is not
     * shown before setup.
     */
    private boolean isAdapterEmpty() {
        if (adapter != null) {
            return adapter.getItemCount() == 0;
        }
        return false;
    }

    private void reloadData() {
        presenter.loadGenres();
    }

    public static GenreFragment newInstance() {
        Bundle args = new Bundle();
        GenreFragment fragment = new GenreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.iv_search)
    void onSearch() {
        super.openSearch(MediaType.GENRES);
    }

    @OnClick(R.id.iv_sort)
    void sortList() {
        getSortHelper().showSortDialog();
    }

    @OnClick(R.id.iv_list_grid)
    void onChangeListGridView() {
        // Only flips the stored preference and changes no views here; the icon and layout are
        // refreshed when setGridViewEnabled runs.
        PreferenceHelper.setGridGenre(context, !PreferenceHelper.isGridGenre(context));
    }

    private void setToolbarVisible(boolean visible) {
        ivListGridView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // region -> Datasets
    @Override
    public void showGenres(List<Genre> data) {
        // isPaused is the gate checked in updateEmptyState, so empty-state updates are ignored
        // until the first result reaches this method.
        isPaused = true;
        showContent();
        genres.clear();
        // A null result counts as an empty list, which gives a count of 0 and the empty state.
        if (data != null) genres.addAll(data);

        // Exactly one genre takes the singular string, while 0 or 2 and more take the plural, so
        // "0" and "5" are both followed by lbl_genres.
        tvTotalItems.setText(String.format(
                "%s %s",
                genres.size(), (getString(genres.size() > 1 ? R.string.lbl_genres : R.string.str_genre))
        ));
        // The alphabet index bar is shown only when the saved genre sort is by name or alias.
        rvGenres.setShowIndexBar(SongUtils.isSortByNameOrAlias(PreferenceHelper.getGenreSort(context)));
        adapter.notifyDataSetChanged();
        updateEmptyState(genres.isEmpty());
    }

    @Override
    public void onGenreItemClick(View v, Genre item, int index) {
        getSortHelper().showGenreMenu(item);
    }

    @Override
    public void showContent() {
        super.showContent();
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }

    /**
     * Shows the pull-to-refresh spinner while loading; showContent turns it off again.
     */
    @Override
    public void hideContent() {
        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
    }

    @Override
    public void setGridViewEnabled(boolean enabled) {
        updateListGridIcon();
        setupAdapter();
    }

    /**
     * Also reached from onDataReady and setUserVisible. The empty ad view is shown only when the
     * list is empty and the page is user visible, while the top ad is attempted every time and
     * filtered by its own checks in loadTopAd.
     */
    @Override
    public void onNativeBannerAdsLoaded() {
        if (isActive()) {
            updateEmptyState(isAdapterEmpty() && userVisible);
        }
        loadTopAd();
    }
    // endregion

    private void updateEmptyState(boolean isEmpty) {
        // Returns early until the view is bound and showGenres has set isPaused. Toolbar buttons
        // are hidden when there is nothing to sort or switch.
        if (emptyAdView == null || !isPaused) return;
        setToolbarVisible(!isEmpty);
        if (isEmpty) {
            emptyAdView.setVisibility(View.VISIBLE);
            if (userVisible) {
                emptyAdView.showAd();
            }
        } else {
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.removeAd();
        }
    }

    private void updateListGridIcon() {
        if (PreferenceHelper.isGridGenre(context)) {
            ivListGridView.setImageResource(R.drawable.ic_menu_list);
        } else {
            ivListGridView.setImageResource(R.drawable.ic_menu_grid);
        }
    }

    /**
     * The top ad needs all four at once: an inflated view, a user-visible page, the feature gate
     * and the remote config flag.
     */
    private void loadTopAd() {
        if (isActive() && userVisible &&
                FeatureGate.isFeatureAvailable(context)
                && RemoteAdsConfig.Companion.getInstance().isUnusedFeatureEnabled()) {
            AdManager.getInstance().showTopAd(frAdTopContainer);
        }
    }

    @Override
    public boolean isActive() {
        return inflated;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_genre_list;
    }

    /**
     * Binding comes first because both the presenter callbacks and setupViews touch the bound
     * views.
     */
    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        presenter.attachView(this);
        afterViewCreated(view, savedInstanceState);
    }

    public void afterViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new GenrePresenter(context);
    }

    /**
     * Scrolling is stopped before unbinding so no scroll work runs against cleared view fields,
     * and the presenter is detached last so it stops calling into this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rvGenres != null) rvGenres.stopScroll();
        if (unbinder != null) unbinder.unbind();
        presenter.detachView();
    }

    /**
     * Opens the genre details only when the host is a MainActivityBase; under any other host the
     * click does nothing.
     */
    @Override
    public void onGenreMenuClick(Genre genre) {
        if (getBaseActivity() instanceof MainActivityBase) {
            MainActivityBase activityBase = (MainActivityBase) getBaseActivity();
            activityBase.openFragment(GenreDetailsFragment_New.newInstance(genre));
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        onNativeBannerAdsLoaded();
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        onNativeBannerAdsLoaded();
    }
}
