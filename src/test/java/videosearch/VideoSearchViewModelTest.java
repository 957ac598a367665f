/*
 * Checks that the video search view model returns only the videos whose title holds the query.
 * Three videos are inserted through the repository with inBackground, and a set-up activity serves
 * as the lifecycle owner. The test waits for a VIDEOS group in the nested results and checks that
 * it holds exactly one video.
 */
package videosearch;

import static looper.MainLooper.waitFor;
import static looper.VideoData.inBackground;
import static looper.VideoData.repository;
import static looper.VideoData.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.obralix.music.BaseApplication;
import com.obralix.music.ui.video.models.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.video.repository.VideoRepository;
import io.reactivex.disposables.CompositeDisposable;
import search.MediaType;
import search.SearchCategory;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoSearchViewModelTest {

    @Test
    public void videoSearchFindsTheVideosWhoseTitleHoldsTheText() throws Exception {
        VideoRepository repository = repository();
        // The insert goes through inBackground, and it finishes before the view model is created,
        // so the search sees all three videos.
        inBackground(() -> repository.insertVideos(Arrays.asList(video(1, "Alpha"), video(2, "Bravo"), video(3, "Charlie"))));

        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoSearchViewModel viewModel = new VideoSearchViewModel(RuntimeEnvironment.getApplication(), owner, new CompositeDisposable());
        // Only "Bravo" holds "rav", so exactly one match is expected.
        viewModel.performSearch("rav", MediaType.VIDEO);

        // Both checks are needed: the value is null until the first result arrives, and the VIDEOS
        // group may be absent from an early result.
        waitFor(() -> viewModel.getSearchResults().getValue() != null
                && viewModel.getSearchResults().getValue().getSecond().getSecond().containsKey(SearchCategory.VIDEOS));
        List<Object> found = viewModel.getSearchResults().getValue().getSecond().getSecond().get(SearchCategory.VIDEOS).getItems();
        assertEquals(1, found.size());
        assertEquals("Bravo", ((Video) found.get(0)).getDisplayName());
    }
}
