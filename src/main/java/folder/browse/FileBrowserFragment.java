package folder.browse;

import app.base.PlaybackActivity;

import callbacks.Callback;

import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.folder.tree.FileMemoryAdapter2;

/**
 * Redraws the file list on playback, favorites, playlist, song list and media store changes, only
 * while resumed.
 */
public class FileBrowserFragment extends BaseFragment implements Callback {

    protected FileMemoryAdapter2 adapter;

    /**
     * The adapter may not exist yet; events before then are ignored.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayingMetaChanged() {
        refreshAdapter();
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onShuffleModeChanged() {
    }

    @Override
    public void onFavoritesChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayStateChanged() {
        refreshAdapter();
    }

    @Override
    public void onSongListChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlaylistChanged() {
        refreshAdapter();
    }

    @Override
    public void onMediaStoreChanged() {
        refreshAdapter();
    }

    @Override
    public void onRepeatModeChanged() {

    }

    /**
     * Removing the listener here means a paused fragment never refreshes.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).removeListener(this);
        }
    }

    /**
     * Registers before super.onResume() and refreshes at once, since changes made while paused
     * were not delivered.
     */
    @Override
    public void onResume() {
        if (getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).addListener(this);
            refreshAdapter();
        }
        super.onResume();
    }
}
