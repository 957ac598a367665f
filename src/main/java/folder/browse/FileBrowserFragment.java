/*
 * Fragment that listens to playback callbacks from its PlaybackActivity while it is resumed and
 * redraws its file adapter on most of them. onResume adds it as a listener and refreshes once, so
 * changes missed while paused are picked up; onPause removes it. Queue, metadata, play state,
 * position, favorites, playlist, song list and media store changes all lead to refreshAdapter.
 */
package folder.browse;

import app.base.PlaybackActivity;

import callbacks.Callback;

import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.folder.tree.FileMemoryAdapter2;

public class FileBrowserFragment extends BaseFragment implements Callback {

    /**
     * Not set here; refreshAdapter skips notifying while it is null.
     */
    protected FileMemoryAdapter2 adapter;

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMusicServiceDisconnected() {
    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onMetaChanged() {
        refreshAdapter();
    }

    @Override
    public void onMusicServiceConnected() {
    }

    @Override
    public void onShuffleModeChanged() {
    }

    public void onFavoritesChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayStateChanged() {
        refreshAdapter();
    }

    public void onSongListChanged() {
        refreshAdapter();
    }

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

    @Override
    public void onAutoNextModeChanged() {
    }

    @Override
    public void onPlayingPositionChanged() {
        refreshAdapter();
    }

    /**
     * An emptied queue stops playback.
     */
    @Override
    public void onQueueChangedEmpty() {
        onPlaybackStopped();
    }

    public void onPlaybackStopped() {
        refreshAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        // Registration happens before super.onResume and only under a PlaybackActivity; any other
        // host never sends callbacks.
        if (getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).addListener(this);
            refreshAdapter();
        }
        super.onResume();
    }
}
