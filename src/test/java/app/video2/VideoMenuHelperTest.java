package app.video2;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ApplicationModule;
import app.video.repository.VideoRepository;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoMenuHelperTest {

    @Test
    public void renameFromTheVideoMenuStoresTheNewTitle() throws Exception {
        VideoRepository repository = repository();
        Video video = new Video(101, "Alpha", "/sdcard/Movies/Alpha.mp4", 1000, 5000L, 1, 1, "640x360", "", "");
        Thread insert = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                try {
                    repository.insertVideos(Collections.singletonList(video));
                    return;
                } catch (RuntimeException stillOpening) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        insert.start();
        insert.join(15000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class).putExtra("EXTRA_SELECT_VIDEO_TYPE", 2);
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        List<Integer> actions = new ArrayList<>();
        new VideoMenuHelper(activity, "test").showItemMenu(video, false, id -> {
            actions.add(id);
            return Unit.INSTANCE;
        }, null);
        // A collection between show and the sheet's creation must not lose the menu's items.
        System.gc();
        waitFor(() -> sheet(activity) != null && sheet(activity).getView() != null);
        clickRow(sheet(activity).getView(), "Rename");
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Holiday");
        rename.getActionButton(DialogAction.POSITIVE).performClick();

        LiveData<List<Video>> videos = repository.listVideos(1, 0);
        videos.observeForever(list -> { });
        waitFor(() -> videos.getValue() != null && videos.getValue().size() == 1
                && "Holiday".equals(videos.getValue().get(0).getDisplayName()));
        assertEquals(Collections.singletonList(6), actions);
    }

    private static Fragment sheet(SelectVideoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("CommonBottomMenuDialog");
    }

    /** Clicks the clickable row that shows the text. */
    private static boolean clickRow(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!row.hasOnClickListeners()) row = (View) row.getParent();
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickRow(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The app opens its data layer on a start-up thread. */
    private static VideoRepository repository() throws InterruptedException {
        for (int i = 0; i < 200 && ApplicationModule.getInstance().getSettings() == null; i++) Thread.sleep(50);
        return ApplicationModule.getInstance().getSettings();
    }
}
