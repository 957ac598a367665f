package com.obralix.music.services.music;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.lockscreen.LockScreenPlayerService;
import com.obralix.music.ui.main.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ApplicationModule;
import app.lockscreen.LockScreenManager;
import app.playbackstate.PlaybackStateHelper;
import app.util.SongUtils;
import looper.Started;

@RunWith(RobolectricTestRunner.class)
public class MusicServicePlaybackTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private final Started started = new Started();
    private ServiceController<MusicService> controller;
    private MainActivity activity;

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        started.close();
    }

    @Test
    public void playsAQueueFollowsTheMediaButtonsAndSavesTheQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Song> songs = saveSongs(180000, "Alpha", "Bravo", "Charlie");

        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();
        assertEquals(service, MusicPlayer.service);
        // The service first restores the saved queue (none yet).
        waitFor(service::isQueueLoaded);

        MusicPlayer.playSongsInOrder(app, songs, 0, true);
        waitFor(() -> MusicPlayer.isPlaying() && "Alpha".equals(title()));
        // The playback notification keeps the service in the foreground.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);

        // Headset and notification keys reach the service as actions.
        pressMediaKey(controller, KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> MusicPlayer.isPlaying() && "Bravo".equals(title()));
        pressMediaKey(controller, KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> MusicPlayer.isPlaying() && "Charlie".equals(title()));
        pressMediaKey(controller, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitFor(() -> MusicPlayer.isPlaying() && "Bravo".equals(title()));
        pressMediaKey(controller, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(() -> !MusicPlayer.isPlaying());

        // The queue and the current song are saved and come back with the next start.
        waitFor(() -> PlaybackStateHelper.getInstance(app).getPlayingQueue().size() == 3);
        controller.destroy();
        ServiceController<MusicService> restarted = started.service(Robolectric.buildService(MusicService.class).create());
        waitFor(restarted.get()::isQueueLoaded);
        List<String> restored = new ArrayList<>();
        for (Song song : MusicPlayer.getPlayingQueue()) {
            restored.add(song.getTitle());
        }
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), restored);
        assertEquals("Bravo", title());
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void repeatAndShuffleButtonsDecideWhatPlaysNext() throws Exception {
        List<Song> songs = startAppAndPlay(10000, "Alpha", "Bravo", "Charlie", "Delta", "Echo");
        // The player's buttons: repeat calls toggleRepeatMode, shuffle toggleShuffle, next nextTrack.
        // The repeat button goes from repeat all to repeat one: the song ends and starts again.
        MusicPlayer.toggleRepeatMode();
        assertEquals(2, controller.get().getRepeatMode());
        playToTheEnd();
        waitFor(() -> "Alpha".equals(title()) && MusicPlayer.isPlaying() && position() < 5000);
        // Then repeat off: the last song ends and playback stops there.
        MusicPlayer.toggleRepeatMode();
        assertEquals(0, controller.get().getRepeatMode());
        MusicPlayer.playSongAt(4);
        waitFor(() -> "Echo".equals(title()) && MusicPlayer.isPlaying());
        playToTheEnd();
        waitFor(() -> !MusicPlayer.isPlaying());
        assertEquals("Echo", title());

        // The shuffle button keeps the current song first and plays the others in a new order.
        MusicPlayer.toggleShuffle();
        List<Song> shuffled = new ArrayList<>(MusicPlayer.getPlayingQueue());
        assertEquals("Echo", shuffled.get(0).getTitle());
        assertTrue(shuffled.containsAll(songs) && shuffled.size() == 5);
        MusicPlayer.nextTrack();
        waitFor(() -> shuffled.get(1).getTitle().equals(title()) && MusicPlayer.isPlaying());
        // Off again: the list order comes back around the current song.
        MusicPlayer.toggleShuffle();
        assertEquals(songs, MusicPlayer.getPlayingQueue());
        assertEquals(shuffled.get(1), songs.get(MusicPlayer.getCurrentQueueIndex()));
    }

    @Test
    public void queueAddMoveRemoveAndClearAreSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Song> songs = startAppAndPlay(180000, 3, "Alpha", "Bravo", "Charlie", "Delta", "Echo");
        // Song menu: "add to queue" puts it at the end, "play next" right after the current song.
        MusicPlayer.addToPlayingQueue(new ArrayList<>(List.of(songs.get(3))));
        waitFor(() -> titles(MusicPlayer.getPlayingQueue()).equals(List.of("Alpha", "Bravo", "Charlie", "Delta")));
        MusicPlayer.appendToPlayingQueue(new ArrayList<>(List.of(songs.get(4))));
        waitFor(() -> titles(MusicPlayer.getPlayingQueue()).equals(List.of("Alpha", "Echo", "Bravo", "Charlie", "Delta")));
        // Queue screen: drag the last song to the top; the playing song keeps playing.
        MusicPlayer.moveSong(4, 0);
        assertEquals(List.of("Delta", "Alpha", "Echo", "Bravo", "Charlie"), titles(MusicPlayer.getPlayingQueue()));
        assertEquals(1, MusicPlayer.getCurrentQueueIndex());
        // Song menu in the queue: remove from queue.
        MusicPlayer.removeSongFromQueue(songs.get(2));
        List<String> left = List.of("Delta", "Alpha", "Echo", "Bravo");
        waitFor(() -> titles(MusicPlayer.getPlayingQueue()).equals(left)
                && titles(PlaybackStateHelper.getInstance(app).getPlayingQueue()).equals(left));
        assertEquals("Alpha", title());
        // Queue screen menu: clear.
        MusicPlayer.stopAndResetQueue();
        waitFor(() -> MusicPlayer.getPlayingQueue().isEmpty()
                && PlaybackStateHelper.getInstance(app).getPlayingQueue().isEmpty());
        assertFalse(MusicPlayer.isPlaying());
    }

    /** Robolectric's MediaPlayer keeps no playback speed; this one keeps it, as a device does. */
    @Implements(MediaPlayer.class)
    public static class MediaPlayerWithSpeed extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams();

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
    // The timer counts on the system clock: the service's package reads Robolectric's clock.
    @Config(shadows = MediaPlayerWithSpeed.class, instrumentedPackages = "com.obralix.music.services.music")
    public void speedSleepTimerAndTenSecondsBack() throws Exception {
        // Songs of 30 minutes: no song ends while the timer runs (a timer that runs out between two
        // songs is dropped, MusicService.java:2918).
        startAppAndPlay(1_800_000, "Alpha", "Bravo");
        MusicPlayer.setPlaybackSpeed(1.5f);
        assertEquals(1.5f, MusicPlayer.getPlaybackSpeed(), 0.001f);
        MusicPlayer.nextTrack();
        // The next song keeps the speed (set again once it has started).
        waitFor(() -> "Bravo".equals(title()) && MusicPlayer.isPlaying() && MusicPlayer.getPlaybackSpeed() == 1.5f);

        // The notification's "10 s back" button.
        idle(40000);
        waitFor(() -> position() >= 40000);
        long before = position();
        deliver(new Intent("com.obralix.music.mp3.mp3player.pre10s"));
        waitFor(() -> position() <= before - 9000);

        // The player's timer button: 15 minutes, confirmed; playback stops when it runs out.
        SongUtils.showSleepTimer(activity);
        idle(300);
        MaterialDialog timer = (MaterialDialog) ShadowDialog.getLatestDialog();
        timer.getCustomView().findViewById(R.id.rb_15m).performClick();
        timer.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(controller.get().getSleepRemaining() > 14 * 60_000);
        idle(14 * 60_000);
        // (Between two songs the player is briefly not playing.)
        waitFor(MusicPlayer::isPlaying);
        assertFalse(controller.get().isSleepTimerFired());
        idle(61_000);
        waitFor(() -> controller.get().isSleepTimerFired() && !MusicPlayer.isPlaying());
    }

    @Test
    public void notificationButtonsAndHeadsetClicksActAndTheFavoriteIsStored() throws Exception {
        startAppAndPlay(180000, "Alpha", "Bravo", "Charlie");
        MusicService service = controller.get();
        // (The service's start shows a notification without a title until the song's is built.)
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null
                && "Alpha".equals(String.valueOf(shadowOf(service).getLastForegroundNotification().extras
                .getCharSequence(Notification.EXTRA_TITLE))));
        Notification shown = shadowOf(service).getLastForegroundNotification();
        deliver(action(shown, R.string.str_action_next));
        waitFor(() -> "Bravo".equals(title()));
        deliver(action(shown, R.string.str_action_previous));
        waitFor(() -> MusicPlayer.isPlaying() && "Alpha".equals(title()));
        deliver(action(shown, R.string.str_add_to_favorite));
        waitFor(() -> ApplicationModule.getInstance().getGreenDaoHelper().isExistSongInFavorites(MusicPlayer.getCurrentSong().getId()));
        deliver(action(shown, R.string.str_action_play_pause));
        waitFor(() -> !MusicPlayer.isPlaying());
        deliver(action(shown, R.string.str_action_play_pause));
        waitFor(MusicPlayer::isPlaying);

        // The headset button: two quick clicks play the next song, three the previous one.
        clickHeadset(2);
        waitFor(() -> "Bravo".equals(title()));
        clickHeadset(3);
        waitFor(() -> MusicPlayer.isPlaying() && "Alpha".equals(title()));
        clickHeadset(1);
        waitFor(() -> !MusicPlayer.isPlaying());
    }

    @Test
    public void aHeadsetPauseKeyPausesPlayback() throws Exception {
        startAppAndPlay(180000, "Alpha", "Bravo");
        // A headset's or remote's pause key carries no play state of the app.
        pressMediaKey(controller, KeyEvent.KEYCODE_MEDIA_PAUSE);
        waitFor(() -> !MusicPlayer.isPlaying());
        assertEquals("Alpha", title());
    }

    @Test
    public void theLockScreenPlayerShowsTheSongAndItsButtonsAct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startAppAndPlay(180000, "Alpha", "Bravo");
        // The settings switch (with the overlay permission granted).
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.setPlayLockscreen(app, true);
        LockScreenManager.registerScreenReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !LockScreenPlayerService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        started.service(Robolectric.buildService(LockScreenPlayerService.class, start).create());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        View lock = windows.get(windows.size() - 1);
        TextView songTitle = lock.findViewById(R.id.tv_song_title);
        waitFor(() -> "Alpha".contentEquals(songTitle.getText()));
        lock.findViewById(R.id.iv_next).performClick();
        waitFor(() -> MusicPlayer.isPlaying() && "Bravo".equals(title()) && "Bravo".contentEquals(songTitle.getText()));
        lock.findViewById(R.id.iv_play).performClick();
        waitFor(() -> !MusicPlayer.isPlaying());
    }

    @Test
    public void aSongPlayedThroughTheAppIsInTheHistoryAndMostPlayed() throws Exception {
        List<Song> songs = startAppAndPlay(180000, "Alpha", "Bravo");
        MusicPlayer.nextTrack();
        waitFor(() -> "Bravo".equals(title()) && MusicPlayer.isPlaying());
        MusicPlayer.previousTrack();
        waitFor(() -> "Alpha".equals(title()) && MusicPlayer.isPlaying());
        GreenDAOHelper data = ApplicationModule.getInstance().getGreenDaoHelper();
        // Alpha played twice, Bravo once: most played first, the last played first in the history.
        waitFor(() -> titles(data.getSongListMostPlayed()).equals(List.of("Alpha", "Bravo"))
                && titles(data.getSongListInHistory(SongSort.NAME, false)).equals(List.of("Alpha", "Bravo")));
    }

    /**
     * Starts the app at MainActivity, which starts and binds the music service, and plays the songs
     * from the first one as a list screen does.
     */
    private List<Song> startAppAndPlay(int millis, String... titles) throws Exception {
        return startAppAndPlay(millis, titles.length, titles);
    }

    private List<Song> startAppAndPlay(int millis, int played, String... titles) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Song> songs = saveSongs(millis, titles);
        // Robolectric runs no service by itself: the app's bind gets the service's own binder.
        controller = started.service(Robolectric.buildService(MusicService.class).create());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                controller.get().onBind(new Intent(app, MusicService.class)));
        activity = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle(5000);
        waitFor(controller.get()::isQueueLoaded);
        MusicPlayer.playSongsInOrder(activity, new ArrayList<>(songs.subList(0, played)), 0, true);
        waitFor(() -> MusicPlayer.isPlaying() && titles[0].equals(title()));
        return songs;
    }

    /** Songs in the library; Robolectric's MediaPlayer plays each file as millis of audio. */
    private List<Song> saveSongs(int millis, String... titles) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        List<Song> songs = new ArrayList<>();
        for (String title : titles) {
            File file = music.newFile(title + ".mp3");
            songs.add(new Song(null, songs.size() + 1, title, 0, file.getPath(), (long) millis, 1L, "Album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        AppDatabase.await(RuntimeEnvironment.getApplication()).saveSongsWithoutCheck(songs);
        return songs;
    }

    private void playToTheEnd() throws InterruptedException {
        idle(MusicPlayer.getSongDuration() - position() - 1000);
        for (int i = 0; i < 20; i++) {
            idle(100);
            Thread.sleep(20);
        }
    }

    private static long position() {
        return MusicPlayer.getPlaybackPosition();
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getTitle());
        return titles;
    }

    private static Intent action(Notification notification, int label) {
        String text = RuntimeEnvironment.getApplication().getString(label);
        for (Notification.Action action : notification.actions) {
            if (text.contentEquals(action.title)) {
                return shadowOf(action.actionIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no action " + text);
    }

    /** Delivers a start command to the service, as the system does with a notification's intent. */
    private void deliver(Intent intent) {
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void clickHeadset(int times) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < times; i++) {
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(),
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0));
            new MediaButtonReceiver().onReceive(app, button);
            idle(150);
        }
        idle(800);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getAction() != null) deliver(started);
        }
    }

    private static String title() {
        Song song = MusicPlayer.getCurrentSong();
        return song == null ? null : song.getTitle();
    }

    /** The receiver posts the service start; the test delivers it to the created service. */
    private static void pressMediaKey(ServiceController<MusicService> controller, int keyCode) {
        Application app = RuntimeEnvironment.getApplication();
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        new MediaButtonReceiver().onReceive(app, button);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        controller.withIntent(started).startCommand(0, 1);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, millis)));
    }
}
