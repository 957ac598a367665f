/*
 * Lists songs with a total count, an alphabetic index bar, shuffle, sort, search and selection
 * actions, an empty view and ad slots. A SongListPresenter loads the data and calls back through
 * the SongListView methods. The arguments bundle picks the mode: with no list type it is the full
 * library, reloaded at view setup; a list type together with an album, artist, playlist, genre,
 * folder id or a ready song list is handed to the presenter instead. The presenter is made in
 * onCreate, attached in onViewInflated and detached in onDestroyView. showSongs is the main path:
 * it fills the adapter, updates the count, decides whether the index bar shows and starts a
 * background job for its titles.
 */
package com.obralix.music.ui.songs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import search.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ads.RemoteAdsConfig;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New;
import com.obralix.music.ui.songs.selection.SongSelectionFragment;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.DebugLog;

import app.base.RecyclerLazyFragment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import rx.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import adsmanager.AdManager;

import app.songlist.DragAdapterWrapper;
import app.songlist.SongCallbacks;
import app.songlist.SongListAdapter;
import app.songlist.SongListPresenter;
import app.songlist.SongListView;
import app.songlist.SongMenu;

import app.util.FeatureGate;
import app.util.SongUtils;

import app.source.QueueSource;

import app.playlist.PlaylistDefaults;

import app.ApplicationModule;

import java.util.ArrayList;
import java.util.List;

public class SongsFragment extends RecyclerLazyFragment implements SongListView {

    /**
     * This list object is given to the adapter in setupRecyclerView and read for click playback,
     * shuffle play, the parent's menu visibility and saving a playlist order.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    @BindView(R.id.rv_songs)
    IndexFastScrollRecyclerView rvSongs;
    @BindView(R.id.swipe_refresh_songs)
    SwipeRefreshLayout swipeRefreshSongs;
    @BindView(R.id.layout_playlist_detail_empty)
    ViewGroup layoutPlaylistDetailEmpty;
    @BindView(R.id.tv_total_songs)
    TextView tvTotalSongs;
    @BindView(R.id.iv_play_shuffle)
    View ivShuffle;
    @BindView(R.id.iv_search)
    View ivSearch;
    @BindView(R.id.iv_sort)
    View ivSort;
    @BindView(R.id.iv_selection)
    View ivSelection;
    @BindView(R.id.iv_add_songs)
    View ivAddSongs;
    @BindView(R.id.tv_add_songs)
    View tvPlaylistAddSongs;
    @BindView(R.id.empty_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    private Context context;
    private Unbinder unbinder;
    /**
     * Filled from the playlist argument by updatePlaylistControls; isSmartPlaylist and
     * onSongOrderChanged read it.
     */
    private Playlist playlist;
    /**
     * Made on first use by getSongSorter and then reused; its sort state decides both the index
     * titles and whether the index bar shows.
     */
    private SongMenu songSorter;
    /**
     * The one background job that builds index titles; it is replaced on each load and disposed in
     * onDestroyView.
     */
    private Disposable disposable;
    private SongListPresenter presenter;
    /**
     * Set by the first showSongs call; until then showEmptyView returns at once, so no empty state
     * shows before data arrives.
     */
    private boolean isDataLoaded;

    public static SongsFragment newInstance() {
        Bundle args = new Bundle();
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores a list type code and the object under its own key: 1 album, 2 artist, 3 playlist, 4
     * genre, 5 folder, where a folder keeps only its id. Any other item leaves the bundle empty,
     * and the fragment then treats it as the full song list.
     */
    public static SongsFragment newInstanceFromItem(Object item) {
        Bundle args = new Bundle();
        if (item instanceof Album) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 1);
            args.putParcelable("EXTRA_ALBUM_OBJ", (Album) item);
        } else if (item instanceof Artist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 2);
            args.putParcelable("EXTRA_ARTIST_OBJ", (Artist) item);
        } else if (item instanceof Playlist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 3);
            args.putParcelable("EXTRA_PLAYLIST_OBJ", (Playlist) item);
        } else if (item instanceof Genre) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 4);
            args.putParcelable("EXTRA_GENRE_OBJ", (Genre) item);
        } else if (item instanceof Folder) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 5);
            args.putLong("EXTRA_FOLDER_ID", ((Folder) item).getId());
        }
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create SongsFragment instance with shown song list
     */
    public static SongsFragment newInstanceWithSongs(ArrayList<Song> songs) {
        // Type 0 still counts as a typed list. showSongSelection uses the stored song list because
        // it checks for that key before the type codes.
        return newInstanceWithSongsAndType(songs, 0);
    }

    /**
     * Create SongsFragment instance with shown song list and the given list type
     */
    public static SongsFragment newInstanceWithSongsAndType(ArrayList<Song> songs, int listType) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_SONG_LIST_TYPE", listType);
        args.putParcelableArrayList("EXTRA_SONG_LIST", songs);
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void notifyAdapterChanged() {
        // Both checks cover calls made after the view is gone or before setupRecyclerView has made
        // the adapter.
        if (rvSongs != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the empty state and sets the list actions to the opposite state. For a
     * playlist, the playlist empty layout appears with a blank ad message, and smart playlists
     * also hide the add-songs text. The empty view shows its ad only when the fragment is visible,
     * the list is not a playlist, isEmptyAdAllowed() is true and shouldSkipAd() is false.
     */
    private void showEmptyView(boolean isShow) {
        if (emptyAdView == null || !isDataLoaded) return;
        DebugLog.loge("showEmptyView: " + isShow);
        setActionsVisible(!isShow);
        if (isShow) {
            boolean visibleLayoutPlaylistEmpty = getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ");
            if (visibleLayoutPlaylistEmpty) {
                layoutPlaylistDetailEmpty.setVisibility(View.VISIBLE);
                if (isSmartPlaylist()) {
                    tvPlaylistAddSongs.setVisibility(View.GONE);
                }
                emptyAdView.setMessage("");
            }
            emptyAdView.setVisibility(View.VISIBLE);
            if (userVisible && !visibleLayoutPlaylistEmpty && isEmptyAdAllowed() && !shouldSkipAd()) {
                emptyAdView.showAd();
            }
        } else {
            layoutPlaylistDetailEmpty.setVisibility(View.GONE);
            emptyAdView.setVisibility(View.GONE);
            // Hiding the empty view also removes any ad it holds.
            emptyAdView.removeAd();
        }
    }

    /**
     * Returns early while the views are unbound. updatePlaylistControls runs last so it can
     * override the sort and add buttons for playlists.
     */
    private void setActionsVisible(boolean visible) {
        if (ivShuffle == null) return;
        ivShuffle.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivSelection.setVisibility(visible ? View.VISIBLE : View.GONE);
        updatePlaylistControls();
    }

    /**
     * True unless all three hold: the parent is a BaseFragment, the activity is MainActivity, and
     * the activity reports a different fragment on top of that parent.
     */
    private boolean isEmptyAdAllowed() {
        Fragment parentFragment = getParentFragment();
        return !(parentFragment instanceof BaseFragment) || !(getActivity() instanceof MainActivity)
                || !((MainActivity) getActivity()).isDifferentTopFragment((BaseFragment) parentFragment);
    }

    /**
     * Only in a typed or given-song-list mode: tells a BaseFragment parent to show its menu items
     * when the songs field is not empty.
     */
    private void updateParentHasSongs() {
        boolean isSelectSongsMode = getArguments() != null && (getArguments().containsKey("EXTRA_SONG_LIST") || getArguments().containsKey("EXTRA_SONG_LIST_TYPE"));
        if (!isSelectSongsMode) return;
        if (getParentFragment() instanceof BaseFragment) {
            ((BaseFragment) getParentFragment()).setMenuItemsVisible(!songs.isEmpty());
        }
    }

    /**
     * Any non-empty arguments bundle counts as the typed mode here, while updateParentHasSongs
     * checks for two specific keys. In that mode the ad is skipped when a different fragment is
     * above the parent, or above this fragment if there is no BaseFragment parent. In the
     * full-list mode it is skipped when isTopFragmentBase() is true.
     */
    private boolean shouldSkipAd() {
        boolean isSelectSongsMode = getArguments() != null && getArguments().keySet() != null && !getArguments().keySet().isEmpty();
        if (isSelectSongsMode) {
            BaseFragment fragment = getParentFragment() instanceof BaseFragment ? (BaseFragment) getParentFragment() : this;
            if (getBaseActivity() instanceof MainActivityBase && ((MainActivityBase) getBaseActivity()).isDifferentTopFragment(fragment)) {
                DebugLog.loge("checkShowTopBanner -> RETURN when existOtherFragmentOnTop");
                return true;
            }
        } else {
            if (getBaseActivity() instanceof MainActivityBase && ((MainActivityBase) getBaseActivity()).isTopFragmentBase()) {
                DebugLog.loge("checkShowTopBanner -> RETURN when existFragmentOverlayOnTop");
                return true;
            }
        }
        return false;
    }

    /**
     * Requires isEmpty(), which returns inflated, plus visibility, FeatureGate and the remote
     * config. With empty arguments, the full list, the container gets a banner; any other mode
     * gets a native ad. Both branches stop first when shouldSkipAd() is true.
     */
    private void loadTopAd() {
        if (isEmpty() && userVisible && FeatureGate.isFeatureAvailable(context) && RemoteAdsConfig.getSharedInstance().isUnusedFeatureEnabled()) {
            if (getArguments() == null || getArguments().keySet() == null || getArguments().keySet().isEmpty()) {
                if (shouldSkipAd()) return;
                AdManager.getInstance().showBannerAd(frAdTopContainer);
            } else {
                if (shouldSkipAd()) return;
                AdManager.getInstance().showNativeAd(frAdTopContainer);
            }
        }
    }

    /**
     * Gives the adapter an empty list through setSelectedPaths and refreshes the index bar, so old
     * titles are gone before showSongs builds new ones.
     */
    private void clearSongList() {
        if (adapter != null) {
            adapter.setSelectedPaths(new ArrayList<>());
        }
        if (rvSongs != null) {
            rvSongs.refreshIndexBar();
        }
    }

    /**
     * Builds the titles on the IO scheduler and delivers them on the main thread to
     * onIndexTitlesReady. On failure onIndexTitlesError logs the message and clears them.
     */
    private void loadIndexTitles(List<Song> source) {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        // Only one title job is kept in disposable; any previous one goes through the isDisposed() and dispose()
        // check before the field is overwritten.
        disposable = Single.<List<String>>create(emitter -> buildIndexTitles(source, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onIndexTitlesReady, this::onIndexTitlesError);
    }

    /**
     * Built once with the base activity and the shared disposables. When the arguments hold a
     * playlist and a list type, both are handed to it at that moment.
     */
    private SongMenu getSongSorter() {
        if (songSorter == null) {
            songSorter = new SongMenu(getBaseActivity(), disposables);
            if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
                songSorter.setPlaylist((Playlist) getArguments().getParcelable("EXTRA_PLAYLIST_OBJ"));
            }
            if (getArguments() != null && getArguments().containsKey("EXTRA_SONG_LIST_TYPE")) {
                songSorter.setMode(getArguments().getInt("EXTRA_SONG_LIST_TYPE"));
            }
        }
        return songSorter;
    }

    /**
     * Playlists only. The add button is hidden first and then shown again for a normal playlist; a
     * smart playlist instead loses its sort button and keeps add hidden.
     */
    private void updatePlaylistControls() {
        if (getArguments() == null || !getArguments().containsKey("EXTRA_PLAYLIST_OBJ"))
            return;
        if (playlist == null) {
            playlist = getArguments().getParcelable("EXTRA_PLAYLIST_OBJ");
        }
        ivAddSongs.setVisibility(View.GONE);
        if (isSmartPlaylist()) {
            ivSort.setVisibility(View.GONE);
        } else {
            ivAddSongs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter gets the songs field and this fragment as its callback. The actions start hidden
     * and only appear once showEmptyView(false) runs after a non-empty load. Pull to refresh asks
     * the presenter to rescan the library.
     */
    private void setupRecyclerView() {
        adapter = new SongListAdapter(context, songs, this);

        rvSongs.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvSongs.setAdapter(adapter);
        swipeRefreshSongs.setOnRefreshListener(this::onRefreshSongs);
        setActionsVisible(false);
        setupIndexBar(rvSongs);
        // A playlist that keeps its own songs (not a smart one) is reordered by the rows' drag handles.
        if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ") && !isSmartPlaylist()) {
            ItemTouchHelper dragHelper = new ItemTouchHelper(new DragAdapterWrapper(adapter));
            adapter.setItemTouchHelper(dragHelper);
            dragHelper.attachToRecyclerView(rvSongs);
        }
    }

    /**
     * False while no adapter exists, so a list that is not yet set up does not count as empty.
     */
    private boolean isListEmpty() {
        return adapter != null && adapter.getItemCount() == 0;
    }

    /**
     * True for a playlist argument that PlaylistDefaults marks as recently played, recently added
     * or most played. It reads the playlist field, which updatePlaylistControls fills from the
     * arguments.
     */
    private boolean isSmartPlaylist() {
        return getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ") && (PlaylistDefaults.isRecentlyPlayedPlaylist(playlist) || PlaylistDefaults.isRecentlyAddedPlaylist(playlist) || PlaylistDefaults.isMostPlayedPlaylist(playlist));
    }

    /**
     * Runs on the IO thread over a copy of the list. It adds one title per non-null song, chosen
     * by sort: album name for ALBUM, artist name for ARTIST, the title otherwise. For example,
     * songs sorted by ARTIST give their artist names in list order.
     */
    private void buildIndexTitles(List<Song> source, SingleEmitter<List<String>> emitter) {
        System.currentTimeMillis();
        SongSort sortState = (SongSort) getSongSorter().getSortState().first;
        List<String> indexTitles = new ArrayList<>();
        List<Song> tmpSongs = new ArrayList<>(source);
        for (Song item : tmpSongs) {
            if (item == null) continue;
            if (sortState == SongSort.ALBUM) indexTitles.add(item.albumName);
            else if (sortState == SongSort.ARTIST) indexTitles.add(item.artistName);
            else indexTitles.add(item.title);
        }
        // The result is emitted only while emitter.isDisposed() is false.
        if (!emitter.isDisposed()) emitter.onSuccess(indexTitles);
    }

    /**
     * Hands the titles to the adapter through setSelectedPaths and redraws the index bar; the null
     * checks allow for a missing adapter or view.
     */
    private void onIndexTitlesReady(List<String> indexTitles) {
        if (adapter != null) {
            adapter.setSelectedPaths(indexTitles);
        }
        if (rvSongs != null) {
            rvSongs.refreshIndexBar();
        }
    }

    private void onIndexTitlesError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        clearSongList();
    }

    private void onRefreshSongs() {
        presenter.rescanLibrary();
    }

    /**
     * Redraws the current rows without loading data again.
     */
    @Override
    protected void refreshContent() {
        notifyAdapterChanged();
    }

    /*========================================================================
     * Song list UI event handlers
     *========================================================================*/

    @Override
    public void onSongClick(Song song, int position) {
        // Playback uses the songs field, so the clicked position indexes that list.
        playOrToggleSong(song, position, songs);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        SongCallbacks.onSongIndexAction(this, selectedCount);
    }

    @Override
    public void onSongLongClick(Song song, int position) {
        showSongSelection(song);
    }

    @Override
    public void onSongMoreClick(View view, final Song song, int position) {
        getSongSorter().showFullSongMenu(song);
    }

    /**
     * Notifies SongCallbacks, then saves the new order under the playlist id. Dragging is attached
     * only when a playlist argument exists, and by then setupRecyclerView has already run
     * updatePlaylistControls, which fills playlist.
     */
    @Override
    public void onSongOrderChanged() {
        SongCallbacks.onSongAction(this);
        presenter.saveSongOrder(songs, playlist.getId());
    }

    /**
     * Return the songs held by the presenter.
     *
     * @return a list of Song objects
     */
    public List<Song> getSongs() {
        // Returns a new empty list if called before onCreate has made the presenter.
        return presenter != null ? presenter.getSongs() : new ArrayList<>();
    }

    /**
     * Reload the song list using the presenter
     */
    public void reloadSongs() {
        // The spinner is turned on here and turned off by hideLoading when showSongs runs.
        swipeRefreshSongs.setRefreshing(true);
        presenter.reloadSongs();
    }

    /**
     * Called from onViewInflated and runs the base onViewCreated itself. A typed or song-list mode
     * passes the arguments to the presenter and hides search; the full list reloads right away.
     */
    public void setupFragmentView(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupRecyclerView();

        boolean isSelectSongsMode = getArguments() != null && (getArguments().containsKey("EXTRA_SONG_LIST") || getArguments().containsKey("EXTRA_SONG_LIST_TYPE"));
        if (isSelectSongsMode) {
            presenter.setArguments(getArguments());
            ivSearch.setVisibility(View.GONE);
        } else {
            reloadSongs();
        }
    }

    @OnClick(R.id.iv_play_shuffle)
    void playShuffleAllSongs() {
        // Shuffles the songs field with shuffle turned on.
        MusicPlayer.playAllInShuffleOn(context, songs, true);
    }

    @OnClick(R.id.iv_sort)
    void sortSongs() {
        // Without a list type this is the full song list, not one of an album, artist, playlist, etc.
        boolean isAllowDefaultSort = getArguments() == null || !getArguments().containsKey("EXTRA_SONG_LIST_TYPE");
        getSongSorter().showSortDialog(isAllowDefaultSort);
    }

    @OnClick(R.id.iv_search)
    void searchSongs() {
        openSearch(MediaType.SONGS);
    }

    @OnClick(R.id.iv_selection)
    void selectSongs() {
        showSongSelection(null);
    }

    @OnClick({R.id.iv_add_songs, R.id.tv_add_songs})
    void addSongsToPlaylist() {
        // Returns unless a playlist argument exists; otherwise opens the add screen for that
        // playlist with the playlist queue source.
        if (getArguments() == null || !getArguments().containsKey("EXTRA_PLAYLIST_OBJ"))
            return;
        Playlist selectedPlaylist = getArguments().getParcelable("EXTRA_PLAYLIST_OBJ");
        AddAudioBookActivity.start(context, selectedPlaylist, QueueSource.PLAY_LIST);
    }

    /*========================================================================
     * Song list view operations
     *========================================================================*/

    @Override
    public void showLoading() {
        // Only update the empty view when the view is inflated and visible to the user
        if (isEmpty() && userVisible) {
            showEmptyView(isListEmpty() && userVisible);
        }
        // The top ad is tried even when the empty-view branch above is skipped; loadTopAd makes
        // its own checks.
        loadTopAd();
    }

    @Override
    public void hideLoading() {
        // showSongs calls this first, so a spinner started by pull to refresh or reloadSongs stops
        // when the data arrives.
        if (swipeRefreshSongs.isRefreshing()) {
            swipeRefreshSongs.setRefreshing(false);
        }
    }

    @Override
    public void hideContent() {
        // Shows the refresh spinner while the content is hidden; it is skipped once the views are
        // unbound.
        if (swipeRefreshSongs != null)
            swipeRefreshSongs.setRefreshing(true);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void showSongs(List<Song> songs) {
        hideLoading();
        // Marks the first load as done, which lets showEmptyView act further down.
        isDataLoaded = true;
        // A null list is shown as empty: a count of 0 and the empty state.
        if (songs == null) {
            songs = new ArrayList<>();
        }
        adapter.setSongs(songs);
        // The plural text is used only above one song; for example 12 gives "12" plus the multi
        // string, while 0 and 1 take the one-song string.
        String songText = songs.size() > 1 ? getString(R.string.str_info_song_multi) : getString(R.string.str_info_song_one);
        String total = String.format("%s %s", songs.size(), songText);
        tvTotalSongs.setText(total);
        boolean isSortByNameOrAlias = SongUtils.isSortByNameOrAlias(getSongSorter().getSortState().first);
        // The index bar shows only for a name-type sort and not for smart playlists. The titles
        // are cleared first, then rebuilt in the background when the bar shows.
        boolean showIndexBar = isSortByNameOrAlias && !isSmartPlaylist();
        rvSongs.setShowIndexBar(showIndexBar);
        clearSongList();
        if (showIndexBar) loadIndexTitles(songs);
        showEmptyView(songs.isEmpty());
        updateParentHasSongs();
        // A playlist details parent reloads its playlist after each list update.
        if (getParentFragment() instanceof PlaylistDetailsFragment_New fragment) {
            fragment.loadPlaylist();
        }
    }

    public void onDataChanged() {

    }

    @Override
    public boolean isEmpty() {
        // Returns the inflated flag; showLoading and loadTopAd use this as their gate for view
        // work.
        return inflated;
    }

    /**
     * Opens selection for a given song list first, else for the album, artist, playlist, genre or
     * folder source, where the folder is fetched through the GreenDao helper by its id. Without a
     * type, or with no matching source, it selects just the given song, which is null when started
     * from the toolbar button. The fragment is added over the activity's content view.
     */
    void showSongSelection(Song song) {
        Bundle bundle = getArguments();
        SongSelectionFragment songSelectionFragment;
        // Without a list type this is the full song list, not one of an album, artist, playlist, etc.
        if (getArguments() != null && getArguments().containsKey("EXTRA_SONG_LIST_TYPE")) {
            int type = bundle.getInt("EXTRA_SONG_LIST_TYPE");
            ArrayList<Song> songs = null;
            Parcelable mediaObject = null;
            // Found selected songs
            if (bundle.containsKey("EXTRA_SONG_LIST")) {
                songs = bundle.getParcelableArrayList("EXTRA_SONG_LIST");
            } else {
                // Found selected source as album, artist, playlist, genre, folder
                if (type == 1) {
                    mediaObject = bundle.getParcelable("EXTRA_ALBUM_OBJ");
                } else if (type == 2) {
                    mediaObject = bundle.getParcelable("EXTRA_ARTIST_OBJ");
                } else if (type == 3) {
                    mediaObject = bundle.getParcelable("EXTRA_PLAYLIST_OBJ");
                } else if (type == 4) {
                    mediaObject = bundle.getParcelable("EXTRA_GENRE_OBJ");
                } else if (type == 5) {
                    long folderId = bundle.getLong("EXTRA_FOLDER_ID");
                    mediaObject = ApplicationModule.getInstance().getGreenDaoHelper().getFolder(folderId);
                }
            }
            if (songs != null) {
                // The selection fragment gets a copy of the stored list.
                songSelectionFragment = SongSelectionFragment.newInstanceForSongs(new ArrayList<>(songs), song);
            } else if (mediaObject != null) {
                songSelectionFragment = SongSelectionFragment.newInstanceForSource(mediaObject, song);
            } else {
                songSelectionFragment = SongSelectionFragment.newInstanceForSong(song);
            }
        } else {
            songSelectionFragment = SongSelectionFragment.newInstanceForSong(song);
        }
        FragmentUtils.add(getBaseActivity().getSupportFragmentManager(), songSelectionFragment, android.R.id.content, false, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_songs;
    }

    @Override
    public void onViewInflated(View view, @Nullable Bundle savedInstanceState) {
        // Binding comes before attaching the presenter and before setup, since setup uses the
        // bound views.
        unbinder = ButterKnife.bind(this, view);
        presenter.attachView(this);
        setupFragmentView(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        // The presenter lives from onCreate; onViewInflated attaches it and onDestroyView detaches it.
        presenter = new SongListPresenter(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached and the title job disposed before the bound views are cleared.
        presenter.detachView();
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        if (rvSongs != null) rvSongs.stopScroll();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void setUserVisible(boolean isVisibleToUser) {
        // Each time the fragment becomes visible, showLoading reruns the empty-view and top-ad
        // checks, since both need userVisible.
        super.setUserVisible(isVisibleToUser);
        if (isVisibleToUser) {
            showLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The top ad is also tried again on each resume.
        loadTopAd();
    }
}
