/*
 * Checks the volume and speed dialog in two ways. The first test plays a song, opens the dialog
 * from the playing page's speed button, taps a speed row and waits until the player reports that
 * speed and the dialog shows it. It uses a shadow MediaPlayer so the chosen speed can be read
 * back. The second test opens the dialog on a plain activity with the music stream at its maximum
 * and taps a volume row. It then checks that the stream volume is half of that maximum and that
 * the dialog shows 50%.
 */
package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragmentNew;

import looper.MainLooper;
import looper.MusicData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerVolumeAndSpeedDialogTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /** A device's player keeps the playback params it is given (Robolectric's gives none back). */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        /**
         * The params start at speed 1, so a read before any write reports normal speed rather than
         * nothing.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @Test
    @Config(shadows = DeviceMediaPlayer.class)
    public void aSpeedChosenInTheVolumeAndSpeedDialogReachesThePlayer() throws Exception {
        MusicData.play(music, "Delta");
        ActivityPlayerNew player = PlayerJobsTest.openThePlayer();
        // The speed button lives on the playing page of the player's pager.
        PlayerJobsTest.page(player, PlayingPlayerFragmentNew.class).findViewById(R.id.bt_change_speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = player.getSupportFragmentManager().findFragmentByTag("VolumeAndSpeedDialog");
        RecyclerView options = dialog.requireView().findViewById(R.id.rv_speed_options);
        // The raw 2000 has no mode bits set, so it acts as an UNSPECIFIED MeasureSpec of size
        // 2000. Measuring and laying out is needed before findViewHolderForAdapterPosition returns
        // a holder.
        options.measure(2000, 2000);
        options.layout(0, 0, 2000, 2000);
        // The options are 0.5, 0.75, 1, 1.25, 1.5 and 2: the fifth row is 1.5x.
        options.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The speed reaches the player asynchronously, so the test polls until MusicPlayer reports
        // 1.5 before reading the label.
        MainLooper.waitFor(() -> MusicPlayer.getPlaybackSpeed() == 1.5f);
        assertEquals("1.5x", ((android.widget.TextView) dialog.requireView().findViewById(R.id.tv_current_speed)).getText().toString());
    }

    @Test
    public void volumePresetSetsTheMusicStreamVolume() {
        // A bare AppCompatActivity is enough here, because VolumeAndSpeedDialog.show only needs an
        // activity to host the dialog.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at the maximum makes the 50% preset a real change that the assertion can see.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

        VolumeAndSpeedDialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("VolumeAndSpeedDialog");
        RecyclerView options = dialog.requireView().findViewById(R.id.rv_volume_options);
        options.measure(2000, 2000);
        options.layout(0, 0, 2000, 2000);
        // The options are 0, 25, 50, 75 and 100 percent: the third row is 50%.
        options.findViewHolderForAdapterPosition(2).itemView.performClick();

        // The expected volume is half the maximum, rounded. With a maximum of 15, 15 × 0.5 = 7.5
        // rounds to 8.
        assertEquals(Math.round(max * 0.5f), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        android.widget.TextView percent = dialog.requireView().findViewById(R.id.tv_current_volume_percent);
        assertEquals("50%", percent.getText().toString());
    }
}
