/*
 * Builds the lock-screen player view and keeps it in step with the music service. The constructor
 * schedules the service binding, and onCreate inflates and binds the layout, shows the loading
 * state and registers a local broadcast receiver. Song details, play controls and the progress
 * loop are refreshed from refreshSongInfo. It runs at creation, when the binding connects, and on
 * song, play-state or queue broadcasts. Play, skip and mode buttons call MusicPlayer directly, and
 * detach releases the view bindings, the favourite subscription, the progress callbacks and the
 * receiver.
 */
package com.obralix.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.locale.AppContextProvider;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.DebugLog;

import app.lifecycle.LifecycleView;

import app.util.SongUtils;

import app.navigation.MainActivityProvider;

import app.lockscreen.LockScreenCallback;

public class LockScreenView extends LifecycleView implements ServiceConnection {

    @BindView(R.id.startTime) TextView tvPosition;
    @BindView(R.id.endTime) TextView tvDuration;
    @BindView(R.id.pb_playing_song) ProgressBar pbPlayingSong;
    @BindView(R.id.iv_cover) ImageView ivCover;
    @BindView(R.id.tv_song_title) TextView tvSongTitle;
    @BindView(R.id.tv_author) TextView tvSongArtist;
    @BindView(R.id.msg_no_song) TextView msgNoSong;
    @BindView(R.id.fr_lock_screen) FrameLayout frLockScreen;
    @BindView(R.id.iv_favorite) AppCompatImageView ivFavorite;
    @BindView(R.id.sb_volume) SeekBar sbVolume;
    @BindView(R.id.rv_list_song) RecyclerView rvListSong;
    @BindView(R.id.iv_play) AppCompatImageView ivPlay;
    @BindView(R.id.iv_play_mode) AppCompatImageView ivPlayMode;
    @BindView(R.id.ll_control_music) LinearLayout llControlMusic;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.tvMessage) TextView tvMessage;
    @BindView(R.id.bt_change_repeat_mode) AppCompatImageView btnChangeRepeatMode;

    private Context context;
    private Song song;
    private Unbinder unbinder;
    private View rootView;
    /**
     * Length of the current song, copied in refreshSongInfo and passed with the playback position
     * to getPercentage on each progress tick; it stays 0 until a song has been shown.
     */
    private long duration;
    private MusicPlayer.ServiceBinding serviceToken;

    private MusicEventReceiver musicEventReceiver;
    /**
     * Prevents registering the receiver twice or unregistering one that was never registered;
     * detach resets it.
     */
    private boolean receiverRegistered;
    /**
     * Pending favourite-icon load. It is disposed before each new load and on detach, so an
     * earlier song's result does not overwrite the icon.
     */
    private io.reactivex.disposables.Disposable favoriteSubscription;

    private Handler progressHandler;

    /**
     * Schedules the timed hiding of tvMessage. It is kept apart from progressHandler so that
     * clearing its messages does not stop the progress loop.
     */
    private Handler messageHandler = new Handler();
    private String placeholderText = "";

    private LockScreenCallback callback;

    public LockScreenView(Context context, LockScreenCallback callback) {
        super(context);
        progressHandler = new Handler();
        this.callback = callback;
        // The bind waits 500 ms and is posted on the constructing thread's looper;
        // onServiceConnected then refreshes the song details.
        new Handler().postDelayed(() -> connectMusicService(context), 500);
    }

    @Override
    public void onCreate() {
        context = getContext();
        AppContextProvider.init(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_lock_screen, null, false);
        // Binding must come before showLoadingState, which touches the bound views at once. A
        // non-null unbinder is what refreshSongInfo and updateEmptyState check before using views.
        unbinder = ButterKnife.bind(this, rootView);
        addView(rootView);
        showLoadingState();
        registerMusicReceiver();
    }

    private void connectMusicService(Context context) {
        serviceToken = MusicPlayer.bindMusicService(context, this);
    }

    @Override
    public void detach() {
        super.detach();
        if (unbinder != null) {
            unbinder.unbind();
        }
        MusicPlayer.onBound(serviceToken);
        if (favoriteSubscription != null && !favoriteSubscription.isDisposed()) {
            favoriteSubscription.dispose();
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(musicEventReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Repeats the refresh that showLoadingState ran in onCreate, now that the service binding
        // has connected.
        refreshSongInfo();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Stops the progress loop, which polls MusicPlayer, while no service is connected.
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
    }

    private void hideLastSongMessage() {
        if (tvMessage != null) {
            tvMessage.setVisibility(View.INVISIBLE);
        }
    }

    private void hideFirstSongMessage() {
        if (tvMessage != null) {
            tvMessage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the main activity and notifies the unlock callback.
     */
    private void openAppFromLockScreen() {
        Intent intent = new Intent(context, MainActivityProvider.INSTANCE.getActivityClass());
        // NEW_TASK is required to start an activity from a context that is not an Activity.
        // SINGLE_TOP reuses the main activity if it is already on top instead of stacking another
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        if (callback != null) {
            callback.onUnlock();
        }
    }

    /**
     * Fills the views only when a song is stored, the views are bound and the playing queue is
     * non-empty. Once the queue is reported loaded, updateEmptyState chooses between the no-song
     * message and the controls. If neither branch runs, the loading spinner stays. Any exception
     * is printed and swallowed, leaving the views as they were.
     */
    private void refreshSongInfo() {
        try {
            song = PreferenceHelper.getCurrentSong(context);
            if (song != null && unbinder != null &&
                    MusicPlayer.getPlayingQueue() != null && !MusicPlayer.getPlayingQueue().isEmpty()) {
                duration = song.duration;
                tvSongTitle.setText(song.title);
                tvSongTitle.setSelected(true);
                tvSongArtist.setText(song.artistName);
                tvDuration.setText(SongUtils.formatDuration(duration));
                SongUtils.loadSongCover(context, song, ivCover);
                refreshPlayControls();
                // Restarts the progress loop for the song just shown.
                startProgressUpdates();
                progressBar.setVisibility(View.GONE);
                msgNoSong.setVisibility(View.GONE);
                llControlMusic.setVisibility(View.VISIBLE);
            }
            if (MusicPlayer.isQueueLoaded()) {
                updateEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshModeButtons() {
        if (ivPlayMode != null) {
            ivPlayMode.setImageResource(MusicPlayer.getShuffleIconRes());
        }
        if (btnChangeRepeatMode != null) {
            btnChangeRepeatMode.setImageResource(MusicPlayer.getRepeatIconRes());
        }
    }

    /**
     * Sets the play or pause icon from the current state, then refreshes the shuffle, repeat and
     * favourite icons.
     */
    private void refreshPlayControls() {
        if (MusicPlayer.isPlaying()) {
            ivPlay.setImageResource(R.drawable.img_pause);
        } else {
            ivPlay.setImageResource(R.drawable.img_play);
        }
        refreshModeButtons();
        refreshFavorite();
    }

    /**
     * At most one favourite subscription is alive: the previous one is cancelled before a new
     * lookup starts for the current song.
     */
    private void refreshFavorite() {
        if (favoriteSubscription != null && !favoriteSubscription.isDisposed()) {
            favoriteSubscription.dispose();
        }
        if (song != null && ivFavorite != null) {
            favoriteSubscription = SongUtils.loadFavoriteIcon(context, song, ivFavorite);
        }
    }

    /**
     * Polls the playback position every 500 ms while playing. A position of 999 shows the default
     * position string, while 1000 shows the formatted time. The loop stops itself once playback
     * pauses; a later play-state broadcast can restart it through refreshSongInfo and
     * startProgressUpdates.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int playbackPosition = MusicPlayer.getPlaybackPosition();
            if (playbackPosition < 1000) {
                tvPosition.setText(R.string.str_default_position);
            } else {
                tvPosition.setText(SongUtils.formatDuration(playbackPosition));
            }
            // The bar's maximum is 100, set in showLoadingState.
            pbPlayingSong.setProgress(SongUtils.getPercentage(playbackPosition, duration));
            if (MusicPlayer.isPlaying()) {
                progressHandler.postDelayed(this, 500L);
            }
        }
    };

    /**
     * Hides the spinner and shows either the no-song message (queue null or empty) or the
     * controls; it does nothing before the views are bound.
     */
    public void updateEmptyState() {
        if (unbinder != null) {
            progressBar.setVisibility(View.GONE);
            if (MusicPlayer.getPlayingQueue() == null || MusicPlayer.getPlayingQueue().isEmpty()) {
                msgNoSong.setVisibility(View.VISIBLE);
                llControlMusic.setVisibility(View.GONE);
            } else {
                msgNoSong.setVisibility(View.GONE);
                llControlMusic.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the spinner, hides the message and the controls, and resets the song bar to 0 of 100.
     * It then calls refreshSongInfo, which may replace this state at once if a song and queue are
     * already available.
     */
    public void showLoadingState() {
        DebugLog.loge("");
        progressBar.setVisibility(View.VISIBLE);
        msgNoSong.setVisibility(View.GONE);
        llControlMusic.setVisibility(View.GONE);
        pbPlayingSong.setProgress(0);
        pbPlayingSong.setMax(100);
        refreshSongInfo();
    }

    /**
     * Of the actions listed here, only those with a case in MusicEventReceiver's switch have any
     * effect.
     */
    public void registerMusicReceiver() {
        if (!receiverRegistered) {
            musicEventReceiver = new MusicEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obralix.music.mp3.mp3player.playstatechanged");
            filter.addAction("com.obralix.music.mp3.mp3player.shufflemodechanged");
            filter.addAction("com.obralix.music.mp3.mp3player.repeatmodechanged");
            filter.addAction("com.obralix.music.mp3.mp3player.metachanged");
            filter.addAction("com.obralix.music.mp3.mp3player.queuechanged");
            filter.addAction("com.obralix.music.mp3.mp3player.queuechangedempty");
            filter.addAction("com.obralix.music.mp3.mp3player.mediastorechanged");
            filter.addAction("com.obralix.music.mp3.mp3player.playingchangedpos");
            filter.addAction("com.obralix.music.mp3.mp3player.favoritesstatechanged");
            LocalBroadcastManager.getInstance(context).registerReceiver(musicEventReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Routes player broadcasts to the refresh helpers. Song and play-state changes reload the song
     * details, shuffle and repeat changes redraw the mode icons, and favourite changes reload the
     * favourite icon.
     */
    private class MusicEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.obralix.music.mp3.mp3player.metachanged":
                case "com.obralix.music.mp3.mp3player.playstatechanged":
                    notifySongChanged(LockScreenView.this);
                    break;
                case "com.obralix.music.mp3.mp3player.shufflemodechanged":
                case "com.obralix.music.mp3.mp3player.repeatmodechanged":
                    notifyModeChanged(LockScreenView.this);
                    break;
                case "com.obralix.music.mp3.mp3player.favoritesstatechanged":
                    notifyFavoriteChanged(LockScreenView.this);
                    break;
                case "com.obralix.music.mp3.mp3player.queuechanged":
                    notifySongChanged(LockScreenView.this);

                    // Runs whether or not isQueueLoaded was true inside refreshSongInfo, so a
                    // queue change always reaches the empty-state toggle once views are bound.
                    updateEmptyState();
                    break;
            }
        }
    }

    static void notifySongChanged(LockScreenView view) {
        view.refreshSongInfo();
    }

    static void notifyModeChanged(LockScreenView view) {
        view.refreshModeButtons();
    }

    static void notifyFavoriteChanged(LockScreenView view) {
        view.refreshFavorite();
    }

    @OnClick(R.id.iv_next)
    void onPlayNextSong() {
        // On the last song with repeat mode 3 or 0, a message shows for 4 s instead of advancing.
        // Pending hides are cleared first, so a repeated press restarts the full delay. In every
        // other case the next track plays.
        if (MusicPlayer.isLastSong() && (MusicPlayer.getRepeatMode() == 3 ||
                MusicPlayer.getRepeatMode() == 0)) {
            messageHandler.removeCallbacksAndMessages(null);
            tvMessage.setText(R.string.str_msg_last_song);
            tvMessage.setVisibility(View.VISIBLE);
            messageHandler.postDelayed(() -> hideLastSongMessage(), 4000);
        } else {
            MusicPlayer.nextTrack();
        }
    }

    @OnClick(R.id.iv_prev)
    void onPlayPrevSong() {
        // Same pattern for the first song, with a 2 s message.
        if (MusicPlayer.isFirstSong() && (MusicPlayer.getRepeatMode() == 3 ||
                MusicPlayer.getRepeatMode() == 0)) {
            messageHandler.removeCallbacksAndMessages(null);
            tvMessage.setText(R.string.str_msg_first_song);
            tvMessage.setVisibility(View.VISIBLE);
            messageHandler.postDelayed(() -> hideFirstSongMessage(), 2000);
        } else {
            MusicPlayer.previousTrack();
        }
    }

    @OnClick(R.id.iv_play)
    void onPlay() {
        if (MusicPlayer.isPlaying()) {
            MusicPlayer.pausePlayback();
        } else {
            MusicPlayer.play();
        }
    }

    @OnClick(R.id.fr_lock_screen)
    void onUnlockAndOpenApp() {
        // Posting to the main looper runs the activity start on the UI thread after this click
        // handler returns.
        new Handler(Looper.getMainLooper()).post(this::openAppFromLockScreen);
    }

    @OnClick(R.id.bt_change_repeat_mode)
    void onSetRepeatMode() {
        MusicPlayer.toggleRepeatMode();
        // Redraws the icons right away rather than waiting for the mode-change broadcast.
        refreshModeButtons();
    }

    @OnClick(R.id.iv_play_mode)
    void onSetShuffleMode() {
        MusicPlayer.toggleShuffle();
        refreshModeButtons();
    }

    @OnClick(R.id.iv_favorite)
    void onFavorite() {
        // There is nothing to toggle before a song has been read from preferences.
        if (song == null) return;
        SongUtils.toggleFavorite(context, song, ivFavorite);
    }

    /**
     * Creates the handler if needed and drops any pending tick before posting. Repeated calls
     * therefore keep a single loop, whose first tick comes 500 ms later.
     */
    public void startProgressUpdates() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 500);
    }
}
