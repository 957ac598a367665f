/*
 * Shows a bottom sheet where the user either picks an existing playlist for a set of songs or
 * creates a new one. show stores the songs and listener, reuses one inflated view, builds a fresh
 * adapter, starts a background playlist load and opens the sheet after a short delay. Choosing
 * "create new" closes the sheet, sets pendingAdd and opens NewPlaylistDialog. Creating a playlist
 * adds the songs to it and clears the flag, while closing that dialog without creating one reopens
 * the sheet with the same songs. Loads and add tasks go into the shared CompositeDisposable when
 * one was given.
 */
package playlistdialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.playlist.list.ItemPlaylistAdapter;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;

import rx.AndroidSchedulers;
import app.ApplicationModule;
import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;
import app.listitem.SpacingItem;
import app.listitem.ViewItem;
import io.reactivex.SingleEmitter;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.util.SongUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddToPlaylistPresenter {

    private final BaseActivity activity;
    private final CompositeDisposable disposables;
    /**
     * Null when the sheet was opened through showForSongs; picking a playlist then only adds the
     * songs.
     */
    private PlaylistPickListener listener;
    
    ViewGroup createPlaylistLayout;
    ProgressBar progressBar;
    RecyclerView recyclerView;

    View view;

    private ItemPlaylistAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NewPlaylistDialog newPlaylistDialog;
    private CommonBottomMenuDialog bottomMenuDialog;
    /**
     * Songs of the current session, cleared and refilled by each show call and read again when the
     * sheet is reopened or a new playlist is created.
     */
    private final List<Song> songs = new ArrayList<>();
    /**
     * True from the "create new" click until a playlist is created or the sheet is reopened; it
     * decides whether dismissing the new-playlist dialog brings the picker back.
     */
    private boolean pendingAdd = false;
    /**
     * Latest playlist load, kept so the next load can dispose it.
     */
    private Disposable subscription;
    /**
     * Playlist left out of the list, matched by id in loadPlaylists; null excludes nothing.
     */
    private Playlist excludedPlaylist;

    public AddToPlaylistPresenter(BaseActivity activity, CompositeDisposable disposables) {
        this.activity = activity;
        this.disposables = disposables;
    }

    public void setExcludedPlaylist(Playlist excludedPlaylist) {
        this.excludedPlaylist = excludedPlaylist;
    }

    public void show(PlaylistPickListener listener, Song... songs) {
        this.listener = listener;
        this.songs.clear();
        this.songs.addAll(Arrays.asList(songs));
        this.pendingAdd = false;

        // The view is inflated and its children looked up only once, then reused by later show
        // calls; the adapter and click listener are set again each time.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.view_add_to_playlist, null);
            createPlaylistLayout = view.findViewById(R.id.ll_create_new_playlist);
            progressBar = view.findViewById(R.id.progress_bar);
            recyclerView = view.findViewById(R.id.rv_items);

            recyclerView.setNestedScrollingEnabled(false);
        }

        // A fresh adapter starts empty and is filled when the load completes, so the list from an
        // earlier session is not shown.
        adapter = new ItemPlaylistAdapter(activity, new ArrayList<>(), new PlaylistMenuListener(this, songs));
        adapter.setHideMoreButtons(true);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        createPlaylistLayout.setOnClickListener(v -> onCreateNewClicked(v));
        progressBar.setVisibility(View.VISIBLE);
        // Results arrive on the main thread because of observeOn, so the spinner and adapter can
        // be touched here; on error the list simply stays empty.
        loadPlaylistsAsync(new PlaylistLoadCallback() {
            @Override
            public void onLoaded(List<Playlist> playlists) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.replacePlaylists(playlists);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        List viewItems = Arrays.asList(
                SpacingItem.create(),
                ViewItem.createVisible(view)
        );

        BottomMenuConfig.BottomMenuConfigBuilder builder = new BottomMenuConfig.BottomMenuConfigBuilder()
                .setTitleRes(R.string.add_to_playlist)
                .setItems(viewItems);
        // The sheet opens 150 ms later through the main-looper handler, and showMenu drops it if
        // the activity was destroyed in between.
        handler.postDelayed(() -> showMenu(builder), 150L);
    }

    public void showForSongs(Song... songs) {
        show(null, songs);
    }

    public interface PlaylistPickListener {
        void onPlaylistPicked(Playlist playlist);
    }

    private interface PlaylistLoadCallback {
        void onLoaded(List<Playlist> playlists);
        void onError(Throwable throwable);
    }

    private void showMenu(BottomMenuConfig.BottomMenuConfigBuilder builder) {
        if (activity.isDestroyed()) {
            return;
        }

        CommonBottomMenuDialog dialog = BottomMenuDialogs.show(activity, builder.build());
        // Only a dialog that was actually shown is kept for dismissDialog.
        if (dialog == null) {
            return;
        }
        bottomMenuDialog = dialog;
    }

    private void showNewPlaylistDialog() {
        // One NewPlaylistDialog is created lazily and reused, but its listener is set again on
        // every call.
        if (newPlaylistDialog == null) {
            newPlaylistDialog = new NewPlaylistDialog(activity, disposables);
        }
        newPlaylistDialog.setListener(new NewPlaylistDialog.PlaylistCreatedListener() {
            @Override
            public void onPlaylistCreated(Playlist playlist) {
                // NewPlaylistDialog calls this listener before it dismisses itself, so clearing
                // the flag here makes onNewPlaylistDismissed skip reopening the picker.
                pendingAdd = false;
                Disposable subscription = SongUtils.addSongsToPlaylistSilently(activity, songs, playlist.getPlaylistName());
                if (disposables != null) {
                    disposables.add(subscription);
                }
                dismissDialog();
            }
        });
        CommonDialogFragment dialogFragment = newPlaylistDialog.show();
        if (dialogFragment != null) {
            // Every dismissal, after Create or Cancel, goes through addPendingSongs.
            dialogFragment.setOnDismissListener((dialog) -> onNewPlaylistDismissed(dialog));
        }
    }


    private void onCreateNewClicked(View v) {
        // The flag is set before the new dialog appears so its dismissal can tell an abandoned
        // creation from a finished one.
        dismissDialog();
        pendingAdd = true;
        showNewPlaylistDialog();
    }

    // Reopens the picker when the new playlist dialog was closed without creating one
    private void addPendingSongs() {
        if (pendingAdd) {
            pendingAdd = false;
            // The songs are passed as a new array because show clears this.songs before adding the
            // given ones back.
            List<Song> songsCopy = new ArrayList<>(songs);
            show(listener, songsCopy.toArray(new Song[0]));
        }
    }

    private void dismissDialog() {
        if (bottomMenuDialog != null) {
            bottomMenuDialog.dismiss();
        }
    }

    private void onNewPlaylistDismissed(DialogInterface dialog) {
        addPendingSongs();
    }

    /**
     * Any running load is disposed first, so an older result cannot replace a newer one.
     */
    private void loadPlaylistsAsync(PlaylistLoadCallback callback) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // loadPlaylists runs on the io scheduler; success and error both come back on the main
        // thread.
        subscription = Single.create(this::loadPlaylists)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        playlists -> notifyLoaded(callback, playlists),
                        throwable -> notifyError(callback, throwable)
                );
        if (disposables != null) {
            disposables.add(subscription);
        }
    }

    private void loadPlaylists(SingleEmitter<List<Playlist>> emitter) {
        GreenDAOHelper daoHelper = ApplicationModule.getInstance().getGreenDaoHelper();
        // Sort order and smart-playlist visibility follow the user's saved preferences.
        List<Playlist> playlists = daoHelper.getPlaylistList(PreferenceHelper.getPlaylistSort(activity), PreferenceHelper.isPlaylistSortAscending(activity), PreferenceHelper.isSmartPlaylistShow(activity));

        if (playlists != null && !playlists.isEmpty()) {
            // Walking from the end lets entries be removed without skipping any: removing index 3
            // shifts only items that were already visited.
            for (int i = playlists.size() - 1; i >= 0; i--) {
                Playlist playlist = playlists.get(i);

                if (excludedPlaylist != null && playlist.getId().equals(excludedPlaylist.getId())) {
                    playlists.remove(playlist);
                    continue;
                }

                // Each remaining playlist gets its avatar song and a refreshed track count before
                // it is shown.
                playlist.resetSongList();
                Song songs = daoHelper.getASongListOfPlaylist(playlist.getId());
                playlist.setSongAvatar(songs);
                playlist.saveSongListTempAndUpdateNoOfTrack(playlist.getSongShowInPlaylist());
            }
        }

        // A null result becomes an empty list, so the callback never receives null on success.
        if (playlists == null) {
            playlists = new ArrayList<>();
        }

        emitter.onSuccess(playlists);
    }

    private static void notifyLoaded(PlaylistLoadCallback callback, List<Playlist> playlists) {
        if (callback != null) {
            callback.onLoaded(playlists);
        }
    }

    private static void notifyError(PlaylistLoadCallback callback, Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    /**
     * Starts the add task, tracks it in the disposables when they were given, then notifies the
     * listener and closes the picker.
     */
    void addSongsToPlaylist(Song[] songs, Playlist playlist) {
        // The add is only started, not awaited: the listener is told and the sheet closed right
        // away.
        Disposable subscription = SongUtils.addSongsToPlaylistSilently(activity, Arrays.asList(songs), playlist.getPlaylistName());
        if (disposables != null) {
            disposables.add(subscription);
        }

        if (listener != null) {
            listener.onPlaylistPicked(playlist);
        }

        dismissDialog();
    }
}
