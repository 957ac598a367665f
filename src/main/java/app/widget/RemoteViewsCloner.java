package app.widget;

import android.widget.RemoteViews;

/**
 * The copy constructor exists only from API 28; callers check the SDK level first.
 */
public final class RemoteViewsCloner {
    public static RemoteViews copy(RemoteViews views) {
        return new RemoteViews(views);
    }
}
