package com.obralix.music.ui.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest {

    @Test
    public void bandDragSetsTheLevelOfThePlayersEqualizer() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        MusicPlayer.setServiceInstance(service);
        AudioEffects.setSessionEnabled(RuntimeEnvironment.getApplication(), true);
        AudioEffects effects = MusicPlayer.getMediaPlayer();
        assertNotNull(effects);

        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bands = activity.findViewById(R.id.ll_band_container);
        assertEquals(effects.getNumberOfBands(), bands.getChildCount());

        EqualizerSeekBar firstBand = bands.getChildAt(0).findViewById(R.id.eq_seekbar);
        short[] range = effects.getBandLevelRange();
        firstBand.setProgress(firstBand.getMax());
        firstBand.onProgressChanged(firstBand, firstBand.getMax(), true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(range[1], effects.getCurrentBandLevels()[0]);
    }
}
