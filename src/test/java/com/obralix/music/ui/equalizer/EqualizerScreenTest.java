/*
 * Tests the equalizer screen against a shadowed device equalizer that reports a level range, two
 * named presets and preset-driven band levels. The band and preset tests start a music service,
 * wait for its player to produce an AudioEffects, change the equalizer from the screen, then
 * destroy the service and start a new one to check that the new effects take the same levels. The
 * third test runs with no service and checks that the on/off switch falls back off and stays
 * tappable. awaitEffects polls because the service builds its player, and the player its effects,
 * on their own threads; the started helper closes every screen and service after each test.
 */
package com.obralix.music.ui.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;

import audio.AudioEffects;
import looper.Started;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Optional;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerScreenTest.DeviceEqualizer.class)
public class EqualizerScreenTest {

    /** A device's equalizer: a +-15 dB range and two presets that set the bands (Robolectric's has neither). */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Row index is the preset number and each row has one level per band, in millibels as the
         * Equalizer API uses, so 300 means +3 dB.
         */
        static final short[][] PRESETS = {{300, 0, 0, 0, 300}, {-300, 0, 600, 0, -300}};

        /**
         * Builds a parameter key the way the parameter calls pass it: native-order ints, rewound
         * so equals compares from the first byte.
         */
        private static ByteBuffer of(int... values) {
            ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.nativeOrder());
            for (int value : values) buffer.putInt(value);
            return (ByteBuffer) buffer.rewind();
        }

        private static ByteBuffer shorts(short... values) {
            ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
            for (short value : values) buffer.putShort(value);
            return (ByteBuffer) buffer.rewind();
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Answers the preset count (2), the level range (-1500..1500 millibels) and the two
            // preset names; any other key falls back to the base shadow.
            if (param.equals(of(Equalizer.PARAM_GET_NUM_OF_PRESETS))) return Optional.of(shorts((short) 2));
            if (param.equals(of(Equalizer.PARAM_LEVEL_RANGE))) return Optional.of(shorts((short) -1500, (short) 1500));
            if (param.equals(of(Equalizer.PARAM_GET_PRESET_NAME, 0))) return Optional.of(ByteBuffer.wrap("Pop".getBytes()));
            if (param.equals(of(Equalizer.PARAM_GET_PRESET_NAME, 1))) return Optional.of(ByteBuffer.wrap("Rock".getBytes()));
            return super.getDefaultParameter(param);
        }

        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            int status = super.native_setParameter(psize, param, vsize, value);
            // Only the first psize bytes of param are compared against the preset key.
            if (ByteBuffer.wrap(param, 0, psize).equals(of(Equalizer.PARAM_CURRENT_PRESET))) {
                // The value is the preset number as a native-order short; 1 selects {-300, 0, 600,
                // 0, -300}.
                short[] levels = PRESETS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort()];
                for (int band = 0; band < levels.length; band++) {
                    // Each band level goes through the base shadow with an 8-byte key (parameter
                    // id and band) and a 2-byte level, so later band reads see the preset's
                    // levels.
                    super.native_setParameter(8, of(Equalizer.PARAM_BAND_LEVEL, band).array(), 2, shorts(levels[band]).array());
                }
            }
            // Returns the status of the original call, not of the band writes.
            return status;
        }
    }

    private final Started started = new Started();

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        started.close();
    }

    @Test
    public void bandDragSetsTheLevelOfThePlayersEqualizerAndTheLevelStaysAfterARestart() throws Exception {
        // Effects must be enabled before the service starts, or awaitEffects would have no effects
        // engine to find.
        AudioEffects.setSessionEnabled(RuntimeEnvironment.getApplication(), true);
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        // awaitEffects reads the player through MusicPlayer, so it must point at this service.
        MusicPlayer.setServiceInstance(controller.get());
        AudioEffects effects = awaitEffects();

        ActivityEqualizer activity = started.screen(Robolectric.buildActivity(ActivityEqualizer.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bands = activity.findViewById(R.id.ll_band_container);
        // The screen shows one seek bar row per band.
        assertEquals(effects.getNumberOfBands(), bands.getChildCount());

        EqualizerSeekBar firstBand = bands.getChildAt(0).findViewById(R.id.eq_seekbar);
        short[] range = effects.getBandLevelRange();
        // Calls the listener in the order a real drag produces: start of touch, a change flagged
        // as coming from the user, end of touch.
        firstBand.onStartTrackingTouch(firstBand);
        firstBand.setProgress(firstBand.getMax());
        firstBand.onProgressChanged(firstBand, firstBand.getMax(), true);
        shadowOf(Looper.getMainLooper()).idle();
        firstBand.onStopTrackingTouch(firstBand);
        // Full progress must map to the top of the range, 1500 with this shadow.
        assertEquals(range[1], effects.getCurrentBandLevels()[0]);

        // A new service builds a new player whose effects take the saved custom levels.
        controller.destroy();
        // The replacement service goes through started so it is closed after the test.
        MusicPlayer.setServiceInstance(started.service(Robolectric.buildService(MusicService.class).create()).get());
        AudioEffects restarted = awaitEffects();
        assertNotSame(effects, restarted);
        assertEquals(range[1], restarted.getCurrentBandLevels()[0]);
    }

    @Test
    public void aPresetTappedOnTheScreenSetsThePlayersBandsAndIsKeptAfterARestart() throws Exception {
        AudioEffects.setSessionEnabled(RuntimeEnvironment.getApplication(), true);
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicPlayer.setServiceInstance(controller.get());
        AudioEffects effects = awaitEffects();

        ActivityEqualizer activity = started.screen(Robolectric.buildActivity(ActivityEqualizer.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TabLayout tabs = activity.findViewById(R.id.tab_eq_profiles);
        // Tab 2 carries preset 1's name, so tab positions run one ahead of preset numbers here.
        assertEquals("Rock", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(DeviceEqualizer.PRESETS[1], effects.getCurrentBandLevels());
        LinearLayout bands = activity.findViewById(R.id.ll_band_container);
        // The third band's seek bar must show PRESETS[1][2], which is 600.
        assertEquals(600, ((EqualizerSeekBar) bands.getChildAt(2).findViewById(R.id.eq_seekbar)).getLevel());

        controller.destroy();
        MusicPlayer.setServiceInstance(started.service(Robolectric.buildService(MusicService.class).create()).get());
        AudioEffects restarted = awaitEffects();
        assertNotSame(effects, restarted);
        assertArrayEquals(DeviceEqualizer.PRESETS[1], restarted.getCurrentBandLevels());
        ActivityEqualizer reopened = started.screen(Robolectric.buildActivity(ActivityEqualizer.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The reopened screen must reselect the Rock tab from the saved choice.
        assertEquals(2, ((TabLayout) reopened.findViewById(R.id.tab_eq_profiles)).getSelectedTabPosition());
    }

    @Test
    public void theSwitchSavedOnWhileNoEffectsEngineExistsStillAnswersTheUsersTap() {
        AudioEffects.setSessionEnabled(RuntimeEnvironment.getApplication(), true);
        // With no service there is no player and so no effects engine for the screen to use.
        MusicPlayer.service = null;

        ActivityEqualizer activity = started.screen(Robolectric.buildActivity(ActivityEqualizer.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton toggle = activity.findViewById(R.id.sw_onoff_eq);
        assertFalse(toggle.isChecked());

        // Turning it on finds no engine again: the switch goes back off and can be tapped again.
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
        assertTrue(toggle.isClickable());
    }

    /** The service builds its player, and the player its effects, each on a thread of its own. */
    private static AudioEffects awaitEffects() throws InterruptedException {
        AudioEffects effects = null;
        // Polls up to 600 times at 50 ms, about 30 s, stopping as soon as getMediaPlayer returns
        // effects.
        for (int i = 0; i < 600 && (effects = MusicPlayer.getMediaPlayer()) == null; i++) {
            Thread.sleep(50);
        }
        // Fails the test if the player never produced its effects within that time.
        assertNotNull(effects);
        return effects;
    }
}
