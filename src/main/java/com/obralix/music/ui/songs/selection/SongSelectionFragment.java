/*
 * Shows a checkable list of songs, filters it by a debounced search box and applies bulk actions
 * to the checked songs: play, favourite, add to or remove from a playlist, delete, the multi-song
 * menu, or the blacklist. The static factories pack the song source into the arguments bundle;
 * onViewCreated either hands that bundle to SongListPresenter or asks it for a full reload, and
 * the presenter answers through showSongs. Typed text goes through searchSubject to filterSongs
 * and the adapter's filter, which reports back in onFilterComplete. Check changes arrive through
 * the selection callbacks and update the toolbar title, the select-all icon and the blacklist
 * button. Leaving with songs still checked goes through isReady, which asks for confirmation
 * first.
 */
package com.obralix.music.ui.songs.selection;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ads.FirebaseEventTracker;
import ads.RemoteAdsConfig;

import adsmanager.AdManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import app.base.PlaybackFragment;

import org.greenrobot.eventbus.EventBus;

import app.event.Event;
import app.event.EventType;

import app.listitem.TextItem;

import rx.AndroidSchedulers;

import app.playlist.PlaylistDefaults;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.subjects.PublishSubject;

import songselection.SongSelectionActions;

import app.songlist.SongCallbacks;
import app.songlist.SongListPresenter;
import app.songlist.SongMenu;

import io.reactivex.disposables.Disposable;

import app.util.SongUtils;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.obralix.music.ui.playlist.addsong.AddSongFragment;
import com.utility.DebugLog;

import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import playlistdialog.AddToPlaylistPresenter;

/**
 * Implements SongSelectionView so the presenter can drive it, and Filter.FilterListener so the
 * adapter can report the result count of each search.
 */
public class SongSelectionFragment extends PlaybackFragment implements SongSelectionView, Filter.FilterListener {

    /**
     * Only the ordinal is stored in the bundle, so BLACK is written and read back as 0; adding a
     * constant before it would change which stored value means the blacklist screen.
     */
    public enum ScreenType {BLACK}

    /**
     * Created and attached in onCreateView and detached in onDestroyView, so a new presenter
     * exists for each view.
     */
    protected SongListPresenter presenter;
    /**
     * Holds the songs, their check state and the search filter; setupViews creates a new one each
     * time the view is created.
     */
    protected ItemSongSelectionAdapter adapter;
    /**
     * Created in setupSearchDebounce, which runs after setupViews, so the text watcher null-checks
     * it; edits made before it exists are not forwarded.
     */
    private PublishSubject<String> searchSubject;
    /**
     * Built on the first "add to" click and reused after that, sharing the fragment's disposables.
     */
    private AddToPlaylistPresenter addToPlaylistPresenter;
    private SongMenu songMenuPresenter;
    /**
     * Set only by applyPlaylistActions from EXTRA_PLAYLIST_OBJ and otherwise null; it is the
     * playlist excluded from "add to" and the one songs are removed from.
     */
    private Playlist playlist;
    /**
     * Kept so a second tap cannot open another remove confirmation while one is showing.
     */
    private MaterialDialog dialog;

    private Unbinder unbinder;

    /**
     * ButterKnife fills these bound views in onCreateView and clears them in onDestroyView, so
     * callbacks that can run later null-check them first.
     */
    @BindView(R.id.rl_actions)
    protected ViewGroup containerCheckAll;
    @BindView(com.utility.R.id.checkbox)
    protected CheckBox checkAll;
    @BindView(R.id.layoutSearch)
    protected ViewGroup layoutSearch;
    @BindView(R.id.tv_group_name)
    protected TextView tvName;
    @BindView(R.id.tv_group_path)
    protected TextView tvPath;
    @BindView(R.id.rv_items)
    protected RecyclerView rvItems;

    @BindView(R.id.ll_check_all)
    ViewGroup llCheckAll;
    @BindView(com.utility.R.id.container)
    ViewGroup container;
    @BindView(R.id.app_bar)
    ViewGroup appBar;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshSongs;
    @BindView(R.id.empty_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.native_ads_container)
    ViewGroup nativeAdsContainer;
    @BindView(R.id.ll_bottom_actions)
    ViewGroup containerBottom;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_favorites)
    View itemFavorites;
    @BindView(R.id.tv_unfavorite)
    View itemUnfavorite;
    @BindView(R.id.tv_add_to)
    View itemAddTo;
    @BindView(R.id.tv_remove_from)
    View itemRemoveFrom;
    @BindView(R.id.btnClear)
    ImageView ivClear;
    @BindView(R.id.et_search)
    EditText edtSearch;
    /**
     * Visibility matters beyond display: updateSelectAllIcon changes the icon only while this view
     * is visible.
     */
    @BindView(R.id.iv_select_all)
    AppCompatImageView ivSelectAll;
    @BindView(R.id.iv_main_bg)
    ImageView ivMainBackground;
    /**
     * Only touched when blacklistMode is on; see setBlacklistEnabled and setBlacklistVisible.
     */
    @BindView(R.id.btnAddToBlackList)
    View btnAddToBlackList;

    /**
     * Path of the song to pre-check and scroll to; an empty string means none, and
     * scrollToPosition resets it so later reloads do not jump again.
     */
    private String selectedSongPath = "";
    /**
     * True only when EXTRA_SCREEN_TYPE equals the BLACK ordinal; it hides the bottom action bar
     * and turns on blacklist button handling.
     */
    private boolean blacklistMode;
    /**
     * True whenever the duplicate key is present in the arguments; the boolean stored under it is
     * not read.
     */
    private boolean fromDuplicateSong;
    /**
     * Reset for each new view and set in showSongs; showEmptyState does nothing until it is true,
     * so the empty view cannot appear before the first result.
     */
    private boolean songsLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_selection, container, false);
        // Binding must come first, because loadNativeAds and updateTheme below use the bound
        // views.
        unbinder = ButterKnife.bind(this, view);
        presenter = new SongListPresenter(getContext());
        presenter.attachView(this);
        songsLoaded = false;
        loadNativeAds();
        getBaseActivity().updateTheme(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any fling before unbinding so the list does not keep scrolling against a detached
        // adapter.
        if (rvItems != null) rvItems.stopScroll();
        // Detaching keeps the presenter from calling showSongs and similar methods after the views
        // have been unbound.
        presenter.detachView();
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "songs_selection");

        // Read before setupViews, which uses it to lock pull-to-refresh and set the empty message.
        fromDuplicateSong = getArguments() != null && getArguments().containsKey("EXTRA_IS_FROM_DUPLICATE_SONG");

        // Check if selected song path exists
        if (getArguments() != null && getArguments().containsKey("EXTRA_SELECTED_SONG_PATH")) {
            selectedSongPath = getArguments().getString("EXTRA_SELECTED_SONG_PATH");
        }

        // Check if is blacklist screen
        if (getArguments() != null && getArguments().containsKey("EXTRA_SCREEN_TYPE")) {
            // For example, newInstanceForScreen(BLACK) stores 0; reading 0 back gives true, and
            // the presenter is told to ignore song duration for this screen.
            boolean blackScreen = getArguments().getInt("EXTRA_SCREEN_TYPE") == ScreenType.BLACK.ordinal();
            this.blacklistMode = blackScreen;
            presenter.setIgnoreSongDuration(blackScreen);
        }

        // Runs after the flags above are set, because it reads fromDuplicateSong and
        // blacklistMode.
        setupViews();

        // A bundle that names a source or list is passed to the presenter as-is. Bundles from
        // newInstanceForSong, newInstanceForScreen, or newInstanceForSource with an unmatched
        // source carry none of these keys, so they trigger a full reload instead.
        if (getArguments() != null
                && (getArguments().containsKey("EXTRA_SONG_LIST")
                || getArguments().containsKey("EXTRA_SONG_LIST_TYPE")
                || getArguments().containsKey(AddAudioBookActivity.extraAddSongType))) {
            presenter.setArguments(getArguments());
        } else {
            refreshSongs();
        }

        // Set up last, once the text watcher is already in place.
        setupSearchDebounce();
    }

    /**
     * Uses list type 0 and no duplicate flag.
     */
    public static SongSelectionFragment newInstanceForSongs(ArrayList<Song> songList, Song checkedSong) {
        return newInstanceForSongList(songList, 0, checkedSong);
    }

    /**
     * Same as newInstanceForSongs, but also records the duplicate-screen flag.
     */
    public static SongSelectionFragment newInstanceForDuplicateSongs(ArrayList<Song> songList, Song checkedSong, boolean isFromDuplicate) {
        return newInstanceForDuplicates(songList, 0, checkedSong, isFromDuplicate);
    }

    public static SongSelectionFragment newInstance(Bundle bundle) {
        SongSelectionFragment fragment = new SongSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the checked song's path is stored, so onViewCreated takes the full-reload branch.
     */
    public static SongSelectionFragment newInstanceForSong(Song checkedSong) {
        Bundle bundle = new Bundle();
        if (checkedSong != null) {
            bundle.putString("EXTRA_SELECTED_SONG_PATH", checkedSong.getData());
        }
        return newInstance(bundle);
    }

    public static SongSelectionFragment newInstanceForScreen(ScreenType screenType) {
        Bundle arguments = new Bundle();
        arguments.putInt("EXTRA_SCREEN_TYPE", screenType.ordinal());
        return newInstance(arguments);
    }

    /**
     * Maps the source class to list types 1 to 5 together with its parcelable; a Folder passes
     * only its id. A source of any other class, including null, adds no type key at all.
     */
    public static SongSelectionFragment newInstanceForSource(Object songSource, Song checkedSong) {
        Bundle arguments = new Bundle();

        if (songSource instanceof Album) {
            arguments.putInt("EXTRA_SONG_LIST_TYPE", 1);
            arguments.putParcelable("EXTRA_ALBUM_OBJ", (Album) songSource);
        } else if (songSource instanceof Artist) {
            arguments.putInt("EXTRA_SONG_LIST_TYPE", 2);
            arguments.putParcelable("EXTRA_ARTIST_OBJ", (Artist) songSource);
        } else if (songSource instanceof Playlist) {
            arguments.putInt("EXTRA_SONG_LIST_TYPE", 3);
            arguments.putParcelable("EXTRA_PLAYLIST_OBJ", (Playlist) songSource);
        } else if (songSource instanceof Genre) {
            arguments.putInt("EXTRA_SONG_LIST_TYPE", 4);
            arguments.putParcelable("EXTRA_GENRE_OBJ", (Genre) songSource);
        } else if (songSource instanceof Folder) {
            arguments.putInt("EXTRA_SONG_LIST_TYPE", 5);
            arguments.putLong("EXTRA_FOLDER_ID", ((Folder) songSource).getId());
        }

        if (checkedSong != null) {
            arguments.putString("EXTRA_SELECTED_SONG_PATH", checkedSong.getData());
        }
        return newInstance(arguments);
    }

    /**
     * The list type is always stored, so the presenter branch is taken even when songList is null
     * or could not be stored.
     */
    public static SongSelectionFragment newInstanceForSongList(ArrayList<Song> songList, int songListType, Song checkedSong) {
        Bundle arguments = new Bundle();
        arguments.putInt("EXTRA_SONG_LIST_TYPE", songListType);
        if (checkedSong != null) {
            arguments.putString("EXTRA_SELECTED_SONG_PATH", checkedSong.getData());
        }
        putSongList(arguments, songList);
        return newInstance(arguments);
    }

    public static SongSelectionFragment newInstanceForDuplicates(ArrayList<Song> songList, int songListType, Song checkedSong, boolean isFromDuplicate) {
        Bundle arguments = new Bundle();
        arguments.putInt("EXTRA_SONG_LIST_TYPE", songListType);
        if (checkedSong != null) {
            arguments.putString("EXTRA_SELECTED_SONG_PATH", checkedSong.getData());
        }
        putSongList(arguments, songList);
        arguments.putBoolean("EXTRA_IS_FROM_DUPLICATE_SONG", isFromDuplicate);
        return newInstance(arguments);
    }

    /**
     * A null list leaves the key absent. If storing it throws, the key is removed, so the
     * presenter never sees a partly written entry.
     */
    private static void putSongList(Bundle arguments, ArrayList<Song> songList) {
        if (arguments == null || songList == null) return;
        try {
            arguments.putParcelableArrayList("EXTRA_SONG_LIST", songList);
        } catch (Exception e) {
            e.printStackTrace();
            arguments.remove("EXTRA_SONG_LIST");
        }
    }

    private void setupViews() {
        // The fragment is passed as the adapter's callback target for clicks and check changes.
        adapter = new ItemSongSelectionAdapter(getContext(), this);
        adapter.setFilterListener(this);
        rvItems.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        rvItems.setAdapter(adapter);
        // Starts the title at "0 …selected" and disables the blacklist button before anything is
        // checked.
        onSelectionCountChanged(0);
        // Pull-to-refresh reloads through the presenter; the layout has already started its own
        // spinner.
        swipeRefreshSongs.setOnRefreshListener(this::reloadSongs);

        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        updateSelectAllIcon();
        applyPlaylistActions();

        if (fromDuplicateSong) {
            // The duplicate list comes from the caller, so a pull-to-refresh reload is switched
            // off.
            swipeRefreshSongs.setEnabled(false);
            emptyAdView.setMessage(getString(R.string.str_lbl_no_songs));
        }

        // Hidden until the first load; showEmptyState decides afterwards.
        emptyAdView.setVisibility(View.GONE);
        containerBottom.setVisibility(blacklistMode ? View.GONE : View.VISIBLE);

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchSubject != null && s != null) {
                    searchSubject.onNext(s.toString());
                }
                if (llCheckAll != null && s != null)
                    llCheckAll.setVisibility(TextUtils.isEmpty(s.toString()) ? View.VISIBLE : View.GONE);
            }
        });

        edtSearch.setOnEditorActionListener(this::onSearchEditorAction);
    }

    /**
     * Only the last text after 300 ms without typing is filtered: typing "r", "ro", "roc" quickly
     * gives one filterSongs("roc") call. Results are observed on the main thread because
     * filterSongs touches views.
     */
    private void setupSearchDebounce() {
        searchSubject = PublishSubject.create();
        disposables.add(searchSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::filterSongs, SongSelectionFragment::logError));
    }

    private void filterSongs(String query) {
        // The debounce can fire after the view is gone, so it returns when any needed view or the
        // adapter is missing.
        if (adapter == null
                || edtSearch == null
                || ivSelectAll == null
                || ivClear == null
                || rvItems == null) {
            return;
        }
        boolean isImportEmpty = TextUtils.isEmpty(query);
        ivClear.setVisibility(isImportEmpty ? View.GONE : View.VISIBLE);
        // Hides the list until onFilterComplete knows whether there are results.
        rvItems.setVisibility(View.GONE);
        // The adapter reports the result count to onFilterComplete through the listener set in
        // setupViews.
        adapter.applyFilter(query);
    }

    private void reloadSongs() {
        presenter.reloadSongs();
    }

    private void onNavigationClicked(View view) {
        getActivity().onBackPressed();
    }


    /**
     * Pressing the keyboard's search key only hides the keyboard and consumes the action;
     * filtering already follows the text watcher.
     */
    private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(edtSearch);
            return true;
        }
        return false;
    }

    /**
     * A favourite playlist swaps "favourite" for "unfavourite". Any other playlist that
     * PlaylistDefaults does not treat as special swaps "add to" for "remove from". A special
     * playlist that is not the favourite keeps the default buttons.
     */
    private void applyPlaylistActions() {
        if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
            playlist = getArguments().getParcelable("EXTRA_PLAYLIST_OBJ");
            if (playlist.getFavorite()) {
                itemFavorites.setVisibility(View.GONE);
                itemUnfavorite.setVisibility(View.VISIBLE);
            } else if (!PlaylistDefaults.isSpecialPlaylist(playlist)) {
                itemAddTo.setVisibility(View.GONE);
                itemRemoveFrom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns if the view is already unbound.
     */
    @Override
    public void onFilterComplete(int count) {
        if (emptyAdView == null
                || ivSelectAll == null
                || rvItems == null
                || edtSearch == null
                || adapter == null) return;

        boolean isImportEmpty = TextUtils.isEmpty(edtSearch.getText().toString());
        // Select-all is offered only for an unfiltered, non-empty list. For example, 3 hits for
        // "abc" show the list but hide select-all.
        setSelectAllVisible(count > 0 && isImportEmpty);
        if (count == 0) {
            // With 0 results the message depends on the query; see updateEmptyMessage.
            updateEmptyMessage();
            showEmptyState(true);
            rvItems.setVisibility(View.GONE);
        } else {
            showEmptyState(false);
            rvItems.setVisibility(View.VISIBLE);
        }
        // The title uses the adapter's selected count, so checked songs hidden by the filter are
        // still counted.
        toolbar.setTitle(String.format(
                "%s %s",
                adapter.getSelectedCount(),
                getString(R.string.lbl_songs_selected)
        ));
        updateSelectAllIcon();
    }

    @Override
    public void onSelectionCountChanged(int selectionCount) {
        // Also disables the blacklist button at zero, so it cannot act on nothing.
        toolbar.setTitle(String.format(
                "%s %s",
                selectionCount,
                getString(R.string.lbl_songs_selected)
        ));
        setBlacklistEnabled(selectionCount > 0);
        updateSelectAllIcon();
    }

    @Override
    public void onSongChecked(Song song, int selectedCount) {
        // Same updates as onSelectionCountChanged, driven by a single check toggle.
        toolbar.setTitle(String.format(
                "%s %s",
                selectedCount,
                getString(R.string.lbl_songs_selected)
        ));
        setBlacklistEnabled(selectedCount > 0);
        updateSelectAllIcon();
    }

    @Override
    public void showSongs(List<Song> songs) {
        hideLoading();

        // Set before showEmptyState below, which ignores calls until this flag is true.
        songsLoaded = true;

        // Songs whose path equals selectedSongPath are loaded already checked.
        adapter.setSongsWithSelection(songs, selectedSongPath);


        // The preference is written before the dialog opens, so the duplicate notice appears only
        // once.
        if (fromDuplicateSong && !PreferenceHelper.isShowDuplicateSongMessage(getContext())) {
            PreferenceHelper.setShowDuplicateSongMessage(getContext(), true);
            DialogUtils.showNoticeDialog(getContext(), getString(R.string.str_duplicate_songs), getString(R.string.str_msg_duplicate_song), getString(R.string.str_ok), (dialog, which) -> dismissDialog(dialog, which));
        }

        loadNativeAds();
        // Measured on the adapter after loading, which drives the empty message and the select-all
        // visibility.
        boolean isEmpty = adapter.getItemCount() == 0;
        if (isEmpty) updateEmptyMessage();
        // Uses selectedSongPath before scrollToPosition clears it.
        scrollToSelectedSong();
        setBlacklistVisible(songs.size() > 0);

        if (layoutSearch != null) layoutSearch.setVisibility(View.VISIBLE);
        if (rvItems != null) rvItems.setVisibility(View.VISIBLE);

        if (edtSearch != null) {
            boolean isImportEmpty = TextUtils.isEmpty(edtSearch.getText().toString());
            // While a query is typed, select-all keeps the visibility that onFilterComplete gave
            // it.
            if (isImportEmpty) {
                setSelectAllVisible(!isEmpty);
            }
        }

        showEmptyState(songs.isEmpty());

    }

    @Override
    public void refreshContent() {
        notifyAdapterChanged();
    }

    /**
     * Marks the list as busy with the refresh spinner rather than hiding views.
     */
    @Override
    public void hideContent() {
        if (swipeRefreshSongs != null) swipeRefreshSongs.setRefreshing(true);
    }

    @Override
    public void showLoading() {
        if (swipeRefreshSongs != null) swipeRefreshSongs.setRefreshing(true);
    }

    /**
     * Turns the spinner off only when it is running.
     */
    @Override
    public void hideLoading() {
        if (swipeRefreshSongs.isRefreshing()) {
            swipeRefreshSongs.setRefreshing(false);
        }
    }

    /**
     * Always reports empty, whatever the adapter holds.
     */
    @Override
    public boolean isEmpty() {
        return true;
    }


    /* Actions */

    @OnClick({
            R.id.btnAddToBlackList,
            R.id.tv_favorites,
            R.id.tv_delete,
            R.id.tv_add_to,
            R.id.tv_play,
            R.id.tv_more,
            R.id.tv_remove_from,
            R.id.iv_select_all,
            R.id.ll_check_all,
            R.id.tv_unfavorite,
            R.id.btnClear
    })
    public void onClicked(View view) {
        // Clearing the text fires the watcher, so the list is refiltered with "" after the
        // debounce delay.
        if (view.getId() == R.id.btnClear) {
            edtSearch.setText("");
            return;
        }

        // Every action except the two select-all controls needs at least one checked song;
        // otherwise it shows a toast and returns.
        if (!adapter.hasSelection()
                && view.getId() != R.id.iv_select_all
                && view.getId() != R.id.ll_check_all) {
            ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item));
            return;
        }

        switch (view.getId()) {
            case R.id.btnAddToBlackList:
                // Disables the button, then passes the checked songs to ExcludeHelper.
                setBlacklistEnabled(false);
                ExcludeHelper.excludeSongs2(getContext(), adapter.getSelectedSongs());
                break;
            case R.id.tv_favorites:
                // Copies the selection; the returned disposable is added to the fragment's
                // disposables.
                disposables.add(SongUtils.addSongsToFavorites(getContext(), new ArrayList<>(adapter.getSelectedSongs())));
                break;
            case R.id.tv_unfavorite:
            // Both buttons open the same confirmation and remove the checked songs from the
            // playlist field.
            case R.id.tv_remove_from:
                showRemoveFromPlaylistDialog();
                break;
            case R.id.tv_delete:
                SongUtils.showDeleteSongsDialog(getContext(), new ArrayList<>(adapter.getSelectedSongs()), null, "", (dialog, which) -> onDeleteConfirmed(dialog, which));
                break;
            case R.id.tv_add_to:
                // Returns early when SongUtils.canTriggerClick reports false, so the playlist
                // picker is not opened.
                if (!SongUtils.canTriggerClick()) {
                    return;
                }
                if (addToPlaylistPresenter == null) {
                    addToPlaylistPresenter = new AddToPlaylistPresenter(getBaseActivity(), disposables);
                }
                // Keeps the current playlist out of the picker; it is null when this screen did
                // not come from a playlist.
                addToPlaylistPresenter.setExcludedPlaylist(playlist);
                addToPlaylistPresenter.show(SongSelectionFragment::onPlaylistChosen, adapter.getSelectedSongs().toArray(new Song[0]));
                break;
            case R.id.tv_play:
                // Plays the checked songs in order from index 0, then clears the checks before
                // going back; with nothing checked, isReady does not ask for confirmation.
                MusicPlayer.playSongsInOrder(getContext(), new ArrayList<>(adapter.getSelectedSongs()), 0, true);
                adapter.selectAll(false);

                // Listeners on the duplicate screen learn through EventBus that playback started
                // from here.
                if (fromDuplicateSong)
                    EventBus.getDefault().post(new Event(EventType.PLAY_SONG_IN_DUPLICATE_SCREEN));

                getBaseActivity().onBackPressed();
                break;
            case R.id.tv_more:
                getSongMenuPresenter().showMultiSongMenu(new ArrayList<>(adapter.getSelectedSongs()), SongSelectionFragment::onMoreItemSelected);
                break;
            case R.id.ll_check_all:
            case R.id.iv_select_all:
                // Both controls toggle between all and none through the adapter.
                adapter.toggleSelectAll();
                break;

        }
    }

    @Override
    public void onSongLongClick(Song song, int index) {
        SongCallbacks.onSongAction(this, song, index);
    }

    @Override
    public void onSongClick(Song song, int index) {
        SongSelectionActions.onSongSelected(this, song, index);
    }

    @Override
    public void onSelectionChanged(int selectionCount) {
        SongCallbacks.onSongIndexAction(this, selectionCount);
    }

    @Override
    public void onSelectionCleared() {
        SongSelectionActions.onSelectionCleared(this);
    }

    @Override
    public void onSongOrderChanged() {
        SongCallbacks.onSongAction(this);
    }

    @Override
    public void onSongMoreClick(View view, Song selectedSong, int index) {
        SongSelectionActions.onSongViewSelected(this, view, selectedSong, index);
    }

    /**
     * Unlike reloadSongs, it starts the spinner itself, because no pull gesture did.
     */
    public void refreshSongs() {
        swipeRefreshSongs.setRefreshing(true);
        presenter.reloadSongs();
    }

    /**
     * @return boolean: True if back event was handled
     */
    @Override
    public boolean isReady() {
        try {
            if (adapter != null && adapter.hasSelection()) {
                confirmLeaveSelection(this::popBackStackIfAny);
                return true;
            }
        } catch (Exception e) {
        }
        return super.isReady();
    }

    /**
     * Does nothing when the fragment is detached or the back stack is empty.
     */
    protected void popBackStackIfAny() {
        if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Returns without a dialog when detached. The action runs only on the positive button; Cancel
     * just closes.
     */
    public void confirmLeaveSelection(Runnable action) {
        if (getContext() == null) {
            return;
        }
        DialogUtils.createBaseBuilder(getContext())
                .content(R.string.msg_quit_song_selection)
                .negativeText(R.string.cancel)
                .positiveText(R.string.str_ok)
                .onPositive((dialog, which) -> runConfirmedAction(action, dialog, which))
                .build()
                .show();
    }

    /**
     * The dialog and the pressed button are not needed, only the action.
     */
    private static void runConfirmedAction(Runnable action, MaterialDialog dialog, DialogAction which) {
        action.run();
    }

    /**
     * Shows the ad with the empty view and removes it when the view is hidden; ignored before the
     * first showSongs.
     */
    protected void showEmptyState(boolean isShow) {
        DebugLog.loge("showEmptyView: " + isShow);
        if (emptyAdView == null) return;
        if (songsLoaded) {
            if (isShow) {
                emptyAdView.setVisibility(View.VISIBLE);
                emptyAdView.showAd();
            } else {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.removeAd();
            }
        }
    }

    /**
     * With no query the tip text is shown. With a query, the duplicate screen shows "no songs" and
     * the others show "no songs found"; for example, a query of "xyz" on the normal screen gives
     * str_lbl_no_songs_found.
     */
    protected void updateEmptyMessage() {
        if (emptyAdView == null || getContext() == null) return;
        boolean hasSearchTerm = !TextUtils.isEmpty(edtSearch.getText().toString());
        String message = !hasSearchTerm ? getString(R.string.str_search_tip_txt) : fromDuplicateSong ? getString(R.string.str_lbl_no_songs) : getString(R.string.str_lbl_no_songs_found);
        emptyAdView.setMessage(message);
    }

    /**
     * Hides the toolbar, the app bar, the background and the bottom actions, and makes the
     * container transparent.
     */
    protected void hideHeaderViews() {
        toolbar.setVisibility(View.GONE);
        appBar.setVisibility(View.GONE);
        ivMainBackground.setVisibility(View.GONE);
        container.setBackgroundColor(Color.TRANSPARENT);
        containerBottom.setVisibility(View.GONE);
    }

    /**
     * Skipped when no path is pending. The index is computed on the io scheduler and the scroll
     * happens on the main thread.
     */
    private void scrollToSelectedSong() {
        if (TextUtils.isEmpty(selectedSongPath)) return;
        Disposable disposable = Single.fromCallable(this::findSelectedSongIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::scrollToPosition, DebugLog::loge);
        if (disposables != null)
            disposables.add(disposable);
    }

    private void notifyAdapterChanged() {
        if (rvItems != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the song paths and looks up selectedSongPath. With 20 songs and the match at 5, the
     * result is 9, which is below 19; with the match at 16, 20 is not below 19, so the result
     * falls back to 16. No match, or no songs, gives 0.
     */
    private Integer findSelectedSongIndex() {
        List<String> songs = new ArrayList<>();
        for (Song song : adapter != null ? adapter.getSongs() : new ArrayList<Song>()) {
            songs.add(song.getData());
        }
        int index = 0;
        if (!songs.isEmpty()) {
            int selectedIndex = songs.indexOf(selectedSongPath);
            if (selectedIndex >= 0) {
                // Scroll a few rows past the selected song unless that runs off the end of the list
                index = selectedIndex + 4;
                if (index >= songs.size() - 1) {
                    index = selectedIndex;
                }
            }
        }
        return index;
    }

    /**
     * Clearing the path means only the first load after opening scrolls to the song.
     */
    private void scrollToPosition(Integer index) {
        if (rvItems != null) rvItems.scrollToPosition(index);
        selectedSongPath = "";
    }

    /**
     * Built once. It takes the playlist and the list-type mode from the arguments when present.
     */
    private SongMenu getSongMenuPresenter() {
        if (songMenuPresenter == null) {
            songMenuPresenter = new SongMenu(getBaseActivity(), disposables);
            if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
                songMenuPresenter.setPlaylist((Playlist) getArguments().getParcelable("EXTRA_PLAYLIST_OBJ"));
            }
            if (getArguments() != null && getArguments().containsKey("EXTRA_SONG_LIST_TYPE")) {
                songMenuPresenter.setMode(getArguments().getInt("EXTRA_SONG_LIST_TYPE"));
            }
        }
        return songMenuPresenter;
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    private static void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {

    }

    /**
     * A null Single from SongUtils ends the call with no feedback. The work runs on io and reports
     * on the main thread.
     */
    private void removeSongsFromPlaylist() {
        Single<Boolean> rxActions = SongUtils.removeSongsFromPlaylistSingle(adapter.getSelectedSongs(), playlist);
        if (rxActions == null) {
            return;
        }
        rxActions.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so the removal is disposed with the fragment's other
                        // subscriptions.
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        // Only a favourite playlist triggers updateNotification after success.
                        if (playlist != null && playlist.getFavorite()) {
                            MusicPlayer.updateNotification();
                        }
                        ToastUtils.showLong(getString(R.string.msg_remove_songs_from_playlist_successfully));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs the error and shows the generic error toast.
                        DebugLog.loge(e);
                        ToastUtils.showLong(getString(R.string.msg_error_common));
                    }
                });
    }

    private static void onPlaylistChosen(final Playlist playlist) {

    }

    private static void onMoreItemSelected(View v, Dialog dialog, TextItem item, List songs) {
    }

    /**
     * Positive button of the remove confirmation.
     */
    private void onRemoveConfirmed(MaterialDialog dialog, DialogAction which) {
        removeSongsFromPlaylist();
    }

    private void showRemoveFromPlaylistDialog() {
        // Returns while a confirmation is still on screen, so double taps do not stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_remove_from_playlist)
                .content(R.string.lbl_confirm_remove_from_playlist)
                .negativeText(R.string.cancel)
                .positiveText(R.string.str_ok)
                .onPositive(this::onRemoveConfirmed)
                .build();

        // A failure to show is logged and not rethrown.
        try {
            dialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    private void loadNativeAds() {
        try {
            // Ads load for every screen except AddSongFragment. There, they load only inside
            // BlacklistActivity or when the remote config flag is on. Errors are printed, not
            // thrown.
            if (!(SongSelectionFragment.this instanceof AddSongFragment)
                    || (getActivity() instanceof BlacklistActivity)
                    || RemoteAdsConfig.getSharedInstance().isUnusedFeatureEnabled()) {
                AdManager.getInstance().showNativeAd(nativeAdsContainer, SongSelectionFragment.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK handler of the one-time duplicate notice.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Only in blacklist mode: a disabled button is drawn at half opacity, 0.5 instead of 1.
     */
    private void setBlacklistEnabled(boolean enable) {
        if (btnAddToBlackList != null && this.blacklistMode) {
            btnAddToBlackList.setEnabled(enable);
            btnAddToBlackList.setAlpha(enable ? 1 : 0.5f);
        }
    }

    /**
     * In blacklist mode the button is hidden when the loaded list has no songs.
     */
    private void setBlacklistVisible(boolean enable) {
        if (btnAddToBlackList != null && this.blacklistMode) {
            btnAddToBlackList.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Changes the icon only while it is visible; a hidden icon keeps its old image until a later
     * call finds it visible.
     */
    protected void updateSelectAllIcon() {
        if (ivSelectAll != null && ivSelectAll.getVisibility() == View.VISIBLE) {
            if (adapter != null && adapter.isAllSelected()) {
                ivSelectAll.setImageResource(R.drawable.ic_toolbar_unselect);
            } else {
                ivSelectAll.setImageResource(R.drawable.ic_toolbar_selection);
            }
        }
    }

    /**
     * Returns if the view is already unbound.
     */
    private void setSelectAllVisible(boolean visible) {
        if (ivSelectAll != null)
            ivSelectAll.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
