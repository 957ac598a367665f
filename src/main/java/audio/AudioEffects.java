/*
 * Keeps the device's equalizer, bass boost, virtualizer and preset reverb bound to one audio
 * session and in step with the settings saved in preferences. attach builds each effect and
 * replays the saved settings; setAudioSessionId releases and attaches again, then restores the
 * on/off state held in enabled. Setters write the preference first and then touch the live effect,
 * so a value survives a failed or missing effect and is replayed on the next attach. An effect
 * that could not be created stays null, and most instance methods then return a fallback instead
 * of failing. The static helpers only touch preferences or send the system effect-panel broadcasts
 * and need no instance.
 */
package audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.text.TextUtils;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import rx.AndroidSchedulers;

/**
 * The player's audio effects on one audio session: equalizer, bass boost, virtualizer and preset
 * reverb. The settings live in the "audio_effects" preferences and are applied again whenever the
 * effects move to another session.
 */
public class AudioEffects {
    /**
     * Preference keys; custom_levels holds the custom band levels as one comma-separated string.
     */
    private static final String PREFS = "audio_effects";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_PRESET = "preset";
    private static final String KEY_CUSTOM_LEVELS = "custom_levels";
    private static final String KEY_BASS = "bassboost";
    private static final String KEY_VIRTUALIZER = "virtualizer";
    private static final String KEY_REVERB = "reverb";
    /** Id of the preset whose band levels the user sets. */
    private static final int CUSTOM_PRESET_ID = -1;

    private final Context context;
    /**
     * Session the effects are bound to; setAudioSessionId compares against it to skip needless
     * rebinding.
     */
    private int sessionId;
    /**
     * Last on/off state asked of setEnabled, reapplied to the new effects after a session change.
     */
    private boolean enabled;
    /**
     * Each effect is null when its constructor failed or after release.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;

    public AudioEffects(Context context, int sessionId) {
        // Uses the application context when one exists, so a long-lived instance does not keep a
        // shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        attach(sessionId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    /**
     * Only stores the flag read by isEnabled; it does not switch any live effect.
     */
    public static void setSessionEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /** Offers the session to the system's effect panel. */
    public static void openSession(Context context, int sessionId) {
        sendSessionBroadcast(context, AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, sessionId);
    }

    public static void closeSession(Context context, int sessionId) {
        sendSessionBroadcast(context, AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, sessionId);
    }

    /** The app's own effects take the session, so the system's panel lets go of it. */
    public static void attachSession(Context context, int sessionId) {
        closeSession(context, sessionId);
    }

    /** The app's effects are off: the session goes back to the system's panel. */
    public static void detachSession(Context context, int sessionId) {
        openSession(context, sessionId);
    }

    /**
     * Tells the system panel which session, package and content type the open or close applies to.
     */
    private static void sendSessionBroadcast(Context context, String action, int sessionId) {
        Intent intent = new Intent(action);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(intent);
    }

    /**
     * Each effect is built in its own try with priority 0, so one that the device lacks leaves the
     * others usable; Throwable is caught because creation can fail with errors as well as
     * exceptions, and only an equalizer failure is logged.
     */
    private synchronized void attach(int sessionId) {
        this.sessionId = sessionId;
        try {
            equalizer = new Equalizer(0, sessionId);
        } catch (Throwable e) {
            DebugLog.loge(e);
            equalizer = null;
        }
        try {
            bassBoost = new BassBoost(0, sessionId);
        } catch (Throwable e) {
            bassBoost = null;
        }
        try {
            virtualizer = new Virtualizer(0, sessionId);
        } catch (Throwable e) {
            virtualizer = null;
        }
        try {
            presetReverb = new PresetReverb(0, sessionId);
        } catch (Throwable e) {
            presetReverb = null;
        }
        // attach does not switch the effects on; setAudioSessionId calls setEnabled after it.
        applySavedSettings();
    }

    /**
     * Not synchronized itself; it runs inside attach, which holds the lock.
     */
    private void applySavedSettings() {
        SharedPreferences prefs = prefs(context);
        if (equalizer != null) {
            try {
                int preset = prefs.getInt(KEY_PRESET, CUSTOM_PRESET_ID);
                // A stored preset is used only when it is a valid device preset; for example with
                // 5 presets a stored 3 is used, while -1 or a stale 7 loads the custom levels.
                if (preset >= 0 && preset < equalizer.getNumberOfPresets()) {
                    equalizer.usePreset((short) preset);
                } else {
                    setLevels(readCustomLevels());
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        // Strengths are replayed only when a value was saved, so an unset key leaves the effect as
        // created.
        if (isBassSupported() && prefs.contains(KEY_BASS)) {
            setStrength(bassBoost, (short) prefs.getInt(KEY_BASS, 0));
        }
        if (isVirtualizerSupported() && prefs.contains(KEY_VIRTUALIZER)) {
            setStrength(virtualizer, (short) prefs.getInt(KEY_VIRTUALIZER, 0));
        }
        if (presetReverb != null && prefs.contains(KEY_REVERB)) {
            try {
                presetReverb.setPreset((short) prefs.getInt(KEY_REVERB, 0));
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Dispatches by type; any other effect, or null, is ignored.
     */
    private static void setStrength(AudioEffect effect, short strength) {
        try {
            if (effect instanceof BassBoost) {
                ((BassBoost) effect).setStrength(strength);
            } else if (effect instanceof Virtualizer) {
                ((Virtualizer) effect).setStrength(strength);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Release errors are swallowed so releasing one effect never stops the rest.
     */
    private static void release(AudioEffect effect) {
        if (effect != null) {
            try {
                effect.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fields are nulled so later calls take their fallback paths instead of using released
     * effects.
     */
    public synchronized void release() {
        release(equalizer);
        release(bassBoost);
        release(virtualizer);
        release(presetReverb);
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
        presetReverb = null;
    }

    /** Moves the effects to another session, with the same settings and on/off state. */
    public synchronized void setAudioSessionId(int sessionId) {
        // Same session with a live equalizer needs nothing; a null equalizer forces a new attempt
        // even for the same id.
        if (sessionId == this.sessionId && equalizer != null) {
            return;
        }
        release();
        attach(sessionId);
        // New effects come up off, so the stored on/off state is applied again.
        setEnabled(enabled);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Null effects are skipped and each is switched in its own try, so one failure does not
        // block the rest.
        AudioEffect[] effects = {equalizer, bassBoost, virtualizer, presetReverb};
        for (AudioEffect effect : effects) {
            if (effect != null) {
                try {
                    effect.setEnabled(enabled);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    /** Switches the effects on a background thread; the callback gets whether they are on. */
    public void setEnabledAsync(boolean enabled, CompositeDisposable disposables, Consumer<Boolean> callback) {
        // Runs on an io thread and delivers on the main thread; any error reports false, and the
        // disposable lets the caller cancel.
        disposables.add(Single.fromCallable(() -> {
                    setEnabled(enabled);
                    // The callback receives the equalizer's actual state, so with no equalizer it
                    // gets false even when true was asked for.
                    return isActive();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, error -> callback.accept(false)));
    }

    /**
     * Only the equalizer decides whether the effects count as on.
     */
    private synchronized boolean isActive() {
        try {
            return equalizer != null && equalizer.getEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized int getNumberOfBands() {
        try {
            return equalizer != null ? equalizer.getNumberOfBands() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Lowest and highest band level in millibels. */
    public synchronized short[] getBandLevelRange() {
        try {
            if (equalizer != null) {
                return equalizer.getBandLevelRange();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Fallback range when there is no equalizer or it fails: -1500 to 1500 millibels.
        return new short[]{-1500, 1500};
    }

    /** Center frequency of each band in milliHertz. */
    public synchronized int[] getCenterFrequencies() {
        // Length comes from getNumberOfBands, which is 0 without an equalizer, so the loop reads
        // the equalizer only when it exists.
        int[] frequencies = new int[getNumberOfBands()];
        for (int i = 0; i < frequencies.length; i++) {
            frequencies[i] = equalizer.getCenterFreq((short) i);
        }
        return frequencies;
    }

    public synchronized short[] getCurrentBandLevels() {
        short[] levels = new short[getNumberOfBands()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = equalizer.getBandLevel((short) i);
        }
        return levels;
    }

    /**
     * Stops at the shorter of band count and array, so a saved array of the wrong length is cut
     * off or leaves the extra bands unchanged; callers hold the lock.
     */
    private void setLevels(short[] levels) {
        int bands = getNumberOfBands();
        for (int i = 0; i < bands && i < levels.length; i++) {
            equalizer.setBandLevel((short) i, levels[i]);
        }
    }

    /** Sets one band and returns the level it now has. */
    public synchronized short setBandLevel(int band, short level) {
        if (equalizer == null) {
            return level;
        }
        try {
            equalizer.setBandLevel((short) band, level);
            return equalizer.getBandLevel((short) band);
        } catch (Exception e) {
            DebugLog.loge(e);
            return level;
        }
    }

    /**
     * Reads the saved choice, not the equalizer, so it works with no equalizer.
     */
    public int getCurrentPresetId() {
        return prefs(context).getInt(KEY_PRESET, CUSTOM_PRESET_ID);
    }

    /** The custom preset first, then the presets of the device's equalizer. */
    public synchronized List<EqualizerPreset> getPresets() {
        // Custom is at index 0, so device preset i sits at list index i + 1.
        List<EqualizerPreset> presets = new ArrayList<>();
        presets.add(new EqualizerPreset(CUSTOM_PRESET_ID, context.getString(R.string.custom)));
        if (equalizer != null) {
            try {
                for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                    presets.add(new EqualizerPreset(i, equalizer.getPresetName(i)));
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        return presets;
    }

    /** Makes the preset the current one and returns its band levels. */
    public synchronized short[] getPresetBandLevels(int presetId) {
        // The choice is saved before the null check, so it is kept even when no equalizer exists,
        // and the result is then empty.
        prefs(context).edit().putInt(KEY_PRESET, presetId).apply();
        if (equalizer == null) {
            return new short[0];
        }
        try {
            if (presetId >= 0) {
                equalizer.usePreset((short) presetId);
            } else {
                setLevels(readCustomLevels());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return getCurrentBandLevels();
    }

    /** Keeps the band's current level in the preset, which must be the custom one. */
    public synchronized void applyPreset(int presetId, int band) {
        // An out-of-range band or a missing equalizer changes nothing, preferences included.
        if (equalizer == null || band < 0 || band >= getNumberOfBands()) {
            return;
        }
        // Only the one band changes; for example saved "100,0,-200" with band 1 now at 300 becomes
        // "100,300,-200".
        short[] levels = readCustomLevels();
        levels[band] = equalizer.getBandLevel((short) band);
        saveCustomLevels(levels);
        prefs(context).edit().putInt(KEY_PRESET, presetId).apply();
    }

    /** Leaves the device preset: the bands as they stand become the custom preset. */
    public synchronized void resetBands() {
        if (equalizer == null) {
            return;
        }
        saveCustomLevels(getCurrentBandLevels());
        prefs(context).edit().putInt(KEY_PRESET, CUSTOM_PRESET_ID).apply();
    }

    /**
     * The array always has one entry per band; missing or unparsable entries stay 0 and extra
     * entries are dropped, so with 5 bands "300,x,-100" gives 300, 0, -100, 0, 0.
     */
    private short[] readCustomLevels() {
        short[] levels = new short[getNumberOfBands()];
        String saved = prefs(context).getString(KEY_CUSTOM_LEVELS, null);
        if (!TextUtils.isEmpty(saved)) {
            String[] parts = saved.split(",");
            for (int i = 0; i < levels.length && i < parts.length; i++) {
                try {
                    levels[i] = Short.parseShort(parts[i]);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return levels;
    }

    /**
     * An empty array stores an empty string, which readCustomLevels treats as nothing saved.
     */
    private void saveCustomLevels(short[] levels) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < levels.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(levels[i]);
        }
        prefs(context).edit().putString(KEY_CUSTOM_LEVELS, builder.toString()).apply();
    }

    /**
     * False when the effect is missing or the query fails, so callers can skip setting a strength.
     */
    public synchronized boolean isBassSupported() {
        try {
            return bassBoost != null && bassBoost.getStrengthSupported();
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean isVirtualizerSupported() {
        try {
            return virtualizer != null && virtualizer.getStrengthSupported();
        } catch (Exception e) {
            return false;
        }
    }

    /** Strength from 0 to 1000. */
    public synchronized short getBassBoostStrength() {
        // Without an effect, or when reading fails, the saved value is returned instead.
        try {
            if (bassBoost != null) {
                return bassBoost.getRoundedStrength();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return (short) prefs(context).getInt(KEY_BASS, 0);
    }

    public synchronized void setBassBoostStrength(short strength) {
        // Saved before the support check, so the value is replayed at the next attach even when it
        // cannot be applied now.
        prefs(context).edit().putInt(KEY_BASS, strength).apply();
        if (isBassSupported()) {
            setStrength(bassBoost, strength);
        }
    }

    public synchronized short getVirtualizerStrength() {
        try {
            if (virtualizer != null) {
                return virtualizer.getRoundedStrength();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return (short) prefs(context).getInt(KEY_VIRTUALIZER, 0);
    }

    public synchronized void setVirtualizerStrength(short strength) {
        // Saved first for the same reason as the bass strength: attach replays it later.
        prefs(context).edit().putInt(KEY_VIRTUALIZER, strength).apply();
        if (isVirtualizerSupported()) {
            setStrength(virtualizer, strength);
        }
    }

    public synchronized short getReverbPreset() {
        try {
            if (presetReverb != null) {
                return presetReverb.getPreset();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // With nothing saved the fallback is PRESET_NONE.
        return (short) prefs(context).getInt(KEY_REVERB, PresetReverb.PRESET_NONE);
    }

    public synchronized void setReverbPreset(short preset) {
        // Saved first; the live effect is set with no support check, and any failure is only
        // logged.
        prefs(context).edit().putInt(KEY_REVERB, preset).apply();
        if (presetReverb != null) {
            try {
                presetReverb.setPreset(preset);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
}
