/*
 * Lets the user pick songs and add them to a playlist or favorites, to the playing queue, or to
 * the audiobook list. The choice comes from the intent extras read at creation. The user switches
 * the source between all songs, albums, artists, media folders and a file browser.
 * AddSongPresenter loads the data and calls back into the show methods, which fill the shared
 * RecyclerView with one of five lazily created adapters. Picking an album, artist or folder opens
 * an AddSongFragment in the detail container, and presenter.isLoading() stays true until
 * resetContentFragment pops it. Typed search text goes through a debounced subject to the attached
 * adapter's filter, and the back key unwinds the detail pane, the selection and then the browser
 * path stack.
 */
package com.obralix.music.ui.playlist.addsong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.add_from_artist.list.selection.ItemArtistSelectionAdapter;
import com.obralix.music.ui.album.list.selection.ItemAlbumSelectionAdapter;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.folder.list.selection.ItemFolderSelectionAdapter;
import com.obralix.music.ui.folder.tree.selection.FileSelectionAdapter;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.songs.selection.ItemSongSelectionAdapter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.base.PlaybackActivity;
import app.album.AlbumMenu;
import app.event.Event;
import app.event.EventType;
import app.songlist.SongMenu;
import app.util.FeatureGate;
import app.util.SongUtils;
import adsmanager.AdManager;
import ads.FirebaseEventTracker;
import artistmenu.ArtistMenu;
import dialog.DialogUtils;
import folder2.FolderMenuHelper;
import ui.audiofilter.AudioFilterPopup;
import ui.audiofilter.AudioFilterType;
import ui.audiofilter.FilterSelectListener;
import common.AddSongViewListener;
import app.source.QueueSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class AddAudioBookActivity extends PlaybackActivity implements AddSongViewListener,
        ItemArtistSelectionAdapter.ArtistSelectionListener, ItemAlbumSelectionAdapter.AlbumSelectionListener,
        ItemSongSelectionAdapter.SongSelectionListener, ItemFolderSelectionAdapter.OnSelectionListener,
        FilterSelectListener, app.ui.callback.FileItemListener, FileSelectionAdapter.OnSelectionListener, Filter.FilterListener {
    @BindView(R.id.container)
    View container;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.layoutSearch)
    ViewGroup layoutSearch;
    @BindView(R.id.ll_info)
    ViewGroup llInfo;
    @BindView(R.id.rl_actions)
    ViewGroup containerAction;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.ll_banner_bottom)
    ViewGroup llBannerBottom;
    @BindView(R.id.btnClear)
    ImageView ivClear;
    @BindView(R.id.tv_group_path)
    TextView tvPath;
    @BindView(R.id.tv_group_name)
    TextView tvName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_save)
    ImageView ivSave;
    @BindView(R.id.iv_sort)
    ImageView ivSort;
    @BindView(R.id.rv_add_audio)
    RecyclerView rvAddAudio;
    @BindView(R.id.checkbox)
    CheckBox checkAll;
    @BindView(R.id.et_search)
    EditText edtSearch;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.ll_type)
    View anchorView;
    @BindView(R.id.ll_check_all)
    ViewGroup llCheckAll;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Intent extra key for the target source. start() writes the QueueSource as its toString()
     * value and readSongTypeFromIntent() turns it back with QueueSource.valueOf, so the two must
     * stay matched.
     */
    public static String extraAddSongType = "EXTRA_ADD_SONG_TYPE";
    /**
     * Target used when the intent carries no type extra. It decides in addSelectedSongs whether
     * songs go to the queue or to the audiobook list, and it is passed to every AddSongFragment.
     */
    private QueueSource addSongType = QueueSource.AUDIO_BOOK;
    private AddSongPresenter presenter;

    private ItemSongSelectionAdapter songAdapter;
    private ItemFolderSelectionAdapter folderAdapter;
    private ItemAlbumSelectionAdapter albumAdapter;
    private ItemArtistSelectionAdapter artistAdapter;
    private FileSelectionAdapter fileAdapter;

    private SongMenu songPresenter;
    private AlbumMenu albumPresenter;
    private ArtistMenu artistPresenter;
    private FolderMenuHelper folderPresenter;
    private Context context;
    private AudioFilterPopup songTypeMenu;
    /**
     * Album, Artist or Folder whose detail fragment is open. scrollToSelectedItem and
     * syncSongsFromFragment use it, and resetContentFragment sets it back to null.
     */
    private Object selectedItem;
    /**
     * Songs of the open group. showContentFragment replaces it with a fresh copy, and
     * syncSongsFromFragment refills that same list in place, so holders of the reference from
     * getSongs() see reloads.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Created in setupSearch; the text watcher checks it for null before pushing text.
     */
    private io.reactivex.subjects.PublishSubject<String> searchSubject;

    /**
     * Only a Playlist object is forwarded as an extra; any other objSelected is ignored and only
     * the type is sent.
     */
    public static void start(Context context, Object objSelected, QueueSource typeSelected) {
        Intent starter = new Intent(context, AddAudioBookActivity.class);
        if (objSelected instanceof Playlist) {
            starter.putExtra("EXTRA_PLAYLIST_OBJ", (Playlist) objSelected);
        }
        starter.putExtra(extraAddSongType, typeSelected.toString());
        context.startActivity(starter);
    }

    /**
     * Attempts to navigate back in the file browser.
     *
     * @return true if there was a previous folder to navigate back to
     */
    private boolean goBackInBrowser() {
        // Only the file browser has a back history, and the root entry at the bottom of the stack
        // is never popped, so a stack of size 1 falls through and returns false.
        if (presenter != null
                && presenter.getCurrentType() == AudioFilterType.BROWSER_FILE
                && presenter.getPathStack().size() > 1) {
            if (rvAddAudio != null) {
                // Stops any fling before the adapter's data is swapped under it.
                rvAddAudio.stopScroll();
            }
            // Popping exposes the parent folder, and loadByType reloads it. The parent keeps the
            // scroll position stored by onItemAction, which restoreScrollPosition applies when the
            // list is rebuilt.
            presenter.getPathStack().pop();
            presenter.loadByType(AudioFilterType.BROWSER_FILE, true);
            if (fileAdapter != null) {
                fileAdapter.notifyDataSetChanged();
            }
            updateSelectionTitle();
            // The folder header is hidden here; refreshSongList shows it again if the parent is
            // itself below the root.
            if (llInfo != null) llInfo.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Clears the check state of the adapter currently shown in the list.
     */
    private void clearAdapterCheckState() {
        if (rvAddAudio != null) {
            // Only the adapter attached to the list is cleared; adapters of other modes keep their
            // checks, which hasAnyAdapterItems still counts.
            RecyclerView.Adapter adapter = rvAddAudio.getAdapter();
            if (adapter instanceof ItemSongSelectionAdapter) {
                ((ItemSongSelectionAdapter) adapter).clearSelection(false);
            } else if (adapter instanceof ItemArtistSelectionAdapter) {
                ((ItemArtistSelectionAdapter) adapter).clearSelection(false);
            } else if (adapter instanceof ItemAlbumSelectionAdapter) {
                ((ItemAlbumSelectionAdapter) adapter).clearSelection(false);
            } else if (adapter instanceof ItemFolderSelectionAdapter) {
                ((ItemFolderSelectionAdapter) adapter).clearSelection(false);
            } else if (adapter instanceof FileSelectionAdapter) {
                ((FileSelectionAdapter) adapter).deselectAll(false);
            }
        }
    }

    /**
     * The click lands on the ll_check_all row rather than on the box, so the box is flipped by
     * hand first and its new state picks select or deselect. Only songs and file-browser modes
     * react; in other modes only the box flips.
     */
    private void onCheckAllClicked() {
        checkAll.setChecked(!checkAll.isChecked());
        switch (presenter.getCurrentType()) {
            case SONGS:
                if (songAdapter != null) {
                    if (checkAll.isChecked()) {
                        // Selects every row in the adapter and hands the presenter's full song
                        // list over as selected.
                        songAdapter.toggleSelectAll();
                        presenter.onSongsSelected(presenter.getSongs());
                    } else {
                        songAdapter.deselectAll();
                        presenter.onSongsDeselected(presenter.getSongs());
                    }
                }
                break;
            case BROWSER_FILE:
                if (fileAdapter != null) {
                    if (checkAll.isChecked()) {
                        fileAdapter.selectAll();
                        // In the browser the song list comes from the file adapter, so only songs
                        // in the open folder are selected.
                        presenter.onSongsSelected(fileAdapter.getAllSongs());
                    } else {
                        fileAdapter.deselectAll(true);
                        presenter.onSongsDeselected(fileAdapter.getAllSongs());
                    }
                }
                break;
        }
    }

    /**
     * Finalizes song selection and adds chosen songs to the target playlist, queue or audiobook.
     * Delegates to {@link #addSelectedSongs(List)} after retrieving the appropriate song list
     * from the active root adapter or the detail fragment.
     */
    private void saveSelection() {
        // presenter.isLoading() is set true while a detail fragment is shown, so the fragment's
        // picks win over the root adapters. Otherwise song mode uses the song adapter, and any
        // other mode falls back to the file adapter if one was created.
        List<Song> listSongs = new ArrayList<>();
        if (presenter.isLoading()) {
            listSongs = getFragmentSelectedSongs();
        } else {
            if (presenter.getCurrentType() == AudioFilterType.SONGS && songAdapter != null) {
                listSongs = songAdapter.getSelectedSongs();
            } else if (fileAdapter != null) {
                listSongs = fileAdapter.getSelectedSongs();
            }
        }
        addSelectedSongs(listSongs);
    }
    private void showSongTypeMenu() {
        // The popup is built once, anchored to the type selector row, and reports choices to
        // onSelected.
        if (songTypeMenu == null) {
            songTypeMenu = new AudioFilterPopup(context, anchorView, AudioFilterType.SONGS, this);
        }
        songTypeMenu.show();
    }

    private void showSortMenu() {
        // An open detail fragment takes priority and sorts its own songs. The local name presenter
        // shadows the AddSongPresenter field only inside this branch.
        if (getContentFragment() != null) {
            SongMenu presenter = getContentSongPresenter();
            if (presenter != null) {
                presenter.showSortDialog(false);
            }
        } else {
            // Each sort helper is created on first use and reused. BROWSER_FILE has no case, so
            // sort does nothing in the file browser; updateSelectionTitle also hides the sort
            // button there.
            switch (presenter.getCurrentType()) {
                case ALBUM:
                    if (albumPresenter == null) {
                        albumPresenter = new AlbumMenu(this);
                    }
                    albumPresenter.showSortDialog();
                    break;
                case ARTIST:
                    if (artistPresenter == null) {
                        artistPresenter = new ArtistMenu(this);
                    }
                    artistPresenter.showSortDialog();
                    break;
                case FOLDER_MEDIA:
                    if (folderPresenter == null) {
                        folderPresenter = new FolderMenuHelper(this);
                    }
                    folderPresenter.showSortMenu();
                    break;
                case SONGS:
                    if (songPresenter == null) {
                        songPresenter = new SongMenu(this, disposables);
                    }
                    songPresenter.showSortDialog(false);
                    break;
            }
        }

    }

    /**
     * Returns the current detail (content) fragment, or null if none is present.
     */
    private AddSongFragment getContentFragment() {
        // The detail pane is whatever fragment sits in R.id.content_detail. Any fragment that is
        // not an AddSongFragment counts as none.
        Fragment f = getSupportFragmentManager()
                .findFragmentById(R.id.content_detail);
        if (f instanceof AddSongFragment) {
            return (AddSongFragment) f;
        }
        return null;
    }

    /**
     * Returns the {@link SongMenu} presenter from the current detail fragment,
     * or null if none is active.
     */
    private SongMenu getContentSongPresenter() {
        AddSongFragment fragment = getContentFragment();
        // The fragment's menu is used only once it is resumed; a fragment still being attached
        // yields null, and showSortMenu then does nothing.
        if (fragment != null && fragment.isResumed()) {
            return fragment.getSongMenuPresenter();
        }
        return null;
    }

    /**
     * Returns the selected songs from the current detail fragment, or an empty list.
     */
    private List<Song> getFragmentSelectedSongs() {
        AddSongFragment fragment = getContentFragment();
        if (fragment != null) {
            return fragment.getSelectedSongs();
        }
        // Returns a new empty list when no detail is shown, so callers can call size() without a
        // null check.
        return new ArrayList<>();
    }


    private void readSongTypeFromIntent(Intent intent) {
        // Without the extra, addSongType keeps its AUDIO_BOOK default.
        if (intent == null) return;
        if (intent.hasExtra(extraAddSongType)) {
            addSongType = QueueSource.valueOf(intent.getStringExtra(extraAddSongType));
        }
    }

    /**
     * Returns true if any active root adapter has at least one selected item.
     */
    private boolean hasAnyAdapterItems() {
        // Checks every adapter created so far, including ones not attached right now. Any checked
        // item in any mode makes onBackPressed ask before leaving.
        if (songAdapter != null && songAdapter.getSelectedCount() > 0) return true;
        if (artistAdapter != null && artistAdapter.getSelectedCount() > 0) return true;
        if (albumAdapter != null && albumAdapter.getSelectedCount() > 0) return true;
        if (folderAdapter != null && folderAdapter.getSelectedCount() > 0) return true;
        return fileAdapter != null && fileAdapter.getSelectedCount() > 0;
    }

    // ---- Setup helpers ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before initViews uses them, the type is read before
        // initViews passes it to the presenter, and restoreBrowseStack needs the presenter that
        // initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio_book);
        ButterKnife.bind(this);
        context = this;
        readSongTypeFromIntent(getIntent());
        initViews();
        restoreBrowseStack(savedInstanceState);
        refreshContent();
        setupListeners();
        // The screen name is built from the target type and lowercased with Locale.ROOT so the
        // result does not depend on the device language.
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "add_song_to_" + addSongType.toString().toLowerCase(Locale.ROOT));
    }

    private void initViews() {
        // scrollToSelectedItem and restoreScrollPosition later cast this manager to
        // LinearLayoutManager.
        rvAddAudio.setLayoutManager(new WrapContentLinearLayoutManager(this));
        presenter = new AddSongPresenter(context);
        presenter.attachView(this);
        // The presenter is told the target and the optional playlist before reload(), since
        // addSelectedSongs later reads the playlist back from it.
        presenter.setSourceType(addSongType);
        if (getIntent().hasExtra("EXTRA_PLAYLIST_OBJ")) {
            Parcelable obj = getIntent().getParcelableExtra("EXTRA_PLAYLIST_OBJ");
            if (obj instanceof Playlist) {
                presenter.setPlaylist((Playlist) obj);
            }
        }
        updateTheme(container);
        presenter.reload();
        // setupSearch runs before setupListeners, so the subject already exists when the text
        // watcher is attached.
        setupSearch();
    }

    private void setupListeners() {
        // Toolbar up runs the same back logic as the hardware back key.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is pushed into the debounced subject rather than filtering at once.
                if (searchSubject != null && s != null) {
                    searchSubject.onNext(s.toString());
                }
                // An empty box passes false, and setCheckAllVisible also hides the row while a
                // query is active in a searchable mode. Typing therefore hides check-all there; it
                // shows only with text in file-browser mode, where search does not apply.
                setCheckAllVisible(!TextUtils.isEmpty(s));
            }
        });
        edtSearch.setOnEditorActionListener(this::onSearchEditorAction);
    }

    private void setupSearch() {
        // A burst such as "a", "ab", "abc" typed less than 300 ms apart gives one
        // applySearchFilter("abc") call. The subscription is added to the base class's
        // disposables, and errors only get logged.
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        // Debounced search input, filtered on the main thread
        disposables.add(searchSubject.debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(this::applySearchFilter,
                        AddAudioBookActivity::logError));
    }

    private void restoreBrowseStack(Bundle savedInstanceState) {
        // Nothing to restore on a fresh start; the presenter keeps the stack it built itself.
        if (savedInstanceState == null) return;
        @SuppressWarnings("unchecked")
        List<FileInfo> paths = (List<FileInfo>) savedInstanceState.getSerializable("STACK_PATHS");
        // Only a stack of at least two entries, the root plus one opened folder, is restored, the
        // same threshold onSaveInstanceState uses when writing it.
        if (paths != null && paths.size() >= 2) {
            Stack<FileInfo> stack = new Stack<>();
            stack.addAll(paths);
            presenter.setPathStack(stack);
        }
    }

    // ---- Click handlers ----

    @OnClick({R.id.btnClear, R.id.ll_type,
            R.id.ll_check_all, R.id.iv_sort, R.id.iv_save})
    public void onClickedView(View view) {
        // ButterKnife routes the five ids listed in @OnClick here.
        switch (view.getId()) {
            case R.id.ll_type:
                showSongTypeMenu();
                break;
            case R.id.iv_sort:
                showSortMenu();
                break;
            case R.id.iv_save:
                saveSelection();
                break;
            case R.id.ll_check_all:
                onCheckAllClicked();
                break;
            case R.id.btnClear:
                // Clearing the text goes through the text watcher, so the filter reruns with an
                // empty query and the clear button hides.
                edtSearch.setText("");
                break;
        }
    }

    /**
     * Whether a search query is entered while a searchable (non file-browser) mode is shown.
     */
    private boolean isSearchActive() {
        // The file browser is not filterable, so text left in the box never counts as a search
        // there.
        if (presenter == null || presenter.getCurrentType() == AudioFilterType.BROWSER_FILE) {
            return false;
        }
        return edtSearch != null && edtSearch.getText() != null
                && !TextUtils.isEmpty(edtSearch.getText().toString());
    }

    // ---- Local helpers ----

    /**
     * Handle toolbar navigation click → back.
     */
    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * Handle pull-to-refresh.
     */
    private void onRefresh() {
        // Pull-to-refresh opens the presenter's add-song dialog; refreshData turns the spinner off
        // once the presenter reloads.
        presenter.showAddSongDialog();
    }

    /**
     * Handle IME search action — hide keyboard.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes only the IME search action so the keyboard closes; other actions get false and
        // keep their default handling.
        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(edtSearch);
            return true;
        }
        return false;
    }

    /**
     * Generic {@link Throwable} logger for RxJava subscription errors.
     */
    private static void logError(Throwable throwable) {
        // Static so it can be used as a method reference in the Rx subscribe call.
        DebugLog.loge(throwable.getMessage());
    }

    // ---- Dialog callbacks ----

    /**
     * Resets the detail fragment once leaving it has been confirmed.
     */
    private void onContentFragmentPopped(AddSongFragment fragment) {
        // Called from the fragment's leave-confirmation callback once the user agrees to drop its
        // selection.
        resetContentFragment(fragment);
    }

    /**
     * Confirmed exit from the quit-selection dialog.
     * Goes back in the browser if possible, otherwise finishes the activity.
     */
    private void onQuitConfirmed(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // After confirming, the browser goes up one folder if it can; only at the root or in other
        // modes does the activity finish.
        if (!goBackInBrowser()) {
            finish();
        }
    }

    // ---- Actions ----

    private void closeContentFragment(boolean checkSelection) {
        // With checkSelection true and songs picked in the fragment, the fragment asks first and
        // resets only on confirmation. With false, as onSelected passes, it is dropped at once.
        AddSongFragment fragment = getContentFragment();
        if (fragment != null) {
            if (checkSelection && fragment.hasSelectedSongs()) {
                fragment.confirmLeaveSelection(() -> onContentFragmentPopped(fragment));
            } else {
                resetContentFragment(fragment);
            }
        }
    }

    /**
     * Adds the given songs to the target playlist or favorites, to the playing queue,
     * or hands them to the presenter for the audiobook list, depending on the target.
     */
    private void addSelectedSongs(List<Song> songIds) {
        // Nothing happens for an empty selection, so pressing save with no picks is a no-op.
        if (UtilsLib.isEmptyList(songIds)) return;
        Playlist _playlist = presenter.getPlaylist();
        // A playlist with a positive id takes priority over the target type. Its favorite flag
        // picks favorites or the named playlist, and each receiver gets its own copy of the list.
        if (_playlist != null && _playlist.getId() != null && _playlist.getId() > 0L) {
            if (!UtilsLib.isEmptyList(songIds)) {
                if (_playlist.getFavorite()) {
                    SongUtils.addSongsToFavorites(context, new ArrayList<>(songIds));
                } else {
                    SongUtils.addSongsToPlaylistSilently(context, new ArrayList<>(songIds), _playlist.getPlaylistName());
                }
                finish();
            }
        } else if (addSongType == QueueSource.PLAYING_QUEUE) {
            MusicPlayer.addToPlayingQueue(new ArrayList<>(songIds));
            SongUtils.showStringResourceToast(context, R.string.str_msg_add_songs_to_queue_ok, "as2plok");
            finish();
        } else {
            // add to audiobook
            presenter.addAudioBooks(songIds);
        }
    }

    private void applySearchFilter(String query) {
        if (rvAddAudio != null && edtSearch != null && ivClear != null) {
            // Only an attached FilterableListAdapter is filtered, so in browser mode the query is
            // ignored.
            if (rvAddAudio.getAdapter() instanceof FilterableListAdapter) {
                boolean isEmpty = TextUtils.isEmpty(query);
                ivClear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                // The list stays hidden until onFilterComplete calls updateEmptyState, which shows
                // it again when the filtered count is above zero.
                rvAddAudio.setVisibility(View.GONE);
                ((FilterableListAdapter) rvAddAudio.getAdapter()).applyFilter(query);
            }
        }
    }

    private void showQuitDialog() {
        // No dialog is built when the base class has no activity context.
        if (getActivityContext() != null) {
            DialogUtils.createBaseBuilder(getActivityContext())
                    .content(R.string.msg_quit_song_selection)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.str_ok)
                    .onPositive(this::onQuitConfirmed)
                    .build().show();
        }
    }

    private void showContentFragment(Fragment fragment, Object selectedObj, List<Song> all) {
        // The root list is hidden while the detail fragment covers the screen, and the presenter's
        // loading flag marks the detail as open for saveSelection, refreshSongList and
        // showContentFragment's counterpart, resetContentFragment.
        swipeRefreshLayout.setVisibility(View.GONE);
        presenter.setLoading(true);
        selectedItem = selectedObj;
        songs = all;
        // The fragment replaces anything in R.id.content_detail. resetContentFragment removes it
        // again with popBackStack.
        FragmentUtils.replace(getSupportFragmentManager(), fragment,
                R.id.content_detail, true);
        updateContentHeader(selectedObj);
    }

    // ---- Rendering ----

    private void refreshSongList() {
        // Any load, including the one after refreshData, ends the pull-to-refresh spinner.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        containerAction.setVisibility(View.VISIBLE);
        ivSave.setVisibility(View.VISIBLE);
        ivSort.setVisibility(View.VISIBLE);
        containerAction.setVisibility(View.VISIBLE);
        String entryMsg = "";
        switch (presenter.getCurrentType()) {
            case ALBUM:
                // Each adapter is built once and reused across mode switches. The search box text
                // is set as its filter before the data is loaded, so a query survives a reload.
                if (albumAdapter == null) {
                    albumAdapter = new ItemAlbumSelectionAdapter(context, new ArrayList<>(), this);
                    albumAdapter.setFilterListener(this);
                }
                albumAdapter.setFilterQuery(edtSearch.getText().toString());
                // Both branches refresh the data; the adapter is attached only when another one is
                // shown, so an attached adapter is not reset.
                if (rvAddAudio.getAdapter() instanceof ItemAlbumSelectionAdapter) {
                    albumAdapter.refreshList(presenter.getAlbums());
                } else {
                    albumAdapter.refreshList(presenter.getAlbums());
                    rvAddAudio.setAdapter(albumAdapter);
                }
                // Brings the album that was open in the detail pane back into view.
                scrollToSelectedItem();
                // The empty message tells a search with no hits apart from a library with no
                // items.
                entryMsg = isSearchActive()
                        ? context.getString(R.string.no_albums_found)
                        : context.getString(R.string.str_tab_album_no_artist);
                // The type selector is hidden while a detail fragment is open.
                anchorView.setVisibility(!presenter.isLoading() ? View.VISIBLE : View.GONE);
                break;
            case ARTIST:
                if (artistAdapter == null) {
                    artistAdapter = new ItemArtistSelectionAdapter(context, new ArrayList<>(), this);
                    artistAdapter.setFilterListener(this);
                }
                artistAdapter.setFilterQuery(edtSearch.getText().toString());
                if (rvAddAudio.getAdapter() instanceof ItemArtistSelectionAdapter) {
                    artistAdapter.refreshList(presenter.getArtists());
                } else {
                    artistAdapter.refreshList(presenter.getArtists());
                    rvAddAudio.setAdapter(artistAdapter);
                }

                scrollToSelectedItem();
                entryMsg = isSearchActive()
                        ? context.getString(R.string.no_artists_found)
                        : context.getString(R.string.str_tab_artist_no_artist);
                anchorView.setVisibility(!presenter.isLoading() ? View.VISIBLE : View.GONE);
                break;
            case FOLDER_MEDIA:
                if (folderAdapter == null) {
                    folderAdapter = new ItemFolderSelectionAdapter(context, new ArrayList<>(), this);
                    folderAdapter.setFilterListener(this);
                }
                folderAdapter.setFilterQuery(edtSearch.getText().toString());
                if (rvAddAudio.getAdapter() instanceof ItemFolderSelectionAdapter) {
                    folderAdapter.refreshList(presenter.getFolders());
                } else {
                    folderAdapter.refreshList(presenter.getFolders());
                    rvAddAudio.setAdapter(folderAdapter);
                }
                scrollToSelectedItem();
                entryMsg = isSearchActive()
                        ? context.getString(R.string.no_folders_found)
                        : context.getString(R.string.str_lbl_no_folders);
                anchorView.setVisibility(!presenter.isLoading() ? View.VISIBLE : View.GONE);
                break;
            case SONGS:
                if (songAdapter == null) {
                    // Unlike the other modes, the song adapter is attached on every call.
                    songAdapter = new ItemSongSelectionAdapter(context, this);
                    songAdapter.setFilterListener(this);
                    songAdapter.refreshList(presenter.getSongs());
                }
                songAdapter.setFilterQuery(edtSearch.getText().toString());
                songAdapter.refreshList(presenter.getSongs());
                rvAddAudio.setAdapter(songAdapter);
                entryMsg = isSearchActive()
                        ? context.getString(R.string.str_lbl_no_songs_found)
                        : context.getString(R.string.str_lbl_no_songs);
                anchorView.setVisibility(!presenter.isLoading() ? View.VISIBLE : View.GONE);
                break;
            case BROWSER_FILE:
                if (fileAdapter == null) {
                    // The activity serves as both the selection listener and the item-action
                    // listener for the file adapter.
                    fileAdapter = new FileSelectionAdapter(context, new ArrayList<>(), this, this);
                }
                fileAdapter.updateFiles(presenter.getFileInfos());
                rvAddAudio.setAdapter(fileAdapter);
                //restore current index
                restoreScrollPosition();
                // The browser uses the no-folders message whether or not text is in the search
                // box.
                entryMsg = context.getString(R.string.str_lbl_no_folders);
                int size = presenter.getPathStack().size();
                // Below the root, the top entry is the open folder. For example, after opening one
                // folder the size is 2 and entry 1 is that folder, whose name and path fill the
                // header.
                if (size > 1) {
                    FileInfo fileInfo = presenter.getPathStack().get(size - 1);
                    if (fileInfo != null) {
                        llInfo.setVisibility(View.VISIBLE);
                        tvName.setText(fileInfo.getName());
                        // A folder with an empty path shows only its name.
                        if (fileInfo.getPath().isEmpty()) {
                            tvPath.setVisibility(View.GONE);
                        } else {
                            tvPath.setVisibility(View.VISIBLE);
                            tvPath.setText(fileInfo.getPath());
                        }
                        // The same folder info is mirrored into the detail fragment's group
                        // header, if a fragment is present.
                        updateContentHeader(new Folder(fileInfo.getName(), fileInfo.getPath(), fileInfo.modifyTime));
                    }
                } else {
                    // At the root, the type selector returns, the folder header hides, and any
                    // detail fragment's check-all is turned off.
                    anchorView.setVisibility(View.VISIBLE);
                    llInfo.setVisibility(View.GONE);
                    AddSongFragment fragment = getContentFragment();
                    if (fragment != null) {
                        fragment.setCheckAllVisible(false);
                    }
                }
                break;
        }
        if (rvAddAudio.getAdapter() != null) {
            // The empty view takes over when the attached adapter has no rows, and the list is
            // shown again otherwise.
            updateEmptyState(rvAddAudio.getAdapter().getItemCount() == 0, entryMsg);
        }
        // The search bar is shown only for adapters that can filter, which hides it in the
        // browser.
        setSearchLayoutVisible(rvAddAudio.getAdapter() instanceof FilterableListAdapter);
    }

    private void scrollToSelectedItem() {
        // Stays -1 when nothing is selected or the group is not in its adapter; then no scroll
        // happens.
        int idx = -1;
        if (selectedItem instanceof Album) {
            idx = albumAdapter.indexOfAlbum((Album) selectedItem);
        } else if (selectedItem instanceof Artist) {
            idx = artistAdapter.indexOfArtist((Artist) selectedItem);
        } else if (selectedItem instanceof Folder) {
            idx = folderAdapter.indexOfFolder((Folder) selectedItem);
        }
        if (idx != -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvAddAudio.getLayoutManager();
            if (layoutManager != null) {
                // Scrolls the group row to 50 px below the top of the list.
                layoutManager.scrollToPositionWithOffset(idx, 50);
            }
        }
    }

    private void restoreScrollPosition() {
        Vector<FileInfo> paths = presenter.getPathStack();
        // The position and offset were stored by onItemAction before entering a subfolder. A
        // stored position of 0 means nothing to restore. lastElement() needs a non-empty stack.
        if (paths.lastElement().currentPosition != 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvAddAudio.getLayoutManager();
            if (layoutManager != null) {
                // For example, a folder tapped at position 12 whose row top was 340 px is scrolled
                // back to position 12 at 340 px.
                layoutManager.scrollToPositionWithOffset(presenter.getPathStack().lastElement().currentPosition, paths.lastElement().offsetPosition);
                // Both values are zeroed after use so the restore happens only once per return.
                paths.lastElement().currentPosition = 0;
                paths.lastElement().offsetPosition = 0;
            }
        }
    }

    private void updateEmptyState(final boolean isEmpty, String entryMsg) {
        if (isEmpty) {
            rvAddAudio.setVisibility(View.GONE);
            emptyAdView.setVisibility(View.VISIBLE);
            emptyAdView.setMessage(entryMsg);
            // The empty view carries an ad, shown only while the list is empty and removed once
            // items appear.
            emptyAdView.showAd();
        } else {
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.removeAd();
            rvAddAudio.setVisibility(View.VISIBLE);
        }
    }

    private void updateContentHeader(Object selectedObj) {
        // Hides the type selector whenever a group header is set, including from the browser path.
        anchorView.setVisibility(View.GONE);
        String title = "";
        String subTitle = "";

        // Album and artist give only a title; a folder also gives its path as subtitle; any other
        // object leaves both blank.
        if (selectedObj instanceof Album) {
            title = ((Album) selectedObj).getAlbumName();
        } else if (selectedObj instanceof Artist) {
            title = ((Artist) selectedObj).getArtistName();
        } else if (selectedObj instanceof Folder) {
            title = ((Folder) selectedObj).getName();
            subTitle = ((Folder) selectedObj).getPath();
        }

        AddSongFragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.setGroupInfo(title, subTitle);
        }
    }

    /**
     * Recomputes the toolbar count, the save and sort buttons and the check-all row from whichever
     * source owns the selection in the current mode.
     */
    private void updateSelectionTitle() {
        boolean isSelectAll = false;
        int itemCount = 0;
        int selectedCount = 0;
        // Check-all and sort are offered only when the attached adapter has at least one row.
        boolean isCheckAllAvailable = rvAddAudio.getAdapter() != null && rvAddAudio.getAdapter().getItemCount() > 0;
        String strAlia = "";
        switch (presenter.getCurrentType()) {
            case ALBUM:
            case ARTIST:
            case FOLDER_MEDIA:
                // Group modes count the songs picked in the detail fragment; with no fragment the
                // count stays 0.
                AddSongFragment fragment = getContentFragment();
                if (fragment != null) {
                    isSelectAll = fragment.isAllSelected();
                    itemCount = fragment.getSelectedSongs().size();
                    // The plural label is used only above one: 1 reads "1" with the singular
                    // label, and 0 also takes the singular label.
                    strAlia = itemCount > 1 ? context.getString(R.string.songs_selected) : context.getString(R.string.song_selected);
                } else {
                    strAlia = context.getString(R.string.song_selected);
                }
                break;
            case SONGS:
                if (songAdapter != null) {
                    selectedCount = songAdapter.getSelectedCount();
                    strAlia = selectedCount > 1 ? context.getString(R.string.songs_selected) : context.getString(R.string.song_selected);
                    itemCount = selectedCount;
                    isSelectAll = songAdapter.isAllSelected();
                }
                break;
            case BROWSER_FILE:
                if (fileAdapter != null) {
                    selectedCount = fileAdapter.getSelectedCount();
                    // The browser counts selected files and uses file labels instead of song
                    // labels.
                    strAlia = selectedCount > 1 ? context.getString(R.string.files_selected) : context.getString(R.string.file_selected);
                    itemCount = selectedCount;
                    isSelectAll = fileAdapter.isAllSelected();
                }
                break;
            default:
                strAlia = context.getString(R.string.song_selected);
                break;
        }

        AudioFilterType filterType = presenter.getCurrentType();
        // For example, three songs picked in song mode gives "3 " followed by the songs_selected
        // text.
        tvTitle.setText(String.format(Locale.getDefault(), "%d %s", itemCount, strAlia));
        boolean hasSelected = itemCount > 0;
        // Save is enabled only with a selection, and drawn at half opacity otherwise.
        ivSave.setEnabled(hasSelected);
        ivSave.setAlpha(hasSelected ? 1.0f : 0.5f);

        // Sort is never shown in the browser, which has no sort case in showSortMenu.
        boolean isSortVisible = isCheckAllAvailable && filterType != AudioFilterType.BROWSER_FILE;
        // Check-all is offered in songs mode. In browser mode it needs the presenter to report
        // songs in the folder.
        boolean isCheckAllVisible = isCheckAllAvailable && ((presenter.isBrowserHasSong() && filterType == AudioFilterType.BROWSER_FILE) || filterType == AudioFilterType.SONGS);
        ivSort.setVisibility(isSortVisible ? View.VISIBLE : View.GONE);
        // Keeps the box in step with the adapter, so deselecting one row after select-all unchecks
        // it.
        checkAll.setChecked(isSelectAll);

        setCheckAllVisible(!isSearchActive() && isCheckAllVisible);
    }

    private void setCheckAllVisible(boolean visible) {
        if (llCheckAll != null) {
            // A true request is still overridden while a search is active, so check-all never
            // appears next to a filtered list.
            llCheckAll.setVisibility(visible && !isSearchActive() ? View.VISIBLE : View.GONE);
        }
    }

    private void setSearchLayoutVisible(boolean visible) {
        if (layoutSearch != null) {
            layoutSearch.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ---- AddSongViewListener (presenter-level) ----


    @Override
    public void onAudioBooksAdded(List<Song> addedSongs) {
        // The presenter has stored the audiobooks. Other screens learn of it through the EventBus
        // event, and the activity closes.
        SongUtils.showStringResourceToast(context, R.string.str_msg_add_song_to_playlist_ok, "as2plok");
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event(EventType.ADD_AUDIO_SUCCESS));
        finish();
    }

    @Override
    public void showSongs(List<Song> songs) {
        // Check-all visibility is set from this list first; updateSelectionTitle then recomputes
        // it from the attached adapter.
        setCheckAllVisible(!UtilsLib.isEmptyList(songs));
        // The list arguments of the show methods are unused; refreshSongList reads the data back
        // from the presenter.
        refreshSongList();
        updateSelectionTitle();
        // After each reload the open detail fragment, if any, is given the fresh group contents.
        syncSongsFromFragment();
    }

    @Override
    public void showFolders(List<Folder> folders) {
        refreshSongList();
        updateSelectionTitle();
        syncSongsFromFragment();
    }

    @Override
    public void showAlbums(List<Album> albums) {
        refreshSongList();
        updateSelectionTitle();
        syncSongsFromFragment();
    }
    @Override
    public void showArtists(List<Artist> artists) {
        refreshSongList();
        updateSelectionTitle();
        syncSongsFromFragment();
    }

    @Override
    public void showFileInfos(List<FileInfo> files, boolean flag) {
        // File listings do not sync the detail fragment.
        refreshSongList();
        updateSelectionTitle();
    }

    @Override
    public void refreshData() {
        swipeRefreshLayout.setRefreshing(false);
        // Reloads the current mode with false as the second argument, where type switches and
        // browser navigation pass true.
        presenter.loadByType(presenter.getCurrentType(), false);
    }

    /**
     * Refills {@link #songs} from the reloaded data of the group opened in the detail
     * fragment, then notifies the fragment.
     */
    public void syncSongsFromFragment() {
        AddSongFragment fragment = getContentFragment();
        // Without an open detail fragment there is nothing to refresh.
        if (fragment == null) {
            return;
        }
        switch (presenter.getCurrentType()) {
            case FOLDER_MEDIA:
                // Folders are matched by id and artists and albums by name. If the group is no
                // longer found, songs keeps its old contents.
                if (folderAdapter != null && selectedItem instanceof Folder) {
                    Folder updated = folderAdapter.findById(((Folder) selectedItem).getId());
                    if (updated != null) {
                        songs.clear();
                        songs.addAll(updated.songIncludeList);
                    }
                }
                break;
            case ARTIST:
                if (artistAdapter != null && selectedItem instanceof Artist) {
                    Artist updated = artistAdapter.findArtistByName(((Artist) selectedItem).getArtistName());
                    if (updated != null) {
                        songs.clear();
                        songs.addAll(updated.songs);
                    }
                }
                break;
            case ALBUM:
                if (albumAdapter != null && selectedItem instanceof Album) {
                    Album updated = albumAdapter.findAlbumByName(((Album) selectedItem).getAlbumName());
                    if (updated != null) {
                        songs.clear();
                        songs.addAll(updated.songs);
                    }
                }
                break;
            default:
                break;
        }
        // stopLoading is called whenever a fragment exists, even if no matching group was found.
        fragment.stopLoading();
    }

    // ---- Selection callbacks ----

    @Override
    public void onSelectionCountChanged(int count) {
        // Every selection callback below ends in updateSelectionTitle, so the toolbar count always
        // follows the latest change.
        updateSelectionTitle();
    }

    public void onSongToggled(Song song, int position) {
        updateSelectionTitle();
    }

    @Override
    public void onSelected(AudioFilterType type) {
        // Switching type drops the open detail pane without asking, and its selection is lost.
        AddSongFragment fragment = getContentFragment();
        if (fragment != null) {
            closeContentFragment(false);
        }
        // The check state of the adapter still attached is cleared before loadByType swaps the
        // list.
        clearAdapterCheckState();
        presenter.setCurrentType(type);
        setCheckAllVisible(type == AudioFilterType.SONGS && !UtilsLib.isEmptyList(presenter.getSongs()));
        setSearchLayoutVisible(type != AudioFilterType.BROWSER_FILE);
        // The list stays hidden until refreshSongList and updateEmptyState show it for the new
        // mode.
        rvAddAudio.setVisibility(View.GONE);
        switch (type) {
            case ALBUM:
                tvType.setText(context.getString(R.string.all_album));
                break;
            case ARTIST:
                tvType.setText(context.getString(R.string.all_artist));
                break;
            case FOLDER_MEDIA:
                tvType.setText(context.getString(R.string.all_media_folder));
                break;
            case SONGS:
                tvType.setText(context.getString(R.string.all_songs));
                break;
            case BROWSER_FILE:
                tvType.setText(context.getString(R.string.browse_file));
                break;
        }
        // true is passed as on every explicit navigation; refreshData passes false.
        presenter.loadByType(type, true);
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void onSongChecked(Song song, int position) {
        // Here the flag is read as the state before this tap, so a selected song is deselected.
        if (song.isCheckBoxSelected) {
            presenter.onSongDeselected(song);
        } else {
            presenter.onSongSelected(song);
        }
        updateSelectionCount(position);
    }

    @Override
    public void onAlbumCheckChanged(Album data, int position) {
        setSearchLayoutVisible(false);
        // Opening a group hides search and shows a detail fragment with a copy of the album's
        // songs.
        showContentFragment(AddSongFragment.newInstance(data, addSongType), data, new ArrayList<>(data.songs));
    }

    @Override
    public void onSongSelectionChanged(Song song, int position) {
        // Here the flag is read as the new state after the change, the reverse of onSongChecked.
        if (song != null) {
            updateSelectionTitle();
            if (song.isCheckBoxSelected) {
                presenter.onSongSelected(song);
            } else {
                presenter.onSongDeselected(song);
            }
        }
    }

    public void setActionsVisible(boolean visible) {
        ivSave.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The toolbar count is reset from the detail fragment's selection, which is 0 when no
        // fragment is shown.
        updateSelectionCount(getFragmentSelectedSongs().size());
    }

    public void updateSelectionCount(int numberSelected) {
        // For example, 2 gives "2" with the songs_selected text, and 1 or 0 gives the
        // song_selected text.
        String strAlia = numberSelected > 1 ? context.getString(R.string.songs_selected) : context.getString(R.string.song_selected);
        tvTitle.setText(String.format(Locale.getDefault(), "%d %s", numberSelected, strAlia));
        boolean hasSelected = numberSelected > 0;
        ivSave.setEnabled(hasSelected);
        ivSave.setAlpha(hasSelected ? 1.0f : 0.5f);
    }

    @Override
    public void onMusicServiceConnected() {
        super.onMusicServiceConnected();
        // Each player callback below redraws the attached adapter so its rows rebind against the
        // new player state.
        notifyAdapterChanged();
    }

    @Override
    public void onMusicServiceDisconnected() {
        super.onMusicServiceDisconnected();
        notifyAdapterChanged();
    }

    @Override
    public void onQueueChanged() {
        super.onQueueChanged();
        notifyAdapterChanged();
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        notifyAdapterChanged();
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
        notifyAdapterChanged();
    }

    @Override
    public void onRepeatModeChanged() {
        super.onRepeatModeChanged();
        notifyAdapterChanged();
    }

    @Override
    public void onShuffleModeChanged() {
        super.onShuffleModeChanged();
        notifyAdapterChanged();
    }

    protected void notifyAdapterChanged() {
        // Only the attached adapter is redrawn; adapters of other modes rebind when they are
        // attached again.
        if (rvAddAudio != null && rvAddAudio.getAdapter() != null) {
            rvAddAudio.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds in this order: close the detail pane, with a prompt if it has picks; else
        // ask before dropping any picks in any adapter; else go up one browser folder; else leave
        // the screen.
        if (getContentFragment() != null) {
            closeContentFragment(true);
        } else if (hasAnyAdapterItems()) {
            showQuitDialog();
        } else if (goBackInBrowser()) {
            // navigated back in browser, don't finish
        } else {
            super.onBackPressed();
        }
    }

    public void onSelectionUpdated(int count) {
        updateSelectionTitle();
    }

    @Override
    public void onItemSelected(Folder data, int position) {
        setSearchLayoutVisible(false);
        // Same as for albums, using the folder's song list.
        showContentFragment(AddSongFragment.newInstance(data, addSongType), data, new ArrayList<>(data.songIncludeList));
    }

    public void onSelectionSizeChanged(int count) {
        updateSelectionTitle();
    }

    public void onCheckedCountChanged(int count) {
        updateSelectionTitle();
    }

    public void onSelectedItemsChanged(int count) {
        updateSelectionTitle();
    }

    @Override
    public void onArtistChecked(Artist artist, int position) {
        setSearchLayoutVisible(false);
        // Same as for albums, using the artist's song list.
        showContentFragment(AddSongFragment.newInstance(artist, addSongType), artist, new ArrayList<>(artist.songs));
    }

    /**
     * Resets the content detail fragment: clears its song selection, restores the
     * root list UI and pops the fragment from the back stack.
     *
     * @param fragment the current content fragment, or null if it's not active
     */
    public void resetContentFragment(AddSongFragment fragment) {
        if (fragment != null) {
            // The fragment's picks are cleared before it is popped, so they are not counted
            // afterwards.
            fragment.clearSelection();
            fragment.setAllSelected(false);
        }
        llInfo.setVisibility(View.GONE);
        anchorView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // Clearing the loading flag returns saveSelection and the rest of the UI to the root
        // adapters.
        presenter.setLoading(false);
        selectedItem = null;
        clearAdapterCheckState();
        updateSelectionTitle();
        setSearchLayoutVisible(true);
        // Popping last removes the fragment added by showContentFragment.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the base class tears down, and any running scroll is
        // stopped first.
        presenter.detachView();
        if (rvAddAudio != null) {
            rvAddAudio.stopScroll();
        }
        super.onDestroy();
    }

    @Override
    public void refreshContent() {
        // The bottom banner is shown only on large screens and when the feature gate allows it.
        if (MainActivityBase.isLargeScreen && FeatureGate.isFeatureAvailable(this)) {
            AdManager.getInstance().showBanner(llBannerBottom);
        }
    }

    @Override
    public void onFilterComplete(int count) {
        updateSelectionTitle();
        String entryMsg = "";
        // BROWSER_FILE has no case and gets an empty message, since its adapter is not filtered.
        switch (presenter.getCurrentType()) {
            case ALBUM:
                entryMsg = isSearchActive()
                        ? context.getString(R.string.no_albums_found)
                        : context.getString(R.string.str_tab_album_no_artist);
                break;
            case ARTIST:
                entryMsg = isSearchActive()
                        ? context.getString(R.string.no_artists_found)
                        : context.getString(R.string.str_tab_artist_no_artist);
                break;
            case FOLDER_MEDIA:
                entryMsg = isSearchActive()
                        ? context.getString(R.string.no_folders_found)
                        : context.getString(R.string.str_lbl_no_folders);
                break;
            case SONGS:
                entryMsg = isSearchActive()
                        ? context.getString(R.string.str_lbl_no_songs_found)
                        : context.getString(R.string.str_lbl_no_songs);
                break;
        }
        // Zero matches show the empty view with the message chosen above; any match shows the list
        // again after applySearchFilter hid it.
        updateEmptyState(count == 0, entryMsg);
    }

    @Override
    public void onItemAction(View view, FileInfo fileInfo, int position) {
        // Stores the tapped position and the row's top pixel on the folder now on top, before any
        // new folder is pushed, so restoreScrollPosition can return to it.
        presenter.getPathStack().lastElement().currentPosition = position;
        presenter.getPathStack().lastElement().offsetPosition = view.getTop();
        // Only directories are entered; taps on files change nothing here.
        if (fileInfo.isDirectory) {
            updateSelectionTitle();
            fileAdapter.notifyDataSetChanged();
            // The tapped folder becomes the new top of the stack, and the reload lists it.
            presenter.getPathStack().push(fileInfo);
            presenter.loadByType(AudioFilterType.BROWSER_FILE, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save browser stack so we can restore correct path on config change
        if (presenter.getPathStack().size() >= 2) {
            outState.putSerializable("STACK_PATHS", presenter.getPathStack());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // This overload runs only for activities with persistable state, and it writes the same
        // browser stack into the regular bundle.
        if (presenter.getPathStack().size() >= 2) {
            outState.putSerializable("STACK_PATHS", presenter.getPathStack());
        }
    }

}
