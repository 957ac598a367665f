/*
 * Presents a playback speed picker inside a dialog: a seek bar holding the speed times one
 * hundred, a text readout of it, and a list of preset speeds that move the seek bar when chosen.
 * showSpeedDialog assigns the player before the view is shown. Attaching the view to a window runs
 * onReady, which loads the player's current speed into the seek bar and wires up the presets.
 * Nothing reaches the player until Confirm, which reads the seek bar back and applies the speed on
 * a new thread. Cancel only dismisses the dialog.
 */
package com.obralix.music.ui.video.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ads.FirebaseEventTracker;
import app.lifecycle.LifecycleView;
import app.util.SongUtils;
import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.player.HasMinSeekBar;
import com.obralix.music.ui.player.VolumeAndSpeedOptionAdapter;

import listeners.SeekBarChangeListener;

import java.util.Arrays;
import java.util.List;

public class PlaybackSpeedView extends LifecycleView {
    RecyclerView speedList;
    TextView currentSpeedText;
    HasMinSeekBar speedSeekBar;
    /**
     * Must be assigned before the view is attached, because setupSeekBar reads its speed on API 23
     * and above.
     */
    VideoPlayerManager.PlayerHelper player;

    public PlaybackSpeedView(Context context) {
        super(context);
    }

    /**
     * Appends the suffix to the number as formatted by SongUtils; setupSeekBar passes progress
     * divided by 100, so progress 125 is shown as the formatted 1.25 followed by "x".
     */
    private String formatSpeed(float speed, String speedCharacter) {
        return SongUtils.formatFloat(speed) + speedCharacter;
    }

    @Override
    public void onCreate() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.custom_videoplayer_speed, this, true);
        speedList = root.findViewById(R.id.rv_speed_options);
        currentSpeedText = root.findViewById(R.id.tv_current_speed);
        speedSeekBar = root.findViewById(R.id.sb_speed);
    }

    @Override
    protected void onReady() {
        setupSeekBar();
        setupSpeedOptions();
    }

    private void setupSpeedOptions() {
        VolumeAndSpeedOptionAdapter speedOptionAdapter = new VolumeAndSpeedOptionAdapter().setOnOptionSelectedListener(this::onSpeedSelected);
        speedList.setAdapter(speedOptionAdapter);
        // Eight presets from 0.25x to 2x in steps of 0.25; onSpeedSelected has a log label for
        // each of them.
        List<Float> speedOptions = Arrays.asList(0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f);
        speedOptionAdapter.setOptions(speedOptions, true, "x");
    }

    private void setupSeekBar() {
        // Progress is the speed times 100, so a minimum of 25 keeps the slider at or above 0.25x.
        speedSeekBar.setMinValue(25);

        speedSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                // Progress 150 is divided into 1.5f before formatting, so the readout always
                // follows the slider, whether moved by the user or by code.
                currentSpeedText.setText(formatSpeed(progress / 100f, "x"));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Below API 23 the start value is 1.0x, which gives 100; otherwise a player speed of 1.5
        // gives 150, and the int cast drops any smaller fraction.
        final int currentSpeed = (int) ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? player.getSpeed() : 1.0f) * 100);

        // At the minimum value, move off it first so the later update triggers a progress change
        if (currentSpeed == 25) {
            speedSeekBar.setProgress(currentSpeed + 1);
        }
        // Posted, so the final value is set from the view's message queue after the nudge above
        // has been applied.
        speedSeekBar.post(() -> setSeekProgress(currentSpeed));
    }

    private void onSpeedSelected(float speed) {
        String speedLog = "";
        // For example, 1.75 gives 175 seek bar units.
        int speedInt = (int) (speed * 100);
        // Multiplying by 4 maps the presets to 1 through 8, and the added 0.1 stops a product such
        // as 2.9999 from truncating into the case below: 0.75 gives 3.1, which falls into case 3.
        // A speed outside the presets leaves the label empty.
        switch ((int) (speed * 4 + 0.1f)) {
            case 1:
                speedLog = "0.25x";
                break;
            case 2:
                speedLog = "0.5x";
                break;
            case 3:
                speedLog = "0.75x";
                break;
            case 4:
                speedLog = "1x";
                break;
            case 5:
                speedLog = "1.25x";
                break;
            case 6:
                speedLog = "1.5x";
                break;
            case 7:
                speedLog = "1.75x";
                break;
            case 8:
                speedLog = "2x";
                break;
        }
        // Moving the seek bar fires onProgressChanged, which refreshes the readout; the player is
        // not touched until Confirm.
        speedSeekBar.setProgress(speedInt);
        FirebaseEventTracker.logButtonClick("video_player", speedLog, "change_speed");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup runs on every attach, so detaching and reattaching the view repeats it.
        onReady();
    }

    private void setSeekProgress(final int number) {
        speedSeekBar.setProgress(number);
    }

    public static void showSpeedDialog(AppCompatActivity activity, VideoPlayerManager.PlayerHelper player) {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        PlaybackSpeedView playbackSpeedView = new PlaybackSpeedView(activity);
        playbackSpeedView.player = player;

        builder.titleRes(R.string.str_change_speed).customView(playbackSpeedView)
                .actions(
                        DialogItem.createAccent(activity, R.string.confirm, (view, dialog) ->
                                applySpeed(playbackSpeedView, player, view, dialog)),
                        DialogItem.createSecondary(R.string.cancel, PlaybackSpeedView::onCancelClicked)
                );

        DialogUtils.newCommonDialog(activity, builder.build());
    }

    /**
     * Reads the seek bar value and applies it, then closes the dialog.
     */
    private static void applySpeed(PlaybackSpeedView playbackSpeedView, VideoPlayerManager.PlayerHelper player, View view, Dialog dialog) {
        playbackSpeedView.applySpeedToPlayer(player);
        dialog.dismiss();
    }

    private void applySpeedToPlayer(VideoPlayerManager.PlayerHelper player) {
        // Progress 175 becomes 1.75f. Below API 23 nothing is applied, and a null player is
        // skipped.
        float speed = speedSeekBar.getProgress() / 100f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (player != null) {
                new Thread() {
                    @Override
                    public void run() {
                        player.setPlaybackSpeed(speed);
                    }
                }.start();
            }
        }
    }

    private static void onCancelClicked(View view, Dialog dialog) {
        dialog.dismiss();
    }
}
