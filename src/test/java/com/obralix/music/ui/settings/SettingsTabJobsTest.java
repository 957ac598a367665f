/*
 * Runs the main screen's settings tab end to end: each test changes one setting through its row or
 * dialog, then observes the effect elsewhere in the app. The effects checked are the tab order
 * after a restart, pausing on unplug or on focus loss, the song list length, an untouched
 * recently-added limit, the overlay fallback and a pinned album shortcut. Activities and the music
 * service are started through one Started object so closeTheApp can end them. openSettings stores
 * the activity that the preference checks read, so it runs before them. Asynchronous work is
 * awaited by draining the main looper with idle or polling with waitFor.
 */
package com.obralix.music.ui.settings;

import static looper.LibraryViews.tapBack;
import static looper.LibraryViews.shows;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static looper.MusicData.play;
import static looper.MusicData.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.main.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.home.MainPagerAdapter;
import looper.Started;
import settings.AppSettings;

/** The settings tab of the main screen: each setting changes what the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SettingsTabJobsTest {

    /**
     * A fresh folder per test, handed to the song helpers and newFile for the audio files each
     * test creates.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Set by openSettings; the preference and dialog checks read through it.
     */
    private MainActivity activity;
    /**
     * Every screen and service in this class is started through this object, so its close() in
     * closeTheApp covers them all.
     */
    private final Started started = new Started();

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        started.close();
    }

    /** Starts the app and opens the settings tab; returns its view. */
    private View openSettings() {
        // The long idle lets the main screen finish its startup loading before the pager is
        // touched.
        activity = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle(5000);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
        // Passing false skips the smooth scroll so the settings page is current at once; the idle
        // after it lets the fragment create its view, since requireView throws while there is
        // none.
        pager.setCurrentItem(adapter.getSettingsTabIndex(), false);
        idle(500);
        return adapter.getSettingsFragment().requireView();
    }

    /**
     * Reads every page title in adapter order, which is the tab order the user sees; it is
     * compared before and after the dialog and after a restart.
     */
    private static List<String> tabTitles(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager_main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    @Test
    public void tabsMovedAndHiddenInTheDialogShowSoOnTheMainScreenAndAfterARestart() {
        View settings = openSettings();
        List<String> before = tabTitles(activity);
        settings.findViewById(R.id.rl_sort_tab).performClick();
        idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.getCustomView().findViewById(R.id.rv_tab_list);
        // The list is measured and laid out by hand at 1080 by 4000 px so every row gets a view
        // holder; findViewHolderForAdapterPosition returns null for rows that have none.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        TabAdapter tabs = (TabAdapter) rows.getAdapter();

        // The second tab is dragged above the first, then the (new) second one is hidden.
        String movedUp = tabs.getTabs().get(1).getCode();
        String hidden = tabs.getTabs().get(0).getCode();
        tabs.onItemMove(rows.findViewHolderForAdapterPosition(1), rows.findViewHolderForAdapterPosition(0));
        // The move reorders the rows, so layout is redone before row 1, now the tab that was
        // first, is looked up again.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        ((TabAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(1)).itemView
                .findViewById(R.id.checkbox_tab).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(500);

        // The expected list is built from the old titles: both tabs are removed, then the moved
        // one is put first, matching the example above.
        List<String> expected = new ArrayList<>(before);
        expected.remove(hidden);
        expected.remove(movedUp);
        expected.add(0, movedUp);
        assertEquals(expected, tabTitles(activity));
        // A second activity built from scratch must read the same order back, so the change has to
        // have been stored rather than held by the first activity.
        MainActivity restarted = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle(5000);
        assertEquals(expected, tabTitles(restarted));
    }

    @Test
    public void headphoneSettingDecidesWhetherUnpluggingPauses() throws Exception {
        // A song is already playing when the settings open, so the unplug broadcast has something
        // to pause.
        MusicService service = play(started.service(Robolectric.buildService(MusicService.class)), 180000, songs(music, false, "Alpha"));
        View settings = openSettings();
        // Pausing on unplug is on at the start, so the first click turns it off.
        assertTrue(PreferenceHelper.isHeadphoneDetach(activity));

        settings.findViewById(R.id.rl_headphone).performClick();
        assertFalse(PreferenceHelper.isHeadphoneDetach(activity));
        // With the option off, the noisy broadcast leaves playback running.
        unplug();
        assertTrue(MusicPlayer.isPlaying());

        settings.findViewById(R.id.rl_headphone).performClick();
        assertTrue(PreferenceHelper.isHeadphoneDetach(activity));
        unplug();
        // The pause may land after unplug's own idle, so the check polls before reading the
        // service.
        waitFor(() -> !MusicPlayer.isPlaying());
        assertFalse(service.isPlaying());
    }

    @Test
    public void audioFocusLevelDecidesWhetherAnotherAppStopsTheMusic() throws Exception {
        MusicService service = play(started.service(Robolectric.buildService(MusicService.class)), 180000, songs(music, false, "Alpha"));
        View settings = openSettings();

        // Level 0: the music ignores a permanent loss of focus.
        settings.findViewById(R.id.stv_change_audio_focus).performClick();
        idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RadioButton none = dialog.getCustomView().findViewById(R.id.rd_0);
        // The button is marked pressed, as a touch would leave it, before its click is performed.
        none.setPressed(true);
        none.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        assertEquals(0, PreferenceHelper.getAudioFocusLevels(activity));
        // The service has asked for focus while playing, so its listener is there to receive the
        // loss.
        loseFocus(service);
        assertTrue(service.isPlaying());

        // Level 2: the same loss pauses it.
        settings.findViewById(R.id.stv_change_audio_focus).performClick();
        idle(300);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The second round opens a new dialog and picks level 2 for the same loss.
        RadioButton two = dialog.getCustomView().findViewById(R.id.rd_2);
        two.setPressed(true);
        two.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        assertEquals(2, PreferenceHelper.getAudioFocusLevels(activity));
        loseFocus(service);
        // Pausing on the loss may finish later, so it is polled.
        waitFor(() -> !service.isPlaying());
        assertFalse(service.isPlaying());
    }

    @Test
    public void confirmingTheRecentlyAddedLimitUnchangedKeepsIt() {
        View settings = openSettings();
        AppSettings appSettings = AppSettings.getInstance(activity);
        // 90 is the starting value; confirming the dialog without touching it must leave it at 90.
        assertEquals(90, appSettings.getLastAddedInterval());

        settings.findViewById(R.id.rl_track_limit).performClick();
        idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        assertEquals(90, appSettings.getLastAddedInterval());
    }

    @Test
    public void allowingTheOverlayPermissionWhereNoScreenGrantsItOffersTheSystemSettings() {
        View settings = openSettings();
        // Robolectric resolves no overlay permission screen and grants no overlay permission.
        settings.findViewById(R.id.rl_lock_screen).performClick();
        idle(300);
        // The first dialog asks to allow the overlay; confirming it opens a second dialog, checked
        // below to be a different dialog that is showing.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(error != ask && error.isShowing());
        // Clearing the queue of started activities makes the next read return only what the error
        // dialog's button starts.
        shadowOf(activity).clearNextStartedActivities();
        error.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        // The error dialog's positive button opens the general system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shortSongsShowInTheSongListOnlyWhileHidingIsOff() throws Exception {
        // Two songs are saved straight to the database before the app starts: Short with 5000 and
        // Long with 60000, on either side of the 10000 ms limit that the counts below rely on.
        List<Song> songs = new ArrayList<>();
        songs.add(new Song(null, 1, "Short", 0, music.newFile("Short.mp3").getPath(), 5000L, 1L, "Album",
                "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        songs.add(new Song(null, 2, "Long", 0, music.newFile("Long.mp3").getPath(), 60000L, 1L, "Album",
                "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        AppDatabase.await(RuntimeEnvironment.getApplication()).saveSongsWithoutCheck(songs);
        View settings = openSettings();

        // Songs under 10 s are hidden by default; the setting turns that off.
        settings.findViewById(R.id.stv_hide_song).performClick();
        idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With hiding off, both songs are listed.
        dialog.findViewById(R.id.rd_option_turn_off).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        assertEquals(2, songListCount(activity));

        // The first change's work is drained before the dialog is opened again.
        idle(500);
        settings.findViewById(R.id.stv_hide_song).performClick();
        idle(300);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Option 3 turns hiding back on with the 10000 ms limit, which leaves only Long in the
        // list.
        dialog.findViewById(R.id.rd_option_3).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        assertEquals(1, songListCount(activity));
    }

    /**
     * Polls for a full 5 s, 5_000_000_000 ns, instead of stopping at the first count, so a late
     * reload that changes the count is still seen. It returns the last count read, or -1 if the
     * list never had an adapter.
     */
    private static int songListCount(MainActivity activity) throws InterruptedException {
        activity.goToSongPage();
        idle(500);
        RecyclerView list = activity.findViewById(R.id.rv_songs);
        int[] last = {-1};
        long end = System.nanoTime() + 5_000_000_000L;
        while (System.nanoTime() < end) {
            idle(100);
            // The sleep gives worker threads time to post their results between idles.
            Thread.sleep(50);
            last[0] = list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
        }
        return last[0];
    }

    @Test
    public void anAlbumShortcutAddedInTheSettingsPlaysTheAlbumWhenOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = music.newFile("Bravo.mp3");
        // Bravo of album Second is saved directly, while Alpha comes from the playing queue; the
        // album picker below is awaited until it lists two entries.
        AppDatabase.await(app).saveSongsWithoutCheck(Collections.singletonList(new Song(null, 2, "Bravo", 0, file.getPath(),
                180000L, 2L, "Second", "Other", 0L, "Rock", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L)));
        play(started.service(Robolectric.buildService(MusicService.class)), 180000, songs(music, false, "Alpha"));
        openSettings().findViewById(R.id.ll_settings_shortcut).performClick();
        RecyclerView albums = activity.findViewById(R.id.rv_album);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() == 2);
        // Manual layout gives the album list child views to search and click.
        albums.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 1080, 1000);
        // Clicks the row that shows the album name Second.
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (shows(albums.getChildAt(i), "Second")) albums.getChildAt(i).performClick();
        }

        // The launcher pins it; opening it starts the app with its intent, and the album plays.
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // The pin request is polled until the shortcut manager lists exactly one pinned shortcut.
        waitFor(() -> shortcuts.getPinnedShortcuts().size() == 1);
        assertEquals("Second", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
        // The screen's title shows, and its back button closes it.
        Toolbar bar = activity.findViewById(R.id.tool_bar);
        assertEquals(app.getString(R.string.str_setting_shortcut), bar.getTitle().toString());
        tapBack(bar);
        assertFalse(bar.isShown());
        // Opening the pinned shortcut is done by building a new activity from its intent, again
        // through started so close() covers it.
        started.screen(Robolectric.buildActivity(MainActivity.class, shortcuts.getPinnedShortcuts().get(0).getIntent()).setup());
        // Polled until the player is playing and its current song is Bravo from the shortcut's
        // album.
        waitFor(() -> MusicPlayer.isPlaying() && "Bravo".equals(MusicPlayer.getCurrentSong().getTitle()));
    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY is the system broadcast sent when audio output is about to move
     * to the speaker, as when headphones are unplugged.
     */
    private static void unplug() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(300);
    }

    /**
     * Calls the listener of the latest focus request directly with a permanent loss, as the system
     * would. Ten rounds of idling and 20 ms sleeps give the service time to react before the
     * caller checks.
     */
    private static void loseFocus(MusicService service) throws InterruptedException {
        AudioManager audio = service.getSystemService(AudioManager.class);
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audio).getLastAudioFocusRequest();
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        for (int i = 0; i < 10; i++) {
            idle(50);
            Thread.sleep(20);
        }
    }
}
