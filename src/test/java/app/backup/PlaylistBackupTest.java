/*
 * A Robolectric test that backs up and restores playlists through the playlists tab's more menu.
 * It seeds the database with three songs, one favorite and a manual playlist, then backs up both
 * playlists. Next it deletes the playlist and one of its songs, and restores from the single
 * backup file. The checks cover the order of the restore list, the report for a playlist that
 * already exists, the count of missing songs, the restored song order and that favorites gain no
 * duplicates. Dialogs are found among those Robolectric has shown, by button text or by part of
 * their message.
 */
package app.backup;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.find;
import static looper.LibraryViews.layout;
import static looper.LibraryViews.sheet;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static looper.MusicData.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.list.PlaylistFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.SongUtils;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBackupTest {

    /**
     * The rule's folder is handed to songs and is deleted after the test.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private MainActivity activity;

    @Test
    public void playlistsBackedUpFromTheTabComeBackByPathAndTheExistingOneIsReported() throws Exception {
        GreenDAOHelper dao = AppDatabase.await(RuntimeEnvironment.getApplication());
        List<Song> songs = songs(music, false, "Alpha", "Bravo", "Charlie");
        dao.saveSongsWithoutCheck(songs);
        dao.addToFavorite(songs.get(0));
        Playlist trip = new Playlist(null, "Road trip", false, 1L, 1L, 0, 1, false, 0);
        dao.savePlayListWithoutFireEvent(trip);
        // Added as Charlie, Bravo, Alpha. Once Bravo is removed, the manual order expected after
        // the restore is Charlie then Alpha.
        SongUtils.addSongsToPlaylist(Arrays.asList(songs.get(2), songs.get(1), songs.get(0)), trip);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);

        // The playlists tab's more menu: back up all playlists, all picked.
        moreMenu(R.string.action_backup_all_playlists);
        waitFor(() -> dialog(DialogAction.POSITIVE, activity.getString(R.string.txt_backup)) != null);
        dialog(DialogAction.POSITIVE, activity.getString(R.string.txt_backup)).getActionButton(DialogAction.POSITIVE).performClick();
        // Two playlists are backed up: "Road trip" and the favorites, which hold Alpha.
        waitFor(() -> message("2 playlists were backed up") != null);
        message("2 playlists were backed up").dismiss();

        // This device: no "Road trip", and no Bravo in the library; Alpha still a favorite.
        dao.deletePlayList(trip.getId());
        dao.deleteSongsJustInDBApp(Arrays.asList(songs.get(1)));
        // After this, the backup's "Road trip" can only come back from the file.
        assertNull(dao.getPlaylistByName("Road trip"));

        moreMenu(R.string.action_restore_playlist);
        waitFor(() -> dialog(DialogAction.NEGATIVE, activity.getString(R.string.cancel)) != null);
        RecyclerView files = (RecyclerView) dialog(DialogAction.NEGATIVE, activity.getString(R.string.cancel)).getCustomView();
        layout(files);
        // Exactly one backup file is listed, the one written above.
        assertEquals(1, files.getAdapter().getItemCount());
        files.getChildAt(0).performClick();
        waitFor(() -> dialog(DialogAction.POSITIVE, activity.getString(R.string.txt_restore)) != null);
        MaterialDialog restore = dialog(DialogAction.POSITIVE, activity.getString(R.string.txt_restore));
        // The restore dialog's custom view is a container whose first child is the list of
        // playlists found in the file.
        RecyclerView found = (RecyclerView) ((ViewGroup) restore.getCustomView()).getChildAt(0);
        layout(found);
        // New playlists first; the favorites of the backup exist here already: a tap tells.
        assertEquals(Arrays.asList("Road trip", activity.getString(R.string.str_tab_favorite_title)), texts(found));
        // Row 1 is the favorites row.
        found.getChildAt(1).performClick();
        // Both counts are 1: the favorites here hold Alpha, and so does the backup.
        waitFor(() -> message("already exists with 1 songs. The backup holds 1 songs.") != null);
        // message matches by substring, so this finds the same dialog as the longer text above.
        message("already exists").dismiss();

        restore.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> message("were restored") != null);
        // The one song not found is Bravo, which was deleted from the library before the restore.
        assertEquals("2 playlists were restored. 1 songs were not found on this device.",
                message("were restored").getContentView().getText().toString());
        List<String> titles = new ArrayList<>();
        for (Song song : dao.getSongListOfPlaylist(dao.getPlaylistByName("Road trip").getId(), SongSort.MANUAL, true)) {
            titles.add(song.getTitle());
        }
        assertEquals(Arrays.asList("Charlie", "Alpha"), titles);
        // Restored into the existing favorites: Alpha is not there twice.
        assertEquals(1, dao.getFavoritesPlaylist().getSongList().size());
    }

    /** The playlists tab's more menu, as a user opens it from the tabs. */
    private void moreMenu(int item) {
        // Index 1 of the tab titles is the playlists tab.
        clickRow(activity.findViewById(R.id.pager_tab), activity.getResources().getStringArray(R.array.titles)[1]);
        // The fragment's view must exist before requireView below, which throws when the view is
        // null.
        waitFor(() -> find(activity, PlaylistFragment.class) != null && find(activity, PlaylistFragment.class).getView() != null);
        idle(1500);
        find(activity, PlaylistFragment.class).requireView().findViewById(R.id.iv_more).performClick();
        // clickRow both finds and taps the menu row. Because it returns false until that works,
        // the condition is retried until the sheet shows the item.
        waitFor(() -> sheet(activity) != null && clickRow(sheet(activity), activity.getString(item)));
    }

    /** The showing dialog with a button of that text. */
    private static MaterialDialog dialog(DialogAction which, String button) {
        // The check of isShowing skips dialogs that were shown earlier and have since been
        // dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof MaterialDialog
                    && button.contentEquals(((MaterialDialog) dialog).getActionButton(which).getText())) {
                return (MaterialDialog) dialog;
            }
        }
        // Returning null lets callers use the lookup as a waitFor condition.
        return null;
    }

    private static MaterialDialog message(String part) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs without a content view are skipped before their text is read.
            if (dialog.isShowing() && dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null
                    && ((MaterialDialog) dialog).getContentView().getText().toString().contains(part)) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only rows that have been laid out are children, which is why the list is passed to
        // layout first.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_backup_entry_title)).getText().toString());
        }
        return texts;
    }
}
