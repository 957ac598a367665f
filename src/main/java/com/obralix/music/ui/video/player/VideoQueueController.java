/*
 * Declares the video queue contract: listener registration, queue contents and ordering, current
 * and next video lookup, playback of a queued item, and release. A static helper fills in defaults
 * for getNextVideo from a bit mask. For example, mask 3 always calls getNextVideo(true, false),
 * while mask 0 passes both given flags through unchanged.
 */
package com.obralix.music.ui.video.player;

import com.obralix.music.ui.video.models.Video;

import java.util.List;
import java.util.Set;

public interface VideoQueueController {

    // Default-argument bridge: bit 1 defaults the first flag to true, bit 2 the second to false
    final class NextVideoDefaults {
        public static Video getNextVideo(VideoQueueController controller, boolean loop, boolean userAction, int mask, Object handler) {
            // The helper only supports plain calls; a non-null handler throws before the
            // controller is reached.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getNextVideo");
            }
            return controller.getNextVideo((mask & 1) != 0 ? true : loop, (mask & 2) != 0 ? false : userAction);
        }
    }

    void addListener(OnPlayerChangeListener onPlayerChangeListener);

    void clearQueue();

    Video getCurrentVideo();

    Video getNextVideo(boolean loop, boolean userAction);

    int getPosition();

    List<Video> getQueue();

    void moveItem(int from, int to);

    void updateVideo(Video video);

    void release();

    void removeListener(OnPlayerChangeListener onPlayerChangeListener);

    void playQueuedVideo(Video video);

    void setQueue(List<Video> list);

    void setQueueAt(List<Video> videos, int position);

    void removeVideosById(Set<Long> ids);
}
