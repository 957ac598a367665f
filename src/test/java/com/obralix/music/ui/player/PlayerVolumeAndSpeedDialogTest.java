package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerVolumeAndSpeedDialogTest {

    @Test
    public void volumePresetSetsTheMusicStreamVolume() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

        VolumeAndSpeedDialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("VolumeAndSpeedDialog");
        RecyclerView options = dialog.requireView().findViewById(R.id.rv_volume_options);
        options.measure(2000, 2000);
        options.layout(0, 0, 2000, 2000);
        // The options are 0, 25, 50, 75 and 100 percent: the third row is 50%.
        options.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals(Math.round(max * 0.5f), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        android.widget.TextView percent = dialog.requireView().findViewById(R.id.tv_current_volume_percent);
        assertEquals("50%", percent.getText().toString());
    }
}
