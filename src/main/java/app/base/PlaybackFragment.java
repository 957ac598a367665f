/*
 * Base fragment that subscribes to its host PlaybackActivity's playback events while resumed and
 * turns queue, empty-queue, media-store, metadata and service connect/disconnect events into a
 * call to the abstract refreshContent; play-state, shuffle, repeat, auto-next and position events
 * are ignored. It registers before super.onResume and refreshes at once, and unregisters after
 * super.onPause.
 */
package app.base;

import com.obralix.music.ui.base.BaseFragment;

import callbacks.Callback;

public abstract class PlaybackFragment extends BaseFragment implements Callback {
    @Override
    public void onAutoNextModeChanged() {

    }

    @Override
    public void onShuffleModeChanged() {

    }

    @Override
    public void onPlayingPositionChanged() {

    }

    @Override
    public void onPlayStateChanged() {

    }

    @Override
    public void onQueueChanged() {
        refreshContent();
    }

    @Override
    public void onMediaStoreChanged() {
        refreshContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity)getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        if (getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity)getActivity()).addListener(this);
            refreshContent();
        }
        super.onResume();
    }

    @Override
    public void onRepeatModeChanged() {
    }

    /**
     * Runs on each resume and on each forwarded event, possibly many times in a row.
     */
    public abstract void refreshContent();

    @Override
    public void onQueueChangedEmpty() {
        refreshContent();
    }

    @Override
    public void onMusicServiceDisconnected() {
        refreshContent();
    }

    @Override
    public void onMusicServiceConnected() {
        refreshContent();
    }

    @Override
    public void onMetaChanged() {
        refreshContent();
    }
}
