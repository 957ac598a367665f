/*
 * Exercises the full player screen and the screens it opens, against a Robolectric-built
 * MusicService playing songs from a temporary folder. Each test starts playback through
 * MusicData.play with a length of 180000 ms, which the circular bar later reports as its maximum.
 * It opens the player as openThePlayerController does, then drives buttons, sheets and dialogs and
 * checks both the views and MusicPlayer's static state. Each built service and screen is handed to
 * started, whose close runs after every test. page, openThePlayer and openThePlayerController are
 * package-visible and are also used by LyricsJobTest.
 */
package com.obralix.music.ui.player;

import static looper.LibraryViews.dragDown;
import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.sheet;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static looper.MusicData.play;
import static looper.MusicData.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.ui.equalizer.ActivityEqualizer;
import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragmentNew;
import com.obralix.music.ui.player.player_theme_manager.PlayerThemeManagerActivity;
import com.obralix.music.ui.views.CircularSeekBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import billing.PremiumManager;
import looper.Started;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so each test gets its own Started and closes
     * only what it opened.
     */
    private final Started started = new Started();

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        started.close();
    }

    @Test
    public void playerFollowsTheSongAndItsButtonsAndSeekBarDriveTheService() throws Exception {
        // The queue is Alpha, Bravo, Charlie with Alpha current, as the first wait confirms.
        play(started.service(Robolectric.buildService(MusicService.class)), 180000, songs(music, false, "Alpha", "Bravo", "Charlie"));
        ActivityPlayerNew activity = started.screen(openThePlayerController()).get();
        View page = page(activity, PlayingPlayerFragmentNew.class);
        TextView songTitle = page.findViewById(R.id.tv_song_title);
        waitFor(() -> "Alpha".contentEquals(songTitle.getText()));

        page.findViewById(R.id.ib_next).performClick();
        // Each wait checks both MusicPlayer's current title and the page's title, so the service
        // and the view must agree.
        waitFor(() -> "Bravo".equals(title()) && "Bravo".contentEquals(songTitle.getText()));
        page.findViewById(R.id.ib_prev).performClick();
        waitFor(() -> "Alpha".equals(title()) && "Alpha".contentEquals(songTitle.getText()));

        ImageView play = page.findViewById(R.id.ib_play);
        play.performClick();
        // icon reads the resource id the drawable was created from, so the check is that play
        // shows the play icon once paused and the pause icon once playing.
        waitFor(() -> !MusicPlayer.isPlaying() && icon(play) == R.drawable._ic_player_play);
        play.performClick();
        waitFor(() -> MusicPlayer.isPlaying() && icon(play) == R.drawable._ic_player_pause);

        // Dragging the seek bar moves playback there.
        SeekBar seekBar = page.findViewById(R.id.sb_duration);
        // The listener is called directly with fromUser true; the wait uses at-least because
        // playback keeps advancing past 60000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        waitFor(() -> MusicPlayer.getPlaybackPosition() >= 60000);
    }

    @Test
    public void aThemeChosenInTheThemeManagerIsAppliedToThePlayer() throws Exception {
        play(started.service(Robolectric.buildService(MusicService.class)), 180000, songs(music, false, "Echo"));
        ActivityPlayerNew player = started.screen(openThePlayerController()).get();
        // Themes past the default are for premium users: the test sets premium, as a purchase would.
        PremiumManager.Companion.getInstance(player).setPremium(true);
        page(player, PlayingPlayerFragmentNew.class).findViewById(R.id.btn_change_theme).performClick();
        // The theme button only records an intent; the test builds PlayerThemeManagerActivity from
        // that intent itself.
        Intent opened = shadowOf(player).getNextStartedActivity();
        PlayerThemeManagerActivity manager = started.screen(Robolectric.buildActivity(PlayerThemeManagerActivity.class, opened).setup()).get();
        ViewPager pager = manager.findViewById(R.id.viewPager);
        // Pages are taken by PlayerTheme ordinal; after the idle, instantiateItem hands back the
        // fragment the pager already created, so its preview view exists to be clicked.
        int index = PlayerTheme.THEME_4.ordinal();
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment preview = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        preview.getView().findViewById(R.id.ivPreview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting a preview must reveal the save button before saving is attempted.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.ivSave).getVisibility());

        manager.findViewById(R.id.ivSave).performClick();
        // One save click both finishes the manager and stores THEME_4 as the player's theme.
        assertTrue(manager.isFinishing());
        assertEquals(PlayerTheme.THEME_4, PreferenceHelper.getShapeOrTheme(player));
        // The player rebuilds its page in the new theme, which shows progress on the circular bar.
        waitFor(() -> {
            // The page is looked up again on every check because the player replaces its fragment;
            // a null page simply means the rebuild is not done yet.
            View page = page(player, PlayingPlayerFragmentNew.class);
            CircularSeekBar circle = page == null ? null : page.findViewById(R.id.circular_seek_bar);
            return circle != null && circle.getMax() == 180000;
        });
    }

    @Test
    public void theMoreMenusSleepTimerOpensTheSleepTimer() throws Exception {
        play(started.service(Robolectric.buildService(MusicService.class)), 180000, songs(music, false, "Echo"));
        // Themes 4 and 5 have the item; they are for premium users.
        PremiumManager.Companion.getInstance(RuntimeEnvironment.getApplication()).setPremium(true);
        // The theme is stored before the player opens, so the player starts in THEME_4, whose more
        // menu holds the sleep timer item.
        PreferenceHelper.setPlayerTheme(RuntimeEnvironment.getApplication(), PlayerTheme.THEME_4);
        ActivityPlayerNew player = started.screen(openThePlayerController()).get();
        player.findViewById(R.id.btn_more).performClick();
        waitFor(() -> {
            View sheet = sheet(player);
            // click lays out the sheet first and returns false until the row exists, so the wait
            // retries until the item is present and clicked.
            return sheet != null && click(sheet, player.getString(R.string.txt_sleep_timer));
        });
        MaterialDialog timer = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The check only requires the latest dialog to be a MaterialDialog whose custom view holds
        // rb_15m.
        assertNotNull(timer.getCustomView().findViewById(R.id.rb_15m));
    }

    @Test
    public void thePlayersEqualizerButtonOpensTheAppsEqualizerScreen() throws Exception {
        play(started.service(Robolectric.buildService(MusicService.class)), 180000, songs(music, false, "Echo"));
        ActivityPlayerNew player = started.screen(openThePlayerController()).get();
        // The screen opens at most once a second, counted from the clock's start (the device's boot).
        idle(1000);
        page(player, PlayingPlayerFragmentNew.class).findViewById(R.id.bt_sound_effect).performClick();
        Intent opened = shadowOf(player).getNextStartedActivity();
        // Only the target class is checked; the same intent then builds the equalizer screen,
        // whose band container must get at least one child.
        assertEquals(ActivityEqualizer.class.getName(), opened.getComponent().getClassName());
        ActivityEqualizer screen = started.screen(Robolectric.buildActivity(ActivityEqualizer.class, opened).setup()).get();
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.ll_band_container)).getChildCount() > 0);
    }

    @Test
    public void theQueueScreenRemovesASongAndADragMovesOne() throws Exception {
        play(started.service(Robolectric.buildService(MusicService.class)), 180000, songs(music, false, "Alpha", "Bravo", "Charlie", "Delta"));
        // The queue screen is opened directly by intent with FROM_PLAYER_ACT set to 1, without
        // going through the player.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityPlayingQueue.class).putExtra("FROM_PLAYER_ACT", 1);
        ActivityPlayingQueue queue = started.screen(Robolectric.buildActivity(ActivityPlayingQueue.class, open).setup()).get();
        RecyclerView list = queue.findViewById(R.id.rv_playing_songs);
        waitFor(() -> rows(list).equals(List.of("Alpha", "Bravo", "Charlie", "Delta")));

        // Position 2 is Charlie; its more button opens a sheet whose remove row takes Charlie out
        // of the queue.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ib_item_song_more).performClick();
        waitFor(() -> {
            View sheet = sheet(queue);
            return sheet != null && click(sheet, queue.getString(R.string.remove_from_queue));
        });
        // Both the service queue and the rows shown must become Alpha, Bravo, Delta.
        waitFor(() -> queueTitles().equals(List.of("Alpha", "Bravo", "Delta")) && rows(list).equals(queueTitles()));

        // Holding the first row's handle and dragging it down past the second row.
        dragDown(list, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item_drag), () -> rows(list));
        // After the drag only the service queue is checked: Alpha and Bravo swap and Delta stays
        // last.
        waitFor(() -> queueTitles().equals(List.of("Bravo", "Alpha", "Delta")));
    }

    /**
     * Titles of MusicPlayer's playing queue, in queue order.
     */
    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (Song song : MusicPlayer.getPlayingQueue()) titles.add(song.getTitle());
        return titles;
    }

    private static List<String> rows(RecyclerView list) {
        // The list is measured and laid out at 1080 by 1600 px on every read so its children exist
        // and show the latest adapter data; only attached children are read, so rows past that
        // height are missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_song_title)).getText().toString());
        }
        return titles;
    }

    /** Clicks the clickable row that shows the text. */
    private static boolean click(View view, String text) {
        // The height is AT_MOST 1920 so the view takes its own height, and layout then uses that
        // measured height, giving clickRow laid-out rows to search.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return clickRow(view, text);
    }

    /** Opens the player as the mini player does. */
    static ActivityPlayerNew openThePlayer() {
        return openThePlayerController().get();
    }

    /** Opens the player as the mini player does; its controller ends it. */
    static ActivityController<ActivityPlayerNew> openThePlayerController() {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, ActivityPlayerNew.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<ActivityPlayerNew> player = Robolectric.buildActivity(ActivityPlayerNew.class, open).setup();
        // The pager is filled 50 ms after creation and lays its pages out.
        idle(100);
        // The decor view is measured and laid out at 1080 by 1920 px by hand, so pages and their
        // views have sizes before tests click or read them.
        View root = player.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return player;
    }

    static View page(ActivityPlayerNew activity, Class<?> type) {
        // Returns the first fragment of the type that has a view, or null when none does yet,
        // which callers treat as not ready.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null).findFirst().map(Fragment::getView).orElse(null);
    }

    private static int icon(ImageView view) {
        // getCreatedFromResId gives the id of the resource the drawable came from, compared with
        // R.drawable ids by the callers.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String title() {
        // Null-safe read of the current song's title; null when no song is current.
        Song song = MusicPlayer.getCurrentSong();
        return song == null ? null : song.getTitle();
    }
}
