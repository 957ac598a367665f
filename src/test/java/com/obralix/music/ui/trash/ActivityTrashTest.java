/*
 * Puts two songs into the trash through GreenDAOHelper, opens ActivityTrash and checks that the
 * list shows both. It then selects all through the header checkbox, taps restore and confirms the
 * dialog. Afterwards the list must be empty, the DAO must report no trashed songs, and the screen
 * must stay open.
 */
package com.obralix.music.ui.trash;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.TrashSort;
import com.obralix.music.mp3.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.ApplicationModule;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ActivityTrashTest {

    @Test
    public void trashedSongsAreListedAndRestored() throws InterruptedException {
        // The application's deferred start work runs first, so it does not re-open the database under the test.
        shadowOf(Looper.getMainLooper()).idle();
        // Songs are saved and trashed before the activity is built, so its first load already has
        // two rows to find.
        GreenDAOHelper dao = ApplicationModule.getInstance().getGreenDaoHelperOrInit(RuntimeEnvironment.getApplication());
        Song alpha = song("Alpha");
        Song bravo = song("Bravo");
        dao.saveSong(alpha);
        dao.saveSong(bravo);
        // Both songs are saved first and then trashed as a pair; the list below waits for exactly
        // two rows.
        dao.putSongsToTrash(Arrays.asList(alpha, bravo));

        ActivityTrash activity = Robolectric.buildActivity(ActivityTrash.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_song);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Select all, restore, confirm.
        CheckBox all = activity.findViewById(com.utility.R.id.checkbox);
        // The box is pressed and then checked, the state a real tap would leave it in.
        all.setPressed(true);
        all.setChecked(true);
        activity.findViewById(R.id.ll_restore).performClick();
        // The latest dialog is taken to be the restore confirmation, and its positive button
        // performs the restore.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // An empty result from getSongListOfTrash with NAME, true and 0 shows the songs left the
        // trash in the database and not only in the list.
        assertEquals(0, dao.getSongListOfTrash(TrashSort.NAME, true, 0).size());
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds an unsaved Song with a title, a path under /sdcard/Music named after that title, and
     * a duration of 60000.
     */
    private static Song song(String title) {
        Song song = new Song();
        song.setTitle(title);
        song.setData("/sdcard/Music/" + title + ".mp3");
        song.setDuration(60000L);
        return song;
    }
}
