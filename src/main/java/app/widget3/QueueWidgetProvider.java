/*
 * Keeps home-screen queue widgets in step with the music service. Listed service actions start a
 * background lookup of widget ids. The views are then built once, copied for each widget, given a
 * per-widget list adapter and row-click template, and pushed. Artwork is loaded separately and
 * patched in with a partial update. While one update started by a non-queue action is running,
 * further such actions fold into a single rerun. Widgets not named app_widget_queue_1 also get a
 * handler loop that refreshes progress every 500 ms while playing. Row clicks arrive in onReceive
 * and either play the song or launch the app.
 */
package app.widget3;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue1;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue2;
import com.obralix.music.app_widgets.widget_queue.WidgetQueueService;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.shortcut.ReceiveActionAppShortcutActivity;
import com.utility.DebugLog;

import app.widget.RemoteViewsCloner;
import app.widget2.BaseMusicWidget;

import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.request.target.Target;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;

public abstract class QueueWidgetProvider extends BaseMusicWidget {
    private Handler handler;
    private Runnable refreshRunnable;
    private int artworkSize = 0;
    /**
     * Holds the last Glide target handed out by ArtworkLoadTask, so the next load can clear it
     * first.
     */
    private Target<Bitmap> artworkTarget;
    String action;

    /**
     * True while an update started by a non-queue action is in flight. Further non-queue actions
     * are folded into one more update that runs once it clears.
     */
    private volatile Boolean updatePending = false;
    /**
     * Set when a non-queue action arrives while updatePending is true. It is read and reset
     * together with updatePending under this object's lock.
     */
    private boolean rerunRequested = false;
    /**
     * Written in updateWidgets on the thread that runs the Single and read by the refresh runnable
     * on the handler's thread.
     */
    private volatile MusicService refreshService;

    public QueueWidgetProvider() {
        // The no-argument Handler binds to the looper of the constructing thread, and the refresh
        // loop runs there.
        handler = new Handler();
        refreshRunnable = null;
    }

    Target<Bitmap> getArtworkTarget() {
        return artworkTarget;
    }

    void setArtworkTarget(Target<Bitmap> artworkTarget) {
        this.artworkTarget = artworkTarget;
    }

    int getArtworkSize() {
        return artworkSize;
    }

    void pushArtwork(MusicService service, Bitmap bitmap) {
        applyArtwork(service, bitmap);
    }

    /**
     * Ends an in-flight update and reports whether a non-queue action was folded into it, so the
     * caller knows to run one more pass.
     */
    private synchronized boolean finishPendingUpdate() {
        updatePending = false;
        boolean rerun = rerunRequested;
        rerunRequested = false;
        return rerun;
    }

    @Override
    protected void onBuildViews(MusicService service, RemoteViews views) {
        bindControls(service, views);
        Song song = PreferenceHelper.getCurrentSong(service);

        // A cursorId of -1 means no song is selected, so the no-song message is shown and the
        // control block is hidden.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.INVISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // With both title and artist empty, the text rows are hidden and the position and
            // repeat/shuffle icons keep whatever the layout has.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.title, View.GONE);
                views.setViewVisibility(R.id.text, View.GONE);
            } else {
                views.setViewVisibility(R.id.title, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                views.setTextViewText(R.id.text, buildSubtitle(song));
                views.setViewVisibility(R.id.position, View.VISIBLE);
                // getPosition is zero-based, so position 2 in a 10-song queue shows as "#3/10".
                views.setTextViewText(R.id.position, "#" + (service.getPosition() + 1) + "/"
                    + service.getPlayingQueue().size());
                updateRepeatShuffleIcons(service, views, song);
            }

            views.setImageViewResource(R.id.button_toggle_play_pause,
                service.isPlaying() ? R.drawable.ic_mini_player_pause
                    : R.drawable.ic_mini_player_play);
            views.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
            views.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.INVISIBLE);
        }
    }

    @Override
    public void onServiceAction(MusicService service, String action) {
        this.action = action;
        // Only these nine actions lead to an update; any other action is ignored here.
        if ("com.obralix.music.mp3.mp3player.themechanged".equals(action)
            || "com.obralix.music.mp3.mp3player.mediastorechanged".equals(action)
            || "com.obralix.music.mp3.mp3player.queuechanged".equals(action)
            || "com.obralix.music.mp3.mp3player.queuechangedempty".equals(action)
            || "com.obralix.music.mp3.mp3player.metachanged".equals(action)
            || "com.obralix.music.mp3.mp3player.playstatechanged".equals(action)
            || "com.obralix.music.mp3.mp3player.shufflemodechanged".equals(action)
            || "com.obralix.music.mp3.mp3player.repeatmodechanged".equals(action)
            || "com.obralix.music.mp3.mp3player.playingchangedpos".equals(action)) {
            // The lock covers the check-and-set of updatePending and rerunRequested, which
            // finishPendingUpdate also changes from the observer's thread.
            synchronized (this) {
                // Queue changes always start their own update and never set the flag. Other
                // actions fold together. For example, metachanged starts an update, and a
                // playstatechanged that arrives before it finishes only sets rerunRequested. When
                // the first update finishes, metachanged is dispatched again, giving one more
                // update instead of two.
                if (updatePending && !TextUtils.equals(action, "com.obralix.music.mp3.mp3player.queuechanged")
                    && !TextUtils.equals(action, "com.obralix.music.mp3.mp3player.queuechangedempty")) {
                    rerunRequested = true;
                    return;
                }
                if (!TextUtils.equals(action, "com.obralix.music.mp3.mp3player.queuechanged")
                    && !TextUtils.equals(action, "com.obralix.music.mp3.mp3player.queuechangedempty")) {
                    updatePending = true;
                }
            }
            // Widget ids are looked up on an io thread, and the observer callbacks run on that
            // same thread because no observeOn is applied.
            Single.<int[]>create(emitter -> {
                emitArtwork(service, emitter);
            })
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<int[]>() {
                    @Override
                    public void onSuccess(int[] appWidgetIds) {
                        // An empty id array means no widget of this type is placed, so nothing is
                        // built.
                        if (appWidgetIds.length > 0) {
                            updateWidgets(service, appWidgetIds);
                        }
                        // The pending flag is cleared whether or not widgets were updated, and a
                        // folded action triggers one more pass.
                        if (finishPendingUpdate()) {
                            onServiceAction(service, action);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is added to the service's disposables so the service
                        // holds it.
                        if (service != null) {
                            service.disposables.add(d);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.loge(e);
                        // Errors also clear the flag; otherwise every later non-queue action would
                        // be folded and never run.
                        if (finishPendingUpdate()) {
                            onServiceAction(service, action);
                        }
                    }
                });

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Row clicks come through the template set in bindRemoteAdapter. The song id defaults to 0
        // when the extra is absent.
        if (action.equals("com.obralix.music.app_widget_queue.CLICK_SONG")) {
            long songId = intent.getLongExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", 0L);
            MusicService service = MusicPlayer.service;
            // A service that exists but is being destroyed is treated like a missing one.
            if (service != null && !service.isDestroying()) {
                MusicPlayer.playSongById(songId);
            } else {
                // Launch app when audio player is destroyed
                launchAppFromWidget(context, songId);
            }
        }
        // The base receiver still sees every intent, row clicks included.
        super.onReceive(context, intent);
    }

    /**
     * Emits only the current widget ids; artwork is loaded later, in updateWidgets.
     */
    private void emitArtwork(MusicService service, SingleEmitter<int[]> emitter) {
        int[] appWidgetIds = getWidgetIds(service);
        emitter.onSuccess(appWidgetIds);
    }

    @Override
    public void updateWidgets(MusicService service, int[] widgetIds) {
        if (service == null) return;
        // applyArtwork and the refresh runnable read this field rather than the argument.
        this.widgetIds = widgetIds;
        if ((widgetIds == null) || (widgetIds.length < 1)) return;
        if (handler == null) {
            handler = new Handler();
        }
        // The artwork size is read once from resources and cached. getCoverWidth and
        // getCoverHeight fall back to the base size until then.
        if (artworkSize == 0) {
            artworkSize = service.getResources().getDimensionPixelSize(R.dimen.size_image_song_widget_queue_1);
        }
        // Views are pushed first; artwork is then fetched asynchronously and patched in by a
        // partial update.
        updateWidgets2(service, widgetIds);
        loadArtwork(service);
        // Widgets named app_widget_queue_1 get no progress refresh loop.
        if (TextUtils.equals(getWidgetName(), "app_widget_queue_1")) return;
        // Refresh the progress every 500 ms while playing
        refreshService = service;
        if (refreshRunnable == null) {
            // Built once and reused. It reads the service and widget ids stored by the latest
            // call.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    MusicService current = refreshService;
                    // The loop stops once the service is shutting down.
                    if (current.isDestroying()) return;
                    updateProgress(current, null, null, QueueWidgetProvider.this.widgetIds, true);
                    if (current.isPlaying()) {
                        handler.postDelayed(this, 500);
                    }
                }
            };
        }
        // Clearing the handler's queue first drops any earlier tick, so repeated updates keep a
        // single loop. The loop also stops on its own when playback pauses and restarts on the
        // next update.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshRunnable, 500);
    }

    private void updateWidgets2(MusicService service, int[] widgetIds) {
        if (service == null) return;
        if (widgetIds == null) return;
        // The common views are built once, then copied for each widget because onPrepareViews adds
        // that widget's adapter and click intents.
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        onBuildViews(service, views);
        for (int appWidgetId : widgetIds) {
            RemoteViews views1 = null;
            // Above O_MR1 the copy goes through RemoteViewsCloner; older releases use
            // RemoteViews.clone.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                views1 = RemoteViewsCloner.copy(views);
            } else {
                views1 = views.clone();
            }
            onPrepareViews(service, views1, appWidgetId);
            Song song = PreferenceHelper.getCurrentSong(service);
            // Progress is drawn only when the song has a title or artist, matching the text rows
            // that onBuildViews shows.
            if (!TextUtils.isEmpty(song.title) || !TextUtils.isEmpty(song.artistName)) {
                updateProgress(service, views1, song, new int[]{appWidgetId}, false);
            }
            applyBackground(service, views1, appWidgetId);
        }
    }

    @Override
    protected void onPrepareViews(Context context, RemoteViews views, int appWidgetId) {
        bindRemoteAdapter(context, views, appWidgetId);
        // Telling the manager the list data changed makes the remote adapter fetch the queue rows
        // again.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
        updateViews(context, new int[]{appWidgetId}, views);
    }

    private void bindRemoteAdapter(Context context, RemoteViews views, int appWidgetId) {
        Intent intent = new Intent(context, WidgetQueueService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI in its data makes it differ per widget id, since Intent
        // equality ignores extras. Without it every widget would share one adapter.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.listView, intent);
        views.setEmptyView(R.id.listView, R.id.empty_view);

        Intent templateIntent = null;
        if (TextUtils.equals(getWidgetName(), "app_widget_queue_1")) {
            templateIntent = new Intent(context, AppWidgetQueue1.class);
        } else {
            templateIntent = new Intent(context, AppWidgetQueue2.class);
        }
        templateIntent.setAction("com.obralix.music.app_widget_queue.CLICK_SONG");
        templateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The template takes the adapter intent's per-widget URI as its data, so each widget gets
        // its own PendingIntent even though the request code is always 0.
        templateIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // From S on the template is mutable, so each row's fill-in intent can add its song id.
        // Earlier releases use FLAG_UPDATE_CURRENT, which replaces the extras of an existing
        // matching PendingIntent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent toSongIntent = PendingIntent.getBroadcast(context, 0,
            templateIntent, flags);
        views.setPendingIntentTemplate(R.id.listView, toSongIntent);
    }

    private void launchAppFromWidget(Context context, long position) {
        Context applicationContext = new ContextWrapper(context);
        final Intent intent = new Intent(applicationContext, ReceiveActionAppShortcutActivity.class);
        // add flags to start an activity from outside the current app
        intent.setAction("com.obralix.music.app_widget_queue.CLICK_SONG");
        intent.putExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // must have!
        try {
            // A launch failure is logged and reported to Crashlytics instead of escaping from
            // onReceive.
            applicationContext.startActivity(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void loadArtwork(MusicService service) {
        Song song = PreferenceHelper.getCurrentSong(service);
        Context context = service.getApplicationContext();

        // Glide's into() must be called on the main thread, so the load task is posted there
        // instead of running on the io thread.
        service.postToUi(new ArtworkLoadTask(this, context, song, service));
    }

    private void applyArtwork(MusicService service, Bitmap bitmap) {
        // Without stored ids, artwork that arrives before any update is dropped.
        if (widgetIds == null)
            return;
        RemoteViews views = new RemoteViews(service.getPackageName(),
            getLayoutId(service.getApplicationContext()));
        // A null bitmap, as from a failed load, falls back to the default cover.
        views.setImageViewBitmap(R.id.image, bitmap == null ? getDefaultCover(service) : bitmap);
        AppWidgetManager manager = AppWidgetManager.getInstance(service);
        // A partial update changes only the image on every stored widget and leaves the rest of
        // each widget's views as they are.
        manager.partiallyUpdateAppWidget(widgetIds, views);
    }

    // Before the first service update has sized the artwork, the base cover size is used.
    @Override
    protected int getCoverWidth() {
        return artworkSize > 0 ? artworkSize : super.getCoverWidth();
    }

    @Override
    protected int getCoverHeight() {
        return artworkSize > 0 ? artworkSize : super.getCoverHeight();
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{350, 550, 4};
    }
}
