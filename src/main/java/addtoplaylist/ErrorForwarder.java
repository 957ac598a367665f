/*
 * Turns a playlist-load failure from the Rx subscription into a call on the adder's load listener,
 * packaged as a one-argument Kotlin function.
 */
package addtoplaylist;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ErrorForwarder extends Lambda implements Function1 {
    final VideoPlaylistAdder.PlaylistLoadListener loadListener;

    ErrorForwarder(VideoPlaylistAdder.PlaylistLoadListener loadListener) {
        super(1);
        this.loadListener = loadListener;
    }

    public final void onError(Throwable throwable) {
        VideoPlaylistAdder.PlaylistLoadListener loadListener = this.loadListener;
        // A null listener is allowed, and the error is then dropped rather than thrown.
        if (loadListener != null) {
            loadListener.onError(throwable);
        }

    }

    @Override
    public Object invoke(Object value) {
        this.onError((Throwable)value);
        return Unit.INSTANCE;
    }
}
