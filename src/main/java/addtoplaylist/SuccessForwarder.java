/*
 * Turns the playlist list loaded by the Rx subscription into an onLoaded call on the adder's load
 * listener, packaged as a one-argument Kotlin function.
 */
package addtoplaylist;

import com.obralix.music.ui.video.models.VideoPlaylist;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SuccessForwarder extends Lambda implements Function1 {
    final VideoPlaylistAdder.PlaylistLoadListener loadListener;

    SuccessForwarder(VideoPlaylistAdder.PlaylistLoadListener loadListener) {
        super(1);
        this.loadListener = loadListener;
    }

    public final void onSuccess(List<VideoPlaylist> playlistFavourite) {
        VideoPlaylistAdder.PlaylistLoadListener loadListener = this.loadListener;
        // With a null listener the loaded list is discarded. Otherwise it goes to onLoaded
        // unchanged, and any filtering happens there.
        if (loadListener != null) {
            loadListener.onLoaded(playlistFavourite);
        }

    }

    @Override
    public Object invoke(Object value) {
        this.onSuccess((List)value);
        return Unit.INSTANCE;
    }
}
