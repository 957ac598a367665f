/*
 * Callback run once videos have been added to a playlist picked from the menu list. Whatever flag
 * it is passed, it ends by dismissing the adder's bottom menu.
 */
package addtoplaylist;

import com.obralix.music.ui.video.models.VideoPlaylist;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AddedCallback extends Lambda implements Function1 {
    final VideoPlaylistAdder adder;
    final VideoPlaylist playlist;

    AddedCallback(VideoPlaylistAdder adder, VideoPlaylist playlist) {
        super(1);
        this.adder = adder;
        this.playlist = playlist;
    }

    /**
     * The flag is not read, so every completion dismisses the menu.
     */
    public final void onAdded(boolean it) {
        VideoPlaylistAdder.access$getPlaylistCallback$p(this.adder);
        VideoPlaylistAdder.access$dismissMenuDialog(this.adder);
    }

    @Override
    public Object invoke(Object value) {
        this.onAdded((Boolean)value);
        return Unit.INSTANCE;
    }
}
