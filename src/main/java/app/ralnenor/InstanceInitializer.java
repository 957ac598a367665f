package app.ralnenor;

import th.a_2;

import uh.n_2;

/**
 * Passed to i_2.a for VideoServiceHelper.instance. Each invoke() creates a new helper.
 */
final class InstanceInitializer extends n_2<VideoServiceHelper>
        implements a_2<VideoServiceHelper>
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
