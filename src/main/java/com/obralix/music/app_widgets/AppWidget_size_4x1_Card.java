/*
 * Renders the 4x1 card music widget from the current song and player state, then loads its cover
 * asynchronously. updateWidgets reads the cover size and radius once, builds one full RemoteViews
 * through onBuildViews, and gives each widget id its own copy with a settings click and a
 * background. It then posts a CardArtLoader, which uses the static target accessors to replace the
 * held Glide request; its CardArtTarget sends the bitmap, or null on failure, back through
 * updateCover.
 */
package com.obralix.music.app_widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.widget.RemoteViewsCloner;
import app.widget2.BaseMusicWidget;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

import com.bumptech.glide.request.target.Target;

public class AppWidget_size_4x1_Card extends BaseMusicWidget {

    private static AppWidget_size_4x1_Card instance = null;
    /**
     * Cover edge in pixels, shared by every instance because it is static; 0 until the first
     * updateWidgets reads it, so getCoverWidth and getCoverHeight return 0 before then.
     */
    private static int imageSize;
    private static float radius;
    /**
     * Holds the current cover request. CardArtLoader passes the old one to Glide.clear before
     * storing a new one.
     */
    private Target<Bitmap> target;

    /**
     * Package-level static accessors let CardArtLoader read and replace the private target without
     * a public setter.
     */
    static Target getTarget(AppWidget_size_4x1_Card card) {
        return card.target;
    }

    static void setTarget(AppWidget_size_4x1_Card card, Target target) {
        card.target = target;
    }

    static int getImageSize() {
        return imageSize;
    }

    /**
     * Reads the song from preferences here and hands the loader to service.postToUi rather than
     * starting the Glide request directly.
     */
    private void loadArt(MusicService service) {
        Song song = PreferenceHelper.getCurrentSong(service);
        Context applicationContext = service.getApplicationContext();
        service.postToUi(new CardArtLoader(this, applicationContext, song, service));
    }

    public static synchronized AppWidget_size_4x1_Card getInstance() {
        if (instance == null) {
            instance = new AppWidget_size_4x1_Card();
        }
        return instance;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{350, 80, 4};
    }

    @Override
    public void updateWidgets(MusicService context, int[] appWidgetIds) {
        // A null service returns before widgetIds changes, but null or empty ids are stored first
        // and only then cause the early return.
        if (context == null) {
            return;
        }
        this.widgetIds = appWidgetIds;
        if (appWidgetIds == null || appWidgetIds.length < 1) {
            return;
        }

        DebugLog.loge("app_widget_4x1_card");

        // Initialize the cover image size and the corner radius.
        if (imageSize == 0)
            imageSize = context.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);
        // Both values use 0 to mean not read yet, so resources are queried only on the first
        // update; if a dimension itself resolved to 0 it would be read again on each call.
        if (radius == 0)
            radius = context.getResources().getDimension(R.dimen.app_widget_card_radius);

        // Views are built once, and each id gets its own copy so the per-id settings click and
        // background do not carry over to other widgets.
        RemoteViews fullViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        onBuildViews(context, fullViews);
        for (int appWidgetId : appWidgetIds) {
            // Above API 27 the copy is made with RemoteViewsCloner; on older versions
            // RemoteViews.clone is used.
            RemoteViews copiedViews = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
                    ? RemoteViewsCloner.copy(fullViews)
                    : fullViews.clone();
            bindSettingsClick(context, copiedViews, appWidgetId);
            applyBackground(context, copiedViews, appWidgetId);
        }
        // Update the cover
        loadArt(context);
    }

    @Override
    protected void onBuildViews(MusicService service, RemoteViews widgetView) {
        bindControls(service, widgetView);
        boolean playing = service.isPlaying();
        Song song = PreferenceHelper.getCurrentSong(service);

        // A cursorId of -1 means no song is selected, which shows the message and hides the
        // controls; the title block is handled separately below.
        if (song.cursorId != -1) {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.GONE);
        }

        // Titles hide only when both fields are empty; for example, an empty title with artist "X"
        // still shows the block, with an empty title line.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            widgetView.setViewVisibility(R.id.media_titles, View.GONE);
        } else {
            widgetView.setViewVisibility(R.id.media_titles, View.VISIBLE);
            widgetView.setTextViewText(R.id.title, song.title);
            widgetView.setTextViewText(R.id.text, buildSubtitle(song));
        }

        // The play/pause icon reflects isPlaying at build time, so a later state change needs a
        // rebuild to show.
        widgetView.setImageViewResource(R.id.button_toggle_play_pause, playing
                ? R.drawable.ic_mini_player_pause
                : R.drawable.ic_mini_player_play);
        widgetView.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
        widgetView.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
    }

    @Override
    public int getLayoutId(Context context) {
        // The checks run in order medium, small, large, and the first match wins; a context
        // matching several gets the note8 layout, and one matching none gets the default card
        // layout.
        if (isMaxHeightMedium(context))
            return R.layout.app_widget_card_note8;
        else if (isMaxHeightSmall(context))
            return R.layout.app_widget_card_s8;
        else if (isMaxHeightLarge(context))
            return R.layout.app_widget_card_lager;

        return R.layout.app_widget_card;
    }

    @Override
    protected Class<?> getConfigActivity() {
        return Configure_4x1_Card_DialogBlurActivity.class;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_card";
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Width and height both return imageSize, which requests a square cover.
     */
    @Override
    protected int getCoverWidth() {
        return imageSize;
    }

    @Override
    protected int getCoverHeight() {
        return imageSize;
    }
}
