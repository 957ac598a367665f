package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obralix.music.app_widgets.AppWidget_size_3x1;
import com.obralix.music.app_widgets.AppWidget_size_4x1_Classic;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

import com.bumptech.glide.request.target.Target;

import app.widget2.BaseMusicWidget;

public abstract class BaseAppWidget extends BaseMusicWidget {
    /**
     * Static, so every widget subclass shares it. Once imageSize is nonzero it changes only when a
     * 3x1 widget updates.
     */
    protected static float cardRadius;
    protected static int imageSize;
    private Target<Bitmap> imageRequest;

    Target<Bitmap> getImageRequest() {
        return imageRequest;
    }

    void setImageRequest(Target imageRequest) {
        this.imageRequest = imageRequest;
    }

    /**
     * The song is read now, and the image callbacks drop the result if the current song has
     * changed by the time it arrives.
     */
    private void startImageLoad(MusicService service) {
        Song song = PreferenceHelper.getCurrentSong(service);
        Context context = service.getApplicationContext();
        service.postToUi(new ImageLoadTask(this, context, song, service));
    }

    @Override
    public void updateWidgets(MusicService service, int[] appWidgetIds) {
        if (service == null) return;
        // Ids are stored even when empty, before the early return below.
        this.widgetIds = appWidgetIds;
        if (appWidgetIds == null || appWidgetIds.length < 1) return;
        DebugLog.loge("app_widget");

        final boolean small = this instanceof AppWidget_size_3x1;
        if (small) {
            imageSize =
                    service.getResources().getDimensionPixelSize(R.dimen.app_widget_3x1_image_size);
        }
        if (imageSize == 0) {
            imageSize = service.getResources()
                    .getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
        }
        if (cardRadius == 0) {
            cardRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }
        // These views are built once; each id below works on its own copy so its settings click
        // and background stay per widget.
        RemoteViews rv = new RemoteViews(service.getPackageName(), getLayoutId(service));
        onBuildViews(service, rv);

        for (int appWidgetId : appWidgetIds) {
            // The RemoteViews copy constructor is only available from API 28
            RemoteViews _remore = Build.VERSION.SDK_INT > 27 ?
                    RemoteViewsCloner.copy(rv) : rv.clone();
            bindSettingsClick(service, _remore, appWidgetId);
            applyBackground(service, _remore, appWidgetId);
        }

        // Only the classic 4x1 and 3x1 layouts load a cover image.
        if (this instanceof AppWidget_size_4x1_Classic
                || small) {
            startImageLoad(service);
        }
    }

    @Override
    protected void onBuildViews(
            MusicService service,
            RemoteViews views
    ) {
        bindControls(service, views);

        Song song = PreferenceHelper.getCurrentSong(service);
        boolean isPlaying = service.isPlaying();

        boolean noSongSelected = song.cursorId == -1;

        // INVISIBLE, not GONE, keeps the controls' space so the layout does not shift while the
        // message shows.
        if (noSongSelected) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        }

        // Titles are hidden only when both title and artist are empty.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            views.setViewVisibility(R.id.media_titles, View.GONE);
        } else {
            views.setViewVisibility(R.id.media_titles, View.VISIBLE);
            views.setViewVisibility(butterknife.R.id.text, View.VISIBLE);
            views.setTextViewText(butterknife.R.id.title, song.title);
            views.setTextViewText(butterknife.R.id.text, song.artistName);
        }

        updateRepeatShuffleIcons(service, views, song);
        views.setImageViewResource(R.id.button_toggle_play_pause,
                isPlaying ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);

        views.setImageViewResource(R.id.button_next,
                R.drawable._ic_player_next);
        views.setImageViewResource(R.id.button_prev,
                R.drawable._ic_player_prev);
    }

    /**
     * The cover is square: both sides use the shared imageSize.
     */
    @Override
    protected int getCoverHeight() {
        return imageSize;
    }

    @Override
    protected int getCoverWidth() {
        return imageSize;
    }
}
