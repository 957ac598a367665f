/*
 * Covers the audiobook tab. One test adds a book through the add screen and checks that it resumes
 * at its stored place after the user leaves the tab, pauses and plays another song. The other
 * checks that a book ticked on the manage screen is counted in the toolbar and deleted after
 * confirmation. Each test calls start first, which opens the database, stores two songs, starts
 * the music service and main screen and waits for the queue; the dao, songs and activity fields
 * are filled there and read afterwards. showTab switches the pager by title text and returns the
 * page once its view exists, and every screen and the service go through started so the @After
 * hook closes them.
 */
package com.obralix.music.ui.audiobook;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.find;
import static looper.LibraryViews.layout;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.audiobook.managebook.ManageBookActivity;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.obralix.music.ui.songs.SongsFragment;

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

import java.util.ArrayList;
import java.util.List;

import looper.MusicData;
import looper.Started;

@RunWith(RobolectricTestRunner.class)
public class AudioBookTabTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Set by start; null until a test calls it.
     */
    private MainActivity activity;

    private GreenDAOHelper dao;
    /**
     * Index 0 is Long story and index 1 is Pop song; both tests pick songs by these indexes.
     */
    private final List<Song> songs = new ArrayList<>();
    private final Started started = new Started();

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        started.close();
    }

    @Test
    public void aBookAddedFromTheTabResumesWhereItWasPausedAfterTheTabWasLeft() throws Exception {
        start();
        // The tab's add button opens the add screen; the song picked there becomes a book.
        showTab(5).requireView().findViewById(R.id.iv_add_book).performClick();
        // The click only records the launch request; the test builds the add screen itself from
        // that recorded intent.
        Intent add = shadowOf(activity).getNextStartedActivity();
        ActivityController<AddAudioBookActivity> adding = started.screen(Robolectric.buildActivity(AddAudioBookActivity.class, add).setup());
        RecyclerView pick = adding.get().findViewById(R.id.rv_add_audio);
        // Rows arrive asynchronously, so the list is laid out again and the tap retried until
        // clickRow reports a row with that title.
        waitFor(() -> {
            layout(pick);
            return clickRow(pick, "Long story");
        });
        adding.get().findViewById(R.id.iv_save).performClick();
        // Save finishes the add screen; waiting for that means the book is stored before the tab
        // is reopened.
        waitFor(() -> adding.get().isFinishing());
        RecyclerView books = showTab(5).requireView().findViewById(R.id.rv_pl_detail);
        waitFor(() -> {
            layout(books);
            return clickRow(books, "Long story");
        });
        waitFor(() -> MusicPlayer.isPlaying() && "Long story".equals(MusicPlayer.getCurrentSong().getTitle()));
        // Advancing 100000 ms of main-looper time lets playback pass 100 s, so the stored place is
        // well away from the start.
        idle(100000);
        waitFor(() -> MusicPlayer.getPlaybackPosition() >= 100000);

        // Another tab, the mini player's pause, another song: the book's place is stored.
        showTab(2);
        activity.findViewById(R.id.iv_playing_play).performClick();
        waitFor(() -> !MusicPlayer.isPlaying());
        // The pause stores the book's seek position; the wait accepts it once it is within 1 s of
        // the player's position.
        waitFor(() -> Math.abs(dao.getAnAudioBook(songs.get(0).cursorId).getSeekPos() - MusicPlayer.getPlaybackPosition()) < 1000);
        // Held in a local so the lambdas below can compare against it.
        long stopped = dao.getAnAudioBook(songs.get(0).cursorId).getSeekPos();
        assertTrue(stopped >= 100000);
        // subList(1, 2) holds only Pop song, so the book stops being the current track and
        // resuming has to come from the stored seek position.
        MusicPlayer.playSongsInOrder(activity, songs.subList(1, 2), 0, true);
        waitFor(() -> MusicPlayer.isPlaying() && "Pop song".equals(MusicPlayer.getCurrentSong().getTitle()));

        // Back on the tab the row shows the place, and the book plays on from there.
        RecyclerView again = showTab(5).requireView().findViewById(R.id.rv_pl_detail);
        waitFor(() -> {
            layout(again);
            // The row's progress bar must equal the stored seek position exactly, in milliseconds.
            return again.getChildCount() == 1
                    && ((ProgressBar) again.getChildAt(0).findViewById(R.id.playProgress)).getProgress() == stopped;
        });
        Thread.sleep(1100);
        clickRow(again, "Long story");
        // From the start it could not get there in the wait's 30 s.
        waitFor(() -> MusicPlayer.isPlaying() && "Long story".equals(MusicPlayer.getCurrentSong().getTitle())
                && MusicPlayer.getPlaybackPosition() >= stopped - 300 && MusicPlayer.getPlaybackPosition() < stopped + 5000);
    }

    @Test
    public void aBookTickedInManageBooksIsCountedAndRemoved() throws Exception {
        start();
        // Both songs are stored as books directly, without the add screen, so the manage list
        // starts with two rows.
        dao.saveAudioBooks(List.of(new AudioBook(songs.get(0).cursorId, -1L, 1), new AudioBook(songs.get(1).cursorId, -1L, 2)));
        showTab(5).requireView().findViewById(R.id.iv_more_menu).performClick();
        ManageBookActivity manage = started.screen(Robolectric.buildActivity(ManageBookActivity.class, shadowOf(activity).getNextStartedActivity()).setup()).get();
        RecyclerView books = manage.findViewById(R.id.rv_pl_detail);
        waitFor(() -> {
            layout(books);
            return clickRow(books, "Long story");
        });
        // One ticked row makes the title the count 1 followed by the selected-books text.
        assertEquals("1 " + manage.getString(R.string.audiobooks_selected), ((Toolbar) manage.findViewById(R.id.ll_toolbar)).getTitle().toString());
        manage.findViewById(R.id.tv_remove_from).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> dao.getAnAudioBook(songs.get(0).cursorId) == null);
        // The unticked book must survive the removal.
        assertNotNull(dao.getAnAudioBook(songs.get(1).cursorId));
    }

    /** Two songs of 10 minutes in the library, the music service bound, the main screen started. */
    private void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned helper serves every later query in both tests.
        dao = AppDatabase.await(app);
        for (String title : new String[]{"Long story", "Pop song"}) {
            // Each title gets a new empty .mp3 in the temp folder as its path, and songs.size() +
            // 1 gives the two songs the values 1 and 2 in that position.
            songs.add(new Song(null, songs.size() + 1, title, 0, music.newFile(title + ".mp3").getPath(), 600000L, 1L,
                    "Album", "Reader", 0L, "Spoken", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        dao.saveSongsWithoutCheck(songs);
        MusicService service = MusicData.start(started.service(Robolectric.buildService(MusicService.class)), 600000);
        activity = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle(5000);
        // Both tests play songs right after start, so they need the service's queue loaded first.
        waitFor(service::isQueueLoaded);
    }

    /** Taps the tab of that place in the titles and returns its page once it shows. */
    private Fragment showTab(int title) {
        clickRow(activity.findViewById(R.id.pager_tab), activity.getResources().getStringArray(R.array.titles)[title]);
        // Only index 5 selects the book page; every other index expects the songs page.
        Class<? extends Fragment> page = title == 5 ? BookFragment2.class : SongsFragment.class;
        waitFor(() -> find(activity, page) != null && find(activity, page).getView() != null);
        idle(1500);
        return find(activity, page);
    }
}
