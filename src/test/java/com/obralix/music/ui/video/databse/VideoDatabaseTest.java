/*
 * Exercises the video Room database through VideoRepository. On a worker thread it inserts three
 * videos, calls removeVideo and deleteVideos, inserts all three again and builds a playlist. Back
 * on the test thread, each query's LiveData is read through await, which observes it and pumps the
 * main looper until a value arrives. A second test checks that a query made right after the
 * repository is first obtained returns without throwing.
 */
package com.obralix.music.ui.video.databse;

import static looper.VideoData.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.selection.PlaylistDao2;
import app.video.repository.VideoRepository;
import app.video.repository.VideoRepositoryProvider;

import com.obralix.music.ui.video.models.PlaylistSpecial;
import com.obralix.music.ui.video.models.SortConstantsKt;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoPlaylist;
import com.obralix.music.ui.video.models.VideoPlaylistEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDatabaseTest {

    @Test
    public void videosRecentsHiddenVideosAndPlaylistsAreStoredInVideoDbAndReadBack() throws Exception {
        VideoRepository repository = VideoRepositoryProvider.getVideoRepository(RuntimeEnvironment.getApplication());
        List<Video> videos = Arrays.asList(video(1, "Alpha"), video(2, "Bravo"), video(3, "Charlie"));
        // Room refuses the main thread, so the writes run on a worker as in the app.
        long playlistId = Executors.newSingleThreadExecutor().submit(() -> {
            repository.insertVideos(videos);
            // After removeVideo(1), deleteVideos on Charlie and the second insert, listVideos by
            // title must hold only Alpha and Bravo.
            repository.removeVideo(1);
            repository.deleteVideos(Collections.singletonList(videos.get(2)));
            repository.insertVideos(videos);
            PlaylistDao2 playlists = repository.getExtensionDao();
            // The playlist id is returned from the worker so the test thread can query that
            // playlist.
            long id = playlists.insertPlaylist(new VideoPlaylistEntity("Trip"));
            // Two rows are reported for Alpha and Bravo; removing the first one then leaves Bravo
            // alone in the playlist.
            assertEquals(2, playlists.addVideosAndCountInserted(id, videos.subList(0, 2)));
            // The app removes videos from a playlist with removeVideosFromPlaylist.
            playlists.removeVideosFromPlaylist(id, videos.subList(0, 1));
            return id;
        }).get();

        // The hidden video stays out of the list after the rescan finds it again.
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(await(repository.listVideos(SortConstantsKt.TITLE, SortConstantsKt.ASC))));
        // After the writes above, the recent-play list read with 0 and false must hold Alpha
        // alone, with a play count of 1.
        List<Video> recent = await(repository.getExtensionDao().queryVideosByPlaylist(PlaylistSpecial.RECENT_PLAY_ID, 0, false));
        assertEquals(Collections.singletonList("Alpha"), titles(recent));
        assertEquals(1, (int) recent.get(0).getPlayCount());
        assertEquals(Collections.singletonList("Bravo"), titles(await(repository.getExtensionDao().queryVideosByPlaylist(playlistId, SortConstantsKt.TITLE, false))));
        // The search text ri matches Trip, whose video count is 1 after the removal.
        List<VideoPlaylist> found = await(repository.getExtensionDao().searchPlaylists(SortConstantsKt.TITLE, true, "ri"));
        assertEquals("Trip", found.get(0).getPlaylistName());
        assertEquals(1, (int) found.get(0).getVideoCount());
    }

    @Test
    public void aDataCallRightAfterTheFirstGetRepositoryDoesNotThrow() {
        VideoRepository repository = VideoRepositoryProvider.getVideoRepository(RuntimeEnvironment.getApplication());
        // Only a non-null result is checked; the test fails if listVideos throws right after the
        // first getVideoRepository call.
        assertNotNull(repository.listVideos(SortConstantsKt.TITLE, SortConstantsKt.ASC));
    }

    /**
     * Maps videos to their display names in list order, so the assertions also check the query's
     * ordering.
     */
    private static List<String> titles(List<Video> videos) {
        List<String> titles = new ArrayList<>();
        for (Video video : videos) {
            titles.add(video.getDisplayName());
        }
        return titles;
    }

    /**
     * Room's LiveData runs its query only while it is observed, so a no-op forever-observer is
     * attached. The loop idles the main looper and sleeps 10 ms, up to 500 times (about five
     * seconds), and the method returns null if no value arrived.
     */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        Observer<T> observer = value -> { };
        data.observeForever(observer);
        for (int i = 0; i < 500 && data.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The observer is removed after the read, so the LiveData stops refreshing.
        data.removeObserver(observer);
        return data.getValue();
    }
}
