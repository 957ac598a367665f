/*
 * Passes each progress change of the sleep timer's custom-minutes seek bar to a static handler on
 * SleepTimerView, along with the view given at construction. Touch start and stop do nothing.
 */
package seekbar;

import android.widget.SeekBar;

import com.obralix.music.ui.settings.timer.SleepTimerView;

/**
 * Forwards the custom-minutes seek bar of the sleep timer to its view.
 */
public class TimerSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final SleepTimerView view;

    public TimerSeekBarListener(SleepTimerView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SleepTimerView.onSeekBarProgressChanged(view, seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
