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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.GenreSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New;
import com.obralix.music.ui.album.list.AlbumFragment;
import com.obralix.music.ui.artist.details.ArtistDetailsFragment_New;
import com.obralix.music.ui.artist.list.ArtistFragment;
import com.obralix.music.ui.genre.details.GenreDetailsFragment_New;
import com.obralix.music.ui.genre.list.GenreFragment;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ApplicationModule;
import looper.Started;
import mediastore.MediaStoreStandIn;

/**
 * The library tabs from the app's start, on three tagged files: "Alpha" alone in album Zeta, artist Zed, genre
 * Zouk; "Bravo" and "Charlie" in album Able, artist Adam, genre Ambient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LibraryTabsJobTest {

    /**
     * A new folder per test, so each test scans only its own three files.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Wraps the service and activity controllers that start builds, for closeTheApp to close.
     */
    private final Started started = new Started();

    /** The next test's start must not receive this one's playback broadcasts. */
    @After
    public void closeTheApp() {
        started.close();
    }

    /**
     * Album Able holds Bravo and Charlie; the details page must list them without Alpha and play
     * Bravo.
     */
    @Test
    public void tappingAnAlbumOpensItsSongsAndTappingASongPlaysIt() throws Exception {
        MainActivity activity = start();
        openAndPlay(activity, activity.pagerAdapter.getAlbumTabIndex(), AlbumFragment.class, R.id.rv_albums,
                "Able", AlbumDetailsFragment_New.class, "Bravo");
    }

    @Test
    public void artistAndGenreDetailsOpenFromTheirTabsListTheirSongsAndPlayThem() throws Exception {
        MainActivity activity = start();
        openAndPlay(activity, activity.pagerAdapter.getArtistTabIndex(), ArtistFragment.class, R.id.rv_items,
                "Adam", ArtistDetailsFragment_New.class, "Charlie");
        // Back leaves the artist details for the tabs, so the genre tab can be shown next.
        activity.onBackPressed();
        idle(1000);
        openAndPlay(activity, activity.pagerAdapter.getGenreTabIndex(), GenreFragment.class, R.id.rv_genres,
                "Ambient", GenreDetailsFragment_New.class, "Bravo");
    }

    @Test
    public void albumArtistAndGenreTabsSortByTheSortMenusChoiceAndKeepIt() throws Exception {
        MainActivity activity = start();
        sortByTracks(activity, activity.pagerAdapter.getAlbumTabIndex(), AlbumFragment.class, R.id.rv_albums, "Zeta");
        sortByTracks(activity, activity.pagerAdapter.getArtistTabIndex(), ArtistFragment.class, R.id.rv_items, "Zed");
        sortByTracks(activity, activity.pagerAdapter.getGenreTabIndex(), GenreFragment.class, R.id.rv_genres, "Zouk");
        // The sort choices are stored as preferences; only the genre's ascending flag is checked.
        assertEquals(AlbumSort.NO_OF_TRACKS, PreferenceHelper.getAlbumSort(activity));
        assertEquals(ArtistSort.NO_OF_TRACKS, PreferenceHelper.getArtistSort(activity));
        assertEquals(GenreSort.NO_OF_TRACKS, PreferenceHelper.getGenreSort(activity));
        assertTrue(PreferenceHelper.isGenreSortAscending(activity));
    }

    /** Sorted by name the A-items come first; by number of tracks, ascending, the single-song item does. */
    private static void sortByTracks(MainActivity activity, int tab, Class<? extends Fragment> page, int listId,
                                     String single) {
        RecyclerView list = showTab(activity, tab, page, listId);
        assertFalse(shows(list.getChildAt(0), single));
        find(activity, page).requireView().findViewById(R.id.iv_sort).performClick();
        waitFor(() -> sheet(activity) != null);
        // The sheet takes three taps in this order: the sort key, the direction, then confirm.
        clickRow(sheet(activity), activity.getString(R.string.str_lbl_no_of_tracks));
        clickRow(sheet(activity), activity.getString(R.string.str_lbl_ascending));
        clickRow(sheet(activity), activity.getString(R.string.confirm));
        // Waits until the sheet is closed and the list has re-sorted: by track count ascending,
        // the item with one song (Zeta, Zed or Zouk) comes before the one with two.
        waitFor(() -> sheet(activity) == null && list.getChildCount() > 1 && shows(list.getChildAt(0), single));
    }

    private static void openAndPlay(MainActivity activity, int tab, Class<? extends Fragment> page, int listId,
                                    String item, Class<? extends Fragment> details, String song) {
        RecyclerView items = showTab(activity, tab, page, listId);
        row(items, item).performClick();
        waitFor(() -> find(activity, details) != null);
        RecyclerView songs = find(activity, details).requireView().findViewById(R.id.rv_songs);
        // Polls until the details list has an adapter and more than one child.
        waitFor(() -> songs.getAdapter() != null && songs.getChildCount() > 1);
        // Lets the looper run on, so that rows bound later are also checked.
        idle(1500);
        // Only the laid-out rows are checked; Alpha belongs to the other item, so no row may show
        // it.
        for (int i = 0; i < songs.getChildCount(); i++) assertFalse(shows(songs.getChildAt(i), "Alpha"));
        row(songs, song).performClick();
        waitFor(() -> MusicPlayer.getCurrentSong() != null && song.equals(MusicPlayer.getCurrentSong().getTitle())
                && MusicPlayer.isPlaying());
    }

    private static RecyclerView showTab(MainActivity activity, int tab, Class<? extends Fragment> page, int listId) {
        activity.getViewPager().setCurrentItem(tab, false);
        idle(500);
        waitFor(() -> find(activity, page) != null
                && find(activity, page).getView() != null);
        RecyclerView list = find(activity, page).requireView().findViewById(listId);
        // Same wait as in the details list: an adapter and more than one bound child.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        idle(1500);
        return list;
    }

    private MainActivity start() throws Exception {
        song("Alpha", "Zeta", "Zed", "Zouk");
        song("Bravo", "Able", "Adam", "Ambient");
        song("Charlie", "Able", "Adam", "Ambient");
        MediaStoreStandIn.install(music.getRoot());
        // Every MediaPlayer source reports 12000 ms and no preparation delay, so playback can
        // start on the JVM.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(12000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the app's database before the permission is granted and the service is bound.
        AppDatabase.await(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The service is created by hand, and its binder is registered for its component so the
        // activity's bind receives it.
        MusicService service = started.service(Robolectric.buildService(MusicService.class)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        MainActivity activity = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // Runs the looper past the splash, which stays at least 4 s.
        idle(5000);
        activity.checkOverlayOrPerms();
        // The scan is done once all three tagged songs are in the song table.
        waitFor(() -> ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInSongTable().size() == 3);
        return activity;
    }

    /** A 12 s song with the given tags. */
    private void song(String title, String album, String artist, String genre) throws Exception {
        // wav returns the written file, which jaudiotagger opens for editing.
        AudioFile audio = AudioFileIO.read(wav(music.getRoot(), title));
        // Uses the file's tag, creating a default one if the file has none.
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.GENRE, genre);
        audio.commit();
    }
}
