/*
 * Lists the items the user can pin as shortcuts, in playlist, album, artist, folder and genre
 * sections plus an all-songs row, and pins whichever one is tapped. A ShortcutPresenter loads the
 * groups and calls onShortcutsLoaded with a map from shortcut type to items. showShortcutLists
 * then fills or hides each section, and updateViewState chooses between the content and the empty
 * view with its ad. The presenter also drives the progress bar through showContent and
 * hideContent. ButterKnife sets the view fields in onCreateView and nulls them on unbind, so
 * methods that can run after onDestroyView check them for null first. Taps on list items arrive
 * through ShortcutAdapter.Listener and taps on the all-songs row through addAllSongs, and both end
 * in ShortcutHelper.pinShortcut.
 */
package com.obralix.music.shortcut.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ads.FirebaseEventTracker;
import ads.RemoteAdsConfig;

import app.util.FeatureGate;

import adsmanager.AdManager;

import com.obralix.music.data.models.AllSong;
import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.main.MainActivityBase;
import com.utility.UtilsLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import presenter.ShortcutPresenter;
import presenter.ShortcutView;

import adapter.ShortcutAdapter;

public class AddShortcutFragment extends BaseFragment implements ShortcutView, ShortcutAdapter.Listener {

    @BindView(R.id.contentView) ViewGroup contentView;
    @BindView(R.id.fr_bottom_native_ads) ViewGroup frBottomNativeAd;
    @BindView(R.id.tool_bar) Toolbar toolbar;

    @BindView(R.id.rv_playlist) RecyclerView rvPlayList;
    @BindView(R.id.tv_playlist) TextView tvPLayList;

    @BindView(R.id.rv_album) RecyclerView rvAlbum;
    @BindView(R.id.tv_album) TextView tvAlbum;

    @BindView(R.id.rv_artist) RecyclerView rvArtist;
    @BindView(R.id.tv_artist) TextView tvArtist;

    @BindView(R.id.rv_folder) RecyclerView rvFolder;
    @BindView(R.id.tv_folder) TextView tvFolder;

    @BindView(R.id.rv_genre) RecyclerView rvGenre;
    @BindView(R.id.tv_genre) TextView tvGenre;
    /**
     * Its visibility is treated as data: updateViewState counts a visible all-songs row as content
     * even when every list is empty.
     */
    @BindView(R.id.ll_all_songs) ViewGroup containerAllSongs;

    @BindView(R.id.empty_view) EmptyAdView emptyAdView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    /**
     * Returned by ButterKnife.bind; calling unbind sets every bound field above back to null.
     */
    private Unbinder unbinder;
    /**
     * Created once per fragment in onCreate, so it lives longer than any single view; it is
     * detached in onDestroyView and attached again in onViewCreated.
     */
    private ShortcutPresenter presenter;

    /**
     * One adapter per section, created on the first load that has items for it and reset to null
     * with the view; updateViewState also reads a non-null adapter as proof that the section has
     * held content.
     */
    private ShortcutAdapter playListAdapter;
    private ShortcutAdapter albumAdapter;
    private ShortcutAdapter artistAdapter;
    private ShortcutAdapter folderAdapter;
    private ShortcutAdapter genreAdapter;

    public AddShortcutFragment() {
    }

    public static AddShortcutFragment newInstance() {
        return new AddShortcutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ShortcutPresenter(getContext());
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_shortcut, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound fields.
        unbinder = ButterKnife.bind(this, view);
        // The theme is applied to the newly inflated tree, so it is reapplied each time the view
        // is recreated.
        getBaseActivity().updateTheme(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Null if the view was never bound.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Each adapter is tied to a RecyclerView of this view. Dropping them makes the next view
        // build and attach new adapters, instead of calling setData on adapters whose
        // RecyclerViews are gone, which would leave the new lists empty.
        playListAdapter = albumAdapter = artistAdapter = folderAdapter = genreAdapter = null;
        // Detaching stops presenter callbacks from reaching this fragment while it has no view.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom native ad is requested on every resume, and only when both the feature gate
        // and the remote config allow it.
        if (FeatureGate.isFeatureAvailable(getContext()) && RemoteAdsConfig.getSharedInstance().isUnusedFeatureEnabled()) {
            AdManager.getInstance().showNativeAd(frBottomNativeAd);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, including when the fragment comes back from the back
        // stack.
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "add_shortcut");
        bindListeners();
        // Attaching again is needed because onDestroyView detached the presenter. It must come
        // before loadData so the results reach this view.
        presenter.attachView(this);
        loadData();
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(this::onToolbarBackClick);
        containerAllSongs.setOnClickListener(this::addAllSongs);
    }

    /**
     * Results come back through onShortcutsLoaded.
     */
    private void loadData() {
        // get shortcut
        presenter.loadShortcuts();
    }

    /**
     * Returns early if the view has been unbound. For example, after a load with only two albums,
     * albumAdapter is non-null and the content shows. If the all-songs row is hidden because that
     * shortcut is already pinned, and the first load brings no items, the empty view shows with
     * its ad.
     */
    private void updateViewState() {
        if (contentView == null || emptyAdView == null || progressBar == null || containerAllSongs == null) {
            return;
        }
        // Not empty
        if (containerAllSongs.getVisibility() == View.VISIBLE
                || albumAdapter != null
                || playListAdapter != null
                || folderAdapter != null
                || genreAdapter != null
                || artistAdapter != null) {

            // Adapters are set back to null only when the view is destroyed. Once any section has
            // been filled, the screen stays in content mode even if a later load leaves every list empty.
            contentView.setVisibility(View.VISIBLE);
            emptyAdView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // The empty view's ad is removed whenever content shows and is requested only in the
            // empty state.
            emptyAdView.removeAd();
            return;
        }
        // Empty state
        emptyAdView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyAdView.showAd();
    }

    @Override
    public void showContent() {
        // progressBar is null when the presenter calls back after onDestroyView.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideContent() {
        // Only the spinner is shown here; which of content and empty view is visible is left to
        // updateViewState.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void onToolbarBackClick(View view) {
        getBaseActivity().onBackPressed();
    }

    @Override
    public void onShortcutsLoaded(HashMap<ShortcutHelper.ShortcutType, List<Shortcutable>> shortcutTableHashMap) {
        // Order matters: updateViewState reads the adapter fields and the all-songs row
        // visibility, so the lists must be filled first.
        showShortcutLists(shortcutTableHashMap);
        updateViewState();
    }

    private void showShortcutLists(HashMap<ShortcutHelper.ShortcutType, List<Shortcutable>> shortcutTableHashMap) {
        // Skips everything when the view is gone or the map has no entries. An empty map leaves
        // every section and the all-songs row as they were, and updateViewState still runs
        // afterward.
        if (rvPlayList == null || rvAlbum == null || rvArtist == null || rvFolder == null || rvGenre == null || shortcutTableHashMap.isEmpty())
            return;

        // Only MainActivityBase can tell whether a shortcut is already pinned. Under any other
        // activity the all-songs row keeps the visibility it already has.
        if (getBaseActivity() instanceof MainActivityBase) {
            // The row is hidden once all songs is already pinned, so it is not offered again here.
            boolean added = ((MainActivityBase) getBaseActivity()).isShortcutAdded(ShortcutHelper.ShortcutType.E_ALL_SONG);
            containerAllSongs.setVisibility(added ? View.GONE : View.VISIBLE);
        }

        // HashMap order is unspecified, but each type writes only its own section, so the order
        // does not matter. A type absent from the map leaves its section untouched.
        for (Map.Entry<ShortcutHelper.ShortcutType, List<Shortcutable>> shortcutTableEntry : shortcutTableHashMap.entrySet()) {
            ShortcutHelper.ShortcutType shortcutType = shortcutTableEntry.getKey();
            List<Shortcutable> shortcuts = shortcutTableEntry.getValue();
            // An empty list hides both the header and the list of that section.
            boolean show = !UtilsLib.isEmptyList(shortcuts);

            // Type values: 1 album, 2 artist, 3 playlist, 4 genre, 5 folder
            switch (shortcutType.getCode()) {
                // A code with no case here is ignored.
                case 3:
                    setViewVisibility(rvPlayList, show);
                    setViewVisibility(tvPLayList, show);
                    // When a section is hidden, its existing adapter keeps its previous data.
                    if (!show) break;
                    // The adapter is created and attached once per view. Later loads pass new data into it
                    // instead of replacing it on the RecyclerView. Every case below follows the
                    // same pattern.
                    if (playListAdapter == null) {
                        playListAdapter = new ShortcutAdapter(shortcuts);
                        playListAdapter.setListener(this);
                        rvPlayList.setAdapter(playListAdapter);
                    } else {
                        playListAdapter.setData(shortcuts);
                    }
                    break;
                case 1:
                    setViewVisibility(rvAlbum, show);
                    setViewVisibility(tvAlbum, show);
                    if (!show) break;
                    if (albumAdapter == null) {
                        albumAdapter = new ShortcutAdapter(shortcuts);
                        albumAdapter.setListener(this);
                        rvAlbum.setAdapter(albumAdapter);
                    } else {
                        albumAdapter.setData(shortcuts);
                    }
                    break;
                case 2:
                    setViewVisibility(rvArtist, show);
                    setViewVisibility(tvArtist, show);
                    if (!show) break;
                    if (artistAdapter == null) {
                        artistAdapter = new ShortcutAdapter(shortcuts);
                        artistAdapter.setListener(this);
                        rvArtist.setAdapter(artistAdapter);
                    } else {
                        artistAdapter.setData(shortcuts);
                    }
                    break;
                case 5:
                    setViewVisibility(rvFolder, show);
                    setViewVisibility(tvFolder, show);
                    if (!show) break;
                    if (folderAdapter == null) {
                        folderAdapter = new ShortcutAdapter(shortcuts);
                        folderAdapter.setListener(this);
                        rvFolder.setAdapter(folderAdapter);
                    } else {
                        folderAdapter.setData(shortcuts);
                    }
                    break;
                case 4:
                    setViewVisibility(rvGenre, show);
                    setViewVisibility(tvGenre, show);
                    if (!show) break;
                    if (genreAdapter == null) {
                        genreAdapter = new ShortcutAdapter(shortcuts);
                        genreAdapter.setListener(this);
                        rvGenre.setAdapter(genreAdapter);
                    } else {
                        genreAdapter.setData(shortcuts);
                    }
                    break;
            }

        }
    }

    /**
     * Accepts null so callers need no check on views that may already be unbound.
     */
    private void setViewVisibility(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void addAllSongs(View v) {
        FirebaseEventTracker.logExtraValueEvent("shortcut_func", "add_all_songs");
        // The all-songs shortcut carries the localized all_songs string as its title.
        AllSong allSong = new AllSong(getString(R.string.all_songs));
        addShortcut(allSong);
    }

    @Override
    public void onShortcutClick(Shortcutable shortcutable) {
        // The event value is "add_" followed by the toString of the item's type.
        FirebaseEventTracker.logExtraValueEvent("shortcut_func", "add_" + shortcutable.getType().toString());
        addShortcut(shortcutable);
    }

    private void addShortcut(Shortcutable shortcutable) {
        // Pinning is handed to the ShortcutHelper singleton. The lists on this screen stay as they
        // are until the next load.
        ShortcutHelper.getInstance().pinShortcut(shortcutable);
    }
}
