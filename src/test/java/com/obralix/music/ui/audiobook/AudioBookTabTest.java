package com.obralix.music.ui.audiobook;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.ApplicationModule;

import com.obralix.music.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AudioBookTabTest {

    public static class HostActivity extends BaseActivity {
    }

    @Test
    public void tabListsTheBooksAndShowsWhereEachWasLeft() throws InterruptedException {
        Utils.init(RuntimeEnvironment.getApplication());
        GreenDAOHelper dao = freshDatabase();
        Song book = new Song(null, 7, "Long story", 0, "/music/Long story.mp3", 180000L, 1L, "Album",
                "Reader", 0L, "Spoken", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L);
        dao.saveSongsWithoutCheck(Arrays.asList(book));
        dao.saveAudioBooks(Arrays.asList(new AudioBook(7, 0L, 0)));
        // The music service stores the position when playback of the book stops.
        dao.updateSongInAudioBookPosition(7, 90000L);

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        BookFragment2 fragment = BookFragment2.newInstance();
        fragment.setUserVisible(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_pl_detail);

        waitFor(() -> {
            layout(list);
            return list.getChildCount() == 1;
        });
        View row = list.getChildAt(0);
        assertEquals("Long story", ((TextView) row.findViewById(R.ViewIds.tv_item_song_title)).getText().toString());
        ProgressBar progress = row.findViewById(R.ViewIds.playProgress);
        assertEquals(180000, progress.getMax());
        assertEquals(90000, progress.getProgress());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /** ApplicationModule is process-wide: reopen it on this test's files. */
    private static GreenDAOHelper freshDatabase() throws InterruptedException {
        // The application's start thread opens the module when nothing has yet: let it finish.
        for (int i = 0; i < 300 && ApplicationModule.getInstance().getDataManager() == null; i++) {
            Thread.sleep(10);
        }
        ApplicationModule.getInstance().init(RuntimeEnvironment.getApplication());
        return ApplicationModule.getInstance().getGreenDaoHelper();
    }
}
