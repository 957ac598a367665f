/*
 * Implements the queue controller by forwarding every call unchanged to the
 * VideoPlaylistManager.INSTANCE singleton. It holds no state of its own, so all instances act on
 * the same queue, position and listeners, and a change made through one is seen through every
 * other. Return values come straight from the manager.
 */
package com.obralix.music.ui.video.player;

import com.obralix.music.ui.video.models.Video;

import java.util.List;
import java.util.Set;

final class VideoQueueControllerImpl implements VideoQueueController {
    public VideoQueueControllerImpl() {
    }

    @Override
    public void addListener(OnPlayerChangeListener onPlayerChangeListener) {
        // Listeners go into the manager's shared set, so they stay registered until removeListener
        // is called, even if this wrapper is dropped.
        VideoPlaylistManager.INSTANCE.addListener(onPlayerChangeListener);
    }

    @Override
    public void clearQueue() {
        VideoPlaylistManager.INSTANCE.clearQueue();
    }

    @Override
    public Video getCurrentVideo() {
        return VideoPlaylistManager.INSTANCE.getCurrentVideo();
    }

    @Override
    public Video getNextVideo(boolean loop, boolean userAction) {
        // Both flags pass through as given; callers wanting the defaults go through
        // NextVideoDefaults.
        return VideoPlaylistManager.INSTANCE.getNextVideo(loop, userAction);
    }

    @Override
    public int getPosition() {
        return VideoPlaylistManager.INSTANCE.getPosition();
    }

    @Override
    public List<Video> getQueue() {
        return VideoPlaylistManager.INSTANCE.getQueue();
    }

    @Override
    public void moveItem(int from, int to) {
        VideoPlaylistManager.INSTANCE.moveItem(from, to);
    }

    @Override
    public void updateVideo(Video video) {
        VideoPlaylistManager.INSTANCE.updateVideo(video);
    }

    @Override
    public void release() {
        // Releases the shared manager, which affects every holder of a controller, not only this
        // one.
        VideoPlaylistManager.INSTANCE.release();
    }

    @Override
    public void removeListener(OnPlayerChangeListener onPlayerChangeListener) {
        VideoPlaylistManager.INSTANCE.removeListener(onPlayerChangeListener);
    }

    @Override
    public void playQueuedVideo(Video video) {
        VideoPlaylistManager.INSTANCE.playQueuedVideo(video);
    }

    @Override
    public void setQueue(List<Video> list) {
        VideoPlaylistManager.INSTANCE.setQueue(list);
    }

    @Override
    public void setQueueAt(List<Video> videos, int position) {
        // The list and position go to the manager together, in one call.
        VideoPlaylistManager.INSTANCE.setQueueAt(videos, position);
    }

    @Override
    public void removeVideosById(Set<Long> ids) {
        VideoPlaylistManager.INSTANCE.removeVideosById(ids);
    }
}
