package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragmentNew;
import com.obralix.music.ui.player.player_theme_manager.PlayerThemeManagerActivity;
import com.obralix.music.ui.views.CircularSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import billing.PremiumManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void playerFollowsTheSongAndItsButtonsAndSeekBarDriveTheService() throws Exception {
        play(music, "Alpha", "Bravo", "Charlie");
        ActivityPlayerNew activity = openThePlayer();
        View page = page(activity, PlayingPlayerFragmentNew.class);
        TextView songTitle = page.findViewById(R.id.tv_song_title);
        waitFor(() -> "Alpha".contentEquals(songTitle.getText()));

        page.findViewById(R.id.ib_next).performClick();
        waitFor(() -> "Bravo".equals(title()) && "Bravo".contentEquals(songTitle.getText()));
        page.findViewById(R.id.ib_prev).performClick();
        waitFor(() -> "Alpha".equals(title()) && "Alpha".contentEquals(songTitle.getText()));

        ImageView play = page.findViewById(R.id.ib_play);
        play.performClick();
        waitFor(() -> !MusicPlayer.isPlaying() && icon(play) == R.drawable._ic_player_play);
        play.performClick();
        waitFor(() -> MusicPlayer.isPlaying() && icon(play) == R.drawable._ic_player_pause);

        // Dragging the seek bar moves playback there.
        SeekBar seekBar = page.findViewById(R.id.sb_duration);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        waitFor(() -> MusicPlayer.getAudioSource() >= 60000);
    }

    @Test
    public void aThemeChosenInTheThemeManagerIsAppliedToThePlayer() throws Exception {
        play(music, "Echo");
        ActivityPlayerNew player = openThePlayer();
        // Themes past the default are for premium users: the test sets premium, as a purchase would.
        PremiumManager.Companion.getInstance(player).setPremium(true);
        page(player, PlayingPlayerFragmentNew.class).findViewById(R.id.btn_change_theme).performClick();
        Intent opened = shadowOf(player).getNextStartedActivity();
        PlayerThemeManagerActivity manager = Robolectric.buildActivity(PlayerThemeManagerActivity.class, opened).setup().get();
        ViewPager pager = manager.findViewById(R.id.viewPager);
        int index = PlayerTheme.THEME_4.ordinal();
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment preview = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        preview.getView().findViewById(R.id.ivPreview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.ivSave).getVisibility());

        manager.findViewById(R.id.ivSave).performClick();
        assertTrue(manager.isFinishing());
        assertEquals(PlayerTheme.THEME_4, PreferenceHelper.getShapeOrTheme(player));
        // The player rebuilds its page in the new theme, which shows progress on the circular bar.
        waitFor(() -> {
            View page = page(player, PlayingPlayerFragmentNew.class);
            CircularSeekBar circle = page == null ? null : page.findViewById(R.id.circular_seek_bar);
            return circle != null && circle.getMax() == 180000;
        });
    }

    /** Plays the songs through the music service. */
    static void play(TemporaryFolder music, String... titles) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<Song> songs = new ArrayList<>();
        for (String title : titles) {
            File file = music.newFile(title + ".mp3");
            songs.add(new Song(null, songs.size() + 1, title, 0, file.getPath(), 180000L, 1L, "Album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        AppDatabase.await(app).saveSongsWithoutCheck(songs);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        waitFor(service::isQueueLoaded);
        MusicPlayer.playSongsInOrder(app, songs, 0, true);
        waitFor(() -> MusicPlayer.isPlaying() && titles[0].equals(title()));
    }

    /** Opens the player as the mini player does. */
    static ActivityPlayerNew openThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, ActivityPlayerNew.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityPlayerNew activity = Robolectric.buildActivity(ActivityPlayerNew.class, open).setup().get();
        // The pager is filled 50 ms after creation and lays its pages out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return activity;
    }

    static View page(ActivityPlayerNew activity, Class<?> type) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null).findFirst().map(Fragment::getView).orElse(null);
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String title() {
        Song song = MusicPlayer.getCurrentSong();
        return song == null ? null : song.getTitle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
