/*
 * Shows one playlist's details: a collapsing toolbar titled with the playlist name, a banner image
 * and a child SongsFragment listing its songs. onCreateView reads the playlist from the parcelable
 * arguments, then onViewCreated calls setupContent. setupContent attaches or reuses the child
 * fragment, and then either sets the fixed banner for special playlists or reloads the playlist
 * from the database on a background thread. When that reload succeeds, the stored playlist is
 * replaced, the matching row of the playlist list is redrawn through
 * ItemPlaylistAdapter.PlaylistHolderTracker, and the banner is reloaded. onDestroyView clears the
 * tracker's tapped row.
 */
package com.obralix.music.ui.playlist.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import search.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.helper.SongMenuAction;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.playlist.list.ItemPlaylistAdapter;
import com.obralix.music.ui.songs.SongsFragment;
import com.utility.DebugLog;

import ads.FirebaseEventTracker;
import app.ads.FullScreenAdHelper;
import app.ApplicationModule;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import app.playlist.PlaylistDefaults;
import app.util.SongUtils;

public class PlaylistDetailsFragment_New extends BaseFragment {

    @BindView(R.id.image_banner_app_detail)
    AppCompatImageView ivDetailBanner;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    private Unbinder unbinder;
    private Playlist playlist;
    private SongsFragment songsFragment;
    private boolean openedFromCreateDialog = false;

    /**
     * Same as newInstanceWithFlag with the flag set to false.
     */
    public static PlaylistDetailsFragment_New newInstance(Playlist playlistItem) {
        return newInstanceWithFlag(playlistItem, false);
    }

    /**
     * Both values go into the argument bundle, so they survive fragment recreation. onCreateView
     * reads them back under the same keys.
     */
    public static PlaylistDetailsFragment_New newInstanceWithFlag(Playlist playlistItem, boolean openedFromCreateDialog) {
        Bundle argument = new Bundle();
        argument.putParcelable("EXTRA_PLAYLIST_OBJ", playlistItem);
        argument.putBoolean("EXTRA_PLAYLIST_OPENED_FROM_CREATE_DIALOG", openedFromCreateDialog);

        PlaylistDetailsFragment_New fragment = new PlaylistDetailsFragment_New();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the menu in the inherited field, then inflates the detail screen's items into it.
        this.menu = menu;
        inflater.inflate(R.menu.menu_detail_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_detail_new, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The flag is read only when the playlist key is present. Without arguments, playlist
        // stays null and setupContent closes the screen.
        if (getArguments() != null) {
            if (getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
                playlist = getArguments().getParcelable("EXTRA_PLAYLIST_OBJ");
                openedFromCreateDialog = getArguments().getBoolean("EXTRA_PLAYLIST_OPENED_FROM_CREATE_DIALOG", false);
            }
        }
        // Installs this screen's toolbar as the activity's action bar, so the items inflated in
        // onCreateOptionsMenu appear on it.
        getBaseActivity().setSupportActionBar(toolbar);

        getBaseActivity().updateTheme(view);

        if (getActivity() != null) {
            // Skipped while the fragment has no activity, since the ad helper takes one.
            FullScreenAdHelper.showFullScreenAd(getActivity());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The check covers an onDestroyView that runs without a prior bind.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Clears the tapped row tracked for this screen, so a later refresh can only use the last
        // attached row.
        ItemPlaylistAdapter.PlaylistHolderTracker.clearCurrent();
        super.onDestroyView();
    }

    private void setupContent() {
        // With no playlist there is nothing to show, so the screen navigates back and stops.
        if (playlist == null) {
            getBaseActivity().onBackPressed();
            return;
        }
        toolbarLayout.setTitle(playlist.getShowedPlaylistName());

        // A restored child fragment may already sit in the container. Reusing it avoids stacking a
        // second SongsFragment on top.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (existing instanceof SongsFragment) {
            songsFragment = (SongsFragment) existing;
            songsFragment.setUserVisible(true);
        } else {
            songsFragment = SongsFragment.newInstanceFromItem(playlist);
            songsFragment.setUserVisible(true);

            FragmentUtils.add(getChildFragmentManager(), songsFragment, R.id.fragment_container, false, false);
        }

        // Special playlists get the fixed banner at once. Other playlists are reloaded first, and
        // loadBanner runs when the reload succeeds.
        if (PlaylistDefaults.isSpecialPlaylist(playlist)) {
            loadBanner();
        } else {
            loadPlaylist();
        }
    }

    private void loadBanner() {
        // Also returns once unbind has set ivDetailBanner to null, for example when the reload
        // finishes after the view is gone.
        if (playlist == null || ivDetailBanner == null) {
            return;
        }
        if (PlaylistDefaults.isSpecialPlaylist(playlist)) {
            ivDetailBanner.setImageResource(R.drawable.banner_detail_default);
            return;
        }
        // The order is: the playlist's own cover file when getCphoto is set, then the avatar
        // song's stored cover, then a lookup from the song's data. With no avatar song, the
        // default banner is used. Each load is given the default banner as its fallback.
        if (playlist.getCphoto()) {
            String playlistCoverPath = SongUtils.getPlaylistCoverFilePath(String.valueOf(playlist.getId()));
            SongUtils.loadCoverWithDefault(getContext(), playlistCoverPath, R.drawable.banner_detail_default, ivDetailBanner);
        } else {
            Song songAvatar = playlist.getSongAvatar();
            if (songAvatar != null) {
                if (songAvatar.getCphoto()) {
                    String imageUri = SongUtils.resolveCoverPath(songAvatar.getCursorId(), songAvatar.getId(), songAvatar.getPhotoName());
                    SongUtils.loadCoverWithDefault(getContext(), imageUri, R.drawable.banner_detail_default, ivDetailBanner);
                } else {
                    SongUtils.loadCoverByTimestamp(getContext(), songAvatar.data, R.drawable.banner_detail_default, ivDetailBanner);
                }
            } else {
                ivDetailBanner.setImageResource(R.drawable.banner_detail_default);
            }
        }
    }

    /**
     * Runs on the io scheduler. It fetches the database helper and loads the playlist with its
     * avatar song filled in.
     */
    private void fetchPlaylist(long playlistId, SingleEmitter emitter) {
        Playlist playlistWithSongAvatar = ApplicationModule.getInstance().getGreenDaoHelperOrInit(getContext())
                .getPlaylistWithSongAvatar(playlistId);
        // Only deliver while the emitter is still live
        if (!emitter.isDisposed()) {
            // If the query returns null, RxJava 2 turns this onSuccess into a NullPointerException
            // sent to onError, which only logs it.
            emitter.onSuccess(playlistWithSongAvatar);
        }
    }

    public void loadPlaylist() {
        // Special playlists are never reloaded, because their banner is fixed.
        if (playlist == null || PlaylistDefaults.isSpecialPlaylist(playlist)) {
            return;
        }
        // The id is copied into a final local so the lambda can use it on the io thread.
        final long playlistId = playlist.getId();
        // Load the playlist in the background and refresh the banner on the main thread
        Single.<Playlist>create(emitter -> fetchPlaylist(playlistId, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Playlist>() {
                    @Override
                    public void onSuccess(Playlist playlist) {
                        // Runs on the main thread. The reloaded copy replaces the argument copy,
                        // so later share actions and banner loads see fresh data such as the
                        // avatar song.
                        setPlaylist(playlist);
                        ItemPlaylistAdapter.PlaylistHolderTracker.refreshHolder(playlist);
                        reloadBanner();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registered in the inherited disposables so the base fragment can dispose
                        // it. Once disposed, fetchPlaylist skips delivery.
                        disposables.add(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only logged, and the playlist and banner keep
                        // their previous state.
                        DebugLog.loge(e);
                    }
                });
    }

    private void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    private void reloadBanner() {
        loadBanner();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "playlist_detail");
        // Runs here, after onCreateView has bound the views, because setupContent reads
        // toolbarLayout and the child container.
        setupContent();
        setHasOptionsMenu(true);
        // The toolbar's navigation icon acts like the back key.
        toolbar.setNavigationOnClickListener(view1 -> onNavigationClick(view1));
    }

    private void onNavigationClick(View view) {
        getBaseActivity().onBackPressed();
    }

    @Override
    public void onDataReady() {
        // songsFragment stays null until setupContent has chosen or created it.
        if (songsFragment != null) {
            songsFragment.showLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        songsFragment.showLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share hands the whole playlist to MediaActionHelper, and search opens the inherited
        // search for songs. Every item, handled or not, is still passed on to the base class.
        switch (item.getItemId()) {
            case R.id.action_share:
                MediaActionHelper mediaActionHelper = new MediaActionHelper(getBaseActivity());
                mediaActionHelper.handleAction(playlist, SongMenuAction.SHARE);
                break;
            case R.id.action_search:
                openSearch(MediaType.SONGS);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
