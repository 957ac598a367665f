/*
 * Shows the artists the presenter supplies in a refreshable, index-scrollable list or grid, with
 * sort, search and banner or empty-state ads. Once the base class inflates the layout,
 * onViewInflated binds the views and initViews builds the adapter over this fragment's own artists
 * list, then asks the presenter to load. The presenter answers through showArtists, which refills
 * that list in place and notifies the adapter. context is taken in onCreate and must be set before
 * onCreateView creates the presenter. The presenter is attached there and detached in
 * onDestroyView.
 */
package com.obralix.music.ui.artist.list;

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

import app.base.BaseLazyFragment;
import app.event.EventType;
import app.util.FeatureGate;
import app.util.SongUtils;

import adsmanager.AdManager;

import ads.RemoteAdsConfig;

import artist.ArtistPresenter;
import artist.ArtistView;

import artistmenu.ArtistMenu;

import search.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ScreenUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.artist.details.ArtistDetailsFragment_New;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentGridLayoutManager;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.main.MainActivityBase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ArtistFragment extends BaseLazyFragment implements ArtistView {
    /**
     * The adapter holds this exact list instance, so it is cleared and refilled rather than
     * replaced.
     */
    private final List<Artist> artists = new ArrayList<>();
    @BindView(R.id.coordinator_layout_main)
    ViewGroup albumListContainer;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshArtists;
    @BindView(R.id.rv_items)
    IndexFastScrollRecyclerView rvArtists;
    @BindView(R.id.tv_total_items)
    TextView tvTotalItems;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.fr_details)
    FrameLayout frArtistDetails;
    @BindView(R.id.iv_sort)
    AppCompatImageView ivSort;
    @BindView(R.id.iv_list_grid)
    AppCompatImageView ivListGridView;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    private ArtistMenu sortDialog;
    private ArtistPresenter presenter;
    private ArtistAdapter adapter;
    private Unbinder unbinder;
    private Context context;
    /**
     * Keeps updateEmptyAd from doing anything until the first result arrives. It is reset each
     * time the view is created.
     */
    private boolean dataLoaded;
    /**
     * Makes ARTIST_LIST_READY post only once per fragment instance, even when the view is
     * recreated.
     */
    private boolean isFirstLoad = true;


    /**
     * Created lazily, and one instance serves both the sort dialog and the per-artist menu.
     */
    private ArtistMenu getSortDialog() {
        if (sortDialog == null) {
            sortDialog = new ArtistMenu(getBaseActivity());
            sortDialog.setCallback(disposables);
        }
        return sortDialog;
    }

    private void setupViews() {
        updateAdapter();
        setupIndexBar(rvArtists);
        // The sort and layout buttons stay hidden until updateEmptyAd sees a non-empty result.
        setButtonsVisible(false);
        updateListGridIcon();
        presenter.reloadArtists();
        swipeRefreshArtists.setOnRefreshListener(this::reloadArtists);
    }

    /**
     * Returns false while no adapter exists yet, so callers before setup treat the list as
     * non-empty.
     */
    private boolean isAdapterEmpty() {
        return (adapter != null) && (adapter.getItemCount() == 0);
    }

    private void updateAdapter() {
        final boolean isGridMode = PreferenceHelper.isGridArtist(context);
        // Grid columns are 4 in landscape and 2 in portrait.
        int columnCount = ScreenUtils.isLandscape() ? 4 : 2;
        if (adapter == null) {
            adapter = new ArtistAdapter(context, artists, this);
        }
        adapter.setGridMode(isGridMode);
        // A new layout manager is built on every call, so the list or grid form and the column
        // count follow the current preference and orientation.
        rvArtists.setLayoutManager(isGridMode ? new WrapContentGridLayoutManager(context, columnCount) : new WrapContentLinearLayoutManager(context));
        rvArtists.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void reloadArtists() {
        presenter.reloadArtists();
    }

    public static ArtistFragment newInstance() {
        Bundle args = new Bundle();
        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds only when the view is bound and the adapter exists; after unbind, rvArtists is null
     * and the change is ignored.
     */
    private void onOrientationChanged(int orientation) {
        if (rvArtists != null && adapter != null) {
            updateAdapter();
        }
    }

    private void updateEmptyAd(boolean isEmpty) {
        // Does nothing before the first load or after the views are unbound.
        if (emptyAdView != null && dataLoaded) {
            setButtonsVisible(!isEmpty);
            if (isEmpty) {
                emptyAdView.setVisibility(View.VISIBLE);
                // The empty view is always made visible, but its ad is requested only while the
                // fragment is visible to the user.
                if (userVisible)
                    emptyAdView.showAd();
            } else {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.removeAd();
            }
        }
    }

    private void setButtonsVisible(boolean visible) {
        ivListGridView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateListGridIcon() {
        if (PreferenceHelper.isGridArtist(context)) {
            ivListGridView.setImageResource(R.drawable.ic_menu_list);
        } else {
            ivListGridView.setImageResource(R.drawable.ic_menu_grid);
        }
    }

    private void maybeShowAd() {
        // A banner needs an inflated view, user visibility, the feature gate and the remote config
        // flag all at once.
        if (isViewActive() && userVisible && FeatureGate.isFeatureAvailable(context)) {
            if (RemoteAdsConfig.Companion.getInstance().isUnusedFeatureEnabled()) {
                AdManager.getInstance().showBanner(frAdTopContainer);
            }
        }
    }

    /**
     * A linear scan of the presenter's list, not this fragment's copy. It returns the first artist
     * whose name equals the song's artist name exactly, and null if there is no presenter or no
     * match.
     */
    public Artist findArtistForSong(Song songToFind) {
        if (presenter == null) {
            return null;
        }
        Artist foundArtist = null;
        List<Artist> artists = presenter.getArtists();
        String artistName = songToFind.getArtistName();
        for (Artist artist : artists) {
            if (artist.getArtistName().equals(artistName)) {
                foundArtist = artist;
                break;
            }
        }
        return foundArtist;
    }

    @Override
    public void showArtists(List<Artist> artistList) {
        dataLoaded = true;

        showContent();
        artists.clear();
        if (artistList != null) {
            artists.addAll(artistList);
        }
        // For example, 5 gives "5" plus the plural label. Both 0 and 1 use the singular label,
        // because only sizes above 1 count as plural.
        tvTotalItems.setText(String.format("%s %s",
                artists.size() + "",
                getString(artists.size() > 1 ? R.string.lbl_artists : R.string.str_artist)));

        // The letter index bar is shown only when the current sort is by name or alias.
        rvArtists.setShowIndexBar(SongUtils.isSortByNameOrAlias(PreferenceHelper.getArtistSort(context)));
        adapter.notifyDataSetChanged();
        updateEmptyAd(artists.isEmpty());

        // Posted only on the first result, however many reloads follow.
        if (isFirstLoad) {
            isFirstLoad = false;
            EventBus.getDefault().post(EventType.ARTIST_LIST_READY);
        }
    }

    public void initViews(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        dataLoaded = false;

        setupViews();
    }

    @Override
    public void showContent() {
        super.showContent();
        if (swipeRefreshArtists != null) {
            swipeRefreshArtists.setRefreshing(false);
        }
    }

    @Override
    public void refreshBannerAds() {
        if (isViewActive()) {
            // When the fragment is not visible this passes false, which hides and removes the
            // empty-state ad and shows the buttons, even if the list is empty.
            updateEmptyAd(isAdapterEmpty() && userVisible);
        }
        maybeShowAd();
    }

    @Override
    public boolean isViewActive() {
        return inflated;
    }

    @Override
    public void setGridView(boolean isGrid) {
        updateListGridIcon();
        updateAdapter();
    }

    @Override
    public void onArtistClicked(Artist clickedArtist) {
        // The details screen opens only when the host is a MainActivityBase; in any other host the
        // click does nothing.
        if (getBaseActivity() instanceof MainActivityBase)
            ((MainActivityBase) getBaseActivity()).openFragment(ArtistDetailsFragment_New.newInstance(clickedArtist));
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBannerAds();
    }

    @Override
    public void hideContent() {
        // Shows the refresh spinner while loading; showContent stops it.
        if (swipeRefreshArtists != null) {
            swipeRefreshArtists.setRefreshing(true);
        }
    }

    @OnClick(R.id.iv_list_grid)
    void onChangeListGridView() {
        // Flips the stored preference and the icon only. The list layout itself is rebuilt in
        // setGridView.
        final boolean isGrid = PreferenceHelper.isGridArtist(context);
        PreferenceHelper.setGridArtist(context, !isGrid);
        updateListGridIcon();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait trigger a rebuild; any other orientation value is ignored.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onOrientationChanged(newConfig.orientation);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                onOrientationChanged(newConfig.orientation);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is created and attached every time the view is created.
        presenter = new ArtistPresenter(context);
        presenter.attachView(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached after the base teardown and before the views are unbound; the later null checks
        // on views rely on unbind having cleared them.
        presenter.detachView();

        if (rvArtists != null) {
            rvArtists.stopScroll();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick(R.id.iv_search)
    void onSearch() {
        openSearch(MediaType.ARTISTS);
    }

    @Override
    public void onArtistMoreClick(View view, Artist artist, int position) {
        getSortDialog().showArtistMenu(artist);
    }

    @OnClick(R.id.iv_sort)
    void sortListArtist() {
        getSortDialog().showSortDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_artists;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        // Binding must come first, because setupViews in initViews uses the bound views.
        unbinder = ButterKnife.bind(this, view);

        initViews(view, savedInstanceState);
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        // Every change in visibility re-evaluates both the empty-state ad and the banner.
        refreshBannerAds();
    }
}
