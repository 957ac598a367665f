/*
 * Plays tracks through two MediaPlayerWrapper instances that share one audio session.
 * setDataSource loads and plays the current player, setNextDataSource prepares the other and
 * chains it, and onPlaybackCompleted swaps the two so the chained track takes over. Volume ramps
 * run as daemon java.util.Timer tasks ticking every 100 ms, and fadeTimer and fadeTask track the
 * live ramp so that a new fade or a pause can supersede it. Audio effects are created lazily under
 * lock, often on a background thread, and follow the current session id.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.utils.MediaFileUtil;
import com.utility.DebugLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import audio.AudioEffects;
import app.player2.AudioPlayer;
import app.util.SongUtils;

/**
 * AudioPlayer implementation that uses two MediaPlayerWrapper instances for gapless playback and volume fading
 */
public class CrossfadePlayer implements AudioPlayer, MediaPlayerWrapper.ErrorListener, MediaPlayerWrapper.CompletionListener {
    /**
     * Session id the effects were last synced to; start compares it with the current player's id
     * to decide whether effects must move.
     */
    private volatile int sessionId;
    private final Context context;
    private MediaPlayerWrapper nextPlayer, currentPlayer;
    private volatile AudioEffects effects;
    /**
     * Guards creation and release of effects, which can run on background threads.
     */
    private final Object lock = new Object();
    /**
     * Running levels advanced by stepFadeIn and stepFadeOut, clamped to the 0..1 range.
     */
    private float fadeInVolume = 0f, fadeOutVolume = 0f;
    private Timer fadeTimer;
    private TimerTask fadeTask;
    private boolean prepared = false;   //currentPlayer is initialized and setDataSource is successful?
    private PlayerListener listener;
    /**
     * Wall-clock time of the last swap; onPlayerError treats an error within one second of it as
     * happening during playback.
     */
    private long lastSwitchTime = 0;
    /**
     * Set by pause, so the following start and fadeIn restore full volume at once instead of
     * ramping from silence.
     */
    private boolean paused = false;
    public boolean started = false;

    public CrossfadePlayer(Context context) {
        this.context = context;
        currentPlayer = new MediaPlayerWrapper(context);
        currentPlayer.setSessionSource(this);
        initEffects();
        nextPlayer = new MediaPlayerWrapper(context);
        nextPlayer.setSessionSource(this);
        // Both players share one session, so effects stay attached when the players swap.
        nextPlayer.setAudioSessionId(currentPlayer.getAudioSessionId());
        sessionId = currentPlayer.getAudioSessionId();
    }

    private void releaseEffects() {
        synchronized (lock) {
            if (effects != null) {
                effects.release();
                effects = null;
            }
        }
    }

    private void releaseEffectsAsync() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                releaseEffects();
            }
        };
        thread.start();
    }

    /**
     * Raises fadeInVolume by step, capped at 1, and applies it; returns false if the player
     * rejects volume changes in its current state.
     */
    private boolean stepFadeIn(float step, MediaPlayerWrapper player) {
        fadeInVolume += step;
        if (fadeInVolume > 1) {
            fadeInVolume = 1;
        }
        return setPlayerVolume(player, fadeInVolume);
    }

    private boolean stepFadeOut(float step, MediaPlayerWrapper player) {
        fadeOutVolume -= step;
        if (fadeOutVolume < 0) {
            fadeOutVolume = 0;
        }
        return setPlayerVolume(player, fadeOutVolume);
    }

    private boolean isReadableFile(String path) {
        try {
            File file = new File(path);
            return file.exists() && file.canRead();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return false;
    }

    /**
     * True only when fading is enabled in preferences and the current track lasts longer than
     * 10000 ms, so short tracks always play at full volume.
     */
    private boolean canCrossfade() {
        return PreferenceHelper.isFadeVolume(context) && currentPlayer.getDuration() > 10000;
    }

    private boolean prepareNext(String path) {
        if (context == null) {
            return false;
        }
        if (!nextPlayer.prepareSystem(context, path)) {
            return false;
        }
        nextPlayer.setCompletionListener(this);
        nextPlayer.setErrorListener(this);
        return true;
    }

    private boolean prepareSource(MediaPlayerWrapper player, String path, boolean setSession) {
        if (context == null) {
            return false;
        }

        // Snapshot taken before play, because play may give the player a new session id.
        int previousSessionId = player.getAudioSessionId();

        if (!player.play(context, path)) {
            return false;
        }

        // Effects move only when the session actually changed; when effects are disabled, the old
        // session is closed and the new one opened through AudioEffects instead.
        if (setSession && previousSessionId != player.getAudioSessionId()) {
            syncEffectsSession();

            if (!AudioEffects.isEnabled(context)) {
                AudioEffects.closeSession(context, previousSessionId);
                AudioEffects.openSession(context, player.getAudioSessionId());
            }
        }
        sessionId = player.getAudioSessionId();

        player.setCompletionListener(this);
        player.setErrorListener(this);
        return true;
    }

    /* @return boolean indicating success or failure */
    private boolean setPlayerVolume(MediaPlayerWrapper player, float volume) {
        try {
            player.setVolume(volume, volume);
        } catch (IllegalStateException ise) {
            return false;
        }
        return true;
    }

    /**
     * Points existing effects at the current session, or starts creating them if none exist yet.
     */
    private void syncEffectsSession() {
        if (effects != null) {
            effects.setAudioSessionId(getAudioSessionId());
        } else {
            initEffects();
        }
    }

    /**
     * A failed construction leaves effects null, so callers must handle a null result.
     */
    private AudioEffects getOrCreateEffects() {
        synchronized (lock) {
            if (effects == null) {
                try {
                    effects = new AudioEffects(context, getAudioSessionId());
                } catch (Exception e) {
                    effects = null;
                }
                return effects;
            } else {
                return effects;
            }
        }
    }

    private void attachEffects() {
        effects = getOrCreateEffects();
        if (effects != null) {
            effects.setEnabled(AudioEffects.isEnabled(context));
        }
    }

    /**
     * Existing effects only get their enabled flag refreshed; otherwise creation runs on a new
     * thread, so effects may still be null when this returns.
     */
    private void initEffects() {
        if (effects != null) {
            effects.setEnabled(AudioEffects.isEnabled(context));
            return;
        }
        final Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    attachEffects();
                }
            }
        };
        thread.start();
    }

    public void fadeIn() {

        // Ramps from silence only when fading applies and this is not a resume after pause;
        // otherwise volume jumps to 1 and the paused flag is cleared.
        if (canCrossfade() && !paused) {
            fadeInVolume = 0;

            setVolume(0.0f);
            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }

            // Daemon timer, so a pending fade does not keep the JVM alive.
            final Timer newTimer = new Timer(true);
            final int timer = 5;
            // step = 1 / (5 * 10) = 0.02, so 50 ticks of 100 ms take the volume from 0 to 1 in
            // about 5 seconds.
            final float step = 1f / (timer * 10);
            // Captured so the ramp keeps acting on this player even after a swap changes
            // currentPlayer.
            final MediaPlayerWrapper player = currentPlayer;

            if (fadeTask != null) {
                fadeTask.cancel();
            }

            final TimerTask newTask = new TimerTask() {
                @Override
                public void run() {
                    stepFadeIn(step, player);

                    if (fadeInVolume >= 1 || newTimer != fadeTimer) {
                        //fade is done or replaced, cancel timer and task
                        newTimer.cancel();
                        newTimer.purge();
                        cancel();
                    }
                }
            };

            try {
                // First tick comes after 100 ms, then one every 100 ms; the fields are updated
                // only if scheduling succeeds.
                newTimer.schedule(newTask, 100, 100);
                fadeTimer = newTimer;
                fadeTask = newTask;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setVolume(1f);
            paused = false;
        }
    }

    @Override
    public boolean isInitialized() {
        return prepared;
    }

    @Override
    public int seek(int pos) {
        try {
            currentPlayer.seekTo(pos);
        } catch (IllegalStateException ignored) {
            return -1;
        }
        return pos;
    }

    @Override
    public void setCallbacks(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public AudioEffects getAudioEffects() {
        return this.getOrCreateEffects();
    }

    @Override
    public float getSpeed() {
        // Returns the speed set through setSpeed.
        return currentPlayer.getSpeed();
    }

    @Override
    public int getPosition() {
        // -1 signals that no source is prepared or that the player is in an invalid state.
        if (!prepared) {
            return -1;
        }
        try {
            return currentPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int getDuration() {
        if (!prepared) {
            return -1;
        }
        try {
            return currentPlayer.getDuration();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int getAudioSessionId() {
        return currentPlayer.getAudioSessionId();
    }

    @Override
    public boolean setVolume(float volume) {
        try {
            currentPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    /**
     * Fades the current track out from full volume over the time that remains, when fading
     * applies.
     */
    @Override
    public void notifyNearEnd() {
        try {
            if (!canCrossfade()) {
                return;
            }
            setVolume(1f);
            fadeOutVolume = 1f;

            // one step per 100 ms over the remaining duration
            final float step = 1f / ((currentPlayer.getDuration() - currentPlayer.getCurrentPosition()) / 100);

            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }

            final Timer newTimer = new Timer(true);

            if (fadeTask != null) {
                fadeTask.cancel();
            }

            final MediaPlayerWrapper player = currentPlayer;
            final TimerTask newTask = new TimerTask() {
                @Override
                public void run() {
                    stepFadeOut(step, player);

                    if (fadeOutVolume <= 0 || newTimer != fadeTimer) {
                        //fade is done or replaced, cancel timer and task
                        newTimer.cancel();
                        newTimer.purge();
                        cancel();
                    }
                }
            };

            // Set before scheduling, so the task's newTimer != fadeTimer check sees this timer as
            // current.
            fadeTimer = newTimer;
            fadeTask = newTask;

            newTimer.schedule(newTask, 100, 100);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return prepared && currentPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onPlayerError(MediaPlayerWrapper player, boolean wasPlaying) {
        // An error on the current player clears prepared and resets that player.
        if (player == currentPlayer) {
            prepared = false;
            currentPlayer.reset();
            if (!wasPlaying) {
                // An error within 1000 ms of a swap counts as during playback, for example a
                // chained track failing right after it took over; this suppresses the
                // unplayable-file toast.
                long elapsed = System.currentTimeMillis() - lastSwitchTime;
                wasPlaying = elapsed < 1000;
            }
            if (!wasPlaying && context != null) {
                SongUtils.sendToastBroadcast(context, R.string.str_unplayable_file, "unplayable3");
            }
            if (listener != null) {
                listener.onStateChanged(wasPlaying);
            }
            return true;
        } else if (player == nextPlayer) {
            currentPlayer.clearNextPlayer();
            return true;
        }
        return false;
    }

    @Override
    public void setNextDataSource(String path) {
        // A missing, empty or unreadable path unlinks any chained player, so the current track
        // ends normally.
        if (path == null || path.isEmpty() || !isReadableFile(path)) {
            if (!TextUtils.isEmpty(path)) {
                DebugLog.loge("[setNextDataSource] Error file doesn't exist:\n" + path);
            }
            currentPlayer.clearNextPlayer();
            return;
        }

        // Chaining is tried only on the system engine; any other engine, or a failed preparation,
        // falls through to clearNextPlayer.
        if (currentPlayer.isSystemEngine()) {
            long streamStartTime = 0;
            String model = Build.MODEL;
            // On models whose name contains "pixel 6", a file with a positive stream start time is
            // not chained.
            if (model != null && model.toLowerCase().contains("pixel 6")) {
                streamStartTime = MediaFileUtil.getStreamStartTime(path);
            }
            if (streamStartTime > 0L) {
                currentPlayer.clearNextPlayer();
                return;
            }

            if (prepareNext(path)) {
                currentPlayer.setNextPlayer(nextPlayer);
                //volume fade-in with new track
                if (canCrossfade()) {
                    // The next track starts muted, so fadeIn, called after the swap, can ramp it
                    // up.
                    setPlayerVolume(nextPlayer, 0);
                }
                return;
            }
        }

        currentPlayer.clearNextPlayer();
    }

    @Override
    public AudioEffects getNextAudioEffects() {
        return effects;
    }

    @Override
    public void setSpeed(float speed) {
        currentPlayer.setSpeed(speed);
    }

    /**
     * With a next player queued, swaps the players, carries over the speed, starts, fades in and
     * notifies. Without one, onTrackEnded is reported.
     */
    @Override
    public void onPlaybackCompleted(MediaPlayerWrapper player) {
        MusicPlayer.clearAudioBookProgress();

        if (player == currentPlayer) {
            if (currentPlayer.hasNextPlayer()) {
                // Speed is read from the outgoing player before the references are swapped.
                nextPlayer.setSpeed(currentPlayer.getSpeed());
                MediaPlayerWrapper tmp;

                tmp = currentPlayer;
                currentPlayer = nextPlayer;
                // The outgoing player becomes the spare that the next setNextDataSource prepares.
                nextPlayer = tmp;
                lastSwitchTime = System.currentTimeMillis();
                // The chained player may already be running after the hand-over; start is called
                // only when it is not.
                if (!currentPlayer.isPlaying()) {
                    currentPlayer.start();
                }
                fadeIn();
                if (listener != null) {
                    listener.onTrackWentToNext();
                }
            } else {
                if (listener != null) {
                    listener.onTrackEnded();
                }
            }
        }
    }

    @Override
    public boolean pause() {
        try {
            started = false;
            paused = true;
            currentPlayer.pause();
            // Cancelling stops any ramp part-way, leaving the volume at its current level.
            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }
            if (fadeTask != null) {
                fadeTask.cancel();
            }
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        started = false;
        prepared = false;
        // Effects are released on another thread, while both players are released on the calling
        // thread.
        releaseEffectsAsync();
        currentPlayer.release();
        nextPlayer.release();
    }

    @Override
    public boolean setDataSource(String path) {

        prepared = false;
        paused = false;

        // An unreadable path is passed to MusicPlayer.playSongByPath and reported as a failure,
        // with prepared left false.
        if (!isReadableFile(path)) {
            DebugLog.loge("[setDataSource] - Error file doesn't exist:\n" + path);

            MusicPlayer.playSongByPath(path, true);
            return false;
        }

        this.prepared = prepareSource(this.currentPlayer, path, true);
        return this.prepared;
    }

    @Override
    public boolean start() {
        try {
            started = true;
            // A fresh start with fading on begins silent so fadeIn can ramp it up; after a pause
            // the volume is left as it is and fadeIn restores it to 1.
            if (canCrossfade() && !paused) {
                setVolume(0);
            }
            currentPlayer.start();
            // If the session changed since the last sync, the effects follow it.
            if (currentPlayer.getAudioSessionId() != sessionId) {
                syncEffectsSession();
            }
            sessionId = currentPlayer.getAudioSessionId();
            fadeIn();
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }
}
