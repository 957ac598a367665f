/*
 * Exercises the playlist tab and the screens reached from it, on a bare BaseActivity host backed
 * by the real database seeded with three songs. Each test adds fragments such as PlaylistFragment,
 * ManagePlaylistFragment, SongsFragment or a details fragment to the host. It then drives
 * presenters, row taps, option sheets or dialogs, and polls with waitFor until the rows or the
 * database show the expected result. Helpers read row titles and info straight from laid-out
 * RecyclerView children, and the details helper finds the open details fragment. The Started field
 * records the host and any started music service, so closeTheApp stops them after each test.
 */
package com.obralix.music.ui.playlist.list;

import static looper.LibraryViews.dragDown;
import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.layout;
import static looper.LibraryViews.row;
import static looper.LibraryViews.sheet;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static looper.MusicData.songs;
import static looper.MusicData.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.Utils;
import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New;
import com.obralix.music.ui.playlist.manage.ItemManagePlaylistAdapter;
import com.obralix.music.ui.playlist.manage.ManagePlaylistFragment;
import com.obralix.music.ui.songs.SongsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.playlist.PlaylistPresenter;
import app.songlist.DragAdapterWrapper;
import app.util.SongUtils;
import looper.Started;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTabTest {

    /** The tabs live in the main screen; any screen of the app can host them. */
    public static class HostActivity extends BaseActivity {
    }

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Records each screen and service a test starts, so closeTheApp can close them all.
     */
    private final Started started = new Started();
    private GreenDAOHelper dao;
    private HostActivity host;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        dao = AppDatabase.await(RuntimeEnvironment.getApplication());
        // The second argument is false, and the three songs are named Alpha, Bravo and Charlie in
        // that order, an order later tests rely on.
        songs = songs(music, false, "Alpha", "Bravo", "Charlie");
        dao.saveSongsWithoutCheck(songs);
        host = started.screen(Robolectric.buildActivity(HostActivity.class).setup()).get();
    }

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        started.close();
    }

    @Test
    public void createdPlaylistShowsInTheTabAndDeletedOneLeavesIt() throws InterruptedException {
        RecyclerView list = showTab();
        // The favorite row is waited for first so the absence check runs on a loaded tab, not an
        // empty one.
        waitFor(() -> rowTitles(list).contains(host.getString(R.string.str_tab_favorite_title)));
        assertFalse(rowTitles(list).contains("Road trip"));

        PlaylistPresenter presenter = new PlaylistPresenter(host);
        Playlist created = presenter.createPlaylist("Road trip");
        waitFor(() -> rowTitles(list).contains("Road trip"));

        // The presenter gets a manage fragment attached before deleteSelected is called on it.
        presenter.onAttach(new ManagePlaylistFragment());
        presenter.deleteSelected(Arrays.asList(created));
        waitFor(() -> !rowTitles(list).contains("Road trip"));
    }

    @Test
    public void favoritesAndRecentlyPlayedFillFromTheDatabase() throws InterruptedException {
        // Alpha becomes the only favorite. Bravo and Charlie are then recorded as played, so the
        // favorites row should start with 1 and recently played with 2.
        dao.addToFavorite(songs.get(0));
        // As the music service records a play: by the song's cursor id.
        for (Song played : songs.subList(1, 3)) {
            dao.increasePlayCountSongHistory(played.getCursorId());
            dao.saveSongHistory(played.getCursorId());
        }
        RecyclerView list = showTab();
        waitFor(() -> rowInfo(list, host.getString(R.string.str_tab_favorite_title)).startsWith("1")
                && rowInfo(list, host.getString(R.string.str_s_recently_played)).startsWith("2"));
    }

    @Test
    public void draggedPlaylistOrderIsKept() throws InterruptedException {
        PlaylistPresenter presenter = new PlaylistPresenter(host);
        presenter.createPlaylist("One");
        presenter.createPlaylist("Two");
        ManagePlaylistFragment manage = ManagePlaylistFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, manage).commitNow();
        RecyclerView list = manage.getView().findViewById(R.id.rv_items);
        // The adapter is set asynchronously, so the wait is for both the adapter and its two
        // playlists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        List<String> expected = names(((ItemManagePlaylistAdapter) list.getAdapter()).getPlaylists());
        // With exactly two playlists, moving position 0 to 1 is the same as reversing the list.
        Collections.reverse(expected);
        // The handle's drag ends in the helper's onMoved.
        ((DragAdapterWrapper.ItemMoveListener) list.getAdapter()).onItemMoved(0, 1);
        assertEquals(expected, names(((ItemManagePlaylistAdapter) list.getAdapter()).getPlaylists()));
        // The new order must also reach the database, read in MANUAL sort, which is written after
        // the in-memory move.
        waitFor(() -> names(dao.getPlaylistList(PlaylistSort.MANUAL, true, false)).equals(expected));
    }

    @Test
    public void theDeleteConfirmClosesWhenTheManageScreenIsLeft() {
        new PlaylistPresenter(host).createPlaylist("Road trip");
        ManagePlaylistFragment manage = ManagePlaylistFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, manage).commitNow();
        RecyclerView list = manage.getView().findViewById(R.id.rv_items);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layout(list);
        // The row is tapped before Delete so the delete has a playlist to confirm.
        list.getChildAt(0).performClick();
        manage.getView().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();

        // Left with the confirm still open, which a tap would then send to the gone screen.
        host.getSupportFragmentManager().beginTransaction().remove(manage).commitNow();
        // Removing the fragment must dismiss the dialog it opened.
        assertFalse(confirm.isShowing());
    }

    @Test
    public void aPlaylistOpenedFromTheTabPlaysRemovesAndSortsItsSongs() {
        Playlist trip = new PlaylistPresenter(host).createPlaylist("Road trip");
        SongUtils.addSongsToPlaylist(songs, trip);
        // The service is started and its queue loaded before any play, so a restored queue cannot
        // replace the song tapped below.
        waitFor(start(started.service(Robolectric.buildService(MusicService.class)), 180000)::isQueueLoaded);
        RecyclerView list = openFromTheTab("Road trip");
        waitFor(() -> titles(list).equals(Arrays.asList("Alpha", "Bravo", "Charlie")));

        row(list, "Bravo").performClick();
        waitFor(() -> MusicPlayer.isPlaying() && "Bravo".equals(MusicPlayer.getCurrentSong().getTitle()));

        // The list is laid out again before reading rows, since playback can rebind them.
        layout(list);
        row(list, "Alpha").findViewById(R.id.ib_item_song_more).performClick();
        clickInSheet(host.getString(R.string.str_mi_remove_from_playlist));
        waitFor(() -> titles(list).equals(Arrays.asList("Bravo", "Charlie")));
        // The removal must reach the database too: two of the three songs remain.
        assertEquals(2, dao.getSongListOfPlaylist(trip.getId(), SongSort.NAME, true).size());

        details().getView().findViewById(R.id.iv_sort).performClick();
        clickInSheet(host.getString(R.string.sort_descending));
        clickInSheet(host.getString(R.string.confirm));
        // After sorting descending, the two remaining songs read Charlie then Bravo.
        waitFor(() -> titles(list).equals(Arrays.asList("Charlie", "Bravo")));
    }

    @Test
    public void aSongDraggedInTheDetailsKeepsItsPlaceWhenTheyReopen() {
        SongUtils.addSongsToPlaylist(songs, new PlaylistPresenter(host).createPlaylist("Road trip"));
        RecyclerView list = openFromTheTab("Road trip");
        waitFor(() -> titles(list).equals(Arrays.asList("Alpha", "Bravo", "Charlie")));

        // Holding Alpha's handle and dragging it down past Bravo.
        dragDown(list, row(list, "Alpha").findViewById(R.id.iv_item_drag), () -> titles(list));
        waitFor(() -> titles(list).equals(Arrays.asList("Bravo", "Alpha", "Charlie")));

        // Going back closes the details, so reopening rebuilds them from stored data rather than
        // from the old adapter.
        host.onBackPressed();
        waitFor(() -> details() == null);
        RecyclerView reopened = openFromTheTab("Road trip");
        waitFor(() -> titles(reopened).equals(Arrays.asList("Bravo", "Alpha", "Charlie")));
    }

    @Test
    public void aPlaylistRenamedFromItsMenuInTheTabShowsItsNewName() {
        Playlist trip = new PlaylistPresenter(host).createPlaylist("Road trip");
        RecyclerView tab = showTab();
        waitFor(() -> rowTitles(tab).contains("Road trip"));
        row(tab, "Road trip").findViewById(R.id.iv_album_more).performClick();
        clickInSheet(host.getString(R.string.str_mi_rename));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Night drive");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> rowTitles(tab).contains("Night drive") && !rowTitles(tab).contains("Road trip"));
        assertEquals("Night drive", dao.getPlaylist(trip.getId()).getPlaylistName());
    }

    @Test
    public void aSongAddedFromItsMenuInTheSongsTabGoesToThePickedPlaylist() {
        Playlist trip = new PlaylistPresenter(host).createPlaylist("Road trip");
        SongsFragment tab = SongsFragment.newInstance();
        tab.setUserVisible(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.rv_songs);
        waitFor(() -> titles(list).contains("Bravo"));
        // A two-second idle moves the test clock past the rows' one-second tap guard before the
        // row is tapped.
        idle(2000); // the picker's rows debounce as the tab's do
        layout(list);
        row(list, "Bravo").findViewById(R.id.ib_item_song_more).performClick();
        clickInSheet(host.getString(R.string.str_add_to_playlist));
        clickInSheet("Road trip");
        waitFor(() -> dao.getAllSongInPlaylistWithoutCheck(trip.getId()).size() == 1);
        assertEquals("Bravo", dao.getAllSongInPlaylistWithoutCheck(trip.getId()).get(0).getTitle());
    }

    @Test
    public void mostPlayedOpensWithTheSongsInPlayCountOrder() {
        // The restored queue would replace one played before it is loaded.
        waitFor(start(started.service(Robolectric.buildService(MusicService.class)), 180000)::isQueueLoaded);
        // Charlie played three times, Alpha twice, Bravo once, as the service records each start.
        for (int index : new int[]{2, 0, 2, 1, 0, 2}) {
            MusicPlayer.playSongsInOrder(host, songs, index, true);
            // Each play is awaited before the next, so every start is recorded.
            waitFor(() -> MusicPlayer.isPlaying() && songs.get(index).getTitle().equals(MusicPlayer.getCurrentSong().getTitle()));
        }
        RecyclerView list = openFromTheTab(host.getString(R.string.str_s_most_played));
        waitFor(() -> titles(list).equals(Arrays.asList("Charlie", "Alpha", "Bravo")));
    }

    /** Taps the playlist's row in the tab and returns the song list of the details screen it opens. */
    private RecyclerView openFromTheTab(String name) {
        RecyclerView tab = showTab();
        waitFor(() -> rowTitles(tab).contains(name));
        // A row takes no tap within 1 s of the clock's start (DebouncedClickListener), and the test clock starts at 0.
        idle(2000);
        layout(tab);
        row(tab, name).performClick();
        waitFor(() -> details() != null);
        return details().getView().findViewById(R.id.rv_songs);
    }

    /**
     * Returns the details fragment only once its view holds the song list, and null otherwise.
     * Callers poll on this for both opening and closing.
     */
    private Fragment details() {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaylistDetailsFragment_New && fragment.getView() != null
                    && fragment.getView().findViewById(R.id.rv_songs) != null) return fragment;
        }
        return null;
    }

    /**
     * Retries until the sheet exists and a row with the text is found and clicked, since sheets
     * appear asynchronously.
     */
    private void clickInSheet(String text) {
        waitFor(() -> {
            View sheet = sheet(host);
            if (sheet == null) return false;
            layout(sheet);
            return clickRow(sheet, text);
        });
    }

    /**
     * Rows without a song title, or whose song layout is hidden, are skipped, so only visible
     * songs count.
     */
    private static List<String> titles(RecyclerView list) {
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_item_song_title);
            if (title != null && list.getChildAt(i).findViewById(R.id.rl_song).getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Each call adds a new PlaylistFragment marked user-visible before the commit, and returns its
     * playlist list.
     */
    private RecyclerView showTab() {
        PlaylistFragment fragment = PlaylistFragment.newInstance();
        fragment.setUserVisible(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.rv_playlists);
    }

    private static List<String> names(List<Playlist> playlists) {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getPlaylistName());
        }
        return names;
    }

    /**
     * Collects the name text of each laid-out row, skipping rows without that view.
     */
    private static List<String> rowTitles(RecyclerView list) {
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_item_album_name);
            if (name != null) titles.add(name.getText().toString());
        }
        return titles;
    }

    /**
     * Returns an empty string when no row has the title, so a startsWith check fails and waitFor
     * keeps polling.
     */
    private static String rowInfo(RecyclerView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_item_album_name);
            if (name != null && title.equals(name.getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_item_album_info)).getText().toString();
            }
        }
        return "";
    }
}
