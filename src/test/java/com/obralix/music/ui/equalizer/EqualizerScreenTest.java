package com.obralix.music.ui.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.os.Looper;
import android.widget.LinearLayout;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;

import audio.AudioEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest {

    @Test
    public void bandDragSetsTheLevelOfThePlayersEqualizerAndTheLevelStaysAfterARestart() throws Exception {
        AudioEffects.setSessionEnabled(RuntimeEnvironment.getApplication(), true);
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicPlayer.setServiceInstance(controller.get());
        AudioEffects effects = awaitEffects();

        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bands = activity.findViewById(R.id.ll_band_container);
        assertEquals(effects.getNumberOfBands(), bands.getChildCount());

        EqualizerSeekBar firstBand = bands.getChildAt(0).findViewById(R.id.eq_seekbar);
        short[] range = effects.getBandLevelRange();
        firstBand.onStartTrackingTouch(firstBand);
        firstBand.setProgress(firstBand.getMax());
        firstBand.onProgressChanged(firstBand, firstBand.getMax(), true);
        shadowOf(Looper.getMainLooper()).idle();
        firstBand.onStopTrackingTouch(firstBand);
        assertEquals(range[1], effects.getCurrentBandLevels()[0]);

        // A new service builds a new player whose effects take the saved custom levels.
        controller.destroy();
        MusicPlayer.setServiceInstance(Robolectric.buildService(MusicService.class).create().get());
        AudioEffects restarted = awaitEffects();
        assertNotSame(effects, restarted);
        assertEquals(range[1], restarted.getCurrentBandLevels()[0]);
    }

    /** The service builds its player, and the player its effects, each on a thread of its own. */
    private static AudioEffects awaitEffects() throws InterruptedException {
        AudioEffects effects = null;
        for (int i = 0; i < 600 && (effects = MusicPlayer.getMediaPlayer()) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(effects);
        return effects;
    }
}
