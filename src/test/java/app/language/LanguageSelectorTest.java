/*
 * Both tests start MainActivity and reach the language picker by tapping visible texts, first the
 * Settings tab and then its Language row. The first selects French, confirms it and checks the
 * stored language and the restart message. It then pulls the next started activities until it
 * finds the restart intent, builds a new MainActivity from it and reads French labels. The second
 * sets a SIM country that differs from the stored IP country and checks which row follows the
 * first.
 */
package app.language;

import static looper.LibraryViews.clickRow;
import static looper.LibraryViews.row;
import static looper.LibraryViews.shows;
import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings -> Language: the picker lists the device language and the supported languages; confirming
 * French stores it, announces the restart and restarts the main screen with French tab titles and settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LanguageSelectorTest {

    @Test
    public void pickingFrenchInSettingsRestartsTheAppInFrench() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        // A country found earlier, so the picker needs no network lookup.
        SharedPreference.setString(activity, "country_code_by_ip", "us");
        View tabs = activity.findViewById(R.id.pager_tab);
        // clickRow returns false when no row shows that text, so a missing tab or setting fails
        // here and not at a later step.
        assertTrue(clickRow(tabs, "Settings"));
        assertTrue(clickRow(activity.findViewById(R.id.pager_main), "Language"));

        // The country is read on a background thread.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof RecyclerView);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The row is found by the language's own name, which the test expects to appear in the
        // list as "Français".
        View french = row((RecyclerView) picker.getCustomView(), "Français");
        assertNotNull(french);
        french.performClick();
        // Tapping the row only selects it. The positive button applies the choice.
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        // The stored value is the language code, not the label.
        assertEquals("fr", AppContextProvider.getLanguage(activity));
        MaterialDialog restart = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_restart_to_change_config), restart.getContentView().getText().toString());

        // The restart comes 3 s later and starts the main screen again.
        idle(3000);
        // getNextStartedActivity returns started intents one at a time and null when none are
        // left. The loop skips every intent without the CHANGE_LANGUAGE extra, so intent is null
        // here only if no such restart was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !"CHANGE_LANGUAGE".equals(intent.getStringExtra("EXTRA_OPEN_FROM"))) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(intent);
        // The new activity is built from the restart intent so it starts with the same extra.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(5000);
        View frenchTabs = restarted.findViewById(R.id.pager_tab);
        // Tab titles in French show that the stored language is in effect after the restart.
        assertTrue(shows(frenchTabs, "Accueil"));
        assertTrue(clickRow(frenchTabs, "Paramètres"));
        assertTrue(shows(restarted.findViewById(R.id.pager_main), "Langue"));
    }

    @Test
    public void theSimCountrysLanguageLeadsThePickerBeforeTheCountryFoundByIp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        // The SIM country is set after startup but before the picker opens, and the stored IP
        // country is "us", so the two sources name different countries.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        SharedPreference.setString(activity, "country_code_by_ip", "us");
        assertTrue(clickRow(activity.findViewById(R.id.pager_tab), "Settings"));
        assertTrue(clickRow(activity.findViewById(R.id.pager_main), "Language"));

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof RecyclerView);
        // A short extra wait so the rows are bound before they are compared.
        idle(500);
        // The row after the device language is the SIM country's language.
        RecyclerView rows = (RecyclerView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // assertSame compares views, so the French row must be the very child at position 1.
        assertSame(row(rows, "Français"), rows.getChildAt(1));
    }
}
