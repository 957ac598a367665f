/*
 * Checks renaming a video from its item menu. One video is inserted, SelectVideoActivity is
 * opened, and VideoMenuHelper shows the menu with a callback that records action ids. The test
 * clicks Rename in the sheet, types a new name into the MaterialDialog, and confirms. It then
 * reads the stored video through a kept-active LiveData until its display name changes, and checks
 * the callback ran exactly once, with id 6.
 */
package app.video2;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.sheet;
import static looper.MainLooper.waitFor;
import static looper.VideoData.inBackground;
import static looper.VideoData.repository;
import static looper.VideoData.video;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.lifecycle.LiveData;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.BaseApplication;
import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.select_video.SelectVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.video.repository.VideoRepository;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoMenuHelperTest {

    @Test
    public void renameFromTheVideoMenuStoresTheNewTitle() throws Exception {
        VideoRepository repository = repository();
        Video video = video(101, "Alpha");
        inBackground(() -> repository.insertVideos(Collections.singletonList(video)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class).putExtra("EXTRA_SELECT_VIDEO_TYPE", 2);
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        List<Integer> actions = new ArrayList<>();
        // The callback is a Kotlin function type, so from Java it must return Unit.INSTANCE.
        new VideoMenuHelper(activity, "test").showItemMenu(video, false, id -> {
            actions.add(id);
            return Unit.INSTANCE;
        }, null);
        // A collection between show and the sheet's creation must not lose the menu's items.
        System.gc();
        // The sheet appears asynchronously, so the test waits before clicking its row.
        waitFor(() -> sheet(activity) != null);
        clickRow(sheet(activity), "Rename");
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Holiday");
        rename.getActionButton(DialogAction.POSITIVE).performClick();

        LiveData<List<Video>> videos = repository.listVideos(1, 0);
        // The LiveData has to be observed to update. The observer only keeps it active.
        videos.observeForever(list -> { });
        waitFor(() -> videos.getValue() != null && videos.getValue().size() == 1
                && "Holiday".equals(videos.getValue().get(0).getDisplayName()));
        // A list equal to [6] means the callback ran once, and only with 6.
        assertEquals(Collections.singletonList(6), actions);
    }
}
