/*
 * Shows one album's detail screen: a collapsing toolbar titled with the album name, a banner
 * cover, and a child SongsFragment for the album's songs. newInstance or newInstanceWithFlag store
 * the album and a flag in the arguments. onCreateView reads them back, binds the views and
 * installs the toolbar, and onViewCreated then fills the content, so album is read before
 * setupContent uses it. When the screen is opened from artist detail, the flag leaves the options
 * menu empty.
 */
package com.obralix.music.ui.album.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import search.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ads.FirebaseEventTracker;

import com.blankj.utilcode.util.FragmentUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.helper.SongMenuAction;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.songs.SongsFragment;

import app.ads.FullScreenAdHelper;

import app.util.SongUtils;

public class AlbumDetailsFragment_New extends BaseFragment {

    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.image_banner_app_detail)
    AppCompatImageView ivDetailBanner;

    private Album album;
    private boolean fromArtistDetail;
    private Unbinder binding;
    private SongsFragment songsFragment;

    private void navigateBack(View view) {
        getBaseActivity().onBackPressed();
    }

    /**
     * Opens the screen with the detail menu shown.
     */
    public static AlbumDetailsFragment_New newInstance(Album album) {
        return newInstanceWithFlag(album, false);
    }

    /**
     * The album travels as a Parcelable in the arguments, so it comes back with the fragment's
     * arguments. Passing fromArtistDetail as true skips inflating the detail menu.
     */
    public static AlbumDetailsFragment_New newInstanceWithFlag(Album album, boolean fromArtistDetail) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_ALBUM_OBJ", album);
        args.putBoolean("EXTRA_FROM_ARTIST_DETAIL", fromArtistDetail);

        AlbumDetailsFragment_New fragment = new AlbumDetailsFragment_New();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupContent() {
        // Without an album there is nothing to show, so the screen closes itself.
        if (album == null) {
            getBaseActivity().onBackPressed();
            return;
        }
        BaseActivity activity = getBaseActivity();
        toolbarLayout.setTitle(album.getAlbumName());
        /**
         * Load album art detail
         * check album art custom from preference
         */
        String customAlbumCover = PreferenceHelper.getAlbumCover(activity, album.getAlbumName());
        // A custom cover saved in preferences under the album name takes precedence over the album
        // art URI. Both branches pass the default banner drawable as the fallback.
        if (customAlbumCover != null) {
            SongUtils.loadCoverWithDefault(activity, SongUtils.getAlbumCoverPath(customAlbumCover), R.drawable.banner_detail_default, ivDetailBanner);
        } else {
            SongUtils.loadImage(activity, album.getAlbumArtUri(), R.drawable.banner_detail_default, ivDetailBanner);
        }

        // The song list is built from the album and added as a child fragment into
        // fragment_container.
        songsFragment = SongsFragment.newInstanceFromItem(album);
        songsFragment.setUserVisible(true);
        FragmentUtils.add(getChildFragmentManager(), songsFragment, R.id.fragment_container, false, false);
    }

    @Override
    public void onDataReady() {
        // Does nothing until setupContent has created the child song list.
        if (songsFragment != null) {
            songsFragment.showLoading();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept in the inherited menu field before inflating. When the screen is opened
        // from artist detail, the menu stays empty.
        this.menu = menu;
        try {
            if (!fromArtistDetail) {
                inflater.inflate(R.menu.menu_detail_screen, menu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_detail_new, container, false);
        binding = ButterKnife.bind(this, rootView);
        // Arguments are read only when the album key is present. Otherwise album stays null and
        // setupContent closes the screen.
        if (getArguments() != null && getArguments().containsKey("EXTRA_ALBUM_OBJ")) {
            album = getArguments().getParcelable("EXTRA_ALBUM_OBJ");
            fromArtistDetail = getArguments().getBoolean("EXTRA_FROM_ARTIST_DETAIL");
        }
        // The toolbar becomes the action bar, so the items from onCreateOptionsMenu appear on it.
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().updateTheme(rootView);
        if (getActivity() != null) {
            FullScreenAdHelper.showFullScreenAd(getActivity());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the bound views here so that they are not kept after the view is destroyed.
        if (binding != null) {
            binding.unbind();
        }
        toolbar = null;
        super.onDestroyView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Search opens limited to songs, and share hands the album to MediaActionHelper.
                // Both cases still fall through to the base handler.
                openSearch(MediaType.SONGS);
                break;
            case R.id.action_share: {
                new MediaActionHelper(getBaseActivity()).handleAction(album, SongMenuAction.SHARE);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "album_detail");
        setupContent();
        setHasOptionsMenu(true);
        // The toolbar's navigation icon behaves like the back button.
        toolbar.setNavigationOnClickListener(v -> navigateBack(v));
    }

}
