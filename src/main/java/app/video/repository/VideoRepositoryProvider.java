/*
 * Static entry point that forwards to VideoRepository.companion.getRepository, so callers get the
 * shared repository with setup done.
 */
package app.video.repository;

import android.content.Context;

public final class VideoRepositoryProvider {

    static {
        VideoRepository.Companion companion = VideoRepository.companion;
    }

    public static VideoRepository getVideoRepository(Context context) {
        return VideoRepository.companion.getRepository(context);
    }

}
