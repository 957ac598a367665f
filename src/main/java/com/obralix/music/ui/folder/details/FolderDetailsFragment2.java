/*
 * Hosts a SongsFragment showing one folder's songs under a toolbar with search, share and a more
 * menu. setupContent, run from onViewCreated after binding, picks the song source from the
 * arguments. The source is either a passed song list or a folder id looked up through the GreenDao
 * helper, which also fills the folder field used by the menu actions. The child fragment is added
 * once to the content container and reused if already there. A state reported back from the more
 * menu can hide the menu items.
 */
package com.obralix.music.ui.folder.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import search.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.helper.SongMenuAction;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.songs.SongsFragment;

import ads.FirebaseEventTracker;

import app.ApplicationModule;

import app.ads.FullScreenAdHelper;

import storage.StorageUtils;

import folder2.FolderMenuHelper;

import java.io.File;
import java.util.ArrayList;

public class FolderDetailsFragment2 extends BaseFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private Unbinder unbinder;
    private SongsFragment songsFragment;

    private Folder folder;
    private FolderMenuHelper optionsDialog;

    private void setupContent() {
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        if (getArguments() != null) {
            // Either key selects the list path; with only the type key the list may be null, and
            // folder stays null on this path.
            if (getArguments().containsKey("EXTRA_SONG_LIST") || getArguments().containsKey("EXTRA_SONG_LIST_TYPE")) {
                ArrayList<Song> listSong = getArguments().getParcelableArrayList("EXTRA_SONG_LIST");
                if (listSong != null && !listSong.isEmpty()) {
                    // The title comes from the parent directory of the first song's data path,
                    // e.g. a song at /music/rock/a.mp3 titles the page from /music/rock, and is
                    // set only if that directory exists.
                    File parentFile = new File(listSong.get(0).getData()).getParentFile();
                    if (parentFile != null && parentFile.exists()) {
                        toolbar.setTitle(StorageUtils.getNameFromPath(parentFile.getAbsolutePath()));
                    }
                }
                songsFragment = SongsFragment.newInstanceWithSongs(listSong);
            } else if (getArguments().containsKey("EXTRA_FOLDER_ID")) {
                final long folderId = getArguments().getLong("EXTRA_FOLDER_ID");
                final String folderName = getArguments().getString("EXTRA_FOLDER_NAME");
                toolbar.setTitle(folderName);
                this.folder = ApplicationModule.getInstance().getGreenDaoHelper().getFolder(folderId);
                songsFragment = SongsFragment.newInstanceFromItem(folder);
            }

            // No argument set matched, so only an error toast is shown.
            if (songsFragment == null) {
                ToastUtils.showLong(getString(R.string.msg_error_common));
                return;
            }

            // A SongsFragment already in the container, as after the view is rebuilt, is reused
            // instead of adding a second one.
            if (getChildFragmentManager().findFragmentById(com.utility.R.id.content) instanceof SongsFragment) {
                songsFragment = (SongsFragment) getChildFragmentManager().findFragmentById(com.utility.R.id.content);
                songsFragment.setUserVisible(true);
                return;
            }
            songsFragment.setUserVisible(true);
            FragmentUtils.add(getChildFragmentManager(), songsFragment, com.utility.R.id.content, false, false);
        }
    }

    private void onNavigationClick(View v) {
        getBaseActivity().onBackPressed();
    }

    private void onStateChanged(int state) {
        // Items are hidden only for state 6, and only once onCreateOptionsMenu has stored the
        // menu.
        if (state == 6 && menu != null) {
            setMenuItemsVisible(false);
        }
    }

    public static FolderDetailsFragment2 newInstance(Folder folder) {
        final Bundle args = new Bundle();
        // These keys drive the folder-id branch of setupContent.
        args.putLong("EXTRA_FOLDER_ID", folder.getId());
        args.putString("EXTRA_FOLDER_NAME", folder.getName());

        final FolderDetailsFragment2 fragment = new FolderDetailsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    void showMoreDialog() {
        if (optionsDialog == null)
            optionsDialog = new FolderMenuHelper(getBaseActivity());
        // The folder's include list is refreshed from the songs currently shown before the menu
        // acts on it; on the song-list path folder is null and is passed as is.
        if (folder != null) {
            folder.updateSongIncludeList(songsFragment.getSongs());
        }

        optionsDialog.showMoreMenu(folder, state -> onStateChanged(state));
    }

    @Override
    public void onDataReady() {
        if (songsFragment != null) {
            songsFragment.showLoading();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so onStateChanged can hide the items later.
        this.menu = menu;
        inflater.inflate(R.menu.menu_folder_detail, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_folder_detail2, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The bound toolbar becomes the action bar, so onCreateOptionsMenu inflates into it.
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().updateTheme(rootView);
        if (getActivity() != null) {
            FullScreenAdHelper.showFullScreenAd(getActivity());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearch(MediaType.SONGS);
                break;
            case R.id.action_more:
                showMoreDialog();
                break;
            case R.id.action_share:
                new MediaActionHelper(getBaseActivity()).handleAction(folder, SongMenuAction.SHARE);
                break;
        }
        // Handled items still fall through to the base class for the return value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "folder_detail");
        // Needs the toolbar bound in onCreateView, so it runs here and not earlier.
        setupContent();
    }
}
