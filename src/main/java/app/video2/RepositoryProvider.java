package app.video2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the fragment's lazy observer field. Each call returns
 * VideoObserver.Companion.get().
 */
final class RepositoryProvider extends Lambda<VideoObserver> implements Function0<VideoObserver> {
    public static final RepositoryProvider INSTANCE = new RepositoryProvider();

    RepositoryProvider() {
        super(0);
    }

    @Override
    public final VideoObserver invoke() {
        return VideoObserver.Companion.get();
    }
}
