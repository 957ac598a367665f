package listeners;

import android.widget.SeekBar;

/**
 * A seek bar listener whose callbacks do nothing until a subclass overrides the ones it needs.
 */
public abstract class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
