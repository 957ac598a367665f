/*
 * Shows a browsable folder tree whose current location is a stack of FileInfo levels, from a root
 * at index 0 down to the folder on screen. Each move asks the FolderPresenter to load the top
 * path, and the presenter reports back through the FolderView callbacks, which run updateAdapter
 * to refill the list. Tapping a folder pushes a level, isReady pops one, and onFolderClick
 * rebuilds the whole stack from the folder's parents. When the arguments carry "FOLDER_PATH_SCAN",
 * the list runs in selection mode and keeps its checked paths in step with a parent
 * SelectFolderFragment. onCreateView must create the presenter before onViewCreated calls
 * initViews, which reads it and the bound views.
 */
package com.obralix.music.ui.folder.tree;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.main.MiniPlayerView;
import com.obralix.music.ui.settings.audio.scan.select_folder.SelectFolderFragment;
import com.utility.DebugLog;

import app.ApplicationModule;
import app.base.PlaybackActivity;
import app.songlist.SongCallbacks;
import app.songlist.SongItemListener;
import app.songlist.SongMenu;
import app.util.FeatureGate;
import app.util.ScreenNavigator;
import adsmanager.AdManager;
import folder2.FolderItemListener;
import folder2.FolderMenuHelper;
import folder.browse.FileBrowserFragment;
import folder.browse.FolderPresenter;
import folder.browse.FolderView;
import folder.browse.FileItemListener;

import storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class DirectoryFragment extends FileBrowserFragment implements FolderView, FileItemListener, SongItemListener, FolderItemListener {
    @BindView(R.id.rv_audio)
    RecyclerView rvFolder;
    @BindView(R.id.swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;
    @BindView(R.id.tv_current_path)
    TextView tvCurrentPath;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.root_container)
    ViewGroup rootView;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAds;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.fr_mini_player_container)
    FrameLayout frMiniPlayerContainer;

    /**
     * Unbinding nulls every bound view field, so methods that can run after onDestroyView check
     * views for null first.
     */
    private Unbinder unbinder;
    /**
     * Created anew in each onCreateView and detached in onDestroyView; its getFiles() list feeds
     * both the adapter and the songs list.
     */
    private FolderPresenter presenter;
    private FolderMenuHelper folderNavigator;
    private SongMenu songPlayer;

    private Context context;
    /**
     * Playable songs of the current folder, in list order, rebuilt on each updateAdapter; playback
     * calls start at songs.indexOf(...), which gives -1 for a song that is not in the list.
     */
    private final ArrayList<Song> songs = new ArrayList<>();

    /**
     * Top element is the folder on screen; each element also keeps the scroll position and offset
     * to restore when the user comes back to it. Not final because onViewCreated swaps in a
     * restored stack.
     */
    private Stack<FileInfo> pathStack = new Stack<>();
    private String currentTitle;
    /**
     * If set when onViewCreated runs, this folder is opened through onFolderClick and then
     * cleared.
     */
    private Folder pendingFolder = null;
    private MiniPlayerView miniPlayerView;

    /**
     * Seeds the stack only while it is empty, so a stack restored in onViewCreated is kept and its
     * top is loaded instead of a root.
     */
    private void initViews() {

        folderNavigator = new FolderMenuHelper(getBaseActivity());
        folderNavigator.setListener(disposables);
        songPlayer = new SongMenu(getBaseActivity(), disposables);

        // Selection mode (set by checkScanArguments): there is no back icon, and the single root
        // is either the scan path, when it equals internal storage, or the SD card root.
        if (!presenter.isScanSubFolders()) {
            presenter.setScanSubFolders(false);
            toolbar.setNavigationIcon(null);
            String scanPath = getArguments().getString("FOLDER_PATH_SCAN");

            if (StorageUtils.getInternalStoragePath().equals(scanPath)) {
                if (pathStack.size() == 0) {
                    pathStack.add(new FileInfo(scanPath, context.getString(R.string.storage)));

                    tvCurrentPath.setText(scanPath);
                }
                tvCurrentPath.setVisibility(View.VISIBLE);
                currentTitle = new File(scanPath).getName();
            } else {
                // Any scan path other than internal storage falls back to the SD card root, titled
                // with its last path segment.
                String root = StorageUtils.getSdCardPath(context);
                if (root != null) {
                    String name = new File(root).getName();
                    if (pathStack.size() == 0) {
                        pathStack.add(new FileInfo(root, name));
                        tvCurrentPath.setText(root);
                    }
                    currentTitle = name;
                }
            }
        } else {
            // Browse mode: with an SD card present the root is a "/" pseudo-level shown as the
            // storage label with the path line hidden, so both storages can sit below it.
            if (pathStack.size() == 0) {
                String root = StorageUtils.getSdCardPath(context);
                if (root != null) {
                    String name = new File(root).getName();
                    pathStack.add(new FileInfo("/", name));
                    currentTitle = context.getString(R.string.storage);
                    tvCurrentPath.setVisibility(View.GONE);
                } else {
                    // getDisplayPath only replaces "/", so this is the internal path plus a slash.
                    // File.getName ignores the trailing slash, so "/a/b/" would give the title
                    // "b".
                    String utf8Path = StorageUtils.getInternalStoragePath() + "/";
                    String path = getDisplayPath(utf8Path);
                    pathStack.add(new FileInfo(path, context.getString(R.string.storage)));

                    tvCurrentPath.setText(path);
                    tvCurrentPath.setVisibility(View.VISIBLE);
                    currentTitle = new File(path).getName();
                }
            }
        }
        // Results come back through showFiles, which refreshes the adapter.
        presenter.loadPath(pathStack.lastElement().getPath());

        swipeRefreshFolders.setOnRefreshListener(() -> {
            reloadCurrentFolder();
        });

        tvTitle.setText(currentTitle);

        tvTitle.setSelected(true);
        tvCurrentPath.setSelected(true);

        // Selection checkboxes are on only in selection mode, pre-filled from the parent's
        // selected paths when the parent is a SelectFolderFragment.
        adapter = new FileMemoryAdapter2(getContext(), presenter.getFiles(), this, this);
        adapter.setSelectionMode(!presenter.isScanSubFolders());

        if (getParentFragment() instanceof SelectFolderFragment) {
            adapter.setSelectedPaths(((SelectFolderFragment) getParentFragment()).getSelectedPaths());
        }

        rvFolder.setItemAnimator(new DefaultItemAnimator());
        rvFolder.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvFolder.setAdapter(adapter);
    }

    /**
     * Must run before anything reads isScanSubFolders, because the theme in onCreateView and the
     * root choice in initViews both depend on it.
     */
    private void checkScanArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey("FOLDER_PATH_SCAN")) {
                presenter.setScanSubFolders(false);
            }
        }
    }

    /**
     * Used by swipe-to-refresh; it reloads the level on top of the stack without changing the
     * stack.
     */
    private void reloadCurrentFolder() {
        presenter.loadPath(pathStack.lastElement().getPath());
    }

    private void onNavigationBack(View view) {
        getBaseActivity().onBackPressed();
    }

    /**
     * The empty bundle has no "FOLDER_PATH_SCAN", so a fragment made here opens in browse mode.
     */
    public static DirectoryFragment newInstance() {
        Bundle args = new Bundle();
        DirectoryFragment fragment = new DirectoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Content shown means loading is done, so the refresh spinner stops.
     */
    @Override
    public void showContent() {
        if (swipeRefreshFolders != null) {
            swipeRefreshFolders.setRefreshing(false);
        }
    }

    /**
     * Hiding content stands for loading in progress, shown by the swipe spinner.
     */
    @Override
    public void hideContent() {
        if (swipeRefreshFolders != null) {
            swipeRefreshFolders.setRefreshing(true);
        }
    }

    /**
     * Shows the empty-state ad view and loads its ad, or hides it and removes the ad.
     */
    private void setEmptyAdVisible(boolean isVisible) {
        if (emptyAdView != null) {
            if (isVisible) {
                emptyAdView.setVisibility(View.VISIBLE);
                emptyAdView.showAd();
            } else {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.removeAd();
            }
        }
    }

    /**
     * Rebuilds the songs list first, then the selection, then the adapter data, then the scroll
     * position, so that play and scroll calls see the new folder.
     */
    private void updateAdapter() {
        if (adapter == null) {
            return;
        }

        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }

        songs.clear();
        for (FileInfo fileInfo : presenter.getFiles()) {
            if (fileInfo.song != null) {
                songs.add(fileInfo.song);
            }
        }

        // Drops selected paths whose files no longer exist and pushes the pruned set back to the
        // parent, so both hold the same selection.
        if (getParentFragment() instanceof SelectFolderFragment) {
            Set<String> selectedPath = ((SelectFolderFragment) getParentFragment()).getSelectedPaths();
            Set<String> result = new HashSet<>();
            for (String path : selectedPath) {
                if (new File(path).exists()) {
                    result.add(path);
                }
            }
            adapter.setSelectedPaths(result);
            ((SelectFolderFragment) getParentFragment()).applySelectedPaths(result);
        }

        adapter.setFiles(presenter.getFiles());
        // An empty folder hides the list and shows the empty ad view in its place.
        if (this.adapter.getItemCount() == 0) {
            rvFolder.setVisibility(View.GONE);
        } else {
            rvFolder.setVisibility(View.VISIBLE);
        }

        setEmptyAdVisible(adapter.getItemCount() == 0);

        // Restores the scroll saved in onItemClick when coming back to this level, then zeroes it
        // so it applies only once. For example, a saved 12 and 340 scrolls item 12 to 340 px from
        // the top. A saved position of 0 is not restored.
        if (pathStack.lastElement().currentPosition != 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvFolder.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(pathStack.lastElement().currentPosition, pathStack.lastElement().offsetPosition);
                pathStack.lastElement().currentPosition = 0;
                pathStack.lastElement().offsetPosition = 0;
            }
        }
    }

    /**
     * Rebuilds the path stack from the storage root down to the given folder.
     *
     * @param folder the folder to open
     */
    private void buildPathStack(Folder folder) {

        // Walks up the parent chain from the folder and stops after adding the internal or SD
        // root, or at the file system root if neither matches. For /R/Music/Rock with internal
        // root /R, the stack becomes [/R, /R/Music, Rock], with "/" put first when an SD card
        // exists.
        pathStack.removeAllElements();

        boolean isHasSdCard = StorageUtils.getSdCardPath(context) != null;
        // Used only for path comparison in the loop below.
        FileInfo INTERNAL_STORAGE = new FileInfo(StorageUtils.getInternalStoragePath(), StorageUtils.getInternalStoragePath());
        FileInfo EXTERNAL_STORAGE = new FileInfo(StorageUtils.getSdCardPath(context), StorageUtils.getSdCardPath(context));

        ArrayList<FileInfo> fileInfos = new ArrayList<>();

        File file = new File(folder.getPath());
        FileInfo newFile = new FileInfo(file.getPath(), file.getName(), StorageUtils.resolveStorage(file.getPath(), StorageUtils.getStoragePaths(context)));
        while (file.getParentFile() != null) {
            file = file.getParentFile();
            FileInfo fileInfo = new FileInfo(file.getPath(), file.getName(), StorageUtils.resolveStorage(file.getPath(), StorageUtils.getStoragePaths(context)));

            fileInfos.add(fileInfo);

            if (fileInfo.getPath().equals(INTERNAL_STORAGE.getPath()) || fileInfo.getPath().equals(EXTERNAL_STORAGE.getPath())) {
                break;
            }
        }

        if (isHasSdCard) {
            pathStack.push(new FileInfo("/", "/"));
        }

        // Parents were gathered from nearest to farthest, so they are pushed in reverse to put the
        // root at the bottom.
        for (int i = fileInfos.size() - 1; i >= 0; i--) {
            pathStack.push(fileInfos.get(i));
        }

        pathStack.push(newFile);
        tvCurrentPath.setText(getDisplayPath(folder.getPath()));
        tvCurrentPath.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while FeatureGate reports the feature unavailable; with no adapter the ad view
     * is hidden.
     */
    private void refreshEmptyAdView() {
        if (FeatureGate.isFeatureAvailable(context)) {
            if (adapter != null) {
                boolean isVisible = this.adapter.getItemCount() == 0;
                setEmptyAdVisible(isVisible);
            } else {
                setEmptyAdVisible(false);
            }
        }
    }

    /**
     * Exceptions from the ad refresh are printed and not passed on to the caller.
     */
    @Override
    public void onDataReady() {
        super.onDataReady();
        try {
            refreshEmptyAdView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: views are bound and the presenter is created before checkScanArguments.
     * Only then is the mode read, which picks the activity theme in browse mode or a transparent
     * background in selection mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getContext();
        presenter = new FolderPresenter(context);
        presenter.attachView(this);
        presenter.setReloadAll(true);
        checkScanArguments();
        if (presenter.isScanSubFolders()) {
            getBaseActivity().updateTheme(view);
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        initMiniPlayer();
        return view;
    }

    /**
     * Stops any running scroll and unregisters the mini player before unbinding views and
     * detaching the presenter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rvFolder != null) {
            rvFolder.stopScroll();
        }
        if (miniPlayerView != null && getBaseActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getBaseActivity()).removeListener(miniPlayerView);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        presenter.detachView();
    }

    /**
     * The mini player is visible only while the playing queue is non-empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (miniPlayerView != null) {
            miniPlayerView.setVisibility(MusicPlayer.getPlayingQueue() == null || MusicPlayer.getPlayingQueue().isEmpty() ? View.GONE : View.VISIBLE);
        }
        showNativeAds();
    }

    /**
     * Only stacks deeper than the root are saved, matching the size check on restore; a root-only
     * stack is rebuilt by initViews.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pathStack.size() >= 2) {
            outState.putSerializable("STACK_PATHS", pathStack);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restoring before initViews means initViews sees a non-empty stack, skips seeding and
        // loads the restored top folder.
        if (savedInstanceState != null) {
            List list = (List) savedInstanceState.getSerializable("STACK_PATHS");
            if (list != null && list.size() >= 2) {
                pathStack = new Stack();
                pathStack.addAll(list);
                tvCurrentPath.setText(getDisplayPath(pathStack.lastElement().getPath()));
            }
        }

        initViews();

        if (pendingFolder != null) {
            onFolderClick(pendingFolder, -1);
            pendingFolder = null;
        }

        // The toolbar's back button goes to the activity's back handling.
        toolbar.setNavigationOnClickListener(this::onNavigationBack);
        addMiniPlayerToContainer();
    }

    @Override
    public void showFolders(List<Folder> folders) {
    }

    /**
     * The arguments are not read; updateAdapter takes the list from presenter.getFiles(), and any
     * exception it throws is dropped.
     */
    @Override
    public void showFiles(String path, List<FileInfo> fileInfos) {
        try {
            updateAdapter();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the stack from the folder's real parents rather than pushing onto the current
     * stack, so going back walks up the folder's own parents.
     */
    @Override
    public void onFolderClick(Folder folder, int pos) {
        buildPathStack(folder);
        if (folder.getPath().equals("/")) {
            tvCurrentPath.setVisibility(View.GONE);
        }

        presenter.loadPath(folder.getPath());
    }

    @Override
    public void onFolderMenuClick(View view, Folder folder, int pos) {
    }

    /**
     * A new song starts the folder's songs from its index only when both cursorId and data path
     * differ from the current song. Otherwise the player opens and playback resumes if paused.
     */
    @Override
    public void onSongClick(Song song, int position) {
        Song currentSong = MusicPlayer.getCurrentSong();
        if (currentSong.cursorId != song.cursorId && !currentSong.getData().equals(song.getData())) {
            MusicPlayer.playSongsInOrder(context, songs, songs.indexOf(song), true);

            if (PreferenceHelper.isOpenPlayerWhenClick(context)) {
                ScreenNavigator.openPlayer(context);
            }
        } else {
            ScreenNavigator.openPlayer(context);
            if (!MusicPlayer.isPlaying()) {
                MusicPlayer.play();
            }
        }
    }

    @Override
    public void onSongMoreClick(View v, Song song, int position) {
        songPlayer.showFullSongMenu(song);
    }

    @Override
    public void onSongLongClick(Song song, int position) {
        SongCallbacks.onSongAction(this, song, position);
    }

    /**
     * The current level's position and view top are saved before pushing, so updateAdapter can
     * scroll back to the tapped row when this level is shown again.
     */
    @Override
    public void onItemClick(View view, FileInfo fileInfo, int position) {
        String path = fileInfo.getPath();
        if (path != null && !path.isEmpty()) {
            File child = new File(path);

            if (child.exists() && child.canRead()) {
                pathStack.lastElement().currentPosition = position;
                pathStack.lastElement().offsetPosition = view.getTop();
                if (child.isDirectory()) {
                    adapter.clear();
                    pathStack.push(fileInfo);
                    tvCurrentPath.setText(getDisplayPath(fileInfo.getPath()));
                    tvCurrentPath.setVisibility(View.VISIBLE);
                    tvTitle.setText(fileInfo.getName());
                    presenter.loadPath(pathStack.lastElement().getPath());
                    rvFolder.scrollToPosition(0);
                } else {
                    // A file is played only if the database has a song for its path and a current
                    // song exists; if it is already the current song, the player opens instead.
                    Song songByPath = ApplicationModule.getInstance().getGreenDaoHelper().getSongByPath(fileInfo.getPath());
                    if (MusicPlayer.getCurrentSong() != null && songByPath != null) {

                        if (MusicPlayer.getCurrentSong().cursorId == songByPath.cursorId) {
                            ScreenNavigator.openPlayer(context);
                        } else {
                            MusicPlayer.playSongsInOrder(context, songs, songs.indexOf(songByPath), true);
                        }
                    }
                }
            } else {
                // Missing or unreadable entries are removed from the list in place.
                adapter.removeItem(fileInfo, position);
            }
        }
    }

    /**
     * The parent toggles the path on its own selection set.
     */
    @Override
    public void onItemSelected(FileInfo fileInfo, int position, boolean isSelected) {
        if (getParentFragment() instanceof SelectFolderFragment) {
            ((SelectFolderFragment) getParentFragment()).toggleFolder(fileInfo.getPath());
        }
    }

    @Override
    public void onSongOrderChanged() {
        SongCallbacks.onSongAction(this);
    }

    /**
     * A folder menu needs a Folder record found by path in the database, and a file menu needs an
     * attached song; otherwise no menu is shown.
     */
    @Override
    public void onItemMenuClick(View view, FileInfo fileInfo, int position) {
        if (fileInfo.isDirectory) {
            Folder folder = ApplicationModule.getInstance().getGreenDaoHelper().getFolderByPath(fileInfo.getPath());
            if (folder != null) {
                folderNavigator.showFolderMenu(folder);
            }
        } else {
            Song song = fileInfo.song;
            if (song != null) {
                songPlayer.showFullSongMenu(song);
            }
        }
    }

    /**
     * Created in onCreateView and registered for playback updates; it is added to its container
     * later, in onViewCreated, once the container is bound.
     */
    protected void initMiniPlayer() {
        miniPlayerView = new MiniPlayerView(getBaseActivity());
        if (getBaseActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getBaseActivity()).addListener(miniPlayerView);
        }
    }

    /**
     * Hides the mini player when playback stops but keeps it registered.
     */
    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
        if (miniPlayerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            miniPlayerView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the mini player and unregisters it; onMusicServiceConnected registers it again.
     */
    @Override
    public void onMusicServiceDisconnected() {
        super.onMusicServiceDisconnected();
        if (miniPlayerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            miniPlayerView.setVisibility(View.GONE);
            if (getBaseActivity() instanceof PlaybackActivity) {
                ((PlaybackActivity) getBaseActivity()).removeListener(miniPlayerView);
            }
        }
    }

    /**
     * Re-registers only while this fragment has a view, creating the mini player first if it does
     * not exist.
     */
    @Override
    public void onMusicServiceConnected() {
        super.onMusicServiceConnected();
        if (miniPlayerView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            miniPlayerView = new MiniPlayerView(context);
        }
        if (getView() != null && getBaseActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getBaseActivity()).addListener(miniPlayerView);
        }
    }

    /**
     * Needs both the bound container and the mini player from initMiniPlayer.
     */
    protected void addMiniPlayerToContainer() {
        if (frMiniPlayerContainer != null && miniPlayerView != null) {
            frMiniPlayerContainer.addView(miniPlayerView);
        }
    }

    /**
     * True when only the root level is on the stack.
     */
    public boolean isAtRootFolder() {
        return pathStack.size() == 1;
    }

    /**
     * The bottom native ad is skipped when the host activity is a MainActivityBase.
     */
    protected void showNativeAds() {
        if (FeatureGate.isFeatureAvailable(getContext()) && !(getActivity() instanceof MainActivityBase)) {
            AdManager.getInstance().showBottomNativeAd(frBottomNativeAds, this);
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        SongCallbacks.onSongIndexAction(this, count);
    }

    // Goes one folder up; returns false when already at the root.
    @Override
    public boolean isReady() {
        // After the pop, the new top is loaded. The path line is hidden for the "/" pseudo-root,
        // and the title returns to currentTitle at the root level or uses the folder name
        // otherwise. For example, [/, /R, /R/Music] becomes [/, /R] with the title "R".
        if (pathStack.size() > 1) {
            pathStack.pop();
            String path = pathStack.lastElement().getPath();
            presenter.loadPath(path);
            if (path.equals("/")) {
                tvCurrentPath.setVisibility(View.GONE);
            } else {
                tvCurrentPath.setVisibility(View.VISIBLE);
            }
            tvCurrentPath.setText(getDisplayPath(pathStack.lastElement().getPath()));
            if (pathStack.size() == 1) {
                tvTitle.setText(currentTitle);
            } else {
                tvTitle.setText(pathStack.lastElement().getName());
            }
            return true;
        }
        return false;
    }

    /**
     * Only the "/" pseudo-root is replaced, by the storage label; this needs context, which is set
     * in onCreateView.
     */
    public String getDisplayPath(String path) {
        if (path.equals("/")) {
            return context.getString(R.string.storage);
        }

        return path;
    }
}
