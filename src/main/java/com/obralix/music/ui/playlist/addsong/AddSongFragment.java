/*
 * A song selection screen that picks songs from one album, artist, playlist, genre or folder,
 * described by the arguments newInstance packs. When AddAudioBookActivity hosts it, it forwards
 * list, filter, check and selection-count events to that activity so it can show its action, sort
 * and count views. A second presenter, built on first request, reads the playlist and list-type
 * code from the same arguments.
 */
package com.obralix.music.ui.playlist.addsong;

import android.os.Bundle;
import android.view.View;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.songs.selection.SongSelectionFragment;
import com.utility.UtilsLib;

import java.util.List;

import app.songlist.SongMenu;

import app.source.QueueSource;

public class AddSongFragment extends SongSelectionFragment {
    private SongMenu presenter2;

    /**
     * Any other object type stores no list type or group key. A null type is stored as the string
     * "null".
     */
    public static AddSongFragment newInstance(Object object, QueueSource type) {
        Bundle args = new Bundle();
        if (object instanceof Album) {
            // The list type codes are 1 for album, 2 for artist, 3 for playlist, 4 for genre and 5
            // for folder. getSongMenuPresenter passes this same code to setMode.
            args.putInt("EXTRA_SONG_LIST_TYPE", 1);
            args.putParcelable("EXTRA_ALBUM_OBJ", (Album) object);
        } else if (object instanceof Artist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 2);
            args.putParcelable("EXTRA_ARTIST_OBJ", (Artist) object);
        } else if (object instanceof Playlist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 3);
            args.putParcelable("EXTRA_PLAYLIST_OBJ", (Playlist) object);
        } else if (object instanceof Genre) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 4);
            args.putParcelable("EXTRA_GENRE_OBJ", (Genre) object);
        } else if (object instanceof Folder) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 5);
            // A folder is passed by its id alone, not as a Parcelable.
            args.putLong("EXTRA_FOLDER_ID", ((Folder) object).getId());
        }
        args.putString(AddAudioBookActivity.extraAddSongType, String.valueOf(type));
        AddSongFragment fragment = new AddSongFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void clearSelection() {
        if (adapter != null) adapter.clearSelection(false);
    }

    /**
     * Unlike hasSelectedSongs, this does not check whether the adapter exists, so call it only
     * after the list has been set up.
     */
    public List<Song> getSelectedSongs() {
        return adapter.getSelectedSongs();
    }

    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    public boolean hasSelectedSongs() {
        return adapter != null && adapter.hasSelection();
    }

    /**
     * Despite its name, this method only asks an existing presenter to reload the songs.
     */
    public void stopLoading() {
        if (presenter != null) presenter.reloadSongs();
    }

    public void setCheckAllVisible(boolean visible) {
        if (containerCheckAll != null) containerCheckAll.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setGroupInfo(String title, String subTitle) {
        if (tvName != null && tvPath != null) {
            tvName.setText(title);

            // An empty subtitle hides the path line instead of showing blank text.
            if (subTitle.isEmpty()) {
                tvPath.setVisibility(View.GONE);
            } else {
                tvPath.setVisibility(View.VISIBLE);
                tvPath.setText(subTitle);
            }
        }
    }

    @Override
    protected void popBackStackIfAny() {
        if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    public SongMenu getSongMenuPresenter() {
        // Built once and then reused. It is given the playlist only when one was passed, and the
        // list mode only when a type code is present.
        if (presenter2 == null) {
            presenter2 = new SongMenu(getBaseActivity2(), disposables);
            if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ"))
                presenter2.setPlaylist((Playlist) getArguments().getParcelable("EXTRA_PLAYLIST_OBJ"));

            if (getArguments() != null && getArguments().containsKey("EXTRA_SONG_LIST_TYPE")) {
                presenter2.setMode(getArguments().getInt("EXTRA_SONG_LIST_TYPE"));
            }
        }
        return presenter2;
    }

    @Override
    public void showSongs(List<Song> songs) {
        super.showSongs(songs);
        // The check-all row is shown whenever songs arrive, but the activity's actions are shown
        // only when the list is not empty.
        if (getActivity() instanceof AddAudioBookActivity) {
            final boolean isNotEmpty = !UtilsLib.isEmptyList(songs);
            ((AddAudioBookActivity) getActivity()).setActionsVisible(isNotEmpty);
            setCheckAllVisible(true);
        }
    }


    @Override
    protected void updateSelectAllIcon() {
        // A hidden checkbox is left alone. When it is visible, it is checked only if every song is
        // selected.
        if (checkAll != null && checkAll.getVisibility() == View.VISIBLE) {
            checkAll.setChecked(adapter != null && adapter.isAllSelected());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFilterComplete(int count) {
        // This runs before the rvItems check, so the check-all row follows the count even before
        // the view exists.
        setCheckAllVisible(count > 0);
        if (rvItems == null) {
            return;
        }

        // With a count of 0, the empty message is refreshed and shown, the list is hidden, and the
        // activity's sort icon is hidden as well.
        if (count == 0) {
            updateEmptyMessage();
            showEmptyState(true);
            rvItems.setVisibility(View.GONE);
        } else {
            showEmptyState(false);
            rvItems.setVisibility(View.VISIBLE);
        }

        if (getBaseActivity2() instanceof AddAudioBookActivity) {
            ((AddAudioBookActivity) getBaseActivity2()).ivSort.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideHeaderViews();
    }

    @Override
    public void onSelectionCountChanged(int count) {
        if (getActivity() instanceof AddAudioBookActivity) {
            ((AddAudioBookActivity) getActivity()).updateSelectionCount(count);
            updateSelectAllIcon();
        }
    }

    public void setAllSelected(boolean status) {
        // True selects through toggleSelectAll and false clears through deselectAll. Both paths
        // need the adapter to exist.
        if (status) {
            adapter.toggleSelectAll();
        } else {
            adapter.deselectAll();
        }
    }

    @Override
    public void onSongChecked(Song song, int position) {
        if (getActivity() instanceof AddAudioBookActivity) {
            ((AddAudioBookActivity) getActivity()).onSongChecked(song, position);
            updateSelectAllIcon();
        }
    }
}
