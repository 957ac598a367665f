/*
 * Plays a single audio file that another app hands over through a view intent, or shows again the
 * song that the bound NorlaLioService is already holding. onCreate asks for storage permission,
 * and only a grant leads to initPlayer, which sets up the seek bar and routes the intent through
 * handleIntent. For a view intent, UriSongLoader turns the uri into a Song on a background thread,
 * trying the local database, then MediaStore, then the file's own tags, then a cached copy of the
 * stream. playSong then starts and binds the service. The pendingAction field tells
 * onServiceConnected what to do once the binding completes. The service reports back through the
 * PlayerCallback methods, which swap the play icon, while progressUpdater polls the position to
 * drive the elapsed time and the seek bar.
 */
package com.obralix.music.ui;

import navigation.ActivityClasses;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.float_player.NorlaLioService;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.DebugLog;

import utils.Quadruple;
import app.util.SongUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;

import constants.AppConstants;

import app.theme2.ThemeManager;

/**
 * Registers itself with the service through setCallback once bound, and removes itself in
 * onDestroy so the service stops calling into a dead screen.
 */
public class FloatingPlayer_Activity extends BaseActivity implements NorlaLioService.PlayerCallback {
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    @BindView(R.id.rlParent)
    View mainScreen;
    @BindView(R.id.ivBackground)
    ImageView ivBackground;
    @BindView(R.id.ivAlbumArt)
    ImageView ivAlbumArt;
    @BindView(R.id.play_total_time)
    TextView play_total_time;
    @BindView(R.id.play_elapsed_time)
    TextView play_elapsed_time;
    @BindView(R.id.play_play)
    ImageView play_play;
    @BindView(R.id.play_progress)
    AppCompatSeekBar play_progress;
    @BindView(R.id.cvImage)
    CardView cvImage;
    @BindView(R.id.tv_open_hint)
    TextView tvOpenHint;
    @BindView(R.id.tv_open_hint_explain)
    TextView tvOpenHintExplain;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvArtist)
    TextView tvArtist;
    @BindView(com.yalantis.ucrop.R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.cvContainer)
    View aPlayerController;
    @BindView(R.id.tvNeedPermission)
    View tvNeedPermission;
    /**
     * Set to this in onCreate, and used wherever a Context is needed inside lambdas and the inner
     * loader.
     */
    private Context activityContext;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or onDestroy, so every
     * caller checks it for null before use.
     */
    private NorlaLioService playerService;
    /**
     * 0 means nothing is pending. 1 means hand currentSong to the service and prepare it, set by
     * playSong. 2 means adopt the song the service already holds, set by handleIntent.
     * onServiceConnected resets it to 0 after acting on it.
     */
    private int pendingAction;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * posted runnables run on the main thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Set by onPlaybackStopped so the next play tap calls play() rather than resume().
     */
    private boolean resumeRequested;
    /**
     * Copied from currentSong in updateSongInfo, and used as the total when converting a position
     * into a seek bar percentage.
     */
    private long songDuration;
    private Song currentSong;
    private GreenDAOHelper dbHelper;
    /**
     * Set to true from the loader's background thread whenever a lookup tier produced a song.
     */
    private boolean songFromDb = false;
    /**
     * Static, so it is shared by every instance. onCreate sets it to false and onDestroy sets it
     * to true, and isActivityDestroyed exposes it to other classes.
     */
    private static boolean destroyed;
    /**
     * Kept so onBackPressed can cancel a load that is still in progress.
     */
    private UriSongLoader loadTask;
    /**
     * Refreshes the elapsed time and seek bar every 500 ms, and reschedules itself only while the
     * service reports playing. After a pause the loop stops, and setPlaying(true) or
     * startProgressUpdates restarts it. A position under 1000 ms, including the -1 returned when
     * unbound, shows the default placeholder instead of a formatted time.
     */
    private Runnable progressUpdater = () -> {
        int position = getPosition();
        if (position < 1000) {
            play_elapsed_time.setText(R.string.str_default_position);
        } else {
            String time = SongUtils.formatDuration((long) position);
            play_elapsed_time.setText(time);
        }
        // The seek bar max is 100 (setupSeekBar), so this value is read as a percentage of
        // songDuration.
        int progress = (int) SongUtils.getProgressPercent((long) position, songDuration);
        play_progress.setProgress(progress);
        if (isPlaying()) {
            handler.postDelayed(this.progressUpdater, 500);
        }
    };
    /**
     * Receives the binder for both bind paths, and replays whatever pendingAction recorded before
     * the service was available.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NorlaLioService.LocalBinder binder = (NorlaLioService.LocalBinder) service;
            playerService = binder.getService();
            if (playerService != null) {
                // Reached after playSong found no bound service: the loaded song is handed over,
                // the callback is attached, and preparation starts.
                if (pendingAction == 1) {
                    playerService.setSong(currentSong);
                    playerService.setCallback(FloatingPlayer_Activity.this);
                    playerService.requestPrepare();
                } else if (pendingAction == 2) {
                    currentSong = playerService.getSong();
                    if (currentSong == null) {
                        finish();
                    } else {
                        updateSongInfo();
                        // No callback has fired yet, so the icon is set from the service's current
                        // state.
                        if (playerService.isPlaying2()) {
                            play_play.setImageResource(R.drawable.ic_mini_player_pause);
                        } else {
                            play_play.setImageResource(R.drawable.ic_mini_player_play);
                        }
                        startProgressUpdates();
                        playerService.setCallback(FloatingPlayer_Activity.this);
                    }
                }
                // Reset only when a service was actually obtained, so a null binder result leaves
                // the request pending.
                pendingAction = 0;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes isPlaying, getPosition and the other helpers report an
            // unbound state.
            playerService = null;
        }
    };
    /**
     * Cleared in onResume.
     */
    boolean pauseFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initApplication();
        // The colours are computed off the main thread and stored for ad views later.
        loadThemeColors();
        // The style must be applied before setContentView so the inflated views pick it up. If the
        // theme lookup fails, the manifest theme stays.
        try {
            setTheme(ThemeManager.getInstance().getCurrentStyle().styleResId);
        } catch (Exception e) {
        }
        destroyed = false;
        // Lets the layout draw under the status bar, which is made transparent on the next line.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_floating_player);
        activityContext = this;
        // Must follow setContentView, because the @BindView fields and @OnClick handlers need the
        // inflated views.
        ButterKnife.bind(this);
        // Player setup waits for this result: a grant calls initPlayer, and a denial shows the
        // permission hint. The subscription is added to disposables.
        io.reactivex.disposables.Disposable permissionSubscription = new permissions.PermissionRequester((Activity) activityContext)
                .request(SongUtils.getStoragePermissions()).subscribe
                (this::onPermissionResult
                        , FloatingPlayer_Activity::logError);
        disposables.add(permissionSubscription);
    }

    /**
     * Reads four colours from the current theme's attributes, in the order main text, secondary
     * text, background and accent. If a lookup throws, the colours read before it are kept and the
     * rest keep the white or fixed-hex defaults.
     */
    private Quadruple buildThemeColors() {
        int textMainColor = Color.WHITE;
        int textSecondColor = Color.WHITE;
        int bgColor = Color.WHITE;
        int mAccentColor = Color.parseColor("#f18731");

        try {
            textMainColor = SongUtils.getColorFromAttr(FloatingPlayer_Activity.this, R.attr.home_text_main_color);
            textSecondColor = SongUtils.getColorFromAttr(FloatingPlayer_Activity.this, R.attr.home_text_second_color);
            bgColor = SongUtils.getColorFromAttr(FloatingPlayer_Activity.this, R.attr.native_ads_bg);
            mAccentColor = SongUtils.getColorFromAttr(FloatingPlayer_Activity.this, R.attr.home_accent_color);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return new Quadruple<>(textMainColor, textSecondColor, bgColor, mAccentColor);
    }

    /**
     * Maps the quadruple slots onto the ad colour holder: first is main text, second is secondary
     * text, third is background and fourth is accent.
     */
    private static void saveThemeColors(Quadruple pair) {
        ads.AdsColors.getInstance().setTextMainColor((Integer) pair.getFirst());
        ads.AdsColors.getInstance().setBackgroundColor((Integer) pair.getThird());
        ads.AdsColors.getInstance().setAccentColor((Integer) pair.getFourth());
        ads.AdsColors.getInstance().setTextSecondColor((Integer) pair.getSecond());
    }

    /**
     * Only the stop-music radio choice stops the service. Any other choice just closes the screen
     * and leaves playback running in the service.
     */
    private void handleExitChoice(AtomicInteger choice) {
        if (choice.get() == R.id.rb_stop_music) {
            stopPlayerService();
        }
        finish();
    }

    /**
     * Called from onPostExecute on the main thread. A null song means every lookup tier failed, so
     * the screen closes. With a bound service the song is prepared at once; otherwise the service
     * is started and bound, and the work is deferred through pendingAction 1.
     */
    private void playSong(Song song) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        // Hides the overlay that initPlayer showed, whatever the load result.
        mProgressLoading.setVisibility(View.GONE);
        currentSong = song;
        if (song == null) {
            finish();
            return;
        }
        if (playerService != null) {
            playerService.setSong(song);
            playerService.requestPrepare();
        } else {
            pendingAction = 1;
            Intent music = new Intent(FloatingPlayer_Activity.this, NorlaLioService.class);
            music.setAction("com.obralix.music.mp3.mp3player.init_service");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the service is started as a foreground service, posted to the main
                // looper so it runs on a later turn of the message loop.
                new Handler(Looper.getMainLooper()).post(() -> startServiceInForeground(music));
            } else {
                startService(music);
            }
            bindService(new Intent(FloatingPlayer_Activity.this, NorlaLioService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Runs right away, so the title and total time appear while the service is still
        // preparing.
        updateSongInfo();
    }

    /**
     * Returns false when unbound or when pause2 throws. The icon switches to play only after
     * pause2 returned normally.
     */
    private boolean pausePlayer() {
        if (playerService == null) {
            return false;
        }
        try {
            playerService.pause2(true);
            play_play.setImageResource(R.drawable.ic_mini_player_play);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Returns -1 when unbound or when the service throws. progressUpdater treats -1 like any
     * position below 1000 ms and shows the placeholder.
     */
    private int getPosition() {
        if (playerService == null) {
            return -1;
        }
        try {
            return playerService.getPosition();
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * A bound service is asked to stop itself. Otherwise the stop is sent through the framework by
     * intent, which also covers a service started but not yet connected.
     */
    private void stopPlayerService() {
        if (playerService != null) {
            playerService.stopService();
        } else {
            Intent music = new Intent(FloatingPlayer_Activity.this, NorlaLioService.class);
            stopService(music);
        }
    }

    /**
     * Returns the requested position, even when no service is bound and nothing was sought, or -1
     * if the service throws.
     */
    private int seekTo(int whereto) {
        try {
            if (playerService != null)
                playerService.seekTo(whereto);
            return whereto;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Fills the title, artist and total time from currentSong. The open hint is shown when the
     * song has a cursorId above 0. Otherwise the database is searched by file path, and a match
     * copies its cursorId over so onOpenHintClick can pass it on. Exceptions are only printed.
     */
    private void updateSongInfo() {
        try {
            if (currentSong != null) {
                songDuration = currentSong.duration;
                tvTitle.setText(currentSong.title);
                // A selected TextView is what lets a marquee-ellipsized title scroll.
                tvTitle.setSelected(true);
                tvArtist.setText(currentSong.artistName);
                String time = SongUtils.formatDuration(songDuration);
                play_total_time.setText(time);
                if (currentSong.cursorId > 0)
                    tvOpenHint.setVisibility(View.VISIBLE);
                else {
                    Song lCursorSong = app.ApplicationModule.getInstance().getGreenDaoHelper().getSongByPath(currentSong.data);
                    if (lCursorSong != null && lCursorSong != Song.EMPTY_SONG) {
                        currentSong.cursorId = lCursorSong.cursorId;
                        tvOpenHint.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The AtomicInteger is a mutable holder that the radio listener and the positive-button lambda
     * can both reach while it stays effectively final. It starts as the radio button checked in
     * the layout, so pressing OK without touching the group still yields a choice. Cancel only
     * dismisses the dialog.
     */
    private void showExitDialog() {
        final AtomicInteger choiceAtomic = new AtomicInteger();
        LayoutInflater inflater = LayoutInflater.from(FloatingPlayer_Activity.this);

        View viewGroup = inflater.inflate(R.layout.dialog_exit_float_player, null);
        RadioGroup rbg = (RadioGroup) viewGroup.findViewById(R.id.rbg_options);
        choiceAtomic.set(rbg.getCheckedRadioButtonId());
        rbg.setOnCheckedChangeListener((group, choiceId) -> updateExitChoice(choiceAtomic, group, choiceId));

        new MaterialDialog.Builder(activityContext)
                .customView(viewGroup, false)
                .onPositive((dialog, which) -> onExitDialogResult(choiceAtomic, dialog, which))
                .positiveText(R.string.str_ok)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Runs after a permission grant, or from the snackbar's grant action. The loading overlay
     * stays up until playSong hides it.
     */
    private void initPlayer() {
        dbHelper = app.ApplicationModule.getInstance().getGreenDaoHelper();
        setupSeekBar();
        mProgressLoading.setVisibility(View.VISIBLE);
        handleIntent(getIntent());
        // Posted to the overlay's queue, so the banner is requested after the current main-thread
        // work finishes.
        mProgressLoading.post(() -> loadBannerAd());

    }

    /**
     * Only an IllegalStateException from play() yields false. Any other exception reaches the
     * caller.
     */
    private boolean tryResumePlayer() {
        if (playerService == null) {
            return false;
        }
        try {
            playerService.play();
        } catch (IllegalStateException ex) {
            return false;
        }
        return true;
    }

    /**
     * Same refresh as progressUpdater but without rescheduling, so the skip buttons can update the
     * display immediately.
     */
    private void updateProgressUi() {
        int position = getPosition();
        if (position < 1000) {
            play_elapsed_time.setText(R.string.str_default_position);
        } else {
            String time = SongUtils.formatDuration((long) position);
            play_elapsed_time.setText(time);
        }
        int progress = (int) SongUtils.getProgressPercent((long) position, songDuration);
        play_progress.setProgress(progress);
    }

    /**
     * Removing pending callbacks first keeps repeated calls, such as two setPlaying(true) calls in
     * a row, from starting two polling loops.
     */
    private void startProgressUpdates() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Returns -1 when unbound or when the service throws.
     */
    private int getSongDuration() {
        if (playerService == null) {
            return -1;
        }
        try {
            return playerService.getDuration();
        } catch (Exception ex) {
            return -1;
        }
    }

    @OnClick(R.id.play_close)
    void onPlayClose() {
        // Routes the close button through the same stop-or-ask logic as the back key.
        onBackPressed();
    }

    /**
     * Skips back 30 s from the current position. At 45000 ms the target is 15000 ms.
     */
    @OnClick(2131361875)
    void onPlayaction_prev_30() {
        int newpos = getPosition() - 30000;
        seekTo(newpos);
        updateProgressUi();
    }

    /**
     * Skips back 10 s. At 45000 ms the target is 35000 ms.
     */
    @OnClick(2131361874)
    void onPlayaction_prev_10() {
        int newpos = getPosition() - 10000;
        seekTo(newpos);
        updateProgressUi();
    }

    /**
     * Skips forward 30 s. At 45000 ms the target is 75000 ms.
     */
    @OnClick(2131361868)
    void onPlayaction_next_30() {
        int newpos = getPosition() + 30000;
        seekTo(newpos);
        updateProgressUi();
    }

    /**
     * Skips forward 10 s. At 45000 ms the target is 55000 ms.
     */
    @OnClick(2131361867)
    void onPlayaction_next_10() {
        int newpos = getPosition() + 10000;
        seekTo(newpos);
        updateProgressUi();
    }

    /**
     * Ignored while unbound. Playing toggles to pause. After a stop report, the flag is cleared
     * and play() is called. Otherwise tryResumePlayer is tried, and when it returns false play()
     * is called directly.
     */
    @OnClick(R.id.play_play)
    void onPlay() {
        if (playerService == null)
            return;
        if (isPlaying()) {
            pausePlayer();
        } else {
            if (resumeRequested) {
                resumeRequested = false;
                playerService.play();
            } else if (!tryResumePlayer()) {
                playerService.play();
            }
        }
    }

    /**
     * Builds a Song from the file's embedded tags, with -1 for the id, album id and artist id and
     * 0 for track, year and modified date. The title, album or artist is null when its tag is
     * absent. A missing or unparsable duration tag becomes 0. A null path or a failing
     * setDataSource returns null, and the retriever is released in every case.
     */
    private Song readSongMetadata(String filePath) {
        if (filePath == null)
            return null;
        File file = new File(filePath);
        long duration = 0L;
        String titleFromMetadata = null;
        String albumFromMetadata = null;
        String artistFromMetadata = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(filePath);
            albumFromMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            artistFromMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            titleFromMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            try {
                duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception ex) {
                duration = 0L;
            }
            Song song = new Song(-1, titleFromMetadata, 0, 0, duration, filePath,
                    0L, -1L, albumFromMetadata, -1, artistFromMetadata);
            return song;
        } catch (Exception ex) {
            return null;
        } finally {
            if (mediaMetadataRetriever != null)
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * A view intent needs a uri, and without one the screen closes. Loading then moves to
     * UriSongLoader. The show-activity action binds with pendingAction 2 only when no service is
     * bound yet. Exceptions from starting the task are swallowed.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            try {
                Uri data = intent.getData();
                if (data == null) {
                    finish();
                    return;
                }
                loadTask = new UriSongLoader();
                loadTask.execute(data);
            } catch (Exception ex) {
            }
        } else if ("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY".equals(intent.getAction())) {
            if (playerService == null) {
                pendingAction = 2;
                bindService(new Intent(FloatingPlayer_Activity.this, NorlaLioService.class),
                        serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }

    }

    /**
     * Falls back to the application singleton when getApplication returns null, and stores the
     * result as the shared instance. Ads are initialised only when the feature gate allows it and
     * an application object exists.
     */
    private void initApplication() {
        Application isa = this.getApplication();
        isa = (isa != null) ? isa : BaseApplication.getInstance();
        BaseApplication.setInstance(isa);
        // Initialize ads if allowed
        if (app.util.FeatureGate.isFeatureAvailable(this) && isa != null) {
            adsmanager.AdManager.getInstance().getAdHelper().initAds(isa);
        }
    }

    /**
     * A max of 100 makes progress a percentage. Only user drags seek: 40% of a 200000 ms song
     * gives 40 * 200000 / 100 = 80000 ms. When unbound the duration is -1, so 40 * -1 / 100
     * truncates to 0, and seekTo does nothing without a service.
     */
    private void setupSeekBar() {
        play_progress.setProgress(0);
        play_progress.setMax(100);
        play_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int duration = getSongDuration();
                    int whereto = progress * duration / 100;
                    seekTo(whereto);
                    String time = SongUtils.formatDuration(whereto);
                    // The elapsed label follows the drag at once rather than waiting for the next
                    // 500 ms tick.
                    play_elapsed_time.setText(time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The value comes from the permission request in onCreate. A denial shows a toast and, if
     * visible, a snackbar with a grant action.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            initPlayer();
        } else {
            onStoragePermissionDenied();
        }
    }

    /**
     * Called by the service. A true value restarts the polling loop. A false value only swaps the
     * icon, and the loop ends on its own at the next tick because isPlaying is then false.
     */
    @Override
    public void setPlaying(boolean isPlaying) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (isPlaying) {
            play_play.setImageResource(R.drawable.ic_mini_player_pause);
            startProgressUpdates();
        } else {
            play_play.setImageResource(R.drawable.ic_mini_player_play);
        }
    }

    /**
     * Marks that the next tap on play goes straight to play() in onPlay.
     */
    @Override
    public void onPlaybackStopped() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        play_play.setImageResource(R.drawable.ic_mini_player_play);
        resumeRequested = true;
    }

    /**
     * buildThemeColors runs on the io scheduler and saveThemeColors on the main thread. Failures
     * are only logged.
     */
    protected void loadThemeColors() {
        disposables.add(Single.fromCallable(this::buildThemeColors)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(FloatingPlayer_Activity::saveThemeColors
                        , DebugLog::loge));
    }

    /**
     * Reflects the most recently created or destroyed instance, because the flag is static.
     */
    public static boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * The loader is cancelled without interrupting its thread, and its copy loops stop at their
     * next isCancelled check. While music plays, the exit dialog decides and the activity stays
     * open. Otherwise the service is stopped and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (loadTask != null) {
            try {
                loadTask.cancel(false);
            } catch (Exception ex) {
            }
        }
        if (isPlaying()) {
            showExitDialog();
        } else {
            stopPlayerService();
            super.onBackPressed();
        }
    }

    /**
     * The callback is detached before unbinding so the service does not update views of a
     * destroyed activity. Unbind errors are ignored. Pending progress ticks are removed so none
     * run after destruction.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (playerService != null) {
            playerService.setCallback(null);
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
            }
            playerService = null;
        }
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    /**
     * setIntent makes later getIntent calls return the new intent. handleIntent handles a relaunch
     * while the screen is already open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * The position is read before the service is stopped, since stopping it ends playback. The
     * main screen receives the song's cursorId, plus the position only when it is above 0, so the
     * -1 unbound result is never sent. NEW_TASK with SINGLE_TOP lets an existing top instance take
     * the intent.
     */
    @OnClick(2131363859)
    void onOpenHintClick() {
        int songLastPos = getPosition();
        stopPlayerService();
        Intent intent = new Intent(activityContext, ActivityClasses.main.getActivityClass());
        intent.putExtra(AppConstants.EXTRA_FROM_FLOAT_PLAYER, true);
        intent.putExtra("CURCOR_SONG_KEY", currentSong.cursorId);
        if (songLastPos > 0) {
            intent.putExtra("OPEN_WITH_POSITION_SONG_KEY", songLastPos);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activityContext.startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        pauseFlag = false;
    }

    /**
     * False whenever the service is unbound.
     */
    private boolean isPlaying() {
        return playerService != null && playerService.isPlaying2();
    }

    private boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    private static void logError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Keeps the dialog's holder in step with the radio button the user checks.
     */
    private static void updateExitChoice(AtomicInteger choice, RadioGroup group, int id) {
        choice.set(id);
    }

    private void startServiceInForeground(Intent intent) {
        startForegroundService(intent);
    }

    private void onExitDialogResult(AtomicInteger choice, MaterialDialog dialog, DialogAction which) {
        // Posting defers the stop and finish until the dialog's click handling has returned.
        new Handler().post(() -> handleExitChoice(choice));
    }

    private void onGrantStorageClick(View view) {
        // Retries setup directly without asking for the permission again.
        initPlayer();
    }

    private void loadBannerAd() {
        adsmanager.AdManager.getInstance().showBanner(llBannerBottom);
    }

    /**
     * The toast is always shown. The snackbar needs the activity to be at least STARTED, and it
     * stays until its grant action is used.
     */
    public void onStoragePermissionDenied() {
        SongUtils.showToast(activityContext, R.string.str_lbl_alert_storage_permission_denied, "float3");
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Snackbar snackbar = Snackbar.make(mainScreen, getString(R.string.str_lbl_permission_storage_denied), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.str_lbl_grant), this::onGrantStorageClick);
            ((TextView) snackbar.getView().findViewById(com.utility.R.id.snackbar_action)).
                    setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Called by the service when playback fails. The icon is reset to play, and codes 1 and 3 show
     * the unplayable-file message while 2 shows the audio-focus message. Other codes only reset
     * the icon.
     */
    @Override
    public void setPlayState(int errorType) {
        if (isFinishingOrDestroyed()) {
            return;
        }

        play_play.setImageResource(R.drawable.ic_mini_player_play);
        switch (errorType) {
            case 1:
                SongUtils.showToast(this, R.string.str_unplayable_file, "float4");
                break;
            case 2:
                SongUtils.showToast(this, R.string.str_audio_focus_denied, "float5");
                break;
            case 3:
                SongUtils.showToast(this, R.string.str_unplayable_file, "float6");
                break;
            default:
                break;
        }
    }

    /**
     * doInBackground resolves the uri off the main thread, and onPostExecute hands the result to
     * playSong on the main thread. Cancelling from onBackPressed stops the copy loops and keeps
     * the result from being delivered.
     */
    private class UriSongLoader extends AsyncTask<Uri, Void, Song> {

        /**
         * Last resort when no path-based lookup produced a song. The whole stream is copied into a
         * cache temp file, and that copy's tags are read. A cancel or an IOException deletes the
         * partial copy and yields null, and any other exception returns null immediately. The
         * completed copy is kept, because playback uses its path.
         */
        private Song loadSongFromStream(Uri data) {
            File tempFile = null;
            Song song = null;
            InputStream is = null;
            OutputStream baos = null;
            try {
                byte[] buffer = new byte[8192];
                is = getContentResolver().openInputStream(data);
                tempFile = File.createTempFile("cached-download-", ".bin", getCacheDir());
                baos = new FileOutputStream(tempFile);
                int read;
                while ((read = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                    // Checked after each 8192-byte chunk. Throwing routes a cancel into the
                    // IOException handler, which drops the partial file.
                    if (isCancelled()) {
                        throw new IOException("Canceled");
                    }
                }
                tempFile.deleteOnExit();
            } catch (IOException ignored) {
                // Drop the incomplete copy
                if (tempFile != null) {
                    tempFile.delete();
                }
                tempFile = null;
            } catch (Exception ex) {
                return null;
            } finally {
                if (is != null) try {
                    is.close();
                } catch (IOException ignored) {
                }
                if (baos != null) try {
                    baos.close();
                } catch (IOException ignored) {
                }
            }
            try {
                if (tempFile != null) {
                    song = readSongMetadata(tempFile.getPath());
                }
            } catch (Exception ex) {
            }
            return song;
        }

        /**
         * Only content and file schemes are handled. Any other scheme yields null, which makes
         * playSong close the screen.
         */
        private Song loadSongByScheme(Uri uri) {
            Song loadSong = null;
            String scheme = uri.getScheme();
            if (scheme.equals("content")) {
                loadSong = loadContentSong(uri);
            } else if (scheme.equals("file")) {
                loadSong = loadFileSong(uri);
            }
            return loadSong;
        }

        /**
         * Resolves the uri to a path, then looks for a MediaStore audio row whose data column
         * equals it, excluding trashed rows on releases above Q. Every matching row is visited,
         * and the last one whose file exists becomes the result. A path that cannot be resolved,
         * or a query that returns no cursor, yields null.
         */
        private Song querySongFromMediaStore(Uri data) {
            Cursor cursor = null;
            Song queriedSong = null;

            boolean isAboveQ = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
            String selection = MediaStore.Audio.Media.DATA + "=?";
            if (isAboveQ)
                selection += " AND " + MediaStore.Audio.AudioColumns.IS_TRASHED + " = 0";
            // The column order fixes the indices read below, 0 to 12, so both must change
            // together.
            String[] projection = {"_id", "title", "track", "year", "duration", "_data",
                    "date_modified", "album_id", "album", "artist_id", "artist",
                    "date_added", "_size"};

            try {
                String filePath = getFilePath(activityContext, data);
                if (filePath == null)
                    return null;
                cursor = activityContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        , projection
                        , selection
                        , new String[]{filePath}, null);
                if (cursor == null)
                    return null;
                // On an empty cursor, moveToFirst leaves isAfterLast true, the loop never runs,
                // and null is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        int id = cursor.getInt(0);
                        String title = cursor.getString(1);
                        int track = cursor.getInt(2);
                        int year = cursor.getInt(3);
                        long duration = cursor.getLong(4);
                        String data1 = cursor.getString(5);
                        long dateModified = cursor.getLong(6);
                        long albumid = cursor.getLong(7);
                        String albumName = cursor.getString(8);
                        int artistId = cursor.getInt(9);
                        String artistName = cursor.getString(10);
                        long mDateAdded = cursor.getLong(11);
                        long fileSize = cursor.getLong(12);

                        File file = new File(data1);
                        if (file.exists()) {
                            // A failed title lookup also skips the duration check
                            boolean titleChecked = true;
                            try {
                                if (storage.FileUtils.shouldUseFileNameAsTitle(activityContext, data1)) {
                                    // Strips the extension: song.mp3 becomes song. A name with no
                                    // dot makes lastIndexOf return -1, substring throws, and
                                    // titleChecked turns false.
                                    title = file.getName().substring(0, file.getName().lastIndexOf("."));
                                }
                            } catch (Exception ex) {
                                titleChecked = false;
                            }
                            // A stored duration of 0 or 9999999 is replaced by the value read from
                            // the file itself, or by 0 if the tag cannot be parsed.
                            if (titleChecked && (duration == 0 || duration == 9999999)) {
                                try {
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    try {
                                        mediaMetadataRetriever.setDataSource(data1);
                                    } catch (Exception ex) {
                                        mediaMetadataRetriever.release();
                                        throw ex;
                                    }
                                    try {
                                        duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                    } catch (Exception ex) {
                                        duration = 0;
                                    } finally {
                                        try {
                                            mediaMetadataRetriever.release();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Keep the stored duration when the file can't be opened
                                }
                            }
                        } else {
                            DebugLog.loge("Path not exist: " + data1);
                            // Advancing here is needed because continue skips the moveToNext at
                            // the bottom of the loop.
                            cursor.moveToNext();
                            continue;
                        }
                        try {
                            // Null album or artist names are replaced with a fixed placeholder
                            // before the Song is built.
                            if (albumName == null) albumName = "<unknown>";
                            if (artistName == null) artistName = "<unknown>";
                            queriedSong = new Song(id, title, track, year, duration, data1, dateModified, albumid, albumName, artistId, artistName);
                            queriedSong.setDateAdded(mDateAdded);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            } finally {
                if (cursor != null) try {
                    cursor.close();
                } catch (Exception ex) {

                }
            }
            return queriedSong;
        }

        /**
         * Tries three sources in turn: the app database by resolved path, then MediaStore, then
         * the file's tags. A MediaStore or tag hit is saved to the database on a separate thread
         * so the next open finds it in the first tier. When all give null, or a step throws, the
         * stream is copied and read instead.
         */
        private Song loadContentSong(Uri data) {
            Log.d("FloatingPlayerActivity", "playContent() " + data);
            Song loadSong = null;
            try {
                String retrievedPath = getFilePath(activityContext, data);
                // Play using saved song database
                loadSong = dbHelper.getSongByPath(retrievedPath);
                if (loadSong != null && loadSong != Song.EMPTY_SONG) {
                    songFromDb = true;
                } else {
                    // Load using Media Store
                    loadSong = querySongFromMediaStore(data);
                    if (loadSong != null && loadSong != Song.EMPTY_SONG) {
                        Song finalLoadSong = loadSong;
                        new Thread(() -> saveContentSong(finalLoadSong)).start();
                        songFromDb = true;
                    } else {
                        // Read song metadata
                        loadSong = readSongMetadata(getFilePath(activityContext, data));
                        if (loadSong != null && loadSong != Song.EMPTY_SONG) {
                            Song finalLoadSong = loadSong;
                            new Thread(() -> saveMetadataContentSong(finalLoadSong)).start();
                            songFromDb = true;
                        }
                    }
                }

            } catch (Exception ex) {
            }
            return loadSong != null ? loadSong : loadSongFromStream(data);
        }

        /**
         * Same three-tier lookup as loadContentSong, but the database is searched with the uri's
         * own path, and the hits are saved through the file-specific helpers.
         */
        private Song loadFileSong(Uri data) {
            Log.d("FloatingPlayerActivity", "playFile() path = " + data.getPath());
            Song loadSong = null;
            try {
                loadSong = dbHelper.getSongByPath(data.getPath());
                if (loadSong != null && loadSong != Song.EMPTY_SONG) {
                    songFromDb = true;
                } else {
                    // Load using Media Store
                    loadSong = querySongFromMediaStore(data);
                    if (loadSong != null && loadSong != Song.EMPTY_SONG) {
                        Song finalLoadSong = loadSong;
                        new Thread(() -> saveFileSong(finalLoadSong)).start();
                        songFromDb = true;
                    } else {
                        // Read song metadata
                        loadSong = readSongMetadata(getFilePath(activityContext, data));
                        if (loadSong != null && loadSong != Song.EMPTY_SONG) {
                            Song finalLoadSong = loadSong;
                            new Thread(() -> saveMetadataFileSong(finalLoadSong)).start();
                            songFromDb = true;
                        }
                    }
                }

            } catch (Exception ex) {
            }
            return loadSong != null ? loadSong : loadSongFromStream(data);
        }



        /**
         * Reads the "_data" column of the given content uri.
         *
         * @param context The parent application context
         * @param selectionUri The content uri under consideration
         * @param selection An optional query parameter
         * @param selectionArgs An optional query arguments
         * @return The file path stored for the resource, or null if none was found
         */
        public String queryDataColumn(Context context, Uri selectionUri, String selection, String[] selectionArgs) {
            String path = null;
            Cursor cursor = null;
            String column = "_data";
            String[] projection = {column};
            try {
                cursor = context.getContentResolver().query(selectionUri, projection, selection, selectionArgs, null);
                // Only the first row is read. A null value closes the cursor early and falls
                // through to return null.
                if (cursor != null && cursor.moveToFirst()) {
                    int colIndex = cursor.getColumnIndexOrThrow(column);
                    String result = cursor.getString(colIndex);
                    if (result != null) {
                        path = result;
                        return path;
                    } else {
                        cursor.close();
                        cursor = null;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            return null;

        }

        /**
         * Copies the content of the uri into a temp file in the cache directory.
         *
         * @return The path of the copy, or null on failure
         */
        public String copyToTempFile(Uri uri, Context context) {
            InputStream streamIn = null;
            FileOutputStream streamOut = null;
            File tempFile = null;
            try {
                tempFile = File.createTempFile("cached-download-", ".bin", context.getCacheDir());
                streamIn = context.getContentResolver().openInputStream(uri);
                streamOut = new FileOutputStream(tempFile);
                // Sizes the buffer from available(): 4000 bytes available gives a 4000-byte
                // buffer, and 50000 is capped at 10240.
                int readBufSize = Math.min(streamIn.available(), 10240);
                // available() may report 0; a zero-length buffer would never advance
                byte[] buffer = new byte[readBufSize > 0 ? readBufSize : 10240];
                int bytesRead;
                while ((bytesRead = streamIn.read(buffer)) != -1) {
                    streamOut.write(buffer, 0, bytesRead);
                    // A cancel throws so the catch below deletes the partial copy and null is
                    // returned.
                    if (isCancelled()) {
                        throw new IOException("Canceled");
                    }
                }
                tempFile.deleteOnExit();
                return tempFile.getPath();
            } catch (Exception ex) {
                Log.e("Exception", ex.getMessage());
                if (tempFile != null) {
                    tempFile.delete();
                }
            } finally {
                if (streamIn != null)
                    try {
                        streamIn.close();
                    } catch (IOException ignored) {
                    }
                if (streamOut != null)
                    try {
                        streamOut.close();
                    } catch (IOException ignored) {
                    }
            }
            return null;
        }

        /**
         * Retrieves the absolute path of the resource specified by the supplied uri.
         *
         * @param context A context in which all the queries and ascertaining of the file path are executed.
         * @param uri     A source to query
         * @return null if the input uri is unknown to this scope.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public String getFilePath(Context context, final Uri uri) {
            final String ID = "_id=?";

            // DocumentProvider
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {// ExternalStorageProvider
                    String docId = DocumentsContract.getDocumentId(uri);
                    // A document id of primary:Music/a.mp3 splits into primary and Music/a.mp3,
                    // and the result is the external storage root followed by /Music/a.mp3.
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {// DownloadsProvider
                    String id = DocumentsContract.getDocumentId(uri);
                    // The document id is parsed as a number and appended to the public downloads
                    // uri, whose data column holds the path.
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    return queryDataColumn(context, contentUri, null, null);
                } else if (isMediaDocument(uri)) {// MediaProvider
                    // For the drive authorities there is no local path to query, so the content is
                    // copied into the cache and the copy's path is returned.
                    if (isGoogleDriveUri(uri)) {
                        String path = null;
                        try {
                            // Create a cached copy of the file
                            path = copyToTempFile(uri, context);
                        } catch (Exception ex) {
                        }
                        return path;
                    }
                    String docId = DocumentsContract.getDocumentId(uri);
                    // An id of audio:42 selects the audio table and queries the row where _id is
                    // 42.
                    String[] split = docId.split(":");
                    String type = split[0];

                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    String selection = ID;
                    String[] selectionArgs = new String[]{split[1]};

                    return queryDataColumn(context, contentUri, selection, selectionArgs);
                }
            } else { // MediaStore (and general)
                if ("content".equalsIgnoreCase(uri.getScheme())) {// Return the remote address
                    if (isGooglePhotosUri(uri)) {
                        // For this authority the last path segment of the uri is returned in place
                        // of a queried path.
                        return uri.getLastPathSegment();
                    }
                    return queryDataColumn(context, uri, null, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    return uri.getPath();
                }
            }

            return null;
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        public boolean isDownloadsDocument(Uri uri) {
            return "com.android.providers.downloads.documents".equals(uri.getAuthority());
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        public boolean isExternalStorageDocument(Uri uri) {
            return "com.android.externalstorage.documents".equals(uri.getAuthority());
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is Google Photos.
         */
        public boolean isGooglePhotosUri(Uri uri) {
            return "com.google.android.apps.photos.content".equals(uri.getAuthority());
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        public boolean isMediaDocument(Uri uri) {
            return "com.android.providers.media.documents".equals(uri.getAuthority());
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is Google Drive.
         */
        private boolean isGoogleDriveUri(Uri uri) {
            return "com.google.android.apps.docs.storage".equals(uri.getAuthority()) || "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority());
        }

        /**
         * This and the three save helpers below run on short-lived threads started by the loaders,
         * and each stores the song through dbHelper.saveSong.
         */
        private void saveContentSong(Song song) {
            dbHelper.saveSong(song);
        }

        private void saveMetadataContentSong(Song song) {
            dbHelper.saveSong(song);
        }

        private void saveFileSong(Song song) {
            dbHelper.saveSong(song);
        }

        private void saveMetadataFileSong(Song song) {
            dbHelper.saveSong(song);
        }


        @Override
        protected Song doInBackground(Uri... data) {
            // Only the first uri is used, and handleIntent always passes exactly one.
            Uri uri = data[0];
            return loadSongByScheme(uri);
        }

        @Override
        protected void onPostExecute(Song result) {
            // AsyncTask skips this after a cancel, so a cancelled load never reaches playSong.
            playSong(result);
        }
    }
}
