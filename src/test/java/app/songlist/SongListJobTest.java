/*
 * Checks that SongListPresenter hands its view the songs kept in the app's database. store()
 * writes three songs, each backed by a real file in a temporary folder, and the presenter is
 * attached to a ListingView that records what it is shown. A load is started by reloadSongs() or
 * by setArguments(), and await() then runs the main looper until showSongs delivers a list. The
 * presenter must be attached before each load, and the recorded list is reset between loads so
 * that the second await waits for the new result.
 */
package app.songlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ApplicationModule;
import com.obralix.music.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SongListJobTest {

    /** The song files: a list shows only songs whose file is there. */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void songsTabListsTheStoredSongsInTheSortKeptInTheSettings() throws InterruptedException, IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The songs go in before the presenter exists. They are stored as Bravo, Charlie, Alpha,
        // so the expected order can only come from the sort and not from the insert order.
        store(app);
        // With name ascending the result is Alpha, Bravo, Charlie. The second load flips only the
        // direction, so the same three come back reversed.
        PreferenceHelper.setSongSortBy(app, SongSort.NAME);
        PreferenceHelper.setSongSortAscending(app, true);
        SongListPresenter presenter = new SongListPresenter(app);
        ListingView view = new ListingView();
        presenter.attachView(view);

        presenter.reloadSongs();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), view.await());

        PreferenceHelper.setSongSortAscending(app, false);
        // Without this reset, await would find the first list still set and return it at once,
        // without waiting for the reload.
        view.songs = null;
        presenter.reloadSongs();
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), view.await());
        presenter.detachView();
    }

    @Test
    public void albumDetailsListOnlyTheSongsOfTheAlbum() throws InterruptedException, IOException {
        Application app = RuntimeEnvironment.getApplication();
        store(app);
        SongListPresenter presenter = new SongListPresenter(app);
        ListingView view = new ListingView();
        presenter.attachView(view);

        Bundle args = new Bundle();
        // Type 1 with an album object asks for one album's songs. The album has id 1, which
        // matches Charlie and Alpha (albumId 1) and leaves out Bravo (albumId 2), so two titles
        // are expected in any order.
        args.putInt("EXTRA_SONG_LIST_TYPE", 1);
        args.putParcelable("EXTRA_ALBUM_OBJ", new Album(1L, "First", "Artist", 2, null));
        presenter.setArguments(args);

        List<String> titles = view.await();
        assertEquals(2, titles.size());
        assertTrue(titles.containsAll(Arrays.asList("Alpha", "Charlie")));
        presenter.detachView();
    }

    private void store(Application app) throws InterruptedException, IOException {
        GreenDAOHelper dao = database(app);
        dao.saveSongsWithoutCheck(Arrays.asList(
                song(1, "Bravo", 2L, "Second"),
                song(2, "Charlie", 1L, "First"),
                song(3, "Alpha", 1L, "First")));
    }

    /** The app opens its database on a start-up thread; the test waits for it, then starts from a fresh one. */
    private static GreenDAOHelper database(Application app) throws InterruptedException {
        ApplicationModule module = ApplicationModule.getInstance();
        // Polls up to 250 times at 20 ms, so about 5 s. init runs even if the helper never
        // appeared.
        for (int i = 0; i < 250 && module.getGreenDaoHelper() == null; i++) {
            Thread.sleep(20);
        }
        module.init(app);
        return module.getGreenDaoHelper();
    }

    private Song song(int cursorId, String title, long albumId, String album) throws IOException {
        // TemporaryFolder.newFile fails on a name already used in the folder, so titles must
        // differ within one test. Each test gets a fresh folder.
        File file = music.newFile(title + ".mp3");
        return new Song(null, cursorId, title, 0, file.getPath(), 180000L, albumId, album,
                "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L);
    }

    /** The screen side of the presenter: records the list it is shown. */
    private static final class ListingView implements SongListView {
        List<Song> songs;

        List<String> await() throws InterruptedException {
            // Each round runs whatever is queued on the main looper, then sleeps so background
            // work can move on. After about 5 s with nothing shown, songs is still null and the
            // loop below fails the test.
            for (int i = 0; i < 250 && songs == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            List<String> titles = new ArrayList<>();
            for (Song song : songs) {
                titles.add(song.getTitle());
            }
            return titles;
        }

        @Override
        public void showSongs(List<Song> songs) {
            this.songs = songs;
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onSongClick(Song song, int position) {
        }

        @Override
        public void onSongMoreClick(View view, Song song, int position) {
        }

        @Override
        public void showContent() {
        }

        @Override
        public void hideContent() {
        }
    }
}
