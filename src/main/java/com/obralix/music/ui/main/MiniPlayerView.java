/*
 * A bottom mini player view that mirrors the shared MusicPlayer state. It shows the current song's
 * title, cover, and artist or sleep timer, plus a progress bar, the next song and the queue
 * position, and it turns taps into play, pause, skip or navigation. onCreate inflates the layout
 * and binds views. After that, updateVisibility is the main refresh path: with a non-empty queue
 * it loads the current song and calls refreshAll, otherwise it hides the view. Playback callbacks
 * and EventBus events lead into updateVisibility or a narrower update method, and detach
 * unregisters from both sources and drops pending progress ticks.
 */
package com.obralix.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import app.event.Event;
import app.event.EventType;
import app.event.PlaybackEvent;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.github.jivimberg.library.AutoResizeTextView;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.player.ActivityPlayingQueue;

import app.base.PlaybackActivity;

import app.lifecycle.LifecycleView;

import org.greenrobot.eventbus.ThreadMode;

import app.util.ScreenNavigator;
import app.util.SongUtils;
import app.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import callbacks.Callback;

public class MiniPlayerView extends LifecycleView implements Callback {

    /**
     * Set in onCreate to the host activity and used for strings, cover loading and navigation;
     * onOpenPlayerScreen casts it to Activity to start the player screen.
     */
    private Context context;
    /**
     * Duration of the song last shown by showCurrentSong, used as the divisor for progress
     * percentages, so it only changes when updateVisibility shows a song.
     */
    private long songDuration;
    /**
     * Posts progress ticks on the looper of the thread that built the view; detach clears
     * everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Built once by updateProgress and reused, so removeCallbacks can find and cancel the pending
     * tick.
     */
    private Runnable progressRunnable;
    public boolean enabled = false;
    public boolean isEmbedded = false;
    public boolean fromQueueScreen = false;
    /**
     * Re-entrancy guard: a call to updateVisibility made while one is already running returns at
     * once.
     */
    private boolean updating = false;
    /**
     * Remembers a hideQueueButton request made before views were bound, so onCreate and
     * onAttachedToWindow can apply it later.
     */
    private boolean queueHidden;

    /**
     * These fields are filled by ButterKnife.bind in onCreate and stay null if onCreate returned
     * without an activity, which is why the update methods check them for null.
     */
    @BindView(R.id.pb_progressbar)
    ProgressBar pbProgressbar;
    @BindView(R.id.pb_playing_song)
    ProgressBar pbPlayingSong;
    @BindView(R.id.iv_cover_playing_song)
    ImageView ivCoverPlayingSong;
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayingSongTitle;
    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayingSongAuthor;
    @BindView(R.id.iv_playing_play)
    AppCompatImageView ivPlayingPlay;
    @BindView(R.id.tv_next_song_title)
    AutoResizeTextView tvNextSongTitle;
    @BindView(R.id.tv_next_song_index)
    AutoResizeTextView tvNextSongIndex;
    @BindView(R.id.iv_queue_playing)
    AppCompatImageView ivPlayingQueue;


    /**
     * Song last shown; it is compared with the player's current song before a cover reload and
     * cleared when the service disconnects.
     */
    private Song currentSong;

    public MiniPlayerView(Context context) {
        super(context);
    }

    /**
     * Caches the player's current song and its duration, makes the view visible, and sets title
     * and cover; it is called from updateVisibility only after the queue was found non-empty.
     */
    private void showCurrentSong() {

        this.currentSong = MusicPlayer.getCurrentSong();
        songDuration = currentSong.duration;

        setVisibility(View.VISIBLE);
        tvPlayingSongTitle.setText(currentSong.title);
        SongUtils.loadSongCover(context, currentSong, ivCoverPlayingSong);
    }

    /**
     * Shows ">> title" for the next song, or ">> (" plus the end string plus ")" when there is
     * none, and a 1-based position: queue index 2 in a 10-song queue gives "#3/10".
     */
    private void updateNextSongText() {
        if (null != tvNextSongTitle) {
            Song nextSong = MusicPlayer.getNextSong();
            String nextSongTitle = (nextSong != null ? ">> " + nextSong.getTitle() : ">> (" + context.getString(R.string.str_end_txt) + ")");

            String nextSongIndexInfo = "#" + (MusicPlayer.getCurrentQueueIndex() + 1);
            nextSongIndexInfo += "/" + MusicPlayer.getPlayingQueue().size();


            tvNextSongTitle.setText(nextSongTitle);
            tvNextSongIndex.setText(nextSongIndexInfo);
        }
    }

    /**
     * After swapping the icon, it restarts progress tracking, which is how a resumed playback gets
     * its 500 ms ticks again.
     */
    private void updatePlayButton() {
        if (null != ivPlayingPlay) {
            if (MusicPlayer.isPlaying()) {
                ivPlayingPlay.setImageResource(R.drawable.ic_mini_player_pause);
            } else {
                ivPlayingPlay.setImageResource(R.drawable.ic_mini_player_play);
            }
            updateProgress();
        }
    }

    /**
     * Null before the first update, true while the sleep timer is shown, false while the artist is
     * shown.
     */
    private Boolean timerActive = null;

    private void updateAuthorLine() {
        if (null != tvPlayingSongAuthor) {
            if (MusicPlayer.isPlaying() && MusicPlayer.getSleepTimerEnd() > System.currentTimeMillis()) {
                // Once the timer is on screen, later calls return here, so its text is set again
                // only after the artist branch resets the flag.
                if (timerActive != null && timerActive)
                    return;
                timerActive = true;
                // show timer
                setSongAuthorLeftDrawable(R.drawable._ic_all_timer);
                tvPlayingSongAuthor.setText(DisplayUtils.formatTime(MusicPlayer.getSleepTimerEnd()));
                tvPlayingSongAuthor.setGravity(Gravity.CENTER);
            } else {
                // show artist of current song
                Song currentSong = MusicPlayer.getCurrentSong();
                setSongAuthorLeftDrawable(0);
                // Compares by identity with the EMPTY_SONG sentinel, which gets a blank artist
                // line.
                tvPlayingSongAuthor.setText(currentSong != Song.EMPTY_SONG ? currentSong.getArtistName() : "");
                timerActive = false;
            }
        }
    }

    /**
     * A resId of 0 clears the left drawable.
     */
    private void setSongAuthorLeftDrawable(@DrawableRes int resId) {
        tvPlayingSongAuthor.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Progress is kept as a percentage, hence max 100; the next-song texts may shrink down to 9sp.
     */
    private void initProgressAndText() {
        pbPlayingSong.setProgress(0);
        pbPlayingSong.setMax(100);
        tvNextSongTitle.setMinTextSize(ConvertUtils.sp2px(9f));
        tvNextSongIndex.setMinTextSize(ConvertUtils.sp2px(9f));
    }

    /**
     * Sets progress at once. While playing, it schedules a tick every 500 ms that re-reads the
     * position and reposts itself only while playback continues. Pausing therefore ends the loop,
     * and the next updatePlayButton call starts it again.
     */
    public void updateProgress() {
        if (null != pbPlayingSong) {
            int progress = SongUtils.getPercentage(MusicPlayer.getPlaybackPosition(), songDuration);
            pbPlayingSong.setProgress(progress);
        }
        if (handler == null)
            handler = new Handler();
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                public void run() {
                    if (!(null == pbPlayingSong) && handler != null) {
                        int progress = SongUtils.getPercentage(MusicPlayer.getPlaybackPosition(), songDuration);
                        pbPlayingSong.setProgress(progress);

                        if (MusicPlayer.isPlaying()) {
                            handler.postDelayed(this, 500);
                        } else {
                            handler.removeCallbacks(this);
                        }
                    }
                }
            };
        }

        if (MusicPlayer.isPlaying()) {
            // Removing before posting keeps a single pending tick however often this runs.
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 500);
        }
    }

    /**
     * Runs only when the views are bound; updateVisibility calls it right after showCurrentSong.
     */
    public void refreshAll() {
        if (null != tvPlayingSongAuthor && null != tvNextSongTitle) {
            updatePlayButton();
            updateAuthorLine();
            updateNextSongText();
        }
    }

    @Override
    public void onPlayingPositionChanged() {
        updateNextSongText();
    }

    @Override
    public void onShuffleModeChanged() {
        updateNextSongText();
    }

    /**
     * A queue change may empty or refill the queue, so it takes the full visibility path.
     */
    @Override
    public void onQueueChanged() {
        updateVisibility();
    }

    /**
     * Undoes the EventBus registration and the listener on the host PlaybackActivity, and drops
     * every queued progress tick before the base detach.
     */
    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        if (getBaseActivity() != null)
            ((PlaybackActivity) getBaseActivity()).removeListener(this);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.detach();
    }

    @Override
    public void onPlayStateChanged() {
        updatePlayButton();
        updateAuthorLine();
    }

    @Override
    public void onMusicServiceConnected() {
        updateVisibility();
    }

    @Override
    public void onMetaChanged() {
        updateVisibility();
    }

    /**
     * Registers on each attach, guarded against double registration, and applies a pending
     * queue-button hide.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (queueHidden)
            hideQueueButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * context is assigned before the null check, so with no activity nothing is inflated or bound,
     * and later updates stop at their null checks.
     */
    @Override
    public void onCreate() {
        BaseActivity activity = getBaseActivity();
        this.context = activity;
        if (null == activity) return;
        View view = LayoutInflater.from(activity).inflate(R.layout.subview_bottom_playing, null);
        addView(view);

        ButterKnife.bind(this, view);

        initProgressAndText();
        updateVisibility();
        if (queueHidden)
            hideQueueButton();
    }

    /**
     * Reloads the cover only while the cached song is still the one playing; events for another
     * song are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.getType() == EventType.COVER_IMAGE_CHANGED) {

            if (currentSong != null && currentSong.isEqualsSong(MusicPlayer.getCurrentSong()))
                SongUtils.loadSongCover(context, currentSong, ivCoverPlayingSong);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackEvent event) {
        updateVisibility();
    }

    /**
     * In the queue screen it returns to the player, in the player it switches to the songs page,
     * and elsewhere it opens the player only when the queue has a song.
     */
    @OnClick({R.id.iv_song_title_author, R.id.iv_cover_playing_song})
    void onOpenPlayerScreen() {
        if (context instanceof ActivityPlayingQueue) {
            ((ActivityPlayingQueue) context).returnToPlayer();
        } else if (context instanceof ActivityPlayerNew) {
            ((ActivityPlayerNew) context).goToSongsPage();

        } else if (null != MusicPlayer.getPlayingQueue() && MusicPlayer.getPlayingQueue().size() >= 1) {
            Intent intent = new Intent(context, ActivityPlayerNew.class);
            // SINGLE_TOP with CLEAR_TOP reuses a running player instance and removes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) context).startActivityForResult(intent, 12);

        }
    }

    @OnClick(R.id.iv_queue_playing)
    void onOpenPlayerScreenQueuePage() {
        ScreenNavigator.openQueue(context);
    }

    @OnClick(R.id.iv_playing_play)
    void onPlay() {
        // Transport taps do nothing while the queue is null or empty.
        if (null != MusicPlayer.getPlayingQueue() && MusicPlayer.getPlayingQueue().size() >= 1) {
            if (MusicPlayer.isPlaying()) {
                MusicPlayer.pausePlayback();
            } else {
                MusicPlayer.play();
            }
        }
    }

    @OnClick(R.id.iv_playing_next)
    void onPlayNext() {
        if (null != MusicPlayer.getPlayingQueue() && MusicPlayer.getPlayingQueue().size() >= 1) {
            MusicPlayer.nextTrack();
        }
    }

    @OnClick(R.id.iv_playing_prev)
    void onPlayPrev() {
        if (null != MusicPlayer.getPlayingQueue() && MusicPlayer.getPlayingQueue().size() >= 1) {
            MusicPlayer.previousTrack();
        }
    }

    @Override
    public void onRepeatModeChanged() {
        updateNextSongText();
    }

    /**
     * The request is recorded first, so it still takes effect when the views are bound later; the
     * queue icon and the index text are hidden together.
     */
    public void hideQueueButton() {
        queueHidden = true;
        if (ivPlayingQueue != null) {
            ivPlayingQueue.setVisibility(View.GONE);
            tvNextSongIndex.setVisibility(GONE);
        }
    }

    public void onHidden() {

    }

    @Override
    public void onMusicServiceDisconnected() {
        // With no cached song, cover events are ignored until showCurrentSong runs again.
        currentSong = null;
    }

    @Override
    public void onAutoNextModeChanged() {

    }

    @Override
    public void onQueueChangedEmpty() {
        // The cover view stands in for "views are bound".
        if (null != ivCoverPlayingSong) {
            updateVisibility();
        }
    }

    @Override
    public void onMediaStoreChanged() {
        updateVisibility();
    }

    /**
     * Entry point for most state changes. It returns early when views are unbound or a refresh is
     * already in progress, and it hides the whole view when the queue is empty.
     */
    public void updateVisibility() {
        if (updating || null == tvPlayingSongTitle) return;

        updating = true;
        if (null != MusicPlayer.getPlayingQueue() && !MusicPlayer.getPlayingQueue().isEmpty()) {
            showCurrentSong();
            refreshAll();
        } else {
            setVisibility(View.GONE);
        }
        updating = false;
    }

}
