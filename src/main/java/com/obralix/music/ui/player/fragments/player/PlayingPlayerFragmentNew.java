/*
 * Drives the now-playing screen. It inflates one of several layouts, chosen by drive mode or the
 * saved player theme, and copies MusicPlayer state into whichever controls that layout has.
 * Updates arrive by three paths: PlaybackFragment callbacks, EventBus events handled on the main
 * thread, and progressUpdater, which polls the position every 500 ms on progressHandler while a
 * song plays. refreshContent is the central sync. It sets the seek bar range, title, cover,
 * favorite icon and next-song label, and starts or stops the polling loop. The cover spin is one
 * shared infinite RotateAnimation, started through a delayed task and gated by play state, view
 * visibility and the big ad.
 */
package com.obralix.music.ui.player.fragments.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.ads.FullScreenAdHelper;
import app.ApplicationModule;
import app.base.PlaybackFragment;
import app.event.Event;
import app.event.EventType;
import app.event.PlaybackEvent;
import io.reactivex.disposables.Disposable;
import app.util.SongUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.player.ActivityPlayingQueue;
import com.obralix.music.ui.player.VolumeAndSpeedDialog;
import com.obralix.music.ui.views.CircularSeekBar;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views marked Nullable exist only in some of the inflated layouts, so every use of them is
 * null-checked. The other bound views are required, and ButterKnife.bind throws if an inflated
 * layout lacks one of them.
 */
@SuppressLint("NonConstantResourceId")
public class PlayingPlayerFragmentNew extends PlaybackFragment {

    @BindView(R.id.fr_small_ads)
    ViewGroup frSmallAds;
    /**
     * Hidden on creation. While this view is visible, the round cover stays hidden and does not
     * spin (see isBigAdsVisible and setAvatarRotating).
     */
    @Nullable
    @BindView(R.id.view_big_native_ads)
    ViewGroup viewBigNativeAds;

    /**
     * Kept so the drive-mode theme update and the post in onCreateView can reach the inflated
     * layout.
     */
    private View rootView;

    @Nullable
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.sb_duration)
    SeekBar sbDuration;
    /**
     * Used instead of sbDuration only in THEME_4, for both range and progress.
     */
    @BindView(R.id.circular_seek_bar)
    CircularSeekBar circularSeekBar;
    @BindView(R.id.tv_song_title)
    TextView tvSongTitle;
    @BindView(R.id.tv_item_song_artist)
    TextView tvSongArtist;

    //Button
    @Nullable
    @BindView(R.id.layout_extra_controls)
    ViewGroup layoutExtraControls;
    @Nullable
    @BindView(R.id.bt_fav)
    ImageView btFav;
    @Nullable
    @BindView(R.id.bt_timer)
    ImageView btTimer;
    @Nullable
    @BindView(R.id.bt_change_repeat_mode)
    ImageView btChangeRepeatMode;
    @Nullable
    @BindView(R.id.bt_change_speed)
    View btChangeSpeed;
    @Nullable
    @BindView(R.id.bt_add_playlist)
    View btAddPlaylist;
    /**
     * Opens the queue in a separate activity in drive mode, otherwise on a page of
     * ActivityPlayerNew.
     */
    @BindView(R.id.bt_show_music_queue)
    View btShowMusicQueue;
    @Nullable
    @BindView(R.id.tv_time_start)
    TextView tvTimeStart;
    @Nullable
    @BindView(R.id.tv_time_end)
    TextView tvTimeEnd;
    @Nullable
    @BindView(R.id.ib_shuffle)
    ImageView ibShuffle;
    @BindView(R.id.ib_play)
    ImageView ibPlay;
    /**
     * Round cover that may spin; hidden whenever isSquareCover picks the square view.
     */
    @Nullable
    @BindView(R.id.iv_song_avatar)
    AppCompatImageView ivSongAvatar;
    @Nullable
    @BindView(R.id.rl_cover_img)
    RelativeLayout layoutCoverImage;
    @Nullable
    @BindView(R.id.iv_song_avatar_square)
    ImageView ivSongAvatarSquare;

    //Next Song
    @Nullable
    @BindView(R.id.layoutNextSong)
    RelativeLayout layoutNextSong;
    @Nullable
    @BindView(R.id.tvTitleNextSong)
    TextView tvTitleNextSong;
    /**
     * In THEME_3 outside drive mode this holds only the next title. Elsewhere it holds the whole
     * ">> label "title"" line.
     */
    @Nullable
    @BindView(R.id.tv_item_song_next)
    TextView tv_item_song_next;
    @Nullable
    @BindView(R.id.ivNextSong)
    AppCompatImageView ivNextSong;

    private Unbinder unbinder;
    private Context context;

    /**
     * Built once per fragment in onCreate and reused across view recreations; its listener keeps
     * isRotating in step with the animation.
     */
    private RotateAnimation avatarRotation;
    /**
     * Read from preferences on each onCreateView. It picks the layout, which seek bar is driven,
     * and whether the cover is square.
     */
    private PlayerTheme playerTheme = PlayerTheme.DEFAULT;

    /**
     * No drive-mode key is set, so isDriveMode stays false and the themed layout is used.
     */
    public static PlayingPlayerFragmentNew newInstance() {
        Bundle args = new Bundle();
        PlayingPlayerFragmentNew fragment = new PlayingPlayerFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The flag is stored under a key that onCreateView reads back before it inflates.
     */
    public static PlayingPlayerFragmentNew newDriveModeInstance(boolean isDriveMode) {
        Bundle args = new Bundle();
        PlayingPlayerFragmentNew fragment = new PlayingPlayerFragmentNew();
        args.putBoolean("ARG_IS_DRIVE_MODE", isDriveMode);
        fragment.setArguments(args);
        return fragment;
    }

    //////////////////////////////////////////////////
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so progressUpdater can touch views. startProgressUpdates
        // recreates it if it is ever null.
        progressHandler = new Handler(Looper.getMainLooper());
        setupAvatarRotation();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflation, because the theme selects the layout below.
        playerTheme = PreferenceHelper.getShapeOrTheme(getContext());

        // containsKey keeps the current isDriveMode when the argument is absent, as with
        // newInstance.
        if (getArguments() != null && getArguments().containsKey("ARG_IS_DRIVE_MODE")) {
            isDriveMode = getArguments().getBoolean("ARG_IS_DRIVE_MODE");
        }

        // Drive mode overrides the theme. Any theme not listed falls back to the default layout.
        if (isDriveMode) {
            rootView = inflater.inflate(R.layout.fragment_playing_player_drive_mode, container, false);
        } else {
            if (playerTheme == PlayerTheme.DEFAULT) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new, container, false);
            } else if (playerTheme == PlayerTheme.THEME_2) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new_layout_2, container, false);
            } else if (playerTheme == PlayerTheme.THEME_3) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new_layout_3, container, false);
            } else if (playerTheme == PlayerTheme.THEME_4) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new_layout_4, container, false);
            } else if (playerTheme == PlayerTheme.THEME_5) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new_layout_5, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new, container, false);
            }
        }
        // Binding happens after inflation. The Unbinder is kept so onDestroyView can release the
        // views.
        unbinder = ButterKnife.bind(this, rootView);
        context = getContext();

        // Posted so the rotation check runs once the view is attached, when visibility checks in
        // tryStartAvatarRotation are meaningful.
        rootView.post(() -> {
            // update ui
            updateAvatarRotation();
        });

        // reset state
        isRotating = false;

        // Starting with the ad hidden makes isBigAdsVisible false, so the cover may show and spin.
        if (viewBigNativeAds != null) viewBigNativeAds.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the cached song makes the next refreshContent compare the playing song against
        // null and redo the per-song setup.
        currentSong = null; // reset current song
        isRotating = false;

        // Animations are cleared here, while the bound fields are still set; unbind below turns
        // them null.
        if (ivSongAvatar != null) {
            ivSongAvatar.clearAnimation();
        }
        if (viewBigNativeAds != null) viewBigNativeAds.clearAnimation();
        if (frSmallAds != null) frSmallAds.clearAnimation();

        if (avatarRotation != null) {
            // Detaches the listener that sets isRotating.
            avatarRotation.setAnimationListener(null);
        }

        // Leaving the drive-mode screen hands the activity to the full-screen ad helper.
        if (isDriveMode && getActivity() != null) {
            FullScreenAdHelper.showAdsOnStart(getActivity());
        }

        super.onDestroyView();

        // After unbind the ButterKnife-bound fields are null, so later callbacks rely on the null
        // checks throughout.
        if (unbinder != null)
            unbinder.unbind();
        // Unregisters so events stop reaching a destroyed view. onViewCreated registers again for
        // the next view.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // Drops the pending delayed posts from onResume (pop or refresh) and any other queued
        // main-thread work.
        mainHandler.removeCallbacksAndMessages(null);
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }

        setAvatarRotating(false);
        stopProgressUpdates();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after binding, since it needs the optional speed button.
        updateSpeedButtonVisibility();

        if (isDriveMode && toolbar != null) {
            // In drive mode the toolbar's navigation icon acts like the activity's back action.
            toolbar.setNavigationOnClickListener(ignored -> onToolbarNavigationClick(ignored));
            getBaseActivity().updateTheme(rootView);
        }

        // setupSeekBars needs context, which onCreateView has already set.
        setupSeekBars();

        // The guard avoids a double registration if the view is created again before the old
        // registration was removed.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (viewBigNativeAds != null) viewBigNativeAds.setVisibility(View.GONE);

        updateAvatarRotation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In drive mode there is nothing to show without a queue, so close the screen
        if (isDriveMode && MusicPlayer.getPlayingQueue().size() == 0) {
            // In drive mode an empty queue leaves nothing to show, so the fragment pops itself
            // after 100 ms instead of refreshing.
            mainHandler.postDelayed(() -> popFragment(), 100L);
            return;
        }
        // The 50 ms delay lets the refresh run after resume finishes; mainHandler drops it if the
        // view is destroyed first.
        mainHandler.postDelayed(() -> refreshPlaybackState(), 50L);
    }

    @Override
    public void onRepeatModeChanged() {
        super.onRepeatModeChanged();
        // Besides the repeat icon, the next-song label is refreshed, because the repeat mode can
        // change which song comes next.
        updateRepeatButton();
        updateNextSongInfo();
    }

    @Override
    public void onPlayingPositionChanged() {
        updateNextSongInfo();
    }

    @Override
    public void onMusicServiceConnected() {
        super.onMusicServiceConnected();
    }

    @Override
    public void onMusicServiceDisconnected() {
        super.onMusicServiceDisconnected();
        // With the service gone, the spin stops and the polling loop is removed. An exception here
        // is only logged.
        setAvatarRotating(false);
        try {
            progressHandler.removeCallbacks(progressUpdater);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onMediaStoreChanged() {
    }

    @Override
    public void onQueueChanged() {
        // An empty queue leaves the next-song label as it was.
        if (MusicPlayer.getPlayingQueue().size() == 0) return;
        updateNextSongInfo();
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
        // A play/pause change affects the spin, the timer tint, and the play icon, which also
        // restarts polling when playing.
        updateAvatarRotation();
        updateTimerButton();
        updatePlayButton();
    }

    @Override
    public void onShuffleModeChanged() {
        // Refreshes the icon when the mode changes outside this screen.
        updateShuffleButton();
    }

    /**
     * Does nothing but stop polling when the queue is empty. Otherwise it resets the seek range
     * only when the duration changed. For example, going from 180000 to 240000 ms calls setMax
     * once, on the circular bar in THEME_4 and on the linear bar elsewhere.
     */
    @Override
    public void refreshContent() {
        if (MusicPlayer.getPlayingQueue() != null && !MusicPlayer.getPlayingQueue().isEmpty()) {
            int duration = MusicPlayer.getSongDuration();
            if (maxDuration != duration) {
                maxDuration = duration;
                if (playerTheme == PlayerTheme.THEME_4 && circularSeekBar != null) {
                    circularSeekBar.setMax(duration);
                } else if (sbDuration != null) {
                    sbDuration.setMax(duration);
                }
            }

            // On a song change the old spin is cleared and restarted from zero, but only while
            // playing.
            if (!MusicPlayer.getCurrentSong().isEqualsSong(currentSong)) {
                if (ivSongAvatar != null && ivSongAvatar.getAnimation() != null) {
                    ivSongAvatar.clearAnimation();
                }
                if (MusicPlayer.isPlaying()) {
                    updateAvatarRotation();
                }
            }

            currentSong = MusicPlayer.getCurrentSong();
            // Songs with an empty data path skip polling and the title, cover and favorite
            // refresh, yet still update the next-song label and timer.
            if (!TextUtils.isEmpty(currentSong.data)) {
                startProgressUpdates();
                updateSongInfo();
                updateAvatarImage(MusicPlayer.getCurrentSong());
                updateFavoriteButton();
            }
            updateNextSongInfo();
            updateTimerButton();
            return;
        }
        // The labels keep their last values; only the polling loop stops.
        stopProgressUpdates();
    }

    @OnClick(R.id.ib_play)
    void onPlayCurrentSong() {
        // Toggles between pause and play based on the player's current state.
        if (MusicPlayer.isPlaying()) {
            MusicPlayer.pausePlayback();
        } else {
            MusicPlayer.play();
        }
    }

    @OnClick(2131362387)
    void onPlayNextSong() {
        MusicPlayer.nextTrack();
    }

    @OnClick(R.id.ib_prev)
    void onPlayPrevSong() {
        MusicPlayer.previousTrack();
    }

    @OnClick({R.id.ib_shuffle})
    void onSetShuffleMode() {
        MusicPlayer.toggleShuffle();
        updateShuffleButton();
    }

    @Optional
    @OnClick({R.id.bt_fav})
    public void onFavoriteCurrentSong() {
        // Needs a song with an id, a bound heart button and a live ApplicationModule before
        // SongUtils flips the favorite and updates the icon.
        if (currentSong != null && currentSong.getId() != null && btFav != null && ApplicationModule.getInstance() != null) {
            SongUtils.toggleFavorite(context, currentSong, btFav);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Shape or cover changes reload only the cover for the playing song.
        if ((event.getType() == EventType.IMAGE_SHAPE_CHANGED) || (event.getType() == EventType.COVER_IMAGE_CHANGED)) {
            updateAvatarImage(MusicPlayer.getCurrentSong());
        }

        // Playlist edits can change whether the song is a favorite, so only the heart icon is
        // reloaded.
        if (event.getType() == EventType.PLAYLIST_CHANGED) {
            updateFavoriteButton();
        }

        // Only the sticky form of the song-list event triggers a full refresh.
        if (event.getType() == EventType.SONG_LIST_CHANGED && event.isSticky()) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackEvent event) {
        // Every PlaybackEvent, whatever its content, triggers a full refresh.
        refreshContent();
    }

    @OnClick(R.id.bt_timer)
    @Optional
    public void onSetTimer() {
        SongUtils.showSleepTimer(getBaseActivity());
    }

    @OnClick(R.id.bt_change_repeat_mode)
    @Optional
    public void onChangeRepeatMode() {
        MusicPlayer.toggleRepeatMode();
        updateRepeatButton();
    }

    @OnClick(2131361994)
    @Optional
    public void onSoundEffectClicked() {
        SongUtils.openEqualizer(context);
    }

    @OnClick(R.id.bt_change_speed)
    @Optional
    public void OnClickSpeed() {
        // context is cast, so the host activity must be an AppCompatActivity.
        VolumeAndSpeedDialog.show((AppCompatActivity) context);
    }

    @OnClick(R.id.bt_add_playlist)
    @Optional
    public void onButtonAddPlaylistClicked() {
        // Does nothing when the host is not ActivityPlayerNew.
        if (getBaseActivity() instanceof ActivityPlayerNew) {
            ((ActivityPlayerNew) getBaseActivity()).addToPlaylist(btAddPlaylist);
        }
    }

    @OnClick(R.id.bt_show_music_queue)
    public void openPlayingQueue() {
        if (isDriveMode) {
            // open new activity
            Intent intent = new Intent(context, ActivityPlayingQueue.class);
            // Tells ActivityPlayingQueue it was opened from the player.
            intent.putExtra("FROM_PLAYER_ACT", 1);
            context.startActivity(intent);
        } else {
            if (context instanceof ActivityPlayerNew) {
                ((ActivityPlayerNew) context).goToQueuePage();
            }
        }
    }

    @OnClick(2131362007)
    @Optional
    public void onClickChangeTheme() {
        if (getActivity() instanceof ActivityPlayerNew) {
            ((ActivityPlayerNew) getActivity()).openThemeManager();
        }
    }

    /**
     * Used by setAvatarRotating to keep the cover still while the big ad shows.
     */
    public boolean isBigAdsVisible() {
        return viewBigNativeAds != null && viewBigNativeAds.getVisibility() == View.VISIBLE;
    }

    //////////// PRIVATE METHODS /////////////
    private static final float START_ANGLE = 0f;
    private static final float ROTATION_THRESHOLD_DEGREES = 0.3f;
    private static final int ROTATION_LIMIT = 90;

    /**
     * Carries the delayed lifecycle posts from onResume; onDestroyView clears it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the animation listener; tryStartAvatarRotation skips starting while it is true.
     */
    private boolean isRotating = false;
    private boolean avatarRotationPending = false;

    /**
     * Kept as one instance so setAvatarRotating can cancel a pending start with removeCallbacks.
     */
    private final Runnable avatarRotateTask = this::tryStartAvatarRotation;
    private Handler progressHandler;
    /**
     * Disposed before each reload so an older favorite lookup cannot overwrite the icon for a
     * newer song.
     */
    private Disposable favoriteTask;

    /**
     * Last song shown; refreshContent compares it to decide whether to reset the spin.
     */
    private Song currentSong;
    /**
     * Cached so setMax runs only when the duration really changes.
     */
    private int maxDuration;
    /**
     * Last whole-millisecond position sent from a circular-bar drag, used to skip duplicate seeks.
     */
    private int seekPosition;

    private boolean isDriveMode;


    /**
     * Removes only pending progressUpdater posts, not other work on the handler.
     */
    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
    }

    private void setNextSongVisible(boolean visible) {
        // Needs all three views; otherwise nothing changes.
        if (layoutNextSong == null || ivNextSong == null || tv_item_song_next == null) return;
        if (visible) {
            ivNextSong.setVisibility(View.VISIBLE);
            tv_item_song_next.setVisibility(View.VISIBLE);
        } else {
            ivNextSong.setVisibility(View.GONE);
            tv_item_song_next.setVisibility(View.GONE);
        }
    }

    /**
     * One full turn every 30 s at constant speed (12 degrees a second), pivoting on the view's
     * center and repeating without end.
     */
    private void setupAvatarRotation() {
        float startAngle = START_ANGLE;

        avatarRotation = new RotateAnimation(
                startAngle,
                startAngle + 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        avatarRotation.setDuration(30_000L);
        avatarRotation.setRepeatCount(Animation.INFINITE);
        avatarRotation.setInterpolator(new LinearInterpolator());

        avatarRotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRotating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRotating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // no-op: infinite animation
            }
        });
    }

    /**
     * The cover is square with the default shape or in THEME_3, but never in THEME_4. For example,
     * THEME_3 with a custom shape gives square, and THEME_4 with the default shape gives round.
     */
    private boolean isSquareCover() {
        boolean defaultShape = PreferenceHelper.isShapeDefault(context);
        return (defaultShape || playerTheme == PlayerTheme.THEME_3) && playerTheme != PlayerTheme.THEME_4;
    }

    private void startAvatarRotation() {
        if (avatarRotation != null && ivSongAvatar != null) {
            // An animation that has started and not ended is left alone, so repeated calls do not
            // snap the cover back to zero degrees.
            if (!avatarRotation.hasEnded() && avatarRotation.hasStarted()) return;
            ivSongAvatar.startAnimation(avatarRotation);
        }
    }

    /**
     * Runs after the 200 ms delay, so it checks again that music plays, the round cover is visible
     * and no spin is running.
     */
    private void tryStartAvatarRotation() {
        if (!MusicPlayer.isPlaying()) return;
        if (ivSongAvatar == null || ivSongAvatar.getVisibility() != View.VISIBLE) return;
        if (avatarRotation == null) return;

        if (isRotating) return;

        // Posted to the view's own queue so the start runs on the UI thread after any pending
        // layout.
        ivSongAvatar.post(this::startAvatarRotation);
    }

    private void popFragment() {
        try {
            if (getActivity() != null) {
                // Any exception from popping is swallowed, so a pop during a state change cannot
                // crash the screen.
                FragmentUtils.pop(getActivity().getSupportFragmentManager());
            }
        } catch (Exception ignored) {
        }
    }

    private void refreshPlaybackState() {
        // The play icon and spin are refreshed too, since the player may have changed while the
        // screen was hidden.
        refreshContent();
        updatePlayButton();
        updateAvatarRotation();
    }

    private void onToolbarNavigationClick(View v) {
        getBaseActivity().onBackPressed();
    }

    /**
     * Each tick reads the position, fills the start label and moves one progress bar, then
     * reschedules itself 500 ms later only while playing. Once paused the loop ends until
     * updatePlayButton or refreshContent starts it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int progress = MusicPlayer.getPlaybackPosition();

            // Update time text if TextView exists
            if (tvTimeStart != null) {
                // Positions under one second show the default position string instead of a
                // formatted time, e.g. 800 ms shows the default while 65000 ms is formatted.
                if (progress < 1000) {
                    tvTimeStart.setText(R.string.str_default_position);
                } else {
                    tvTimeStart.setText(SongUtils.formatDuration(progress));
                }
            }

            // Update progress bar
            if (sbDuration != null) {
                // The linear bar wins when both exist; the circular bar is driven only when there
                // is no linear bar and the theme is THEME_4.
                sbDuration.setProgress(progress);
            } else {
                // Update circular seek bar if theme requires
                if (playerTheme == PlayerTheme.THEME_4 && circularSeekBar != null) {
                    setCircularProgressClamped(progress);
                }
            }

            if (MusicPlayer.isPlaying()) {
                progressHandler.postDelayed(this, 500L);
                // Rechecks the spin on every tick while playing, which restarts it if something
                // cleared it.
                updateAvatarRotation();
            }
        }
    };

    private void seekTo(int progress, boolean fromUser) {
        // Only user drags seek. Programmatic setProgress from progressUpdater reports fromUser
        // false, so it cannot feed back into a seek.
        if (fromUser) {
            MusicPlayer.seekTo(progress);
            if (tvTimeStart != null) {
                tvTimeStart.setText(SongUtils.formatDuration(progress));
            }
        }
    }

    private void setCircularProgressClamped(float progress) {
        if (circularSeekBar == null) return;
        // Keeps progress within 0..max. For example, with max 200000, 205000 becomes 200000 and -5
        // becomes 0.
        if (progress > circularSeekBar.getMax()) {
            progress = circularSeekBar.getMax();
        } else if (progress < 0f) {
            progress = 0f;
        }
        circularSeekBar.setProgress(progress);
    }

    private void setupSeekBars() {
        // The thumb or pointer takes the theme's accent color, resolved from the home_accent_color
        // attribute.
        int color = ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_accent_color));
        this.maxDuration = MusicPlayer.getSongDuration();

        if (sbDuration != null) {
            sbDuration.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            sbDuration.setMax(maxDuration);
            // Starts at the player's current position so the bar is right before the first 500 ms
            // tick.
            sbDuration.setProgress(MusicPlayer.getPlaybackPosition());

            sbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekTo(progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else if (playerTheme == PlayerTheme.THEME_4 && circularSeekBar != null) {
            circularSeekBar.setMax(maxDuration);
            setCircularProgressClamped(MusicPlayer.getPlaybackPosition());
            circularSeekBar.setPointerColor(color);

            circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser) {
                    if (fromUser) {
                        // Drag values are truncated to int, so 30000.4 and 30000.9 both give 30000
                        // and seek once.
                        if (seekPosition == (int) progress) return;
                        seekPosition = (int) progress;
                        seekTo(seekPosition, true);
                    } else {
                        // Resetting after a programmatic update lets a later drag to the same
                        // value seek again.
                        seekPosition = 0;
                    }
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                }
            });
        }
    }

    private void updateSpeedButtonVisibility() {
        if (btChangeSpeed == null) return;

        // The speed button is shown only on API level M (23) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btChangeSpeed.setVisibility(View.VISIBLE);
        } else {
            btChangeSpeed.setVisibility(View.GONE);
        }
    }

    private void updateFavoriteButton() {
        if (favoriteTask != null && !favoriteTask.isDisposed()) {
            favoriteTask.dispose();
        }

        // A new load starts only for a song with an id and a bound heart button; otherwise the
        // icon keeps its last state.
        if (currentSong != null && currentSong.getId() != null && btFav != null) {
            favoriteTask = SongUtils.loadFavoriteIcon(context, currentSong, btFav);
        }
    }

    private void updateSongInfo() {
        if (tvSongTitle != null && tvSongArtist != null && currentSong != null) {
            tvSongTitle.setText(currentSong.title);
            // The selected state is what lets a marquee-ellipsized TextView scroll its text.
            tvSongTitle.setSelected(true);

            String artistName = this.currentSong.artistName;

            tvSongArtist.setText(artistName);
        }
    }

    private void updateNextSongInfo() {
        // The next song is fetched before the null check on the label view.
        Song nextSong = MusicPlayer.getNextSong();
        if (tv_item_song_next == null) return;
        if (nextSong != null) {
            tv_item_song_next.setVisibility(View.VISIBLE);
            // THEME_3 outside drive mode splits the info into a heading, a title and a cover.
            // Other layouts put it all on one line.
            if (playerTheme == PlayerTheme.THEME_3 && !isDriveMode) {
                if (tvTitleNextSong != null)
                    tvTitleNextSong.setText(String.format(">> %s", getString(R.string.str_next_song)));
                tv_item_song_next.setText(nextSong.title);
                setNextSongVisible(true);
                // Songs flagged by getCphoto load their cover from a path built from cursor id, id
                // and photo name; others load by the song's data path.
                if (nextSong.getCphoto()) {
                    String path = SongUtils.resolveCoverPath(nextSong.getCursorId(), nextSong.getId(), nextSong.getPhotoName());
                    SongUtils.loadCoverWithTimestamp(context, path, R.drawable._ic_img_song_default_big, ivNextSong);
                } else {
                    SongUtils.loadLastModifiedCover(getContext(), nextSong.data, R.drawable._ic_img_song_default_big, ivNextSong);
                }
            } else {
                String nextSongTitle = String.format(">> %s \"%s\"", getString(R.string.str_next_song), nextSong.title);
                tv_item_song_next.setText(nextSongTitle);
            }
        } else {
            // With no next song, THEME_3 hides the cover and title and puts the end text in the
            // heading. Other layouts show the end text on the single label.
            if (playerTheme == PlayerTheme.THEME_3 && !isDriveMode) {
                setNextSongVisible(false);
                if (tvTitleNextSong != null)
                    tvTitleNextSong.setText(String.format(">> (%s)", getString(R.string.str_end_txt)));
                tv_item_song_next.setVisibility(View.GONE);
            } else {
                tv_item_song_next.setVisibility(View.VISIBLE);
                tv_item_song_next.setText(String.format(">> (%s)", getString(R.string.str_end_txt)));
            }
        }
    }

    /**
     * Stopping before posting leaves at most one pending progressUpdater. The first tick comes 500
     * ms after the labels are filled.
     */
    private void startProgressUpdates() {
        if (progressHandler == null) {
            progressHandler = new Handler(Looper.getMainLooper());
        }
        updateTimeLabels();
        stopProgressUpdates();
        progressHandler.postDelayed(progressUpdater, 500);
    }

    private void updateTimeLabels() {
        // Both labels are needed. Without a song, both show the default position string.
        if (tvTimeEnd == null || tvTimeStart == null) return;
        if (currentSong != null) {
            tvTimeEnd.setText(SongUtils.formatDuration(MusicPlayer.getSongDuration()));
            tvTimeStart.setText(SongUtils.formatDuration(MusicPlayer.getPlaybackPosition()));
        } else {
            tvTimeStart.setText(R.string.str_default_position);
            tvTimeEnd.setText(R.string.str_default_position);
        }
    }

    private void updateRepeatButton() {
        if (btChangeRepeatMode != null) {
            btChangeRepeatMode.setImageResource(MusicPlayer.getRepeatIconRes());
        }
    }

    private void updateShuffleButton() {
        if (ibShuffle != null) {
            ibShuffle.setImageResource(MusicPlayer.getShuffleIconRes());
        }
    }

    private void updatePlayButton() {
        if (ibPlay != null) {
            // Playing shows the pause icon and restarts polling; paused shows the play icon and
            // lets the loop end on its next tick.
            if (MusicPlayer.isPlaying()) {
                ibPlay.setImageResource(R.drawable._ic_player_pause);
                startProgressUpdates();
            } else {
                ibPlay.setImageResource(R.drawable._ic_player_play);
            }
            // Shuffle and repeat icons refresh alongside the play icon.
            updateShuffleButton();
            updateRepeatButton();
        }
    }

    private void updateTimerButton() {
        if (btTimer == null) return;
        // The timer icon is tinted with the accent color while a sleep timer end is set (greater
        // than 0), and white otherwise.
        if (MusicPlayer.getSleepTimerEnd() > 0) {
            int color = ContextCompat.getColor(context, SongUtils.getContextThemeResId(context, R.attr.home_accent_color));
            DrawableCompat.setTint(btTimer.getDrawable(), color);
        } else {
            int color = ContextCompat.getColor(context, R.color.white);
            DrawableCompat.setTint(btTimer.getDrawable(), color);
        }
    }

    public void updateAvatarRotation() {
        // The rounded and default shapes never spin. Any other shape spins exactly while music
        // plays.
        if (PreferenceHelper.isShapeRounded(context) || PreferenceHelper.isShapeDefault(context)) {
            setAvatarRotating(false);
        } else {
            setAvatarRotating(MusicPlayer.isPlaying());
        }
    }

    /**
     * The cover stops turning while the lyrics page is in front and resumes after.
     */
    public void setLyricsPageSelected(boolean selected) {
        if (selected) {
            setAvatarRotating(false);
        } else {
            updateAvatarRotation();
        }
    }

    /**
     * Brings the page to the song that is playing now.
     */
    public void scrollToCurrentSong() {
        // Done through a full refreshContent.
        refreshContent();
    }

    public void updateAvatarImage(Song currentSong) {
        // Drive-mode layouts get no cover updates at all.
        if (isDriveMode) {
            return;
        }
        if (ivSongAvatar == null || ivSongAvatarSquare == null) return;

        // The round cover is made visible only when the big ad is not showing, even if the square
        // view ends up used.
        if (viewBigNativeAds == null || viewBigNativeAds.getVisibility() != View.VISIBLE) {
            ivSongAvatar.setVisibility(View.VISIBLE);
        }
        boolean square = isSquareCover();

        ImageView targetView;
        int defaultRes;

        if (square) {
            ivSongAvatar.setVisibility(View.GONE);

            if (viewBigNativeAds == null || viewBigNativeAds.getVisibility() != View.VISIBLE) {
                ivSongAvatarSquare.setVisibility(View.VISIBLE);
            }
            defaultRes = R.drawable._ic_img_song_default_square;
            targetView = ivSongAvatarSquare;
        } else {
            ivSongAvatarSquare.setVisibility(View.GONE);
            defaultRes = R.drawable._ic_img_song_default_big;
            targetView = ivSongAvatar;
        }

        // Here the spin depends on the circle-image preference and a round cover, and it is
        // applied before the image loads.
        boolean shouldRotate = PreferenceHelper.isCircleImagePlayer(context) && !square;
        setAvatarRotating(shouldRotate);

        // A null song shows the default drawable for the chosen shape.
        if (currentSong == null) {
            targetView.setImageResource(defaultRes);
            return;
        }

        String data = currentSong.data;

        if (square) {
            if (currentSong.getCphoto()) {
                String path = SongUtils.resolveCoverPath(currentSong.getCursorId(), currentSong.getId(), currentSong.getPhotoName());
                SongUtils.loadCoverOptionally(
                        context,
                        path,
                        defaultRes,
                        targetView,
                        false
                );
            } else {
                SongUtils.loadCoverByTimestamp(getContext(), data, defaultRes, targetView);
            }
        } else {
            if (currentSong.getCphoto()) {
                String path = SongUtils.resolveCoverPath(currentSong.getCursorId(), currentSong.getId(), currentSong.getPhotoName());
                SongUtils.loadCoverWithTimestamp(context, path, defaultRes, targetView);
            } else {
                SongUtils.loadLastModifiedCover(getContext(), data, defaultRes, targetView);
            }
            // Clipping to the outline makes the image follow the view's outline shape.
            ivSongAvatar.setClipToOutline(true);

        }
    }

    /**
     * The parameter hides the field of the same name. Any pending start is cancelled first. A spin
     * is then requested after 200 ms only if no big ad shows and no animation is running;
     * otherwise the animation is cleared.
     */
    public void setAvatarRotating(boolean isRotating) {
        if (ivSongAvatar != null) {
            ivSongAvatar.removeCallbacks(avatarRotateTask);

            if (isRotating && !isBigAdsVisible()) {
                Animation currentAnimation = ivSongAvatar.getAnimation();
                boolean animationRunning = currentAnimation != null && !currentAnimation.hasEnded() && currentAnimation.hasStarted();
                if (!animationRunning) {
                    ivSongAvatar.postDelayed(avatarRotateTask, 200L);
                }
            } else {
                ivSongAvatar.clearAnimation();
            }
        }
    }
}
