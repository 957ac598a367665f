/*
 * Seek bar that reports and accepts values shifted by a minimum. On API levels above N_MR1 the
 * platform minimum is used. Below that, the bar stores minOffset and subtracts it from values
 * going in through setMax and setProgress. It adds the offset to values coming out through
 * getProgress and the wrapped change listener.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seekbar that supports minimum value.
 */

public final class HasMinSeekBar extends AppCompatSeekBar
        implements SeekBar.OnSeekBarChangeListener {
    /**
     * Stays zero except on the older-API path of setMinValue.
     */
    private int minOffset = 0;
    SeekBar.OnSeekBarChangeListener progressListener;

    public HasMinSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public synchronized int getProgress() {
        int progress = super.getProgress();
        // With an offset of 10 and an underlying progress of 5, callers see 15.
        return progress + minOffset;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (progressListener != null) {
            // The bar registers itself as the platform listener, so callers receive progress with
            // the offset already added.
            progressListener.onProgressChanged(seekBar, i + minOffset, b);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public synchronized void setMax(int max) {
        // Callers pass the real maximum; with an offset of 10, setMax(100) stores 90.
        super.setMax(max - minOffset);
    }

    public void setMinValue(int min) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            setMin(min);
        } else {
            // getMax is the stored maximum, so the old offset is added back before the new minimum
            // is removed: max 100, offset 0, min 10 gives a stored max of 90 and an offset of 10.
            super.setMax(getMax() + minOffset - min);
            minOffset = min;
        }
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        progressListener = listener;
        // The caller's listener is kept, and the bar itself is installed so it can shift progress
        // before forwarding.
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress - minOffset);
    }

    public interface MinSeekBarListener extends SeekBar.OnSeekBarChangeListener {
    }

}
