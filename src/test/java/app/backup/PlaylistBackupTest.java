package app.backup;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.Utils;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.ui.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ApplicationModule;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBackupTest {

    /** Any screen of the app; the backup is started from the playlist menus of such a screen. */
    public static class HostActivity extends BaseActivity {
    }

    @Test
    public void backupWritesAZipAndRestoreBringsThePlaylistBackInOrder() throws InterruptedException {
        Utils.init(RuntimeEnvironment.getApplication());
        GreenDAOHelper dao = freshDatabase();
        List<Song> songs = new ArrayList<>();
        for (String title : new String[]{"Alpha", "Bravo", "Charlie"}) {
            songs.add(new Song(null, songs.size() + 1, title, 0, "/music/" + title + ".mp3", 180000L, 1L, "Album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        dao.saveSongsWithoutCheck(songs);
        long playlistId = dao.savePlayListWithoutFireEvent(new Playlist(null, "Road trip", false, 1L, 1L, 0, 1, false, 0));
        dao.saveJoinsForOnePlaylist(Arrays.asList(
                new JoinSongWithPlayList(null, songs.get(2).getId(), playlistId, 0),
                new JoinSongWithPlayList(null, songs.get(0).getId(), playlistId, 1)));

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        // Back up: the dialog lists the playlists, all picked; confirming writes the zip.
        PlaylistBackupHelper.showBackupDialog(activity, dao.getPlaylistList(null, true, false));
        MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
        pick.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != pick && !activity.isLoading()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("backed up"));

        dao.deletePlayList(playlistId);
        assertNull(dao.getPlaylistByName("Road trip"));

        // Restore: pick the backup file, then confirm the playlists found in it.
        PlaylistBackupHelper.restorePlaylists(activity);
        RecyclerView files = (RecyclerView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        layout(files);
        assertEquals(1, files.getAdapter().getItemCount());
        files.getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).getText().toString().equals("Restore"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> dao.getPlaylistByName("Road trip") != null
                && dao.getSongListOfPlaylist(dao.getPlaylistByName("Road trip").getId(), SongSort.MANUAL, true).size() == 2);

        List<String> titles = new ArrayList<>();
        for (Song song : dao.getSongListOfPlaylist(dao.getPlaylistByName("Road trip").getId(), SongSort.MANUAL, true)) {
            titles.add(song.getTitle());
        }
        assertEquals(Arrays.asList("Charlie", "Alpha"), titles);
    }

    private static void layout(RecyclerView view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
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
