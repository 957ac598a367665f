/*
 * Wraps one inflated equalizer band row that holds the band index, a level label, a
 * center-frequency label and a seek bar. The caller passes the level range and change listener
 * through setupSeekBar, then pushes levels through setBandLevel, which updates both the label and
 * the bar.
 */
package com.obralix.music.ui.equalizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obralix.music.mp3.mp3player.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * The row view is inflated once in the constructor with no parent, so the caller must attach
 * getRootView() to a layout itself.
 */
public class EqualizerBandView {

    private View rootView;
    private short bandIndex;

    private TextView curBandLevelText;
    private TextView centerFrequencyText;
    private EqualizerSeekBar seekBar;

    public EqualizerBandView(Context context, int bandIndex) {
        // Narrowed to short, so an index above 32767 would wrap.
        this.bandIndex = (short) bandIndex;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_equalizer_band, null);
        curBandLevelText = rootView.findViewById(R.id.tv_cur_band_level);
        centerFrequencyText = rootView.findViewById(R.id.tv_center_frequency);
        seekBar = rootView.findViewById(R.id.eq_seekbar);
    }

    public short getBandIndex() {
        return bandIndex;
    }

    public View getRootView() {
        return rootView;
    }

    public void setupSeekBar(short[] minMaxBandLevelRange, EqualizerSeekBar.BandChangeListener listener) {
        seekBar.setRange(minMaxBandLevelRange[0], minMaxBandLevelRange[1]);
        seekBar.setEqualizerSeekBarListener(listener);
    }

    public void setBandLevel(short newBandLevel) {
        setLevelText(newBandLevel);
        // The second argument is passed straight to the seek bar with the new level; its effect is
        // defined in EqualizerSeekBar.
        seekBar.setLevel(newBandLevel, true);
    }

    public void setFrequencyText(int centerFreq) {
        // Integer division by 1000 truncates, so 60000 gives 60 and 1999 gives 1.
        int centerFreqHz = centerFreq / 1000;
        // Below 1000 the value is shown whole, e.g. 60000 becomes "60Hz"; from 1000 up it is
        // divided again, e.g. 3600000 gives 3600 and then "3.6kHz", while 14000000 gives "14kHz".
        if (centerFreqHz < 1000) {
            centerFrequencyText.setText(centerFreqHz + "Hz");
        } else {
            NumberFormat nf;
            // Locale.US symbols keep the decimal separator a dot whatever the device locale, and
            // "#.#" keeps at most one decimal and drops a trailing zero.
            nf = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            centerFrequencyText.setText(nf.format((float) centerFreqHz / 1000f) + "kHz");
        }
    }

    public void setLevelText(short newBandLevel) {
        NumberFormat nf;
        nf = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        // Dividing by 100 turns the raw level into the shown number, e.g. -1500 shows "-15" and
        // 350 shows "3.5".
        curBandLevelText.setText(nf.format((float) newBandLevel / 100f));
    }
}
