/*
 * Lazily inflated fragment base that listens for playback events from its hosting PlaybackActivity
 * and funnels most of them into one refreshContent hook. It is registered as a listener on resume
 * and removed on pause, so events arrive only while it is in the foreground. Play-state, queue,
 * empty-queue, media-store, metadata and service connect/disconnect events trigger a refresh,
 * while shuffle, repeat, auto-next and position events are ignored.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import com.obralix.music.ui.audiobook.AudioBookAdapter;

import callbacks.Callback;

public abstract class AudioBookLazyFragment extends BaseLazyFragment implements Callback {
    protected AudioBookAdapter adapter;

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
        super.onPause();
        if (getActivity() != null && getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity)getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        // Registration comes before super.onResume and is followed by an immediate refresh, so
        // changes made while paused are picked up; a host that is not a PlaybackActivity gets
        // neither.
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
     * The default does nothing, so every forwarded event has no effect until a subclass overrides
     * this.
     */
    protected void refreshContent() {
    }
}
