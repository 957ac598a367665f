package com.obralix.music.ui.main;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.find;
import static looper.LibraryViews.row;
import static looper.LibraryViews.sheet;
import static looper.LibraryViews.shows;
import static looper.LibraryViews.wav;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.TrashSort;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.folder.details.FolderDetailsFragment2;
import com.obralix.music.ui.folder.list.FolderFragment2;
import com.obralix.music.ui.folder.tree.DirectoryFragment;
import com.obralix.music.ui.songs.SongsFragment;
import com.obralix.music.ui.songs.selection.SongSelectionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ApplicationModule;
import app.playlist.PlaylistPresenter;
import looper.Started;
import mediastore.MediaStoreStandIn;

/**
 * The folder, directory-tree, multi-select and song-menu jobs from the app's start, on WAV files
 * under the storage's Music folder that the media-store stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LibraryActionsJobTest {

    /**
     * A fixed folder rather than a TemporaryFolder: start creates it if absent, the folder tab
     * lists it as "Music", and the rename and delete checks look up their files in it by name.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    /**
     * Wraps the activity controller (and, in the other tests, the service controller) that start
     * builds, so that closeTheApp can close them after the test.
     */
    private final Started started = new Started();

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        // Runs after every test, whether it passed or failed.
        started.close();
    }

    /**
     * Two songs in one folder: the folder tab lists the single folder "Music", its row opens
     * FolderDetailsFragment2, and a tap on Bravo there must make Bravo the playing song.
     */
    @Test
    public void aFolderOpensItsSongsAndTappingOnePlaysIt() throws IOException {
        MainActivity activity = start("Alpha", "Bravo");
        RecyclerView folders = tab(activity, activity.pagerAdapter.getFolderTabIndex(), R.id.rv_folders);
        waitFor(() -> shows(folders, "Music"));
        row(folders, "Music").performClick();
        idle(500);

        // The details page is found by its fragment class; its list reuses the id rv_songs.
        RecyclerView songs = find(activity, FolderDetailsFragment2.class).requireView().findViewById(R.id.rv_songs);
        waitFor(() -> shows(songs, "Alpha") && shows(songs, "Bravo"));
        row(songs, "Bravo").performClick();
        // Polls until the player has switched to Bravo and started, since playback starts on later
        // looper turns.
        waitFor(() -> "Bravo".equals(MusicPlayer.getCurrentSong().getTitle()) && MusicPlayer.isPlaying());
        assertEquals("Bravo", MusicPlayer.getCurrentSong().getTitle());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void aFolderPinnedFromItsMenuComesFirstAndItsPlayPlaysItsSongs() throws IOException {
        // The slash puts each file into its own subfolder, so the folder tab shows two folders,
        // Jazz and Rock, each with one song.
        MainActivity activity = start("Jazz/Alpha", "Rock/Bravo");
        RecyclerView folders = tab(activity, activity.pagerAdapter.getFolderTabIndex(), R.id.rv_folders);
        waitFor(() -> shows(folders, "Rock"));
        // Child 0 is the top row: before any pin Jazz holds it, so the later check that Rock holds
        // it proves the pin moved Rock up.
        assertTrue(shows(folders.getChildAt(0), "Jazz"));
        // Each folder row has its own more button, which opens that folder's menu sheet.
        openMenu(activity, row(folders, "Rock").findViewById(R.id.ib_item_folder_more));
        assertTrue(clickRow(sheet(activity), activity.getString(R.string.pin_to_top)));
        waitFor(() -> shows(folders.getChildAt(0), "Rock"));
        assertTrue(shows(folders.getChildAt(0), "Rock"));

        openMenu(activity, row(folders, "Jazz").findViewById(R.id.ib_item_folder_more));
        // Play from Jazz's menu must queue only Jazz's songs.
        assertTrue(clickRow(sheet(activity), activity.getString(R.string.play)));
        waitFor(() -> MusicPlayer.isPlaying() && "Alpha".equals(MusicPlayer.getCurrentSong().getTitle()));
        // The queue is exactly ["Alpha"]; Rock's Bravo must not be in it.
        assertEquals(List.of("Alpha"), titles(MusicPlayer.getPlayingQueue()));
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void theDirectoryTreeOpensFromTheFolderMenuAndPlaysASongFile() throws IOException {
        // The tree opens from the folder tab's own more button, not from a row's menu.
        MainActivity activity = start("Alpha", "Bravo");
        RecyclerView folders = tab(activity, activity.pagerAdapter.getFolderTabIndex(), R.id.rv_folders);
        waitFor(() -> shows(folders, "Music"));
        openMenu(activity, find(activity, FolderFragment2.class).requireView().findViewById(R.id.iv_more));
        assertTrue(clickRow(sheet(activity), activity.getString(R.string.directory)));
        idle(500);

        // The tree's list starts at a level that shows the Music directory; tapping that row shows
        // the files inside it, and tapping a file plays it.
        RecyclerView files = find(activity, DirectoryFragment.class).requireView().findViewById(R.id.rv_audio);
        waitFor(() -> shows(files, "Music"));
        row(files, "Music").performClick();
        waitFor(() -> shows(files, "Alpha"));
        row(files, "Alpha").performClick();
        waitFor(() -> "Alpha".equals(MusicPlayer.getCurrentSong().getTitle()) && MusicPlayer.isPlaying());
        assertEquals("Alpha", MusicPlayer.getCurrentSong().getTitle());
    }

    @Test
    public void songsPickedInTheSelectionGoToAPlaylistFavoritesAndBooksAndPlayInOrder() throws IOException {
        // Three songs, of which the selection picks Alpha and Charlie, so Bravo is the control
        // that each later check expects to stay out.
        MainActivity activity = start("Alpha", "Bravo", "Charlie");
        // The playlist is created through the presenter before the selection opens, so the add-to
        // sheet can list it.
        Playlist trip = new PlaylistPresenter(activity).createPlaylist("Road trip");
        RecyclerView list = tab(activity, activity.pagerAdapter.getSongsTabIndex(), R.id.rv_songs);
        waitFor(() -> shows(list, "Charlie"));
        // The selection button on the songs page opens SongSelectionFragment, whose list rv_items
        // has one row per song.
        find(activity, SongsFragment.class).requireView().findViewById(R.id.iv_selection).performClick();
        idle(500);
        View selection = find(activity, SongSelectionFragment.class).requireView();
        RecyclerView rows = selection.findViewById(R.id.rv_items);
        waitFor(() -> shows(rows, "Charlie"));
        // Each tap toggles a row into the selection; the order of taps is Alpha then Charlie.
        row(rows, "Alpha").performClick();
        row(rows, "Charlie").performClick();

        selection.findViewById(R.id.tv_add_to).performClick();
        idle(500);
        // Polls until the add-to sheet is open and has bound the playlist's row.
        waitFor(() -> sheet(activity) != null && shows(sheet(activity), "Road trip"));
        clickRow(sheet(activity), "Road trip");
        // Counting the titles waits until both picked songs are stored in the playlist; the set
        // compare after it ignores their order.
        waitFor(() -> titles(dao().getAllSongInPlaylistWithoutCheck(trip.getId())).size() == 2);
        assertEquals(Set.of("Alpha", "Charlie"), new HashSet<>(titles(dao().getAllSongInPlaylistWithoutCheck(trip.getId()))));

        selection.findViewById(R.id.tv_favorites).performClick();
        // Favorites are checked by the song's id, which song looks up by title in the song table.
        idle(100); // ButterKnife takes the next click once the main looper has run
        waitFor(() -> dao().isExistSongInFavorites(song("Alpha").getId()) && dao().isExistSongInFavorites(song("Charlie").getId()));
        assertTrue(dao().isExistSongInFavorites(song("Alpha").getId()) && dao().isExistSongInFavorites(song("Charlie").getId()));
        assertFalse(dao().isExistSongInFavorites(song("Bravo").getId()));
        openMenu(activity, selection.findViewById(R.id.tv_more));
        assertTrue(clickRow(sheet(activity), activity.getString(R.string.action_add_to_books)));
        // Audio books are keyed by the song's media-store cursor id, not by its table id.
        waitFor(() -> dao().getAnAudioBook(song("Alpha").getCursorId()) != null && dao().getAnAudioBook(song("Charlie").getCursorId()) != null);
        assertNotNull(dao().getAnAudioBook(song("Alpha").getCursorId()));
        assertNotNull(dao().getAnAudioBook(song("Charlie").getCursorId()));
        // Bravo was never picked, so it has no book entry.
        assertEquals(null, dao().getAnAudioBook(song("Bravo").getCursorId()));

        selection.findViewById(R.id.tv_play).performClick();
        // Play queues exactly the two picked songs; the next line checks their order is that of
        // the list.
        waitFor(() -> MusicPlayer.isPlaying() && MusicPlayer.getPlayingQueue().size() == 2);
        assertEquals(List.of("Alpha", "Charlie"), titles(MusicPlayer.getPlayingQueue()));
        assertEquals("Alpha", MusicPlayer.getCurrentSong().getTitle());
    }

    @Test
    public void theSongMenuPlaysNextQueuesRenamesAndDeletes() throws IOException {
        // One folder with three songs, so a tap in the songs tab queues all three in list order.
        MainActivity activity = start("Alpha", "Bravo", "Charlie");
        RecyclerView list = tab(activity, activity.pagerAdapter.getSongsTabIndex(), R.id.rv_songs);
        waitFor(() -> shows(list, "Charlie"));
        row(list, "Alpha").performClick();
        waitFor(() -> MusicPlayer.isPlaying() && "Alpha".equals(MusicPlayer.getCurrentSong().getTitle()));
        // The starting queue [Alpha, Bravo, Charlie] is what the play-next and add-to-queue moves
        // work on.
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(MusicPlayer.getPlayingQueue()));

        // A song that is queued already moves: after the playing song, then to the end.
        menuAction(activity, list, "Charlie", R.string.str_action_play_next);
        // Play next on Charlie: [Alpha, Bravo, Charlie] becomes [Alpha, Charlie, Bravo], still
        // three songs long.
        waitFor(() -> titles(MusicPlayer.getPlayingQueue()).equals(List.of("Alpha", "Charlie", "Bravo")));
        menuAction(activity, list, "Charlie", R.string.str_lbl_add_to_queue);
        // Add to queue on Charlie: [Alpha, Charlie, Bravo] becomes [Alpha, Bravo, Charlie], so
        // Charlie is moved, not added a second time.
        waitFor(() -> titles(MusicPlayer.getPlayingQueue()).equals(List.of("Alpha", "Bravo", "Charlie")));

        menuAction(activity, list, "Bravo", R.string.str_edit_file_name);
        // The rename action shows a MaterialDialog with a text input; the new name is given
        // without the extension, and the file keeps .wav.
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Zulu");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        // The media store asks the user for write access; the user allows it.
        ShadowActivity.IntentSenderRequest access = shadowOf(activity).getLastIntentSenderRequest();
        // Feeds RESULT_OK back under the request code of the recorded IntentSender request, which
        // lets the activity carry on with the rename.
        shadowOf(activity).callOnActivityResult(access.requestCode, Activity.RESULT_OK, null);
        // The file itself is renamed on disk; the next line checks the old name is gone.
        waitFor(() -> new File(music, "Zulu.wav").exists());
        assertFalse(new File(music, "Bravo.wav").exists());

        // Delete first shows a confirm dialog; its positive button sends the song to the trash.
        menuAction(activity, list, "Charlie", R.string.str_mi_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A delete goes to the trash: the song leaves the lists, the file stays until the trash deletes it.
        waitFor(() -> titles(dao().getSongListOfTrash(TrashSort.NAME, true, 0)).contains("Charlie"));
        // Once the trash holds Charlie, the songs list must stop showing it.
        waitFor(() -> !shows(list, "Charlie"));
        assertFalse(titles(dao().getSongList()).contains("Charlie"));
        assertTrue(new File(music, "Charlie.wav").exists());
    }

    @Test
    public void theSongMenuSharesShowsInfoAndSetsTheRingtone() throws IOException {
        // A single song, so the song table's first row in the ringtone check is Alpha.
        MainActivity activity = start("Alpha");
        RecyclerView list = tab(activity, activity.pagerAdapter.getSongsTabIndex(), R.id.rv_songs);
        waitFor(() -> shows(list, "Alpha"));

        openMenu(activity, list, "Alpha");
        // Share starts a chooser activity that wraps the ACTION_SEND intent under EXTRA_INTENT.
        sheet(activity).findViewById(R.id.bt_btd_share).performClick();
        idle(200);
        // Takes the chooser intent that the share tap started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        openMenu(activity, list, "Alpha");
        sheet(activity).findViewById(R.id.bt_btd_info).performClick();
        idle(500);
        // The info sheet is found by its fragment tag; it shows the title and the file's full
        // path.
        View info = activity.getSupportFragmentManager().findFragmentByTag("BottomSheetInfo").requireView();
        assertEquals("Alpha", ((TextView) info.findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals(new File(music, "Alpha.wav").getPath(), ((TextView) info.findViewById(R.id.tv_location)).getText().toString());
        // Closes the info screen before the next menu is opened.
        info.findViewById(R.id.tv_ok).performClick();
        idle(500);

        // Without the write-settings permission the guide opens the system's settings screen.
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE));
        // MODE_ERRORED for this app's uid and package makes the write-settings check fail, so the
        // ringtone action shows its guide dialog.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getOpPackageName(), AppOpsManager.MODE_ERRORED);
        menuAction(activity, list, "Alpha", R.string.str_lbl_set_as_ringtone);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(200);
        // The guide's positive button started the system's write-settings screen.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the mode allowed, the action shows no guide and sets the ringtone at once.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getOpPackageName(), AppOpsManager.MODE_ALLOWED);
        menuAction(activity, list, "Alpha", R.string.str_lbl_set_as_ringtone);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone URI ends with the song's media-store cursor id, so the two are
        // compared as strings.
        assertEquals(String.valueOf(dao().getAllSongInSongTable().get(0).getCursorId()), ringtone.getLastPathSegment());
    }

    @Test
    public void aRenamedFolderWithoutSongsIsStoredUnderItsNewNameAndPath() throws IOException {
        // Alpha only makes the start run; the folder under test holds no songs.
        MainActivity activity = start("Alpha");
        File empty = new File(music, "Empty");
        File renamed = new File(music, "Tunes");
        assertTrue(empty.mkdirs());
        // The empty directory gets a folder row saved straight into the DAO.
        dao().saveFolder(new Folder("Empty", empty.getPath(), 0L));

        // Renames through MediaActionHelper: both the directory on disk and the stored folder must
        // move to the new name and path.
        new MediaActionHelper(activity).renameItem(dao().getFolderByPath(empty.getPath()), "Tunes");
        waitFor(() -> renamed.isDirectory() && dao().getFolderByPath(renamed.getPath()) != null);
        assertEquals("Tunes", dao().getFolderByPath(renamed.getPath()).getName());
        // The lookup by the old path must find nothing, so the row was renamed rather than copied.
        assertEquals(null, dao().getFolderByPath(empty.getPath()));
    }

    /**
     * The start, as in MainActivityStartTest: granted storage, the music service bound, the scan
     * done. The database stays open in a static across the tests of this JVM: each test opens its own.
     */
    private MainActivity start(String... titles) throws IOException {
        // mkdirs returns false when the folder exists already, as it may from an earlier test, so
        // isDirectory accepts that case.
        assertTrue(music.mkdirs() || music.isDirectory());
        // One WAV file per title, named after the title, in the Music folder.
        for (String title : titles) wav(music, title);
        MediaStoreStandIn.install(music);
        // Every MediaPlayer source reports a 12000 ms duration and no preparation delay, so
        // playback can start on the JVM.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Polls until the database helper is available before the module is initialised with the
        // application.
        waitFor(() -> dao() != null);
        ApplicationModule.getInstance().init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The service is created by hand and its binder is registered for its component, so the
        // activity's bind to MusicService receives this binder.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        MainActivity activity = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // Runs the main looper past the splash, which stays at least 4 s.
        idle(5000);
        // With the permission granted this starts the scan; the next line polls until the song
        // table has one row per title.
        activity.checkOverlayOrPerms();
        waitFor(() -> dao() != null && dao().getAllSongInSongTable().size() == titles.length);
        return activity;
    }

    /**
     * Jumps to the page without a smooth scroll, then polls until a view with the list's id is in
     * the activity and returns it.
     */
    private static RecyclerView tab(MainActivity activity, int index, int listId) {
        activity.getViewPager().setCurrentItem(index, false);
        idle(500);
        waitFor(() -> activity.findViewById(listId) != null);
        return activity.findViewById(listId);
    }

    private static void openMenu(MainActivity activity, RecyclerView list, String title) {
        // Every song row has its own more button, R.id.ib_item_song_more.
        openMenu(activity, row(list, title).findViewById(R.id.ib_item_song_more));
    }

    /** One sheet shows at a time: the last one closes before the button opens the next. */
    private static void openMenu(MainActivity activity, View button) {
        // Waits until no sheet is shown, then lets the looper run before the click.
        waitFor(() -> sheet(activity) == null);
        idle(100);
        button.performClick();
        idle(500);
        // Returns only once the new sheet is showing, so callers can read its rows.
        waitFor(() -> sheet(activity) != null);
    }

    /** Opens the song's menu and picks the action, as a user taps them. */
    private static void menuAction(MainActivity activity, RecyclerView list, String title, int action) {
        openMenu(activity, list, title);
        // The test fails when clickRow reports false for the action's label.
        assertTrue(clickRow(sheet(activity), activity.getString(action)));
        idle(500);
    }

    private static GreenDAOHelper dao() {
        // Read from the module on each call, so it returns the helper that start initialised.
        return ApplicationModule.getInstance().getGreenDaoHelper();
    }

    private static Song song(String title) {
        // Searches the song table by title and takes the first match.
        for (Song song : dao().getAllSongInSongTable()) {
            if (title.equals(song.getTitle())) return song;
        }
        // An unknown title fails the test with that title in the message.
        throw new AssertionError("no song " + title);
    }

    private static List<String> titles(List<Song> songs) {
        // Keeps the songs' order, so queue checks compare order as well as content.
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getTitle());
        return titles;
    }
}
