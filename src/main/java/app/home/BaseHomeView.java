package app.home;

import android.content.Context;

import app.playlist.PlaylistPresenter;

/**
 * Marked released on construction, and the header is always shown.
 */
public class BaseHomeView extends PlaylistPresenter {

    public BaseHomeView(Context context) {
        super(context);
        markReleased();
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }
}
