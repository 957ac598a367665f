/*
 * Checks that screens pushed over the video tab hide what lies beneath them, and that back
 * uncovers each layer in reverse order. The test seeds one video and a playlist named Trip holding
 * it, grants media read permissions and builds MainActivity. It then opens the tab's search,
 * switches the search type to playlists, types a prefix and taps the Trip row. Visibility is
 * judged with isShown, which is false when any ancestor is hidden, so a covered page reports false
 * even though its view still exists.
 */
package com.obralix.music.ui.main;

import static looper.LibraryViews.tapBack;
import static looper.LibraryViews.find;
import static looper.LibraryViews.row;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static looper.VideoData.inBackground;
import static looper.VideoData.repository;
import static looper.VideoData.video;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoPlaylistEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import app.video.list.VideoListFragment;
import app.video.repository.VideoRepository;
import videosearch.VideoSearchFragment;

/** A screen stacked over the tabs covers the tab page until back, and the one opened last is the one shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StackedScreenTest {

    @Test
    public void theSearchCoversTheTabsAndThePlaylistItOpensCoversTheSearchUntilBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoRepository repository = repository();
        List<Video> videos = Collections.singletonList(video(1, "Beach"));
        // The repository writes go through inBackground; the result of insertPlaylist is passed
        // straight in as the playlist that addVideosAndCountInserted fills with the single Beach
        // video.
        inBackground(() -> {
            repository.insertVideos(videos);
            repository.getExtensionDao().addVideosAndCountInserted(repository.getExtensionDao().insertPlaylist(new VideoPlaylistEntity("Trip")), videos);
        });
        // The permissions are granted before setup() so the activity has them from its first
        // lifecycle step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        View page = VideoTab.show(activity);

        // The video tab's search button: the search covers the tab page.
        page.findViewById(R.id.iv_search).performClick();
        waitFor(() -> find(activity, VideoSearchFragment.class) != null);
        View search = find(activity, VideoSearchFragment.class).requireView();
        assertTrue(search.isShown());
        assertFalse(page.isShown());

        // Playlists, "Tri": the playlist's row opens it over the search.
        search.findViewById(R.id.ll_search_type).performClick();
        // The type selector opens a popup window; Robolectric's latest popup is that one, and its
        // playlists entry switches the search kind before the query is typed.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_playlists_type).performClick();
        ((EditText) search.findViewById(R.id.et_search)).setText("Tri");
        RecyclerView found = search.findViewById(R.id.rv_items);
        waitFor(() -> row(found, "Trip") != null);
        // The clock is advanced a second before the row tap, matching the search row test, where
        // taps closer than a second apart are dropped.
        idle(1000);
        row(found, "Trip").performClick();
        idle(500);
        View playlist = find(activity, VideoListFragment.class).requireView();
        assertTrue(playlist.isShown());
        assertFalse(search.isShown());

        // The playlist's back button closes it.
        tapBack(playlist.findViewById(R.id.toolbar));
        // Back on the playlist toolbar pops only the top screen, so the search reappears; a second
        // back, through the activity, is needed before the tab page shows again.
        assertTrue(search.isShown());
        activity.onBackPressed();
        // The idle lets the pop started by onBackPressed run on the main looper before visibility
        // is checked.
        idle(500);
        assertTrue(page.isShown());
    }
}
