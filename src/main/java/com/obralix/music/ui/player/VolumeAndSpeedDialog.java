/*
 * A dialog fragment that sets the music stream volume and the playback speed. Each value can be
 * changed with a seek bar or with a row of preset buttons, and both paths end in setVolumePercent
 * or setSpeed. Those methods apply the value, to the AudioManager or to MusicPlayer, and then move
 * the bar and label to match. Views are bound in onCreateView and unbound in onDestroyView. Both
 * setters check for a bound view before updating the UI.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;

import java.util.Arrays;
import java.util.List;

import app.util.SongUtils;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The player's volume and speed dialog: the music stream volume in percent and the playback
 * speed, each by a seek bar or by a row of preset values.
 */
public class VolumeAndSpeedDialog extends AppCompatDialogFragment {
    private static final String TAG = "VolumeAndSpeedDialog";
    /** The speed bar counts hundredths: 50 is 0.5x, 200 is 2x. */
    private static final int MIN_SPEED = 50;
    /**
     * With MIN_SPEED this gives a bar from 0.5x to 2x in steps of 0.01x.
     */
    private static final int MAX_SPEED = 200;

    @BindView(R.id.rv_volume_options)
    RecyclerView rvVolumeOptions;
    @BindView(R.id.rv_speed_options)
    RecyclerView rvSpeedOptions;
    @BindView(R.id.tv_current_speed)
    TextView tvCurrentSpeed;
    @BindView(R.id.tv_current_volume_percent)
    TextView tvCurrentVolumePercent;
    @BindView(R.id.sb_volume)
    SeekBar sbVolume;
    @BindView(R.id.sb_speed)
    HasMinSeekBar sbSpeed;

    private Unbinder unbinder;
    private AudioManager audioManager;

    /**
     * Does nothing for a missing or finishing activity. Otherwise the dialog is added under TAG.
     */
    public static void show(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new VolumeAndSpeedDialog().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_volume_and_speed, container, false);
        // Binding and getting the AudioManager must come before the two setup calls, which read
        // the bound views and the stream volume.
        unbinder = ButterKnife.bind(this, view);
        audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        setupVolume();
        setupSpeed();
        return view;
    }

    private void setupVolume() {
        // The bar shows percent, 0 to 100, whatever the device's number of volume steps.
        sbVolume.setMax(100);
        sbVolume.setProgress(getVolumePercent());
        tvCurrentVolumePercent.setText(getVolumePercent() + "%");
        sbVolume.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set the volume. setVolumePercent itself calls setProgress, and
                // that call arrives here with fromUser false, so it does not loop.
                if (fromUser) setVolumePercent(progress);
            }
        });
        List<Float> options = Arrays.asList(0f, 25f, 50f, 75f, 100f);
        rvVolumeOptions.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        VolumeAndSpeedOptionAdapter adapter = new VolumeAndSpeedOptionAdapter()
                .setOnOptionSelectedListener(option -> setVolumePercent((int) option));
        adapter.setOptions(options, true, "%");
        rvVolumeOptions.setAdapter(adapter);
    }

    private void setupSpeed() {
        sbSpeed.setMinValue(MIN_SPEED);
        sbSpeed.setMax(MAX_SPEED);
        showSpeed(MusicPlayer.getPlaybackSpeed());
        sbSpeed.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's progress is in hundredths, so 125 becomes 1.25x.
                if (fromUser) setSpeed(progress / 100f);
            }
        });
        List<Float> options = Arrays.asList(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f);
        rvSpeedOptions.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        VolumeAndSpeedOptionAdapter adapter = new VolumeAndSpeedOptionAdapter()
                .setOnOptionSelectedListener(this::setSpeed);
        adapter.setOptions(options, false, "x");
        rvSpeedOptions.setAdapter(adapter);
    }

    private int getVolumePercent() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Converts stream steps to a rounded percent. With 15 steps and the volume at 7, 7 * 100 /
        // 15 = 46.67, which rounds to 47. A maximum of 0 gives 0 instead of dividing by zero.
        return max == 0 ? 0 : Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max);
    }

    private void setVolumePercent(int percent) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Converts a percent back to the nearest step: 47% of 15 is 7.05, which rounds to 7. A
        // flags value of 0 asks for no system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(max * percent / 100f), 0);
        // The bound views are null once onDestroyView has unbound them. A late preset callback
        // then changes only the stream volume.
        if (sbVolume != null) {
            sbVolume.setProgress(percent);
            tvCurrentVolumePercent.setText(percent + "%");
        }
    }

    private void setSpeed(float speed) {
        MusicPlayer.setPlaybackSpeed(speed);
        showSpeed(speed);
    }

    private void showSpeed(float speed) {
        if (sbSpeed == null) return;
        // Rounding maps the speed back to bar units: 0.75 gives 75.
        sbSpeed.setProgress(Math.round(speed * 100));
        tvCurrentSpeed.setText(SongUtils.formatFloat(speed) + "x");
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            // Unbinding sets the bound view fields back to null. This is why the setters check for
            // null.
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    /**
     * Leaves only onProgressChanged for the two anonymous listeners to write.
     */
    private abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
