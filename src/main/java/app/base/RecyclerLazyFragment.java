/*
 * Lazily inflated fragment that keeps a song list adapter in step with playback. While resumed it
 * is registered as a listener on its PlaybackActivity host, and play-state, queue, empty-queue,
 * media-store, metadata and service connect/disconnect events all redraw the adapter. Shuffle,
 * repeat, auto-next and position events are ignored.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import app.songlist.SongListAdapter;
import callbacks.Callback;

public class RecyclerLazyFragment extends BaseLazyFragment implements Callback {
    protected SongListAdapter adapter;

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
        refreshContent();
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
        // Unregisters before super.onPause rather than after it, so no event reaches this fragment
        // once pausing begins.
        if (getActivity() != null && getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity)getActivity()).removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registers before super.onResume and refreshes immediately, so changes made while paused
        // show up at once.
        if (getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity)getActivity()).addListener(this);
            refreshContent();
        }
        super.onResume();
    }

    @Override
    public void onRepeatModeChanged() {
    }

    public void onReset() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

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
    public void onViewInflated(View view, Bundle savedState) {
    }

    @Override
    public void onMetaChanged() {
        refreshContent();
    }

    /**
     * Marks the whole list as changed; does nothing until an adapter is assigned.
     */
    protected void refreshContent() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
