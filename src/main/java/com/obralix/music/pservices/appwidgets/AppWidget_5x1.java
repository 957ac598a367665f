/*
 * Renders a one-row classic music widget with title, song info, shuffle/repeat icons and transport
 * buttons, then fills in a rounded album cover asynchronously. updateWidget pushes the text and
 * button state first and caches the cover size and corner radius in static fields. It then hands a
 * ClassicUpdateTask to the service's runOnUiThread. That task loads the artwork through Glide into
 * a ClassicCoverTarget, which rounds the bitmap with the static values and pushes the same
 * RemoteViews again with the image set.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obralix.music.data.models.Song;
import com.obralix.music.helper.preferences.playing.SongProvider;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.BaseAppWidget;
import com.utility.DebugLog;

import com.bumptech.glide.request.target.Target;

public class AppWidget_5x1 extends BaseAppWidget {
    private static AppWidget_5x1 instance;
    /**
     * Latest ClassicCoverTarget; ClassicUpdateTask clears it with Glide before each new load and
     * then replaces it.
     */
    Target<Bitmap> artworkTarget;

    /**
     * Cover edge in pixels, read from resources only while still zero. ClassicUpdateTask and
     * ClassicCoverTarget use it as both width and height, so it must be set before either runs.
     */
    static int coverSizePx;
    /**
     * Cover corner radius, cached the same way as coverSizePx; a resource value of 0 would be read
     * again on every update.
     */
    static float cardRadius;

    // Lets the cover targets in this package use the inherited rounded bitmap helper
    static Bitmap createRoundedCover(Drawable drawable, int width, int height, float topLeft, float topRight,
                                     float bottomLeft, float bottomRight) {
        return createRoundedBitmap(drawable, width, height, topLeft, topRight, bottomLeft, bottomRight);
    }

    /**
     * Creates the one instance lazily under the class lock, so the artwork target is shared across
     * updates.
     */
    public synchronized static AppWidget_5x1 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x1();
        }
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 80, 4};
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

    @Override
    public int getLayoutId(Context context) {
        if (!isPinkTheme(context) && !isGreenTheme(context)) {
            isBlackTheme(context);
        }

        return R.layout.app_widget_classic_5x1;
    }

    @Override
    public void updateWidget(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x1_classic");
        if (service == null) {
            return;
        }

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();

        // A cursorId of -1 means there is no current song: only the no-song message is shown and
        // no cover load starts.
        final Song song = SongProvider.getCurrentSong(service);
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // When title and artist are both empty, the whole title block is hidden and the
            // shuffle and repeat icons are not touched.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(butterknife.R.id.title, song.title);
                views.setTextViewText(butterknife.R.id.text, getSongInfo(song));

                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                // Mode 0 picks the plain repeat icon, 1 repeat-all and 2 repeat-one; any other
                // value leaves the icon as it is.
                switch (service.getRepeatMode()) {
                    case 0:
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                        break;
                    case 1:
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                        break;
                    case 2:
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                        break;
                    default:
                        break;
                }
            }
            views.setImageViewResource(R.id.button_toggle_play_pause,
                    isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);

            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);
            // Pushed before the cover loads so text and buttons appear at once; the cover target
            // later pushes these same views again with the image added.
            pushUpdate(service, views, appWidgetIds);
            if (coverSizePx == 0)
                coverSizePx = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            if (cardRadius == 0) {
                cardRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            Context context = service.getApplicationContext();
            // The views object itself goes to the task, so the later push carries every setting
            // made above plus the cover.
            service.runOnUiThread(new ClassicUpdateTask(this, context, song, views, service, appWidgetIds));
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetKey() {
        return "app_widget_5x1_classic";
    }

}
