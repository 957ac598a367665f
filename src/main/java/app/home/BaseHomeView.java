package app.home;

import android.content.Context;

import app.playlist.PlaylistPresenter;

/**
 * Marked released on construction, and the system playlists are always shown.
 */
public class BaseHomeView extends PlaylistPresenter {

    public BaseHomeView(Context context) {
        super(context);
        markReleased();
    }

    @Override
    protected boolean isShowSystemPlaylists() {
        return true;
    }
}
