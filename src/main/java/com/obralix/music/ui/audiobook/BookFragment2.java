/*
 * Shows the audiobook songs in a swipe-to-refresh list with an alphabetical index bar, a count
 * line, sort, search and manage buttons, and ad slots at the top and in the empty state. onCreate
 * makes the presenter and attaches it. onViewInflated binds the views, replaces the presenter if
 * its view was cleared, and builds the list, which calls presenter.loadData. The presenter answers
 * through showAudioBooks, which hands the data to AudioBookAdapter2 and updates the dividers,
 * index bar, count, empty ad and controls; showContent and hideContent stop and start the refresh
 * spinner. The flags userVisible and isPaused decide when ads change, and onDestroyView stops
 * scrolling, unbinds, detaches the presenter and releases the adapter holders.
 */
package com.obralix.music.ui.audiobook;

import app.audiobook.AudioBookPresenter;
import app.audiobook.AudioBookView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adsmanager.AdManager;

import ads.RemoteAdsConfig;

import app.base.AudioBookLazyFragment;
import app.base.PlaybackActivity;
import app.recycler.DividerItemDecoration;
import app.songlist.SongCallbacks;
import app.songlist.SongMenu;
import app.util.CheckableNode;
import app.util.FeatureGate;
import app.util.ScreenNavigator;
import app.util.SongUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.audiobook.adapter.BookVH;
import com.obralix.music.ui.audiobook.adapter.AudioBookAdapter2;
import com.obralix.music.ui.audiobook.managebook.ManageBookActivity;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;

import search.MediaType;

import java.util.List;

import app.source.QueueSource;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BookFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookFragment2 extends AudioBookLazyFragment implements AudioBookView {

    private Unbinder unbinder;

    @BindView(R.id.swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;
    @BindView(R.id.rv_pl_detail)
    IndexFastScrollRecyclerView rvSongs;

    @BindView(R.id.tv_total_items)
    TextView tvCheckedNumber;

    private AudioBookPresenter presenter;
    private Context context;

    private AudioBookAdapter2 adapter2;
    private SongMenu sortMenu;
    /**
     * Cached by getItemDecoration so that showAudioBooks always adds the same instance.
     */
    private DividerItemDecoration divider;

    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.iv_more_menu)
    View iv_manage;
    @BindView(R.id.iv_sort)
    View iv_sort;
    @BindView(R.id.iv_search)
    View iv_search;

    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    /**
     * Last state applied to the sort, search and manage buttons. It starts true, so a first call
     * with true changes no views.
     */
    boolean controlsVisible = true;

    /**
     * Shows the top banner only when the view is inflated, the fragment is user-visible,
     * FeatureGate allows it and the remote config flag is on; if any of these fails it does
     * nothing.
     */
    private void showTopAd() {
        if (isAlive() && userVisible && FeatureGate.isFeatureAvailable(context)
                && RemoteAdsConfig.getSharedInstance().isUnusedFeatureEnabled()) {
            AdManager.getInstance().showBanner(frAdTopContainer);
        }
    }

    private DividerItemDecoration getItemDecoration() {
        if (divider == null) {
            divider = new DividerItemDecoration(context, R.drawable.item_decoration);
        }
        return divider;
    }

    /**
     * False while the adapter does not exist yet, so the empty ad stays hidden before
     * setupRecyclerView has run.
     */
    private boolean isListEmpty() {
        return adapter2 != null && adapter2.getItemCount() == 0;
    }

    private void refreshData() {
        presenter.loadData();
    }

    public static BookFragment2 newInstance() {
        Bundle args = new Bundle();
        BookFragment2 fragment = new BookFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebinds BookVH holders in the positions from findFirstVisibleItemPosition() to findLastVisibleItemPosition(), widened by 3 on each side and
     * clamped to the list. For example, 5..10 with 12 items becomes 2..11. With 0 items the end
     * becomes -1 and the loop does not run.
     */
    private void refreshVisibleHolders() {
        if (rvSongs == null) return;
        if (adapter2 == null) return;
        adapter2.refreshHolder();

        LinearLayoutManager layoutManager = (LinearLayoutManager) rvSongs.getLayoutManager();
        if (layoutManager != null) {
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();

            firstItemPosition = firstItemPosition > 2 ? firstItemPosition - 3 : 0;
            lastItemPosition = lastItemPosition < adapter2.getItemCount() - 3 ? lastItemPosition + 3 : adapter2.getItemCount() - 1;

            for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                CheckableNode.OnCheckChangedListener visibleHolder = adapter2.getItems().get(i).getListener();
                if (visibleHolder instanceof BookVH) {
                    BookVH holder = (BookVH) visibleHolder;
                    holder.rebind();
                }
            }
        }
    }

    /**
     * Returns at once when the state is unchanged; otherwise shows or hides the three header
     * buttons together.
     */
    private void setControlsVisible(boolean controlsVisible) {
        if (controlsVisible == this.controlsVisible) return;
        this.controlsVisible = controlsVisible;
        if (controlsVisible) {
            iv_sort.setVisibility(View.VISIBLE);
            iv_search.setVisibility(View.VISIBLE);
            iv_manage.setVisibility(View.VISIBLE);
        } else {
            iv_sort.setVisibility(View.GONE);
            iv_search.setVisibility(View.GONE);
            iv_manage.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the view is unbound, or until showAudioBooks has set isPaused to true;
     * initViews sets it false for each new view. In the empty state it shows the view and loads
     * the ad only if the fragment is user-visible. Otherwise it hides the view and removes the ad.
     */
    private void setEmptyAdVisible(boolean emptyState) {
        if (emptyAdView == null || !isPaused) return;

        if (emptyState) {
            emptyAdView.setVisibility(View.VISIBLE);
            if (userVisible) emptyAdView.showAd();
        } else {
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.removeAd();
        }
    }

    /**
     * Calls refreshHolder first, then scans the same widened window as refreshVisibleHolders, e.g.
     * visible 5..10 of 12 items gives 2..11. It stops at the first BookVH whose isNowPlaying
     * returns true.
     */
    private void checkVisibleAdHolder() {
        if (rvSongs == null) return;
        if (adapter2 == null) return;
        adapter2.refreshHolder();

        LinearLayoutManager layoutManager = (LinearLayoutManager) rvSongs.getLayoutManager();
        if (layoutManager != null) {
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();

            firstItemPosition = firstItemPosition > 2 ? firstItemPosition - 3 : 0;
            lastItemPosition = lastItemPosition < adapter2.getItemCount() - 3 ? lastItemPosition + 3 : adapter2.getItemCount() - 1;

            for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                CheckableNode.OnCheckChangedListener visibleHolder = adapter2.getItems().get(i).getListener();
                if (visibleHolder instanceof BookVH) {
                    BookVH holder = (BookVH) visibleHolder;
                    if (holder.isNowPlaying()) {
                        return;
                    }
                }
            }
        }

    }

    @Override
    public void onSongLongClick(Song song, int pos) {
        SongCallbacks.onSongAction(this, song, pos);
    }

    /**
     * Creates the adapter and attaches it to the recycler, then loads data. Swipe refresh is wired
     * to loadData, and the index bar is set up on the same list.
     */
    public void setupRecyclerView() {
        adapter2 = new AudioBookAdapter2(this, false);

        rvSongs.setLayoutManager(new WrapContentLinearLayoutManager(context));
        // This divider is a new instance, not the cached one. So on the first data load the
        // decoration count is already 1 and showAudioBooks does not add the cached divider unless
        // all decorations were removed before.
        rvSongs.addItemDecoration(new DividerItemDecoration(requireContext(), R.drawable.item_decoration));
        rvSongs.setAdapter(adapter2);
        adapter2.attachRecyclerView(rvSongs);

        presenter.loadData();

        swipeRefreshPlDetail.setOnRefreshListener(this::refreshData);
        setupIndexBar(rvSongs);
    }

    public void initViews(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        // Reset for each new view, so the empty ad is left alone until the first showAudioBooks.
        isPaused = false;
        setupRecyclerView();
    }


    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onSelectionChanged(int selected) {
    }

    @Override
    public void onSongClick(Song item, int pos) {
        // Tapping the song the player already holds (same cursorId) opens the player and resumes
        // it if paused, without restarting it. Any other song plays the adapter's songs from that
        // song's index, and the player opens only when the preference asks for it.
        if (MusicPlayer.getCurrentSong().cursorId == item.cursorId) {
            ScreenNavigator.openPlayer(context);
            if (!MusicPlayer.isPlaying()) {
                MusicPlayer.play();
            }
        } else {
            // The start index is the tapped song's position in the adapter's own songs list, not
            // the pos argument.
            MusicPlayer.playSongsInOrder(context, adapter2.getSongs(), adapter2.getSongs().indexOf(item), true);
            if (PreferenceHelper.isOpenPlayerWhenClick(context)) {
                ScreenNavigator.openPlayer(context);
            }
        }
    }

    @Override
    public void showContent() {
        if (swipeRefreshPlDetail != null) {
            swipeRefreshPlDetail.setRefreshing(false);
        }
    }

    @Override
    public void onSongMoreClick(View caller, Song item, int pos) {
        if (this.sortMenu == null) {
            this.sortMenu = new SongMenu(getBaseActivity2(), disposables);
            // The row menu and the sort button share this one SongMenu, created on first use with
            // mode 6.
            this.sortMenu.setMode(6);
        }
        this.sortMenu.showFullSongMenu(item);
    }

    @Override
    public void onNativeBannerAdsLoaded() {
        if (isAlive()) {
            // The empty ad shows only when the list is empty and the fragment is user-visible; if
            // either is false, it is hidden.
            setEmptyAdVisible(isListEmpty() && userVisible);
        }
    }

    @Override
    public boolean isAlive() {
        return inflated;
    }


    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void showAudioBooks(List<Song> list, List<AudioBook> audioBooks) {
        if (swipeRefreshPlDetail.isRefreshing()) {
            swipeRefreshPlDetail.setRefreshing(false);
        }
        // Must be set before setEmptyAdVisible below, which ignores every call while this is
        // false.
        isPaused = true;
        // When the divider preference is off, this adds the cached divider only if the list has no
        // decoration. When it is on, it strips every decoration from index 0 until none remain.
        if (!PreferenceHelper.hideDivLine) {
            if (rvSongs.getItemDecorationCount() < 1) {
                rvSongs.addItemDecoration(getItemDecoration());
            }
        } else {
            while (rvSongs.getItemDecorationCount() > 0) {
                rvSongs.removeItemDecorationAt(0);
            }
        }

        adapter2.setData(list, audioBooks);

        // The index bar is shown only when the saved sort is by name or alias.
        rvSongs.setShowIndexBar(SongUtils.isSortByNameOrAlias(PreferenceHelper.getAudioBookSortBy(context)));
        int total = list.size();

        // The count line is the list size followed by the localized label, e.g. 4 songs gives "4 "
        // plus the label.
        tvCheckedNumber.setText(String.format("%d %s", list.size(), getString(R.string.audio_book_count)));
        setEmptyAdVisible(total < 1);
        // Sort, search and manage are hidden when the list is empty and shown otherwise.
        setControlsVisible(total <= 0 ? false : true);
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
        // Recomputes the empty ad once the base class reports data ready.
        onNativeBannerAdsLoaded();
    }

    @Override
    public void hideContent() {
        if (swipeRefreshPlDetail != null) {
            swipeRefreshPlDetail.setRefreshing(true);
        }
    }

    @Override
    public void onCheckVisibleHolders() {
        checkVisibleAdHolder();
    }

    @Override
    public void onSongOrderChanged() {
        // Saves the order held by the adapter, which is the order the user sees.
        presenter.syncSongs(adapter2.getSongs());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new AudioBookPresenter(context);
        presenter.attachView(this);
    }

    @OnClick(2131362493)
    void onCreatePlaylist() {
        // Opens the add screen with no preselection and the audiobook queue source.
        AddAudioBookActivity.start(context, null, QueueSource.AUDIO_BOOK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rvSongs != null) {
            // Stops any scroll in progress before the views are unbound and the adapter holders
            // are released.
            rvSongs.stopScroll();
        }
        if (unbinder != null)
            unbinder.unbind();
        presenter.detachView();
        if (adapter2 != null) adapter2.releaseHolder();
        // Removes this fragment as a listener only when the host is a PlaybackActivity.
        if (getActivity() != null && getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).removeListener(this);
        }
    }

    @OnClick(R.id.iv_search)
    void onSearch() {
        // Limits the search to audiobooks.
        openSearch(MediaType.AUDIO_BOOKS);
    }

    @OnClick(R.id.iv_more_menu)
    void onPlaylistMoreMenu() {
        Intent intent = new Intent(getContext(), ManageBookActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.iv_sort)
    void sortListPlayList() {
        if (this.sortMenu == null) {
            this.sortMenu = new SongMenu(getBaseActivity2(), disposables);
            this.sortMenu.setMode(6);
        }
        this.sortMenu.showSortMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, recomputes the empty ad and rebinds the rows around the visible range.
        onNativeBannerAdsLoaded();
        if (adapter2 != null) {
            refreshVisibleHolders();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audiobooks_new;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        // A view made again after onDestroyView gets a new presenter, as detachView ends the old one.
        if (presenter.getView() == null) {
            presenter = new AudioBookPresenter(context);
            presenter.attachView(this);
        }
        initViews(view, savedInstanceState);
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        // Shows the top banner only when the fragment becomes visible, while the empty ad is
        // recomputed in both directions.
        if (userVisible) {
            showTopAd();
        }
        onNativeBannerAdsLoaded();
    }

    @Override
    protected void refreshContent() {
        if (adapter2 != null) {
            // Refreshes the adapter's holders without asking the presenter for new data.
            adapter2.refreshHolder();
        }
    }
}
