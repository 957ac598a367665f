/*
 * Shows one genre's detail screen: a collapsing header with the genre name and banner, a child
 * SongsFragment that lists its songs, and a horizontal row of related albums. newInstance stores
 * the Genre in the arguments. onCreateView binds the views, attaches a GenrePresenter and reads
 * the genre back. onViewCreated then builds the views and asks the presenter to load data, which
 * comes back through showAlbums, showSongs and the other view callbacks. Song events go to shared
 * static dispatchers, album taps open album details or a menu, and onDestroyView detaches the
 * presenter before releasing the bound views.
 */
package com.obralix.music.ui.genre.details;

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
import androidx.recyclerview.widget.RecyclerView;

import search.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Genre;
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

import app.ads.FullScreenAdHelper;

import id.SongActionDispatcher;
import id.ListItemActionListener;
import id.GenrePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.songlist.SongCallbacks;

import app.util.SongUtils;

import app.album.AlbumActionListener;
import app.album.AlbumMenu;
import ads.FirebaseEventTracker;

public class GenreDetailsFragment_New extends BaseFragment implements ListItemActionListener, AlbumActionListener {
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.image_banner_app_detail)
    AppCompatImageView ivDetailBanner;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_total_album_items)
    TextView tvTotalAlbumItems;
    @BindView(R.id.rv_albums)
    RecyclerView rvAlbums;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    private Unbinder unbinder;

    /**
     * Read from the "EXTRA_GENRE_OBJ" argument in onCreateView; it stays null when the arguments
     * lack that key, and setupViews then leaves the screen.
     */
    private Genre genre;
    private GenrePresenter presenter;
    /**
     * Created empty in setupViews and filled by showAlbums, so showAlbums relies on setupViews
     * having run first.
     */
    private AlbumAdapter albumAdapter;
    private AlbumMenu albumMenuHelper;
    /**
     * Child fragment in R.id.fragment_container that lists the genre's songs; onDataReady reaches
     * it only after setupViews has set it.
     */
    private SongsFragment songsFragment;
    /**
     * Last collapsed state applied by onAppBarOffsetChanged, used to skip repeated callbacks while
     * the bar stays fully collapsed.
     */
    boolean collapsed = false;

    /**
     * Runs from onViewCreated after the views are bound; without a genre it backs out of the
     * screen, and it also stops early if tvTitle is unbound.
     */
    private void setupViews() {
        if (genre == null) {
            getBaseActivity().onBackPressed();
            return;
        }
        if (tvTitle == null) {
            return;
        }
        BaseActivity activity = getBaseActivity();
        // The header title is shown in tvTitle, so both toolbar titles start empty and get the
        // genre name only when the bar collapses.
        toolbar.setTitle("");
        toolbarLayout.setTitle("");
        tvTitle.setText(genre.getGenreName());
        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);

        //Detail Banner
        File genreCoverPath = new File(SongUtils.getGenreCoverPath(String.valueOf(genre.getId())));
        if (genreCoverPath.exists())
            SongUtils.loadCoverWithDefault(activity, genreCoverPath.getPath(), R.drawable.banner_detail_default, ivDetailBanner);
        else
            SongUtils.loadImage(activity, genre.getAlbumArtUri(), R.drawable.banner_detail_default, ivDetailBanner);

        // Music items
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof SongsFragment) {
            songsFragment = (SongsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
            songsFragment.setUserVisible(true);
        } else {
            songsFragment = SongsFragment.newInstanceFromItem(genre);
            songsFragment.setUserVisible(true);
            FragmentUtils.add(getChildFragmentManager(), songsFragment, R.id.fragment_container, false, false);
        }

        // Related Albums
        albumAdapter = new AlbumAdapter(getBaseActivity(), new ArrayList<>(), this);
        albumAdapter.setGridEnabled(true);
        albumAdapter.setHorizontalEnabled(true);
        rvAlbums.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvAlbums.setAdapter(albumAdapter);
    }

    /**
     * Created on first use and then reused; it gets this fragment's disposables, so its work
     * shares the fragment's subscriptions.
     */
    private AlbumMenu getAlbumMenu() {
        if (albumMenuHelper == null) {
            albumMenuHelper = new AlbumMenu(getBaseActivity());
            albumMenuHelper.setDisposables(disposables);
        }
        return albumMenuHelper;
    }

    private void onBackClicked(View view) {
        getBaseActivity().onBackPressed();
    }

    /**
     * The bar counts as fully collapsed when the size of the offset equals the total scroll range.
     * Example with a range of 300: offset -150 gives alpha 0.5 and tvTitle alpha 0.5; offset 0
     * gives tvTitle alpha 1; offset -300 collapses the bar, fades tvTitle to 0, hides it and moves
     * the genre name into the toolbar.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        boolean isCollapsed = false;
        if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
            isCollapsed = true;
        }
        // Skips only when the bar was already collapsed and still is; every partly expanded offset
        // still updates the fade.
        if (collapsed == isCollapsed && isCollapsed)
            return;
        // tvTitle is null once the views are unbound, so callbacks that arrive after that change
        // nothing.
        if (tvTitle != null) {
            collapsed = isCollapsed;
            float alpha = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
            tvTitle.setAlpha(Math.abs(alpha - 1));
            if (isCollapsed) {
                toolbar.setTitle(genre.getGenreName());
                tvTitle.setVisibility(View.GONE);
            } else {
                toolbar.setTitle("");
                toolbarLayout.setTitle("");
                tvTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes the genre through the arguments Bundle so that onCreateView can read it back under
     * the same key.
     */
    public static GenreDetailsFragment_New newInstance(Genre genre) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_GENRE_OBJ", genre);

        GenreDetailsFragment_New fragment = new GenreDetailsFragment_New();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSongLongClick(Song song, int positionInSongsList) {
        SongCallbacks.onSongAction(this, song, positionInSongsList);
    }

    @Override
    public void onAlbumClick(Album album) {
        // Navigation happens only when the host is a MainActivityBase; in any other activity the
        // click does nothing.
        if (getBaseActivity() instanceof MainActivityBase) {
            ((MainActivityBase) getBaseActivity()).replaceFragment(AlbumDetailsFragment_New.newInstance(album), false, true);
        }
    }

    @Override
    public void showAlbums(List<Album> albums) {
        showContent();
        // Uses the plural label only for more than one album, so 0 and 1 both use str_album; for 3
        // albums the text is "3 " plus lbl_albums.
        tvTotalAlbumItems.setText(String.format("%s %s", albums.size(), getString(albums.size() > 1 ? R.string.lbl_albums : R.string.str_album)));
        albumAdapter.replaceAlbums(albums);
    }


    @Override
    public void onSelectionChanged(int selectedCount) {
        SongCallbacks.onSongIndexAction(this, selectedCount);
    }

    @Override
    public void onSongClick(Song song, int songPosition) {
        SongActionDispatcher.onSongClick(this, song, songPosition);
    }

    @Override
    public void onAlbumItemAction(View view, Album album, int position) {
        getAlbumMenu().showMenu(album);
    }

    @Override
    public void onSongMoreClick(View view, Song song, int songPosition) {
        SongActionDispatcher.onSongMoreClick(this, view, song, songPosition);
    }

    @Override
    public void showLoading() {
        SongActionDispatcher.showLoading(this);
    }

    @Override
    public void showSongs(List data) {
        SongActionDispatcher.showSongs(this, data);
    }

    @Override
    public void onDataReady() {
        // songsFragment is set in setupViews; before that there is no fragment to show loading in.
        if (songsFragment != null)
            songsFragment.showLoading();
    }

    @Override
    public void onSongOrderChanged() {
        SongCallbacks.onSongAction(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the menu in the inherited menu field before inflating the detail menu into it.
        this.menu = menu;
        inflater.inflate(R.menu.menu_detail_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_artist_details_new and binds it, then creates and attaches the
        // presenter that onViewCreated uses.
        View view = inflater.inflate(R.layout.fragment_artist_details_new, container, false);
        unbinder = ButterKnife.bind(this, view);
        presenter = new GenrePresenter(getBaseActivity());
        presenter.attachView(this);
        if (getArguments() != null)
            if (getArguments().containsKey("EXTRA_GENRE_OBJ")) {
                genre = getArguments().getParcelable("EXTRA_GENRE_OBJ");
            }
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_detail_screen);
        getBaseActivity().updateTheme(view);
        // A full-screen ad is requested each time the view is created, as long as an activity is
        // attached.
        if (getActivity() != null)
            FullScreenAdHelper.showFullScreenAd(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter first and then clears the bound views, the reverse of the order
        // used in onCreateView.
        presenter.detachView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share passes the genre to MediaActionHelper and search opens song search; every item,
        // handled or not, still goes to the superclass, and its result is returned.
        switch (item.getItemId()) {
            case R.id.action_share:
                new MediaActionHelper(getBaseActivity()).handleAction(genre, SongMenuAction.SHARE);
                break;

            case R.id.action_search:
                openSearch(MediaType.SONGS);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "genre_detail");
        setupViews();
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        presenter.loadGenreData(genre);
    }
}
