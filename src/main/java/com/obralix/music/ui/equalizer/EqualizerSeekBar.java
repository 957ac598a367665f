package com.obralix.music.ui.equalizer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The seek bar of one equalizer band. It works in band levels (millibels) between the range the
 * equalizer reports: progress 0 is the lowest level.
 */
public class EqualizerSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface BandChangeListener {
        void onStartTracking(EqualizerSeekBar seekBar);

        /** progress is the band level in millibels. */
        void onProgressChanged(EqualizerSeekBar seekBar, int progress);

        void onStopTracking(EqualizerSeekBar seekBar);
    }

    private short minLevel;
    private BandChangeListener listener;

    public EqualizerSeekBar(Context context) {
        this(context, null);
    }

    public EqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(this);
    }

    public void setRange(short min, short max) {
        minLevel = min;
        setMax(max - min);
    }

    public void setEqualizerSeekBarListener(BandChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb to the level; with notify the listener hears it as a change.
     */
    public void setLevel(short level, boolean notify) {
        BandChangeListener saved = listener;
        if (!notify) listener = null;
        int old = getProgress();
        setProgress(level - minLevel);
        if (listener != null && getProgress() != old) {
            listener.onProgressChanged(this, getProgress() + minLevel);
        }
        listener = saved;
    }

    public short getLevel() {
        return (short) (getProgress() + minLevel);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && listener != null) {
            listener.onProgressChanged(this, progress + minLevel);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onStartTracking(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onStopTracking(this);
    }
}
