/*
 * Shows the album library as a swipe-refreshable list or grid with an index bar, a total count,
 * sort, search and layout buttons, an empty-state ad view and a top banner slot. AlbumPresenter
 * loads the data and calls back through showAlbums, setGridMode, showContent and hideContent. The
 * fragment copies each result into the list it shares with AlbumAdapter and then notifies the
 * adapter. Views are bound before the presenter is attached and the first load starts, and they
 * are unbound in onDestroyView. The inherited isPaused flag is false after setup and true once
 * albums arrive; it gates the empty state.
 */
package com.obralix.music.ui.album.list;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.EventType;

import search.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ads.RemoteAdsConfig;

import com.blankj.utilcode.util.ScreenUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentGridLayoutManager;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.main.MainActivityBase;

import app.base.BaseLazyFragment;

import java.util.ArrayList;
import java.util.List;

import adsmanager.AdManager;

import org.greenrobot.eventbus.EventBus;

import app.util.FeatureGate;
import app.util.SongUtils;

import app.album.AlbumMenu;
import app.album.AlbumView;
import app.album.AlbumPresenter;

public class AlbumFragment extends BaseLazyFragment implements AlbumView {
    @BindView(R.id.coordinator_layout_main)
    ViewGroup albumListContainer;
    @BindView(R.id.swipe_refresh_albums)
    SwipeRefreshLayout swipeRefreshAlbums;
    @BindView(R.id.rv_albums)
    IndexFastScrollRecyclerView rvAlbums;
    @BindView(R.id.tv_total_albums)
    TextView tvTotalAlbums;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.fr_album_details)
    FrameLayout frAlbumDetails;
    @BindView(R.id.iv_list_grid)
    AppCompatImageView ivListGridView;
    @BindView(R.id.iv_sort)
    AppCompatImageView ivSort;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    private Unbinder unbinder;

    private AlbumPresenter presenter;
    /**
     * This same instance is handed to the adapter, so clearing and refilling it here changes the
     * rows once the adapter is notified.
     */
    private final List<Album> albums = new ArrayList<>();
    private AlbumAdapter adapter;
    private Context context;

    private AlbumMenu albumOptions;

    /**
     * Created lazily on first use and reused afterwards, with the fragment's disposables attached
     * once.
     */
    private AlbumMenu getAlbumOptions() {
        if (albumOptions == null) {
            albumOptions = new AlbumMenu(getBaseActivity());
            albumOptions.setDisposables(disposables);
        }
        return albumOptions;
    }

    //<editor-fold desc="FragmentLifecycle">
    @Override
    public int getLayoutId() {
        return R.layout.fragment_albums;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        // Binding must come before attachView and initViews, which use the bound views.
        unbinder = ButterKnife.bind(this, view);
        presenter.attachView(this);

        initAfterViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            refreshLayout(newConfig.orientation);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            refreshLayout(newConfig.orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The presenter is created once per fragment instance and is attached and detached as
        // views come and go.
        presenter = new AlbumPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Scrolling is stopped while rvAlbums is still bound; unbind then nulls it.
        if (rvAlbums != null) {
            rvAlbums.stopScroll();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        presenter.detachView();
    }

    //</editor-fold>

    //<editor-fold desc="BaseFrag Lifecycle">

    public void initAfterViewCreated(View view, Bundle savedInstanceState) {
        // Calls the framework's onViewCreated from here. Resetting isPaused keeps showEmptyState
        // inert until the first showAlbums.
        super.onViewCreated(view, savedInstanceState);
        isPaused = false;

        initViews();
    }

    private void initViews() {

        setupAdapter();
        setupIndexBar(rvAlbums);
        // The layout and sort buttons start hidden and only appear once showEmptyState sees a
        // non-empty list.
        setControlsVisible(false);
        updateListGridIcon();

        //fetch albums
        presenter.reloadAlbums();

        // Pull-to-refresh runs the same presenter reload as the first load.
        swipeRefreshAlbums.setOnRefreshListener(this::reloadAlbums);
    }

    private void setupAdapter() {
        boolean gridMode = PreferenceHelper.isGridAlbum(context);
        // The grid uses 4 columns in landscape and 2 in portrait.
        int gridSize = ScreenUtils.isLandscape() ? 4 : 2;
        // The adapter survives view recreation; each call reapplies the mode, sets a new layout
        // manager and reattaches the adapter.
        if (adapter == null) {
            adapter = new AlbumAdapter(context, albums, this);
        }
        adapter.setGridEnabled(gridMode);
        rvAlbums.setLayoutManager(gridMode ? new WrapContentGridLayoutManager(context, gridSize) : new WrapContentLinearLayoutManager(context));
        rvAlbums.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private boolean isAlbumListEmpty() {
        // Returns false while no adapter exists, so a missing adapter never counts as empty.
        return adapter != null && adapter.getItemCount() == 0;
    }

    private void reloadAlbums() {
        presenter.reloadAlbums();
    }

    public static AlbumFragment newInstance() {
        Bundle args = new Bundle();
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void refreshLayout(int orientation) {
        if (rvAlbums == null || adapter == null) {
            return;
        }
        setupAdapter();
    }

    private void showEmptyState(boolean isEmpty) {
        // Returns early until showAlbums has set isPaused true, so no empty state appears before
        // the first load completes.
        if (emptyAdView == null || !isPaused) {
            return;
        }

        setControlsVisible(!isEmpty);
        if (isEmpty) {
            emptyAdView.setVisibility(View.VISIBLE);
            // The ad is only requested while the fragment is user-visible; the non-empty branch
            // hides the view and removes any ad.
            if (userVisible) {
                emptyAdView.showAd();
            }
        } else {
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.removeAd();
        }
    }

    /**
     * True shows the buttons; showEmptyState passes the negation of its empty flag.
     */
    private void setControlsVisible(boolean isEmpty) {
        ivListGridView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void updateListGridIcon() {
        boolean gridMode = PreferenceHelper.isGridAlbum(context);
        if (gridMode) {
            ivListGridView.setImageResource(R.drawable.ic_menu_list);
        } else {
            ivListGridView.setImageResource(R.drawable.ic_menu_grid);
        }
    }

    //</editor-fold>

    private void loadTopAd() {
        // The banner needs an inflated view, user visibility, the feature gate and the remote
        // flag.
        if (isActive() && userVisible && FeatureGate.isFeatureAvailable(context)) {
            if (RemoteAdsConfig.Companion.getInstance().isUnusedFeatureEnabled()) {
                AdManager.getInstance().showBannerAd(frAdTopContainer);
            }
        }
    }

    //<editor-fold desc="View Clicked">

    @OnClick(R.id.iv_list_grid)
    void onChangeListGridView() {
        // Only flips the stored preference; the icon and layout change later through setGridMode.
        PreferenceHelper.setGridAlbum(context, !PreferenceHelper.isGridAlbum(context));
    }

    @OnClick(R.id.iv_search)
    void onSearch() {
        openSearch(MediaType.ALBUMS);
    }

    @OnClick(R.id.iv_sort)
    void sortListAlbum() {
        getAlbumOptions().showSortDialog();
    }

    //</editor-fold>

    //<editor-fold desc="Supporting func">

    public Album findAlbumForSong(Song song) {
        // Does a linear search by exact album name over the presenter's list. Returns the first
        // match, or null when there is no presenter or no album matches.
        if (presenter == null)
            return null;

        List<Album> presenterAlbums = presenter.getAlbums();
        String albumName = song.getAlbumName();
        Album album = null;

        for (Album candidate : presenterAlbums) {
            if (candidate.getAlbumName().equals(albumName)) {
                album = candidate;
                break;
            }
        }

        return album;
    }

    //</editor-fold>


    //<editor-fold desc="Album Items Listener">
    @Override
    public void onAlbumClick(Album p) {
        if (getBaseActivity() instanceof MainActivityBase) {
            MainActivityBase main = (MainActivityBase) getBaseActivity();
            main.openFragment(AlbumDetailsFragment_New.newInstance(p));
        }
    }


    @Override
    public void onAlbumItemAction(View v, Album p, int position) {
        getAlbumOptions().showMenu(p);
    }

    @Override
    public void showAlbums(List<Album> data) {
        // Marks that data has arrived, which enables showEmptyState, and stops the refresh
        // spinner.
        isPaused = true;
        showContent();

        albums.clear();
        if (data != null) {
            albums.addAll(data);
        }
        // Uses the singular string for 0 or 1 albums, so 1 gives "1 " plus str_album and 3 gives
        // "3 " plus lbl_albums.
        tvTotalAlbums.setText(String.format("%s %s", albums.size(), getString(albums.size() > 1 ? R.string.lbl_albums : R.string.str_album)));
        // The index bar is shown only when SongUtils reports the saved sort as by name or alias.
        rvAlbums.setShowIndexBar(SongUtils.isSortByNameOrAlias(PreferenceHelper.getAlbumSort(context)));

        adapter.notifyDataSetChanged();

        showEmptyState(albums.isEmpty());

        // Only the first result after isLoading was set posts ALBUM_LIST_READY; clearing the flag
        // stops later results from posting again.
        if (isLoading) {
            isLoading = false;
            EventBus.getDefault().post(EventType.ALBUM_LIST_READY);
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        if (swipeRefreshAlbums != null) {
            swipeRefreshAlbums.setRefreshing(false);
        }
    }

    @Override
    public void hideContent() {
        if (swipeRefreshAlbums != null) {
            swipeRefreshAlbums.setRefreshing(true);
        }
    }


    @Override
    public void setGridMode(boolean gridMode) {
        updateListGridIcon();

        setupAdapter();
    }

    @Override
    public void onNativeBannerAdsLoaded() {
        if (isActive()) {
            // Empty is passed only while the fragment is user-visible; otherwise showEmptyState
            // takes its non-empty branch, showing the buttons and removing the ad.
            showEmptyState(isAlbumListEmpty() && userVisible);
        }
        loadTopAd();
    }

    @Override
    public boolean isActive() {
        // Active means the base class reports its layout as inflated.
        return inflated;
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        // Once data is ready, the empty-state and banner checks run again.
        onNativeBannerAdsLoaded();
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        // Each visibility change reruns the empty-state and banner checks with the new flag.
        onNativeBannerAdsLoaded();
    }

    //</editor-fold>
}
