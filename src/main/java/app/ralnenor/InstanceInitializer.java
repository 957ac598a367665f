package app.ralnenor;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Passed to LazyKt.lazy for VideoServiceHelper.instance. Each invoke() creates a new helper.
 */
final class InstanceInitializer extends Lambda<VideoServiceHelper>
        implements Function0<VideoServiceHelper>
{
    public static final InstanceInitializer INSTANCE = new InstanceInitializer();

    InstanceInitializer() {
        super(0);
    }

    @Override
    public final VideoServiceHelper invoke() {
        return new VideoServiceHelper();
    }
}
