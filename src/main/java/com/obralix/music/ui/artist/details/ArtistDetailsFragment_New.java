/*
 * The artist detail screen: a collapsing banner with the artist name, a horizontal row of the
 * artist's albums and a child SongsFragment listing the artist's songs. newInstance puts the
 * artist into the arguments under "EXTRA_ARTIST_OBJ". onCreateView binds views, attaches an
 * ArtistDetailPresenter and reads the artist. onViewCreated then builds the views and asks the
 * presenter for albums, which come back through showAlbums. Song events go on to
 * ArtistDetailActions and SongCallbacks, and album taps open AlbumDetailsFragment_New.
 * onDestroyView detaches the presenter and unbinds the views.
 */
package com.obralix.music.ui.artist.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import search.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.helper.SongMenuAction;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New;
import com.obralix.music.ui.album.list.AlbumAdapter;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.songs.SongsFragment;
import com.utility.DebugLog;

import ads.FirebaseEventTracker;

import app.ads.FullScreenAdHelper;

import app.songlist.SongCallbacks;

import app.util.SongUtils;

import app.album.AlbumActionListener;
import app.album.AlbumMenu;

import app.artist.detail.ArtistDetailActions;
import app.artist.detail.ArtistDetailPresenter;
import app.artist.detail.ArtistDetailView;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailsFragment_New extends BaseFragment implements ArtistDetailView, AlbumActionListener {

    @BindView(R.id.image_banner_app_detail)
    AppCompatImageView ivDetailBanner;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_total_album_items)
    TextView tvTotalAlbumItems;

    @BindView(R.id.rv_albums)
    RecyclerView rvAlbums;

    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    private Unbinder unbinder;

    private Artist artist;

    private ArtistDetailPresenter presenter;

    private AlbumAdapter albumAdapter;
    private SongsFragment songsFragment;
    /**
     * Created lazily by getPlaybackHelper on the first album menu request.
     */
    private AlbumMenu playbackHelper;

    /**
     * The collapsed state seen on the previous offset change; onOffsetChanged uses it to skip
     * repeated collapsed callbacks.
     */
    boolean toolbarCollapsed = false;

    /**
     * Without an artist the screen backs out. A null tvTitle means the views are not bound, so
     * nothing below runs.
     */
    private void setupViews() {
        if (artist == null) {
            getBaseActivity().onBackPressed();
            return;
        }
        if (tvTitle == null)
            return;
        BaseActivity activity = getBaseActivity();
        // Both titles are blanked so that only tvTitle shows the name while the bar is expanded.
        // onOffsetChanged puts the name on the toolbar once it collapses.
        toolbar.setTitle("");
        toolbarLayout.setTitle("");
        tvTitle.setText(artist.getArtistName());

        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            onOffsetChanged(appBarLayout1, verticalOffset);
        });

        // A cover path stored in preferences under the artist name takes priority over the
        // artist's art URI, with a default banner as the fallback.
        String coverPath = PreferenceHelper.getArtistCover(activity, artist.getArtistName());
        if (coverPath != null) {
            SongUtils.loadCoverWithDefault(activity, SongUtils.getArtistCoverPath(coverPath),
                    R.drawable.banner_detail_default, ivDetailBanner);
        } else {
            SongUtils.loadImage(activity, artist.getAlbumArtUri(), R.drawable.banner_detail_default, ivDetailBanner);
        }

        // Reuses a SongsFragment already in the container, for example one restored by the child
        // fragment manager after recreation, instead of adding a second one.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof SongsFragment) {
            songsFragment = (SongsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
            songsFragment.setUserVisible(true);
        } else {
            songsFragment = SongsFragment.newInstanceFromItem(artist);
            songsFragment.setUserVisible(true);
            FragmentUtils.add(getChildFragmentManager(), songsFragment, R.id.fragment_container, false, false);
        }

        // The adapter starts empty and is filled when the presenter calls showAlbums.
        albumAdapter = new AlbumAdapter(getBaseActivity(), new ArrayList<>(), this);
        albumAdapter.setGridEnabled(true);
        albumAdapter.setHorizontalEnabled(true);
        rvAlbums.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvAlbums.setAdapter(albumAdapter);
    }

    /**
     * The menu helper shares the fragment's disposables, so its subscriptions are tied to those of
     * the fragment.
     */
    private AlbumMenu getPlaybackHelper() {
        if (playbackHelper == null) {
            playbackHelper = new AlbumMenu(getBaseActivity());
            playbackHelper.setDisposables(disposables);
        }

        return playbackHelper;
    }

    private void onNavigationClick(View v) {
        getBaseActivity().onBackPressed();
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Collapsed means scrolled by the full range: with a range of 400, an offset of -400
        // counts as collapsed and -399 does not.
        boolean isCollapsed = Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0;

        // Once collapsed, further collapsed callbacks are ignored; offsets while expanded keep
        // updating the title fade.
        if (toolbarCollapsed == isCollapsed && isCollapsed) {
            return;
        }
        if (tvTitle == null) {
            return;
        }

        int inCollapsed = Math.abs(verticalOffset);
        int inSpace = appBarLayout.getTotalScrollRange();
        // The alpha is |fraction - 1|. With a range of 400 and an offset of -100, the fraction is
        // 0.25 and the alpha 0.75; it is 1 when fully expanded and 0 when collapsed.
        float precent = (float) inCollapsed / inSpace;
        tvTitle.setAlpha(Math.abs(precent - 1));

        toolbarCollapsed = isCollapsed;
        if (isCollapsed) {
            toolbar.setTitle(artist.getArtistName());
            tvTitle.setVisibility(View.GONE);
        } else {
            toolbar.setTitle("");
            toolbarLayout.setTitle("");
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    public static ArtistDetailsFragment_New newInstance(Artist artist) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_ARTIST_OBJ", artist);
        ArtistDetailsFragment_New fragment = new ArtistDetailsFragment_New();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onSongLongClick(Song song, int position) {
        SongCallbacks.onSongAction(this, song, position);
    }

    @Override
    public void onAlbumClick(Album album) {
        // Navigates only when the host is a MainActivityBase; in any other host the tap does
        // nothing.
        if (getBaseActivity() instanceof MainActivityBase) {
            ((MainActivityBase) getBaseActivity()).replaceFragment(AlbumDetailsFragment_New.newInstance(album), false, true);
        }
    }

    @Override
    public void onSelectionChanged(int currentSelected) {
        SongCallbacks.onSongIndexAction(this, currentSelected);
    }

    @Override
    public void onSongClick(Song song, int position) {
        ArtistDetailActions.onSongClick(this, song, position);
    }

    @Override
    public void onAlbumItemAction(View view, Album album, int position) {
        // Opens the album options menu for the album whose action was triggered.
        getPlaybackHelper().showMenu(album);
    }

    @Override
    public void onSongMoreClick(View view, Song song, int position) {
        ArtistDetailActions.onSongMenu(this, view, song, position);
    }

    @Override
    public void onLoadFinished() {
        ArtistDetailActions.onPlayAll(this);
    }

    @Override
    public void showSongs(List<Song> songs) {
        ArtistDetailActions.onSongListUpdated(this, songs);
    }


    @Override
    public void onDataReady() {
        // songsFragment is set in setupViews, so a call that comes before it does nothing.
        if (songsFragment != null) {
            songsFragment.showLoading();
        }
    }

    @Override
    public void showAlbums(List<Album> albums) {
        // More than one album takes the plural label. Both 0 and 1 take the singular, so 0 albums
        // gives "0 " plus the singular label.
        String text = albums.size() + " ";
        if (albums.size() > 1) {
            text = text + getString(R.string.lbl_albums);
        } else {
            text = text + getString(R.string.str_album);
        }
        tvTotalAlbumItems.setText(text);
        albumAdapter.replaceAlbums(albums);
    }

    @Override
    public void onSongOrderChanged() {
        SongCallbacks.onSongAction(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Keeps the menu in the inherited menu field before inflating into it.
        this.menu = menu;

        DebugLog.loge("onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_detail_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_details_new, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A new presenter is made for each created view and detached in onDestroyView. It must
        // exist before onViewCreated asks it for albums.
        presenter = new ArtistDetailPresenter(getBaseActivity());
        presenter.attachView(this);

        if (getArguments() != null && getArguments().containsKey("EXTRA_ARTIST_OBJ")) {
            artist = getArguments().getParcelable("EXTRA_ARTIST_OBJ");
        }
        // The toolbar becomes the action bar and also gets the detail menu inflated into it
        // directly.
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_detail_screen);
        getBaseActivity().updateTheme(view);
        // A full-screen ad is requested every time this view is created.
        if (getActivity() != null) {
            FullScreenAdHelper.showFullScreenAd(getActivity());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the views are unbound, so later presenter callbacks do
        // not reach the cleared view fields.
        presenter.detachView();
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Search opens for songs; share passes the current artist to MediaActionHelper.
        if (itemId == R.id.action_search) {
            openSearch(MediaType.SONGS);
        } else if (itemId == R.id.action_share) {
            MediaActionHelper helper = new MediaActionHelper(getBaseActivity());
            helper.handleAction(artist, SongMenuAction.SHARE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "artist_detail");
        // setupViews has to run before loadAlbumsOfArtist, because showAlbums needs albumAdapter,
        // which setupViews creates.
        setupViews();
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        presenter.loadAlbumsOfArtist(artist);
    }
}
