/*
 * Builds the home tab: a single recycler driven by HomeAdapter that holds system playlists,
 * shortcut buttons and a widget section, plus an ad container. A BaseHomeView presenter is created
 * and attached in onCreate. Once the layout is inflated, the adapter is installed and the
 * presenter reloads system playlists, which arrive in showPlaylists and are filtered into a fixed
 * order. The fragment also acts as the adapter's button, widget and playlist listener, routing
 * clicks to MainActivityBase pages, new fragments or PlaylistClickHelper and logging analytics
 * events for most of them. The ad is re-evaluated in hideLoading on inflation, view creation,
 * resume and visibility changes.
 */
package com.obralix.music.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adsmanager.AdManager;

import ads.FirebaseEventTracker;

import app.base.BaseLazyFragment;
import app.home.BaseHomeView;
import app.home.HomeActionListener;
import app.home.HomeAdapter;
import app.home.PlaylistListener;
import app.home.WidgetListener;
import app.playlist.PlaylistClickHelper;
import app.playlist.PlaylistDefaults;
import app.playlist.PlaylistPresenter;
import app.playlist.PlaylistSelectionView;
import app.util.FeatureGate;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New;

import dialog.DialogUtils;

import scan.ScanFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseLazyFragment implements PlaylistSelectionView, HomeActionListener, PlaylistListener, WidgetListener {

    @BindView(R.id.rv_data_section)
    RecyclerView rvDataSection;

    @BindView(R.id.container_ad)
    ViewGroup adContainer;

    private HomeAdapter adapter;
    private Unbinder unbinder;
    private Context context;
    private PlaylistPresenter presenter;

    public HomeFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        setupContent();
    }

    /**
     * The adapter is installed before reloadSystemPlaylists so the playlists that come back have
     * somewhere to go.
     */
    private void setupContent() {
        setupAdapter();
        if (presenter != null) {
            presenter.reloadSystemPlaylists();
        }
        hideLoading();
    }

    private void setupAdapter() {
        adapter = new HomeAdapter(getContext());
        adapter.setButtonListener(this).setWidgetListener(this)
                .setPlaylistListener(this);

        rvDataSection.setLayoutManager(new LinearLayoutManager(context));
        rvDataSection.setAdapter(adapter);
        rvDataSection.setNestedScrollingEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The presenter is created and attached only here, once per fragment, while onDestroyView
        // detaches it.
        presenter = new BaseHomeView(context);
        presenter.onAttach(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onPreviousClick() {
        // The scan screen is added over the activity's content area through the parent fragment
        // manager.
        FragmentUtils.add(getParentFragmentManager(), ScanFragment.newInstance(), android.R.id.content, false, true);
        FirebaseEventTracker.logExtraValueEvent("tab_home", "btn_scan_music_clicked");
    }

    @Override
    public void onNextClick() {
        ((MainActivityBase) getBaseActivity()).goToDefaultPage();
        FirebaseEventTracker.logExtraValueEvent("tab_home", "btn_utilities_clicked");
    }

    @Override
    public void onPlayClick() {
        FirebaseEventTracker.logExtraValueEvent("tab_home", "btn_music_player_clicked");
        if (getActivity() instanceof MainActivityBase) {
            MainActivityBase activityBase = (MainActivityBase) getActivity();
            activityBase.goToSongPage();
        }
    }

    @Override
    public void onFavoriteClick() {
        if (getActivity() instanceof MainActivityBase) {
            MainActivityBase activityBase = (MainActivityBase) getActivity();
            activityBase.goToVideoPage();
        }
        FirebaseEventTracker.logExtraValueEvent("tab_home", "btn_video_player_clicked");
    }

    @Override
    public void onWidgetClick() {
        // Confirmation comes first, with onRemoveSectionConfirmed passed as the dialog's callback.
        DialogUtils.showMessageTextDialog(context,
                getString(R.string.str_msg_remove_section_widgets_tab_home),
                this::onRemoveSectionConfirmed);
    }

    /**
     * Saves the choice so the widget section stays off, then drops its placeholder from the
     * current list without a reload.
     */
    private void onRemoveSectionConfirmed(MaterialDialog dialog, DialogAction which) {
        PreferenceHelper.setShowWidgetsTabHome(getContext(), false);

        adapter.removeWidgetPlaceholder();
    }

    @Override
    public void onPlaylistClick(Playlist playlist) {
        // A featured playlist goes to the song page instead of a detail screen. Other playlists
        // open their detail fragment, and the event name is picked by type with favorite as the
        // fallback. For example, a most-played playlist fails the recently-played and
        // recently-added checks and logs more_most_play_playlist_clicked.
        if (PlaylistDefaults.isFeaturedPlaylist(playlist)) {
            ((MainActivityBase) getBaseActivity()).goToSongPage();
            FirebaseEventTracker.logExtraValueEvent("tab_home", "more_featured_playlist_clicked");
        } else {
            if (getBaseActivity() instanceof MainActivityBase) {
                MainActivityBase activityBase = (MainActivityBase) getBaseActivity();
                activityBase.openFragment(PlaylistDetailsFragment_New.newInstance(playlist));
                String eventName = PlaylistDefaults.isRecentlyPlayedPlaylist(playlist) ?
                        "more_recent_played_playlist_clicked" : PlaylistDefaults.isRecentlyAddedPlaylist(playlist) ?
                        "more_recent_added_playlist_clicked" :
                        PlaylistDefaults.isMostPlayedPlaylist(playlist) ?
                                "more_most_play_playlist_clicked" :
                                "more_favorite_playlist_clicked";
                FirebaseEventTracker.logExtraValueEvent("tab_home", eventName);
            }
        }
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {

    }

    @Override
    public void onPlaylistMenuClick(View view, Playlist playlist, int index) {
        PlaylistClickHelper.dispatchPlaylistClick(this, view, playlist, index);
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        if (adapter != null) {
            // Playlists are matched by displayed name against localized titles; if two share a
            // name, the later one wins in the map.
            Map<String, Playlist> playlistMap = new HashMap<>();
            for (Playlist playlist : playlists) {
                playlistMap.put(playlist.getShowedPlaylistName(), playlist);
            }

            List<Playlist> showedPlaylists = new ArrayList<>();
            // This call order is the on-screen order, and titles not found are skipped. For
            // example, with no featured playlist the result is recently played, most played,
            // favorite and recently added.
            addPlaylistIfPresent(playlistMap, R.string.str_s_recently_played, showedPlaylists);
            addPlaylistIfPresent(playlistMap, R.string.str_s_featured, showedPlaylists);
            addPlaylistIfPresent(playlistMap, R.string.str_s_most_played, showedPlaylists);
            addPlaylistIfPresent(playlistMap, R.string.str_tab_favorite_title, showedPlaylists);
            addPlaylistIfPresent(playlistMap, R.string.str_s_recently_added, showedPlaylists);

            adapter.setPlaylists(showedPlaylists);
        }
    }

    private void addPlaylistIfPresent(Map<String, Playlist> playlistMap, int titleResId, List<Playlist> showedPlaylists) {
        Playlist playlist = playlistMap.get(context.getString(titleResId));
        if (playlist != null) {
            // The favorite playlist is renamed on the object itself, so the new label stays on
            // that instance beyond this list.
            if (titleResId == R.string.str_tab_favorite_title) {
                playlist.setPlaylistName(context.getString(R.string.str_lbl_favorite_list));
            }
            showedPlaylists.add(playlist);
        }
    }

    @Override
    public void onSongClick(List<Song> song, Song playingItem, int position) {
        playOrToggleSong(playingItem, position, song);
        FirebaseEventTracker.logExtraValueEvent("tab_home", "item_song_clicked");
    }

    @Override
    public void onPositionChanged(int position) {
        PlaylistClickHelper.dispatchPosition(this, position);
    }

    @Override
    public void onRefresh() {
        PlaylistClickHelper.dispatchRefresh(this);
    }

    /**
     * Manages the ad rather than a loading indicator. Once the view is inflated and the feature
     * gate allows it, the ad is shown if the page is user visible and the activity is at least
     * STARTED; otherwise any ad in the container is destroyed and its views removed.
     */
    @Override
    public void hideLoading() {
        if (isSelectionMode() && FeatureGate.isFeatureAvailable(getContext())) {
            if (userVisible && getActivity() != null && getActivity().getLifecycle().getCurrentState()
                    .isAtLeast(Lifecycle.State.STARTED)) {
                AdManager.getInstance().showAd(adContainer, true);
            } else if (adContainer != null) {
                AdManager.getInstance().destroyAd(adContainer);
                adContainer.removeAllViews();
            }
        }
    }

    /**
     * Returns whether the layout has been inflated, which keeps hideLoading away from adContainer
     * before binding.
     */
    @Override
    public boolean isSelectionMode() {
        return inflated;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideLoading();
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        hideLoading();
    }
}
