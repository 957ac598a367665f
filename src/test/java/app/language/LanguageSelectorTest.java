package app.language;

import static looper.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;
import com.utility.SharedPreference;

import app.locale.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The language picker: its rows are the device language and the supported languages; confirming
 * another row stores that language and announces the restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LanguageSelectorTest {

    @Test
    public void pickingALanguageStoresItAndAnnouncesTheRestart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        // A country found earlier, so the picker needs no network lookup.
        SharedPreference.setString(activity, "country_code_by_ip", "us");
        assertEquals(AppContextProvider.DEVICE_LANGUAGE, AppContextProvider.getLanguage(activity));

        new LanguageSelector(activity, null).checkCountryAndPrompt(MainActivity.class);
        MaterialDialog picker = null;
        for (int i = 0; i < 100 && picker == null; i++) {
            // The country is read on a background thread.
            idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof RecyclerView) {
                picker = (MaterialDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertNotNull(picker);
        RecyclerView rows = (RecyclerView) picker.getCustomView();
        // The device language, then English.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);

        assertEquals("en", AppContextProvider.getLanguage(activity));
        MaterialDialog restart = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_restart_to_change_config), restart.getContentView().getText().toString());
    }
}
