/*
 * Checks the music search end to end against the app's real database under Robolectric. Two songs
 * are saved through the GreenDAOHelper from AppDatabase, then a SearchViewModel runs the query
 * "al" over every media type. The test polls the main looper until the result count reaches 2,
 * then reads the per-category groups out of the nested result pairs. It then saves the query to
 * search history and reads it back through the same dao. ResumedOwner hands the view model a
 * lifecycle that is already resumed.
 */
package search;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.SearchHistory;
import com.obralix.music.data.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import com.obralix.music.AppDatabase;
import com.obralix.music.BaseApplication;
import io.reactivex.disposables.CompositeDisposable;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SearchJobTest {

    @Test
    public void searchFindsSongsAlbumsAndArtistsByTextAndKeepsTheQueryInHistory() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The same dao both seeds the songs and later reads the history, so both halves of the
        // test see the same storage.
        GreenDAOHelper dao = AppDatabase.await(app);
        dao.saveSongsWithoutCheck(Arrays.asList(
                song(1, "Walking Home", "Blue Album", "Alan"),
                song(2, "Rain", "Storm", "Dora")));
        SearchViewModel model = new SearchViewModel(app, new ResumedOwner(), new CompositeDisposable());

        model.performSearch("al", MediaType.ALL);
        // Comparing from the Integer side means a null count, seen before the first result
        // arrives, simply keeps waitFor polling instead of throwing.
        waitFor(() -> Integer.valueOf(2).equals(model.getResultCount().getValue()));

        // Two getSecond calls unwrap the nested pairs down to the map of groups keyed by category.
        LinkedHashMap<SearchCategory, SearchResultGroup> groups = model.getSearchResults().getValue().getSecond().getSecond();
        assertEquals(Arrays.asList("Walking Home"), titles(groups.get(SearchCategory.SONGS).getItems()));
        assertTrue(groups.containsKey(SearchCategory.ALBUMS));
        assertTrue(groups.containsKey(SearchCategory.ARTISTS));
        // No field of the second song ("Rain", "Storm", "Dora") holds "al", so it must be left out
        // of the songs group.
        assertFalse(titles(groups.get(SearchCategory.SONGS).getItems()).contains("Rain"));

        model.saveSearchHistory("al");
        // The history is written asynchronously, so the read only happens after at least one entry
        // shows up.
        waitFor(() -> !dao.getAllSearchHistory(true).isEmpty());
        List<SearchHistory> history = dao.getAllSearchHistory(true);
        assertEquals("al", history.get(0).getText());
    }

    /**
     * The cursor id also fills the long id field, and the file path is built from the title. The
     * duration of 180000 ms is three minutes.
     */
    private static Song song(int cursorId, String title, String album, String artist) {
        return new Song(null, cursorId, title, 0, "/music/" + title + ".mp3", 180000L, (long) cursorId, album,
                artist, 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L);
    }

    /**
     * Every item in the group is cast to Song, so any other item type would throw
     * ClassCastException here.
     */
    private static List<String> titles(List<Object> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            titles.add(((Song) item).getTitle());
        }
        return titles;
    }

    /**
     * LiveData only delivers to observers whose owner is at least STARTED. Moving the registry
     * straight to RESUMED lets the view model's observers receive results at once.
     */
    private static final class ResumedOwner implements LifecycleOwner {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        ResumedOwner() {
            registry.setCurrentState(Lifecycle.State.RESUMED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
