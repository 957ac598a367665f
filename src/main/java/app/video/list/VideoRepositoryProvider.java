/*
 * Zero-argument function object used as the lazy initializer for VideoPlaylistViewModel's
 * repository. Each call returns the application module's settings object as the VideoRepository.
 */
package app.video.list;

import app.ApplicationModule;
import app.video.repository.VideoRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class VideoRepositoryProvider extends Lambda<VideoRepository> implements Function0<VideoRepository> {

    public static final VideoRepositoryProvider INSTANCE = new VideoRepositoryProvider();

    VideoRepositoryProvider() {
        // The argument 0 is the function's arity, matching Function0.
        super(0);
    }

    public final VideoRepository invoke() {
        return ApplicationModule.getInstance().getSettings();
    }
}
