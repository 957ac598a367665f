/*
 * Tests SelectVideoActivity in the modes chosen by EXTRA_SELECT_VIDEO_TYPE. With type 2, picked
 * videos go into an existing playlist chosen in the add-to sheet, or into a new playlist whose
 * prefilled name is the next free default. With type 5 and EXTRA_VIDEO_ID_LIST, videos already
 * queued are left out and the pick is added to the VideoQueueController queue. Data is seeded
 * through VideoData helpers off the main thread. The private helpers find the sheet and the dialog
 * among the activity's fragments, and click waits for a row before tapping it.
 */
package com.obralix.music.ui.video.select_video;

import static looper.LibraryViews.row;
import static looper.MainLooper.waitFor;
import static looper.VideoData.inBackground;
import static looper.VideoData.repository;
import static looper.VideoData.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.models.VideoPlaylist;
import com.obralix.music.ui.video.models.VideoPlaylistEntity;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoQueueController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.time.Duration;

import app.video.repository.VideoRepository;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SelectVideoActivityTest {

    @Test
    public void pickedVideosGoIntoThePlaylistChosenInTheAddSheet() throws Exception {
        VideoRepository repository = repository();
        // An AtomicLong carries the new id out of the lambda, which cannot assign to a local
        // variable.
        AtomicLong playlistId = new AtomicLong();
        inBackground(() -> {
            repository.insertVideos(Arrays.asList(video(1, "Alpha"), video(2, "Bravo"), video(3, "Charlie")));
            playlistId.set(repository.getExtensionDao().insertPlaylist(new VideoPlaylistEntity("Trip")));
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class).putExtra("EXTRA_SELECT_VIDEO_TYPE", 2);
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_videos);
        // Three rows mean all seeded videos have loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        click(list, "Alpha");
        click(list, "Charlie");
        // The title counts the selection, so two taps give "2 videos selected".
        assertEquals("2 videos selected", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.tv_add_to).performClick();
        waitFor(() -> sheetList(activity) != null && sheetList(activity).getAdapter() != null && sheetList(activity).getAdapter().getItemCount() > 0);
        // Rows take one tap a second; the clock of the test starts near zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping Trip adds the two selected videos to that playlist.
        click(sheetList(activity), "Trip");

        LiveData<List<Video>> inPlaylist = repository.getExtensionDao().queryVideosByPlaylist(playlistId.get(), 1, false);
        // A no-op forever-observer makes Room's LiveData run its query; without one, getValue
        // would stay null.
        inPlaylist.observeForever(videos -> { });
        waitFor(() -> inPlaylist.getValue() != null && inPlaylist.getValue().size() == 2);
        List<String> titles = new ArrayList<>();
        for (Video video : inPlaylist.getValue()) titles.add(video.getDisplayName());
        // Rows may come back in any order, so the titles are sorted before they are compared.
        Collections.sort(titles);
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles);
    }

    @Test
    public void videosPickedForTheQueueAreAddedBehindTheQueuedOnes() throws Exception {
        VideoRepository repository = repository();
        Video alpha = video(1, "Alpha");
        inBackground(() -> repository.insertVideos(Arrays.asList(alpha, video(2, "Bravo"), video(3, "Charlie"))));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        VideoQueueController queue = VideoPlayerManager.Companion.getInstance().getController();
        // Alpha alone is queued, matching id 1 in EXTRA_VIDEO_ID_LIST below.
        queue.setQueueAt(Collections.singletonList(alpha), 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class)
                .putExtra("EXTRA_SELECT_VIDEO_TYPE", 5).putExtra("EXTRA_VIDEO_ID_LIST", new long[]{1});
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_videos);
        // The videos already queued are not offered again.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        click(list, "Charlie");
        // The queue is read right after the save tap, without any waiting.
        activity.findViewById(R.id.iv_save).performClick();

        List<String> titles = new ArrayList<>();
        for (Video video : queue.getQueue()) titles.add(video.getDisplayName());
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewPlaylistMadeFromTheAddSheetGetsTheNextFreeDefaultNameAndThePickedVideos() throws Exception {
        VideoRepository repository = repository();
        inBackground(() -> {
            repository.insertVideos(Arrays.asList(video(1, "Alpha"), video(2, "Bravo")));
            // A playlist already named "New playlist 1" makes "New playlist 2" the next free
            // default.
            repository.getExtensionDao().insertPlaylist(new VideoPlaylistEntity("New playlist 1"));
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class).putExtra("EXTRA_SELECT_VIDEO_TYPE", 2);
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_videos);
        // No separate wait is needed for the list, because click waits until the Bravo row is laid
        // out.
        click(list, "Bravo");
        activity.findViewById(R.id.tv_add_to).performClick();
        waitFor(() -> sheetList(activity) != null);
        ((View) sheetList(activity).getParent()).getRootView().findViewById(R.id.ll_create_new_playlist).performClick();

        // The names in use are read off the main thread, which the video database requires.
        waitFor(() -> createDialog(activity) != null && "New playlist 2".contentEquals(
                ((TextView) createDialog(activity).findViewById(R.id.et_playlist_name)).getText()));
        // Accepting the prefilled name creates the playlist, and the checks below expect Bravo in
        // it.
        createDialog(activity).getActionButton(DialogAction.POSITIVE).performClick();

        // Polls up to 200 times, moving the main looper 50 ms each time (about 10 s of virtual
        // time); created stays 0 until a playlist with that name is found.
        long created = 0;
        for (int i = 0; i < 200 && created == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            created = playlistNamed(repository, "New playlist 2");
        }
        LiveData<List<Video>> videos = repository.getExtensionDao().queryVideosByPlaylist(created, 1, false);
        videos.observeForever(v -> { });
        // The new playlist must hold exactly one video, Bravo.
        waitFor(() -> videos.getValue() != null && videos.getValue().size() == 1 && "Bravo".equals(videos.getValue().get(0).getDisplayName()));
    }

    /**
     * Inside inBackground, scans every playlist from getPlaylists(0, false) and keeps the id of
     * the last one whose name matches exactly; it returns 0 when none matched.
     */
    private static long playlistNamed(VideoRepository repository, String name) throws InterruptedException {
        AtomicLong id = new AtomicLong();
        inBackground(() -> {
            for (VideoPlaylist playlist : repository.getExtensionDao().getPlaylists(0, false)) {
                if (name.equals(playlist.getPlaylistName())) id.set(playlist.getPlaylistId());
            }
        });
        return id.get();
    }

    /** The create-playlist dialog, once it is shown. */
    private static MaterialDialog createDialog(SelectVideoActivity activity) {
        // Returns null until a fragment with the tag CommonDialogFragment is added; its dialog is
        // cast to MaterialDialog.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        return fragment == null ? null : (MaterialDialog) fragment.getDialog();
    }

    /** The playlist list of the add-to-playlist sheet, once it is shown. */
    private static RecyclerView sheetList(SelectVideoActivity activity) {
        // The sheet is found by its content rather than by a tag: the first DialogFragment whose
        // view contains rv_items, or null while none is shown.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                View found = fragment.getView().findViewById(R.id.rv_items);
                if (found != null) return (RecyclerView) found;
            }
        }
        return null;
    }

    /** Taps the row of the list that shows the text, once the list has laid it out. */
    private static void click(RecyclerView list, String text) throws InterruptedException {
        waitFor(() -> row(list, text) != null);
        row(list, text).performClick();
        // Idling after the tap runs the work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
