/*
 * Completion callback for adding videos to a playlist picked in the create-playlist dialog. It
 * only dismisses the adder's bottom menu.
 */
package addtoplaylist;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PlaylistAddedCallback extends Lambda implements Function1 {
    final VideoPlaylistAdder adder;

    PlaylistAddedCallback(VideoPlaylistAdder adder) {
        super(1);
        this.adder = adder;
    }

    /**
     * The result flag is ignored.
     */
    public final void onPlaylistAdded(boolean it) {
        VideoPlaylistAdder.access$dismissMenuDialog(this.adder);
    }

    @Override
    public Object invoke(Object value) {
        this.onPlaylistAdded((Boolean)value);
        return Unit.INSTANCE;
    }
}
