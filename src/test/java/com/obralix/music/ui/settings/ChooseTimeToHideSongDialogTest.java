/*
 * Checks what the hide-short-songs dialog saves to the preferences when it is opened inside a
 * started main activity. Each round builds the dialog, picks a radio option and confirms. The main
 * looper is then drained before the saved flag and duration are read. A second round reopens the
 * dialog to check that it shows the stored choice and that turning hiding off leaves the duration
 * in place.
 */
package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChooseTimeToHideSongDialogTest {

    @Test
    public void chosenLimitIsSavedAndTurnOffKeepsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        MaterialDialog dialog = open(activity);
        // The assertions below tie option 3 to hiding being on with a 10000 ms limit.
        dialog.findViewById(R.id.rd_option_3).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming leaves work on the main looper, so the preferences are read only after it is
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceHelper.isHideSong(activity));
        assertEquals(10000L, PreferenceHelper.getDurationHideSong(activity));

        // Reopened, the dialog shows the saved choice; turning off keeps the limit for later.
        dialog = open(activity);
        assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.rd_option_3)).isChecked());
        // Turning off clears only the on flag; the unchanged 10000 ms duration checked after it
        // shows the limit is not reset.
        dialog.findViewById(R.id.rd_option_turn_off).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceHelper.isHideSong(activity));
        assertEquals(10000L, PreferenceHelper.getDurationHideSong(activity));
    }

    /**
     * Each call builds a new dialog fragment; idling lets the fragment create and show its dialog
     * before getDialog is read and cast.
     */
    private static MaterialDialog open(MainActivity activity) {
        CommonDialogFragment fragment = new ChooseTimeToHideSongDialog(activity).buildDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) fragment.getDialog();
    }
}
