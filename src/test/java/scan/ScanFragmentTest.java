/*
 * Holds the scan tests and the steps shared with the other scan test classes. The
 * CompletingMediaScanner shadow, which every scan test class names in its @Config, answers each
 * scanFile path at once. The first test loads four songs, excludes a folder and a song through the
 * blacklist screen (addToBlacklist and clickListRow), turns on the 50 KB size limit, and expects
 * one song to be counted. The second test serves an empty folder through the media store and picks
 * another folder, so the single song can only come from reading the picked folder. openScan puts
 * ScanFragment over the activity's content and returns its view.
 */
package scan;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.wav;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.AppDatabase;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;

import app.ApplicationModule;
import mediastore.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, shadows = ScanFragmentTest.CompletingMediaScanner.class)
public class ScanFragmentTest {

    /** The device's media scanner: reports each file as scanned (the media store stand-in serves it). */
    @Implements(MediaScannerConnection.class)
    public static class CompletingMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The callback runs on the calling thread, one call per path with a null URI, so the
            // scan does not wait on a real scanner; an empty array produces no callback.
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void songsUnderTheSizeLimitInAnExcludedFolderOrExcludedAreLeftOutOfTheScan() throws Exception {
        File music = tmp.newFolder("Music");
        File hidden = new File(music, "Hidden");
        assertTrue(hidden.mkdir());
        wav(new File(music, "Keep.wav"), 12, 8000);
        // 12 × 4000 = 48000 samples, plus the 44-byte header, gives 48044 bytes, under 51200; the
        // 8000 Hz files are 96044 bytes.
        wav(new File(music, "Small.wav"), 12, 4000); // 48 KB: under the 50 KB limit
        wav(new File(music, "Unwanted.wav"), 12, 8000);
        wav(new File(hidden, "Secret.wav"), 12, 8000);
        MediaStoreStandIn.install(music);
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase.await(app);
        PreferenceHelper.saveSelectedFoldersForScan(app, Collections.singletonList(music.getAbsolutePath()));
        PreferenceHelper.setScanInternalStorage(app, false);
        PreferenceHelper.setScanSdCard(app, false);
        // With the audio permission granted, checkOverlayOrPerms goes on to load the library
        // instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        activity.checkOverlayOrPerms();
        // All four files, Secret in the subfolder included, must be in the song table before any
        // exclusion, or the counts below would not prove one.
        waitFor(() -> ApplicationModule.getInstance().getGreenDaoHelper().getAllSongInSongTable().size() == 4);
        View root = openScan(activity);

        // The blacklist screen the scan screen opens: a folder, then a song, through its add button.
        root.findViewById(R.id.tvBlacklist).performClick();
        // Robolectric only records the intent that the tap started, so the blacklist screen is
        // built from that intent here.
        BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        addToBlacklist(blacklist, R.string.menu_blacklist_add_folders, "Hidden");
        // Excluding the Hidden folder removes Secret: 4 → 3.
        waitFor(() -> ApplicationModule.getInstance().getGreenDaoHelper().getSongList().size() == 3);
        addToBlacklist(blacklist, R.string.menu_blacklist_add_songs, "Unwanted");
        // Song rows are only selected by the tap; this button adds the selected Unwanted, 3 → 2.
        blacklist.findViewById(R.id.btnAddToBlackList).performClick();
        waitFor(() -> ApplicationModule.getInstance().getGreenDaoHelper().getSongList().size() == 2);
        blacklist.finish();

        root.findViewById(R.id.rb_duration_turn_off).performClick();
        root.findViewById(R.id.rb_size_2).performClick();
        // 51200 bytes is 50 × 1024.
        assertEquals(51200L, PreferenceHelper.getSizeIgnoreSongWhenScan(app));
        root.findViewById(R.id.btnScan).performClick();
        waitFor(() -> root.findViewById(R.id.llResult).getVisibility() == View.VISIBLE);
        // Of Keep and Small, which are all that the blacklist leaves, Small (48044 bytes) is under
        // 51200, so only Keep is counted.
        assertEquals("1", ((TextView) root.findViewById(R.id.tvTotalItem)).getText().toString());
    }

    @Test
    public void songsThatTheMediaStoreDoesNotServeAreReadFromThePickedFolder() throws Exception {
        File music = tmp.newFolder("Music");
        File downloads = tmp.newFolder("Downloads");
        wav(new File(downloads, "Fresh.wav"), 12, 8000);
        // The media store serves the empty Music folder while the file is in Downloads, which is
        // the only folder picked.
        MediaStoreStandIn.install(music);
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase.await(app);
        PreferenceHelper.saveSelectedFoldersForScan(app, Collections.singletonList(downloads.getAbsolutePath()));
        PreferenceHelper.setScanInternalStorage(app, false);
        PreferenceHelper.setScanSdCard(app, false);

        View root = openScan(Robolectric.buildActivity(MainActivity.class).setup().get());
        root.findViewById(R.id.btnScan).performClick();
        waitFor(() -> root.findViewById(R.id.llResult).getVisibility() == View.VISIBLE);
        // A count of 1 can only come from reading Downloads directly.
        assertEquals("1", ((TextView) root.findViewById(R.id.tvTotalItem)).getText().toString());
    }

    /** Taps the blacklist's add button, the sheet's entry, then the row that shows the name. */
    private static void addToBlacklist(BlacklistActivity blacklist, int entry, String name) {
        // idle moves only the looper's clock, while the guard reads real time, so both the idle
        // and the real 1 s sleep are needed between taps.
        idle(1000); // the screen drops taps less than a moment apart (SongUtils.canTriggerClick, real time)
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        blacklist.findViewById(R.id.flt_add).performClick();
        // The add button opens its menu sheet asynchronously.
        waitFor(() -> blacklist.getSupportFragmentManager().findFragmentByTag("CommonBottomMenuDialog") != null);
        assertTrue(clickRow(blacklist.getSupportFragmentManager().findFragmentByTag("CommonBottomMenuDialog")
                .requireView(), blacklist.getString(entry)));
        // The picker list fills in later, so the tap is retried until a row with the name is
        // shown.
        waitFor(() -> clickListRow(blacklist.getWindow().getDecorView(), name));
    }

    /** The list row that shows the text: its add button where it has one (the folder list), else the row. */
    private static boolean clickListRow(View view, String text) {
        // isShown skips matching text that sits in a hidden view.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            View row = view;
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            View add = row.findViewById(R.id.ib_item_add);
            (add != null && add.isShown() ? add : row).performClick();
            idle(300);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickListRow(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Package-private so ScanDefaultFoldersTest and ScanDurationFilterTest can open the screen the
     * same way.
     */
    static View openScan(MainActivity activity) {
        ScanFragment fragment = ScanFragment.newInstance();
        FragmentUtils.add(activity.getSupportFragmentManager(), fragment, android.R.id.content, false, true);
        // Idling runs the pending fragment transaction, so requireView has a view to return
        // instead of throwing.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.requireView();
    }
}
