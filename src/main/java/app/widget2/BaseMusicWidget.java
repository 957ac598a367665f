/*
 * Base class for home-screen music widgets. It turns the saved current song into RemoteViews,
 * wires the control buttons to service PendingIntents, paints a themed gradient background for
 * each widget and loads the cover art asynchronously through Glide. onUpdate stores the widget
 * ids, and notifyWidgetUpdate then either rebuilds locally through refresh or broadcasts to a
 * running MusicService, which later calls back through onServiceAction and the subclass
 * updateWidgets. refresh builds on a worker thread and posts the cover load back to the main
 * looper. Height options from the launcher are saved in preferences per row count and read back by
 * the isMaxHeight checks.
 */
package app.widget2;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import artwork.ImageLoader;

import app.event.ChangeEvent;

import app.locale.AppContextProvider;

import app.navigation.MainActivityProvider;

import app.theme2.ColorTheme;
import app.theme2.ThemeManager;

import app.util.SongUtils;

import app.widget.RemoteViewsCloner;
import app.widget.WidgetBlurStore;

import app.widget3.QueueWidgetProvider;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.local.preference.WidgetStatePreferences;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.shortcut.ReceiveActionAppShortcutActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import com.bumptech.glide.request.target.Target;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

import settings.BackgroundRenderer;

import com.google.gson.GsonBuilder;

/**
 * Subclasses supply the row count, name, layout and config activity. They may also override the
 * cover size, blur parameters and the two view hooks.
 */
public abstract class BaseMusicWidget extends AppWidgetProvider {
    /**
     * Process-wide flag shared by every subclass. refresh sets it the first time it launches the
     * shortcut activity while no service exists, and nothing in this class resets it.
     */
    public static boolean musicWidgetVisible = false;
    /**
     * Ids last passed to onUpdate or refresh. Stays null until one of them runs, and the cover
     * update paths do nothing while it is null.
     */
    protected int[] widgetIds;
    /**
     * Cached default cover, rebuilt by getDefaultCover when missing or recycled.
     */
    private Bitmap cover;
    /**
     * Glide target of the latest cover request, kept so the next load can clear it.
     */
    private Target<Bitmap> coverTarget;

    /**
     * Snapshots the current song and requests its bitmap at the cover size, skipping the media
     * store. Both callbacks re-read the saved song and only push the result if it is still the
     * same song, so a slow load for a previous track cannot overwrite the newer cover.
     */
    private void loadCover(Context context) {
        if (context == null) return;
        Song currentSong = PreferenceHelper.getCurrentSong(context);
        Context appContext = context.getApplicationContext();
        // Clearing the old target cancels its request, so at most one cover load per provider
        // instance delivers.
        if (coverTarget != null) Glide.clear(coverTarget);
        coverTarget = ImageLoader.Builder
                .from(Glide.with(appContext), currentSong)
                .ignoreMediaStore(true)
                .asBitmap().build()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(getCoverWidth(), getCoverHeight()) {
                    @Override
                    public void onLoadFailed(Exception exception, Drawable drawable) {
                        super.onLoadFailed(exception, drawable);
                        Song song = PreferenceHelper.getCurrentSong(context);
                        // A failed load pushes null, which updateCoverBitmap replaces with the
                        // default cover.
                        if (context != null && song != null && song.isEqualsSong(currentSong)) {
                            pushCoverBitmap(BaseMusicWidget.this, context, null);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        if (context != null) {
                            Song song = PreferenceHelper.getCurrentSong(context);
                            if (song != null && song.isEqualsSong(currentSong)) {
                                pushCoverBitmap(BaseMusicWidget.this, context, resource);
                            }
                        }
                    }
                });
    }

    /**
     * onAppWidgetOptionsChanged writes this flag using the same per-row thresholds as
     * isMaxHeightSmall.
     */
    public static void setLargeResolution(Context context, boolean value) {
        SharedPreference.setBoolean(context, "LARGE_RESOLUTION", value);
    }

    /**
     * Sends a layout that sets only the cover image, as a partial update to every stored id, so
     * text, controls and background already on screen stay as they are.
     */
    private void updateCoverBitmap(Context context, Bitmap cacheCover) {
        if (widgetIds != null && context != null) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutId(context));
            if (cacheCover == null) {
                cacheCover = getDefaultCover(context);
            }
            widgetView.setImageViewBitmap(com.utility.R.id.image, cacheCover);
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetIds, widgetView);
        }
    }

    /**
     * Static bridge that the anonymous Glide target in loadCover uses to reach the private update.
     */
    static void pushCoverBitmap(BaseMusicWidget widget, Context context, Bitmap bitmap) {
        widget.updateCoverBitmap(context, bitmap);
    }

    /**
     * With no saved song or a cursorId of -1, shows the no-song message and hides the controls.
     * Otherwise fills the title and the artist/album subtitle. On API 23+ the cover is reset to
     * the default drawable until loadCover pushes the real bitmap.
     */
    private RemoteViews buildRemoteViews(Context context) {
        Song currentSong = PreferenceHelper.getCurrentSong(context);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (currentSong == null || currentSong.cursorId == -1) {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.GONE);

        } else {
            widgetView.setViewVisibility(com.utility.R.id.position, View.INVISIBLE);
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            widgetView.setViewVisibility(R.id.media_titles, View.VISIBLE);
            widgetView.setTextViewText(butterknife.R.id.title, currentSong.title);
            widgetView.setTextViewText(butterknife.R.id.text, buildSubtitle(currentSong));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                widgetView.setImageViewResource(com.utility.R.id.image, R.drawable.ic_cover_song_default);
            }

        }
        return widgetView;
    }

    /**
     * Rasterizes a drawable into a new ARGB_8888 bitmap of the cover size. The drawable is
     * stretched to the whole canvas. A null drawable gives null.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        Bitmap bitmap = Bitmap.createBitmap(getCoverWidth(), getCoverHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The two checks are independent. A local refresh happens for QueueWidgetProvider or when
     * there is no live service, and the broadcast goes out whenever a live service exists and ids
     * are known. A queue widget with a running service therefore does both.
     */
    private void notifyWidgetUpdate(Context context) {
        MusicService service;
        if ((this instanceof QueueWidgetProvider) || (service = MusicPlayer.service) == null || service.isDestroying()) {
            refresh(context, widgetIds);
        }

        MusicService runningService = MusicPlayer.service;
        if (runningService != null && !runningService.isDestroying() && widgetIds != null) {
            Intent updateIntent = new Intent("com.obralix.music.mp3.mp3player.appwidgetupdate");
            updateIntent.putExtra("com.obralix.music.mp3.mp3playerapp_widget_name", getWidgetName());
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            // Only receivers registered at runtime get this broadcast, so no manifest receiver is
            // started for it.
            updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            updateIntent.setPackage("com.obralix.music.mp3.mp3player");
            context.sendBroadcast(updateIntent);
        }
    }

    private void reloadCover(Context context) {
        loadCover(context);
    }

    /**
     * Runs on the worker thread started by refresh. The shared layout is built and bound once,
     * then copied for each id, so the settings click and background of one widget do not leak into
     * another. applyBackground performs the actual updateAppWidget for each id.
     */
    private void buildAndUpdate(Context context, int[] widgetIds) {
        RemoteViews parentView = buildRemoteViews(context);
        bindControls(context, parentView);
        for (int widgetId : widgetIds) {
            // API 28+ copies through RemoteViewsCloner. Older levels use RemoteViews.clone.
            RemoteViews remoteViews = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ?
                    RemoteViewsCloner.copy(parentView)
                    : parentView.clone();
            onPrepareViews(context, remoteViews, widgetId);
            bindSettingsClick(context, remoteViews, widgetId);
            applyBackground(context, remoteViews, widgetId);
        }
        // The cover load is posted to the main looper because Glide requires into() to be called
        // on the main thread, and this method runs on a worker thread.
        new Handler(Looper.getMainLooper()).post(() -> reloadCover(context));
    }

    /**
     * Runs on the io scheduler. For the queue-emptied action it first saves the empty song as the
     * current song, so the later rebuild reads it. It then emits this provider's ids, which may be
     * an empty array.
     */
    private void queryWidgetIds(MusicService musicService, String action, SingleEmitter<int[]> emitter) {
        int[] widgetImageIds = getWidgetIds(musicService);
        if (action.equals("com.obralix.music.mp3.mp3player.queuechangedempty")) {
            PreferenceHelper.saveCurrentSongJson(musicService, new GsonBuilder().create().toJson(Song.EMPTY_SONG));
        }
        emitter.onSuccess(widgetImageIds);
    }

    /**
     * Selects which height preference key is read and written. Only values 1 to 4 are handled.
     */
    public abstract int getRowCount();

    public abstract String getWidgetName();

    public abstract int getLayoutId(Context context);

    protected abstract Class<?> getConfigActivity();

    /**
     * Size used for the Glide target and for the rasterized default cover, in pixels as
     * Bitmap.createBitmap takes them.
     */
    protected int getCoverWidth() {
        return 96;
    }

    protected int getCoverHeight() {
        return 96;
    }

    /**
     * Compares the saved height for this row count with a fixed threshold. The default of 1
     * applies when nothing was saved, so the check is false until an options change is stored. For
     * rows 1 and 2, one model-name prefix also passes. Example: rowCount 2 with a stored 200 gives
     * 200 >= 198, which is true. Any other row count gives false.
     */
    protected boolean isMaxHeightLarge(Context context) {
        String currentDevice = Build.MODEL;
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || currentDevice.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || currentDevice.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }
        return false;
    }

    /**
     * For every row count these thresholds are the highest of the three checks, so a true result
     * here means isMaxHeightSmall and isMaxHeightLarge are true as well. Example: rowCount 1 with
     * a stored 110 is large and small but not medium.
     */
    protected boolean isMaxHeightMedium(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }
        return false;
    }

    /**
     * These thresholds match the ones onAppWidgetOptionsChanged uses to set LARGE_RESOLUTION.
     */
    protected boolean isMaxHeightSmall(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }
        return false;
    }

    /**
     * Called by the service for each of its actions. Only the eight listed actions lead to an
     * update. Id lookup runs on io, and with no observeOn, onSuccess and updateWidgets run on that
     * io thread too.
     */
    public void onServiceAction(MusicService musicService, String action) {
        if ("com.obralix.music.mp3.mp3player.themechanged".equals(action)
                || "com.obralix.music.mp3.mp3player.mediastorechanged".equals(action)
                || "com.obralix.music.mp3.mp3player.queuechanged".equals(action)
                || "com.obralix.music.mp3.mp3player.queuechangedempty".equals(action)
                || "com.obralix.music.mp3.mp3player.metachanged".equals(action)
                || "com.obralix.music.mp3.mp3player.playstatechanged".equals(action)
                || "com.obralix.music.mp3.mp3player.shufflemodechanged".equals(action)
                || "com.obralix.music.mp3.mp3player.repeatmodechanged".equals(action)) {

            Single.<int[]>create(e -> queryWidgetIds(musicService, action, e))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new SingleObserver<int[]>() {
                        @Override
                        public void onSuccess(int[] widgetImageIds) {
                            // With no placed widgets of this provider, nothing is rebuilt.
                            if (widgetImageIds.length > 0) {
                                updateWidgets(musicService, widgetImageIds);
                            }
                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            if (musicService != null) {
                                // Adding the subscription to the service's disposables lets the
                                // service cancel an outstanding lookup.
                                musicService.disposables.add(d);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.loge(e);
                        }
                    });
        }
    }

    public abstract void updateWidgets(MusicService musicService, int[] widgetIds);

    /**
     * With null ids, the update goes to every instance of this provider through its ComponentName.
     * Exceptions from the manager are swallowed, so a failed push leaves the widget as it was.
     */
    protected void updateViews(Context context, int[] widgetIds, RemoteViews widgetView) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        try {
            if (widgetIds != null) manager.updateAppWidget(widgetIds, widgetView);
            else {
                manager.updateAppWidget(
                        new ComponentName(context, getClass()),
                        widgetView);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Hook for subclasses to fill the layout that updateCover builds. The default does nothing.
     */
    protected void onBuildViews(MusicService musicService, RemoteViews parentView) {
    }

    /**
     * Builds the per-widget background from saved blur settings and the current theme, falling
     * back to the default theme when the theme object is not a ColorTheme. Index 2 of
     * getBlurParams is the corner radius in dp, and indexes 0 and 1 are the rendered bitmap size.
     * The views are then pushed in full for this one id. Any exception is printed, and that widget
     * is not updated.
     */
    protected void applyBackground(Context context, RemoteViews widgetView, int widgetId) {
        try {
            WidgetBlur blurSaved = WidgetBlurStore.getInstance().getBlur(context, widgetId);
            Object currentTheme = ThemeManager.getInstance().getCurrentThemeObject();
            ColorTheme theme = currentTheme instanceof ColorTheme ?
                    (ColorTheme) currentTheme : ThemeManager.createDefaultTheme();
            GradientDrawable gradient = SongUtils.createGradientBackground(context,
                    theme.topColor,
                    theme.bottomColor);
            if (blurSaved.isRound) gradient.setCornerRadius(UtilsLib.convertDPtoPixel(context, getBlurParams()[2]));
            // Opacity 0..1 maps to alpha 0..255. For example, 0.5 gives Math.round(127.5), which
            // is 128.
            gradient.setAlpha(Math.round(blurSaved.opacity * 255.0F));
            widgetView.setImageViewBitmap(com.yalantis.ucrop.R.id.iv_background, BackgroundRenderer.toBitmap(context, getBlurParams()[0],
                    getBlurParams()[1],
                    gradient));
            updateViews(context, new int[]{widgetId}, widgetView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Icons come from the player's current repeat and shuffle modes, not from the song passed in.
     */
    protected void updateRepeatShuffleIcons(Context context, RemoteViews rv, Song song) {
        rv.setImageViewResource(R.id.bt_change_repeat_mode, MusicPlayer.getRepeatIconRes());
        rv.setImageViewResource(R.id.ib_shuffle, MusicPlayer.getShuffleIconRes());
    }

    /**
     * Rebuilds each stored widget from a fresh layout filled by onBuildViews, with the given cover
     * or the default when null. The settings click and background are reapplied, and
     * applyBackground performs the update.
     */
    public void updateCover(MusicService musicService, Bitmap bitmap) {
        if (widgetIds == null) {
            return;
        }
        RemoteViews parentView = new RemoteViews(musicService.getPackageName(), getLayoutId(musicService.getApplicationContext()));
        onBuildViews(musicService, parentView);
        for (int widgetId : widgetIds) {
            RemoteViews remoteViews = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ?
                    RemoteViewsCloner.copy(parentView)
                    : parentView.clone();
            if (bitmap == null) {
                bitmap = getDefaultCover(musicService);
            }
            remoteViews.setImageViewBitmap(com.utility.R.id.image, bitmap);

            bindSettingsClick(musicService, remoteViews, widgetId);
            applyBackground(musicService, remoteViews, widgetId);
        }
    }

    /**
     * Falls back to a new layout and to the saved song when none are given. End time comes from
     * the song's duration and start time from the service position. The bar runs 0 to 100 as the
     * percentage of the position within the service duration. Views are pushed only when
     * updatePartially is set and ids exist.
     */
    protected void updateProgress(MusicService service, RemoteViews rv, Song song, int[] appWidgetIds, boolean updatePartially) {
        if (service != null) {
            if (rv == null) rv = new RemoteViews(service.getPackageName(), getLayoutId(service));
            if (song == null) song = PreferenceHelper.getCurrentSong(service);
            int currentPosition = service.getCurrentPosition();
            rv.setTextViewText(R.id.endTime, SongUtils.formatDuration(song.duration));
            rv.setTextViewText(R.id.startTime, SongUtils.formatDuration(currentPosition));
            rv.setProgressBar(R.id.pb_playing_song, 100, SongUtils.getPercentage(currentPosition, service.getDuration()), false);
            if (updatePartially && appWidgetIds != null) {
                AppWidgetManager.getInstance(service).partiallyUpdateAppWidget(appWidgetIds, rv);
            }
        }
    }

    /**
     * Every control uses request code 0. They stay separate PendingIntents because each has a
     * different action, which is part of Intent matching. From API 26 the service is started as a
     * foreground service, as background service starts are restricted there.
     */
    protected PendingIntent buildControlIntent(Context context, String action, ComponentName componentName) {
        Intent intent = new Intent(action);
        intent.setComponent(componentName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, intent, SongUtils.getPendingIntentFlags());
        } else {
            return PendingIntent.getService(context, 0, intent, SongUtils.getPendingIntentFlags());
        }
    }

    /**
     * Replaces the stored ids with the given ones before building.
     */
    @SuppressLint("CheckResult")
    protected void refresh(Context context, int[] widgetIds) {
        this.widgetIds = widgetIds;
        if (widgetIds != null && widgetIds.length >= 1) {
            // Building runs off the calling thread, and buildAndUpdate posts the cover load back
            // to the main thread.
            new Thread(() -> buildAndUpdate(context, widgetIds)).start();
            // When no service exists, the shortcut activity is launched at most once per process,
            // guarded by musicWidgetVisible. NEW_TASK is required to start an activity from a
            // non-activity context.
            boolean shouldShowTransparentActivity = MusicPlayer.service == null && !musicWidgetVisible;
            if (shouldShowTransparentActivity) {
                musicWidgetVisible = true;
                Intent i = new Intent(context, ReceiveActionAppShortcutActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(i);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    /**
     * Tries the vector drawable through AppCompatResources and rasterizes it. If that throws,
     * decodes the PNG resource instead. The result is cached until recycled.
     */
    protected Bitmap getDefaultCover(Context context) {
        if (cover == null || cover.isRecycled()) {
            try {
                cover = drawableToBitmap(androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_cover_song_default));
            } catch (Exception e) {
                cover = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_song_default_png);
            }
        }
        return cover;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        context = AppContextProvider.wrap(context);
        if (newOptions == null) {
            return;
        }

        // A missing or non-integer option makes the cast throw, so the height falls back to 224.
        int maxHeight;
        try {
            maxHeight = (int) newOptions.get("appWidgetMaxHeight");
        } catch (Exception ex) {
            maxHeight = 224;
        }

        // Stores the height under this row count's key and sets the resolution flag with the
        // isMaxHeightSmall thresholds. Example: rowCount 3 with a height of 350 stores 350 and
        // sets the flag true, since 350 >= 345.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            setLargeResolution(context, maxHeight >= 100);

        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            setLargeResolution(context, maxHeight >= 224);

        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            setLargeResolution(context, maxHeight >= 345);

        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            setLargeResolution(context, maxHeight >= 468);
        }
        // Refreshes only the resized widget, which also makes it the sole stored id.
        refresh(context, new int[]{widgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Drops the saved blur settings for the removed widgets.
        WidgetBlurStore.getInstance().removeWidgets(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Records by name that no instance of this widget remains.
        WidgetStatePreferences.instance.disableWidget(getWidgetName());
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Records the widget as enabled by name, then raises the enabled change event.
        WidgetStatePreferences.instance.enableWidget(getWidgetName());
        ChangeEvent.notifyEnabled();
    }

    /**
     * super dispatches the standard widget callbacks. In addition, any intent that carries a
     * single widget id reapplies that widget's background on a fresh layout.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            applyBackground(context, new RemoteViews(context.getPackageName(), getLayoutId(context)), widgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array keeps the previously stored ids.
        if (appWidgetIds != null) {
            this.widgetIds = appWidgetIds;
        }
        notifyWidgetUpdate(context);
    }

    /**
     * Adds the separator only when both parts are non-empty. Example: artist "A" and album "B"
     * give "A • B". Artist "A" with an empty album gives "A". A null song gives "".
     */
    protected String buildSubtitle(Song song) {
        if (song == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (song.artistName != null) {
            text.append(song.artistName);
        }
        if (!TextUtils.isEmpty(song.artistName) && !TextUtils.isEmpty(song.albumName)) {
            text.append(" • ");
        }
        if (song.albumName != null) {
            text.append(song.albumName);
        }
        return text.toString();
    }

    /**
     * Width and height of the rendered background bitmap, then the corner radius in dp, as used by
     * applyBackground.
     */
    protected int[] getBlurParams() {
        return new int[]{200, 50, 4};
    }

    /**
     * Never returns null. A failed lookup gives an empty array.
     */
    protected int[] getWidgetIds(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = new int[0];
        try {
            widgetIds = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        } catch (Exception ignore) {
        }
        return widgetIds == null ? new int[0] : widgetIds;
    }

    protected void onPrepareViews(Context context, RemoteViews widgetView, int widgetId) {
    }

    /**
     * Unlike getWidgetIds, this lookup has no exception guard.
     */
    public boolean hasWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, getClass());
        return manager.getAppWidgetIds(thisWidget).length > 0;
    }

    /**
     * Taps on the content area and on the no-song message open the main activity, clearing
     * activities above it. Each control button starts MusicService with its own action through
     * buildControlIntent.
     */
    protected void bindControls(Context context, RemoteViews widgetView) {
        ComponentName serviceName = new ComponentName(context, MusicService.class);
        Intent mainIntent = new Intent(context, MainActivityProvider.INSTANCE.getActivityClass());
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 1321,
                mainIntent, SongUtils.getPendingIntentFlags());
        widgetView.setOnClickPendingIntent(R.id.fr_content_widget, pendingIntent);
        widgetView.setOnClickPendingIntent(R.id.msg_no_selected_song, pendingIntent);
        //control
        widgetView.setOnClickPendingIntent(R.id.button_prev,
                buildControlIntent(context, "com.obralix.music.mp3.mp3player.rewind", serviceName));
        widgetView.setOnClickPendingIntent(R.id.button_toggle_play_pause,
                buildControlIntent(context, "com.obralix.music.mp3.mp3player.togglepause", serviceName));
        widgetView.setOnClickPendingIntent(R.id.button_next,
                buildControlIntent(context, "com.obralix.music.mp3.mp3player.skip", serviceName));
        widgetView.setOnClickPendingIntent(R.id.ib_shuffle,
                buildControlIntent(context, "com.obralix.music.mp3.mp3player.shuffle", serviceName));
        widgetView.setOnClickPendingIntent(R.id.ib_favorite,
                buildControlIntent(context, "com.obralix.music.mp3.mp3player.addremovefav", serviceName));
        widgetView.setOnClickPendingIntent(R.id.bt_change_repeat_mode,
                buildControlIntent(context, "com.obralix.music.mp3.mp3player.repeat", serviceName));


    }

    /**
     * The widget id is used as the request code because extras are not part of Intent matching.
     * With a shared code, widgets would share one PendingIntent and its widget id extra.
     */
    protected void bindSettingsClick(Context context, RemoteViews widgetView, int widgetId) {
        Intent settingIntent = new Intent(context, getConfigActivity());
        settingIntent.setAction("OPEN_WIDGET_STYLE");
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        settingIntent.putExtra("CLICK_SETTING_ON_WIDGET", true);
        settingIntent.putExtra("WIDGET_NAME", getWidgetName());
        final int iconSettings = R.id.iv_setting;
        widgetView.setOnClickPendingIntent(iconSettings, PendingIntent.getActivity(context, widgetId,
                settingIntent, SongUtils.getPendingIntentFlags()));
    }
}
