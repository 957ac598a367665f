/*
 * Wraps two playback engines, Android's MediaPlayer and ijkplayer's IjkMediaPlayer, behind one
 * interface; activeEngine decides which one receives start, pause, seek, volume, speed and query
 * calls. play() resets, then prepares the source on the system player and falls back to ijk if
 * that throws, or goes straight to ijk for paths sourceResolver reports as chosen. The ijk prepare
 * is asynchronous, so the calling thread blocks on prepareLock until onPrepared or the ijk onError
 * sets the shared flags, or until 10 s pass. Early system errors and ijk successes update
 * sourceResolver's choices, and errors and completions are forwarded to the registered listeners.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.blankj.utilcode.util.LogUtils;
import com.utility.DebugLog;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaPlayerWrapper
        implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Values of activeEngine, which selects the engine that every delegating method routes to.
     */
    private static final int PL_SYSTEM = 1;
    private static final int PL_IJK = 2;

    /**
     * Guards prepared and prepareSucceeded, which ijk callbacks set on another thread while a
     * prepare method waits on this monitor.
     */
    private final Object prepareLock = new Object();
    private int activeEngine;
    private MediaPlayer systemPlayer;
    private IjkMediaPlayer ijkPlayer;
    /**
     * prepared means the ijk prepare finished either way and prepareSucceeded tells which;
     * usingIjkFallback marks that ijk was given a data source and must be reset next time.
     */
    private boolean prepared, prepareSucceeded, usingIjkFallback;
    /**
     * Wall-clock time taken just before the system prepare in prepareWithFallback; onError
     * compares against it, and zero disables the early-error check.
     */
    private long startTime = 0;
    /**
     * Key of the source prepared by prepareWithFallback, passed to markChosen when an early system
     * error occurs.
     */
    private String currentSource = "";
    private float speed = 1f;
    /**
     * speedPending holds a speed stored while not playing until start() applies it; nextPlayerSet
     * tracks a chained system player.
     */
    private boolean speedPending = false, nextPlayerSet = false;

    private CompletionListener completionListener;
    private ErrorListener errorListener;

    /**
     * Supplies the session id that play and prepareSystem copy onto the system player; if it is
     * unset, the lookup throws and both return false.
     */
    private CrossfadePlayer sessionSource;
    /**
     * Read by play() through isChosen, and updated by markChosen and clearChoice as engines
     * succeed or fail for a key.
     */
    private PlayerChooserPrefs sourceResolver;

    public MediaPlayerWrapper(Context context) {
        systemPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback; Android requires the
        // WAKE_LOCK permission for it.
        systemPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        activeEngine = PL_SYSTEM;

        // Any Throwable from creating ijk leaves ijkPlayer null, and the ijk paths that check for
        // null are then skipped.
        try {
            ijkPlayer = new IjkMediaPlayer();
            ijkPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            // Value 0 keeps ijk from starting playback on its own once prepared, so start() stays
            // in control.
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            usingIjkFallback = false;
        } catch (Throwable t) {
            ijkPlayer = null;
        }

        sourceResolver = new PlayerChooserPrefs(context);
        resetState();
    }

    private void resetState() {
        speed = 1f;
        speedPending = false;
    }

    /**
     * Returns true only when the speed reached the system player: false below API 23, where
     * PlaybackParams is unavailable, or when getting or setting the params throws.
     */
    private boolean applySpeed(float value) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams pp = systemPlayer.getPlaybackParams();
                pp = pp.setSpeed(value);
                systemPlayer.setPlaybackParams(pp);
            } catch (Exception ignored) {
                return false;
            }
            return true;
        }
        return false;
    }

    public void start() {
        if (activeEngine == PL_SYSTEM) {
            systemPlayer.start();
            // A speed that setSpeed stored while the player was not playing is applied once the
            // system player has started.
            if (speedPending) {
                speedPending = false;
                applySpeed(speed);
            }
        } else {
            ijkPlayer.start();
        }
    }

    public void clearNextPlayer() {
        // Exceptions are swallowed so the flag is cleared in every case.
        try { systemPlayer.setNextMediaPlayer(null); } catch (Exception ignore) {}
        nextPlayerSet = false;
    }

    public int getAudioSessionId() {
        return (activeEngine == PL_SYSTEM) ? systemPlayer.getAudioSessionId() : ijkPlayer.getAudioSessionId();
    }

    public int getCurrentPosition() {
        // ijk reports positions as long milliseconds; the cast narrows them to int.
        return (activeEngine == PL_SYSTEM) ? systemPlayer.getCurrentPosition() : (int) ijkPlayer.getCurrentPosition();
    }

    public float getSpeed() {
        return speed;
    }

    public int getDuration() {
        return (activeEngine == PL_SYSTEM) ? systemPlayer.getDuration() : (int) ijkPlayer.getDuration();
    }

    public boolean hasNextPlayer() {
        return nextPlayerSet;
    }

    public boolean isSystemEngine() {
        return activeEngine == PL_SYSTEM;
    }

    public boolean isPlaying() {
        return (activeEngine == PL_SYSTEM) ? systemPlayer.isPlaying() : ijkPlayer.isPlaying();
    }

    public void pause() {
        if (activeEngine == PL_SYSTEM) {
            systemPlayer.pause();
        } else {
            ijkPlayer.pause();
        }
    }

    /**
     * Returns whether the source was prepared on either engine; any exception, including a missing
     * sessionSource, yields false.
     */
    public boolean play(Context context, String path) {
        try {
            int coreId = sessionSource.getAudioSessionId();
            // The session id is copied before reset() and setDataSource, because Android requires
            // setAudioSessionId to be called before setDataSource.
            if (systemPlayer.getAudioSessionId() != coreId) {
                systemPlayer.setAudioSessionId(coreId);
            }

            // Forced back to the system engine before reset(); the prepare paths switch to PL_IJK
            // only when ijk succeeds.
            activeEngine = PL_SYSTEM;
            reset();

            // Paths already marked by markChosen skip the system attempt; prepareIjk clears the
            // mark and retries on the system player if ijk fails.
            if (ijkPlayer != null && sourceResolver.isChosen(path)) {
                return prepareIjk(context, path, path);
            }

            return prepareWithFallback(context, path, path);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tries a synchronous system prepare first; key is the identifier recorded for later choices,
     * and play() passes the path as both arguments.
     */
    public boolean prepareWithFallback(Context context, String path, String key) {
        try {
            systemPlayer.setOnPreparedListener(null);
            try {
                if (path.startsWith("content://")) {
                    systemPlayer.setDataSource(context, Uri.parse(path));
                } else {
                    systemPlayer.setDataSource(path);
                }
                systemPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Stamped right before prepare so onError can detect an error within the first
                // second of this source.
                startTime = System.currentTimeMillis();
                systemPlayer.prepare();
                currentSource = key;
                // Listeners are attached only after a successful prepare, so failures during
                // prepare land in the catch below instead of in onError.
                systemPlayer.setOnErrorListener(this);
                systemPlayer.setOnCompletionListener(this);
                return true;
            } catch (Exception e) {
                systemPlayer.setOnCompletionListener(null);
                systemPlayer.setOnErrorListener(null);

                if (ijkPlayer == null) return false;

                // Marks ijk as used so that the next reset() resets it too.
                usingIjkFallback = true;
                if (path.startsWith("content://")) {
                    ijkPlayer.setDataSource(context, Uri.parse(path));
                } else {
                    ijkPlayer.setDataSource(path);
                }
                ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Both flags are cleared before prepareAsync so the wait below sees only the
                // callback from this prepare.
                prepared = false;
                prepareSucceeded = false;
                ijkPlayer.setOnPreparedListener(this);
                ijkPlayer.setOnErrorListener(this);
                ijkPlayer.setOnCompletionListener(this);
                ijkPlayer.prepareAsync();

                // Wait up to 10 s for the ijk player to report prepared or error
                synchronized (prepareLock) {
                    // Checked under the lock because onPrepared or onError may already have run,
                    // and waiting then would stall the full 10 s. If no callback arrives within
                    // 10000 ms, prepareSucceeded stays false and the method returns false.
                    if (!prepared) {
                        prepareLock.wait(10000);
                    }
                    if (prepareSucceeded) {
                        activeEngine = PL_IJK;
                        // Recorded so that the next play() of this key goes straight to ijk.
                        sourceResolver.markChosen(key);
                    } else {
                        // Detached after failure or timeout so that late ijk callbacks no longer
                        // reach this wrapper.
                        ijkPlayer.setOnPreparedListener(null);
                        ijkPlayer.setOnErrorListener(null);
                        ijkPlayer.setOnCompletionListener(null);
                    }
                    return prepareSucceeded;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Prepares on the system player only, never trying ijk, and logs the failing path when an
     * error occurs.
     */
    public boolean prepareSystem(Context context, String path) {
        try {
            int sysSid = sessionSource.getAudioSessionId();
            if (systemPlayer.getAudioSessionId() != sysSid) {
                systemPlayer.setAudioSessionId(sysSid);
            }

            activeEngine = PL_SYSTEM;
            reset();

            systemPlayer.setOnPreparedListener(null);
            systemPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (path.startsWith("content://")) {
                systemPlayer.setDataSource(context, Uri.parse(path));
            } else {
                systemPlayer.setDataSource(path);
            }

            systemPlayer.prepare();
            // With a zero start time, any later error gives now - 0, far above 1000, so onError
            // never marks this source for ijk.
            startTime = 0;

            systemPlayer.setOnErrorListener(MediaPlayerWrapper.this);
            systemPlayer.setOnCompletionListener(MediaPlayerWrapper.this);

            return true;
        } catch (Throwable e) {
            DebugLog.loge(e);
            DebugLog.loge("Error path: " + path);
            systemPlayer.setOnCompletionListener(null);
            systemPlayer.setOnErrorListener(null);
            return false;
        }
    }

    /**
     * Tries ijk first, using the same 10 s wait; after failure or timeout it clears the key's
     * choice and prepares the system player instead, returning true if that works.
     */
    public boolean prepareIjk(Context context, String path, String key) {
        try {
            usingIjkFallback = true;

            if(path.startsWith("content://")) {
                ijkPlayer.setDataSource(context, Uri.parse(path));
            } else {
                ijkPlayer.setDataSource(path);
            }
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            prepared = false;
            prepareSucceeded = false;
            ijkPlayer.setOnPreparedListener(this);
            ijkPlayer.setOnErrorListener(this);
            ijkPlayer.setOnCompletionListener(this);
            ijkPlayer.prepareAsync();
            // Same handshake as prepareWithFallback: the thread waits only if no callback has
            // arrived yet.
            synchronized (prepareLock) {
                if (!prepared) {
                    prepareLock.wait(10000);
                }
                if (prepareSucceeded) {
                    activeEngine = PL_IJK;
                    return true;
                }
            }
        } catch (Throwable e) {}

        // The ijk player failed: forget the choice and fall back to the system player
        ijkPlayer.setOnPreparedListener(null);
        ijkPlayer.setOnErrorListener(null);
        ijkPlayer.setOnCompletionListener(null);
        // Cleared so that later play() calls for this key take the system-first path again.
        sourceResolver.clearChoice(key);

        try {
            systemPlayer.setOnPreparedListener(null);
            if(path.startsWith("content://")) {
                systemPlayer.setDataSource(context, Uri.parse(path));
            } else {
                systemPlayer.setDataSource(path);
            }
            systemPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            systemPlayer.prepare();
            systemPlayer.setOnErrorListener(this);
            systemPlayer.setOnCompletionListener(this);
            return true;
        } catch (Throwable e) {
            systemPlayer.setOnCompletionListener(null);
            systemPlayer.setOnErrorListener(null);
        }

        return false;
    }

    /**
     * Releases both engines; the wrapper cannot play afterwards.
     */
    public void release() {
        systemPlayer.release();
        if (ijkPlayer != null) ijkPlayer.release();
    }

    /**
     * The system and ijk completion callbacks both report the wrapper itself, so listeners never
     * need to know which engine played.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(completionListener != null) completionListener.onPlaybackCompleted(MediaPlayerWrapper.this);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if(completionListener != null) completionListener.onPlaybackCompleted(MediaPlayerWrapper.this);
    }

    /**
     * Example: with startTime 50000 and an error at 50400, 400 < 1000 and ijk exists, so
     * currentSource is marked and crossfade is true; at 51500 it is not. Clearing both fields
     * afterwards makes the mark happen once per prepare. Returning false lets MediaPlayer go on to
     * call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean crossfade = false;
        long now = System.currentTimeMillis();
        // An error within a second of preparing marks the source for the ijk player
        if (((now - startTime) < 1000) && (ijkPlayer != null)) {
            sourceResolver.markChosen(currentSource);
            crossfade = true;
        }

        LogUtils.e("AndroidPlayer Error - what: " + what, "retry: " + crossfade);
        startTime = 0;
        currentSource = "";
        if (errorListener != null) {
            return errorListener.onPlayerError(MediaPlayerWrapper.this, crossfade);
        }
        return false;
    }

    /**
     * While a prepare is waiting, the error only wakes that thread with failure and counts as
     * handled without being forwarded; after prepare, it reaches errorListener with crossfade set
     * to false.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtils.e("ijkPlayer Error - what: " + what);
        synchronized (prepareLock) {
            if (!prepared) {
                prepareSucceeded = false;
                prepared = true;
                prepareLock.notifyAll();
                return true;
            }
        }

        if (errorListener != null) {
            return errorListener.onPlayerError(MediaPlayerWrapper.this, false);
        }
        return false;
    }

    /**
     * Runs on ijk's callback thread; it sets both flags and wakes the prepare method blocked on
     * prepareLock.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        synchronized (prepareLock) {
            prepareSucceeded = true;
            prepared = true;
            prepareLock.notifyAll();
        }
    }

    /**
     * Listeners are detached before the system reset so that errors or completions from the old
     * source are not forwarded.
     */
    public void reset() {
        systemPlayer.setOnErrorListener(null);
        systemPlayer.setOnCompletionListener(null);
        systemPlayer.reset();
        nextPlayerSet = false;

        // ijk is reset only when a prepare path has used it since the last reset.
        if (usingIjkFallback && ijkPlayer != null) {
            ijkPlayer.reset();
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            usingIjkFallback = false;
        }

        // Speed returns to 1 and any pending speed is dropped for the new source.
        resetState();
    }

    public void seekTo(int pos) {
        if (activeEngine == PL_SYSTEM) {
            systemPlayer.seekTo(pos);
        } else {
            ijkPlayer.seekTo(pos);
        }
    }

    /**
     * Changes only the system player.
     */
    public void setAudioSessionId(int sid) {
        systemPlayer.setAudioSessionId(sid);
    }

    public void setSessionSource(CrossfadePlayer source) {
        sessionSource = source;
    }

    /**
     * Chaining through setNextMediaPlayer happens only when both wrappers use the system engine;
     * otherwise nothing happens and nextPlayerSet keeps its value.
     */
    public void setNextPlayer(MediaPlayerWrapper player) {
        if(isSystemEngine() && player.isSystemEngine()) {
            try {
                systemPlayer.setNextMediaPlayer(player.systemPlayer);
                nextPlayerSet = true;
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Example on API 23 or later: if paused, setSpeed(1.5f) stores 1.5 as pending and start()
     * applies it; if playing, 1.5 is applied now and stored only if applySpeed succeeds. Below API
     * 23, a stopped player keeps its speed unchanged.
     */
    public void setSpeed(float value) {
        if (activeEngine == PL_SYSTEM) {
            boolean started = false;
            try {
                // If isPlaying throws, the player is treated as not playing.
                started = systemPlayer.isPlaying();
            } catch (Exception ignore) {}

            if (started) {
                if (applySpeed(value)) {
                    speed = value;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Applied on the next start()
                speed = value;
                speedPending = true;
            }
        } else {
            // The ijk speed is stored right after the call, with no check.
            ijkPlayer.setSpeed(value);
            speed = value;
        }
    }

    public void setVolume(float left, float right) {
        if (activeEngine == PL_SYSTEM) {
            systemPlayer.setVolume(left, right);
        } else {
            ijkPlayer.setVolume(left, right);
        }
    }

    /**
     * Receives the wrapper whose source ended, whichever engine played it.
     */
    public interface CompletionListener {
        void onPlaybackCompleted(MediaPlayerWrapper wrapper);
    }

    /**
     * crossfade is true only for a system error within 1 s of a prepareWithFallback prepare while
     * ijk exists; the returned value goes back to the engine as its handled flag.
     */
    public interface ErrorListener {
        boolean onPlayerError(MediaPlayerWrapper wrapper, boolean crossfade);
    }
}
