/*
 * Drives ThemeManagementActivity under Robolectric. It taps colour tiles in the theme list until
 * one differs from the current theme, then checks that ThemeManager still reports the old theme.
 * Next it chooses the third dark accent and taps accept. Once the main looper drains, ThemeManager
 * must report both the picked theme and the picked accent, and the activity must be finishing, so
 * picking and saving are separate steps.
 */
package com.obralix.music.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.theme.adapter.ViewHolders$ThemeVH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.theme2.AccentStyle;
import app.theme2.ColorTheme;
import app.theme2.ThemeManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ThemeManagementActivityTest {

    @Test
    public void chosenColorThemeAndAccentAreSavedOnAccept() {
        ThemeManagementActivity activity = Robolectric.buildActivity(ThemeManagementActivity.class).setup().get();
        // The current theme is cast to ColorTheme, so the test fails with a ClassCastException if
        // the starting theme is of another kind.
        String before = ((ColorTheme) ThemeManager.getInstance().getCurrentTheme()).name;

        // Tap the first color tile that is not the current theme.
        RecyclerView themes = activity.findViewById(R.id.rv_themes_img);
        ColorTheme picked = null;
        // The loop stops at the first tile whose name differs from before; if every tile matches,
        // picked stays null and the assertion below fails.
        for (int i = 0; i < themes.getAdapter().getItemCount() && picked == null; i++) {
            themes.scrollToPosition(i);
            // Measuring and laying out after scrollToPosition makes the list bind the row at
            // position i, so findViewHolderForAdapterPosition can return it.
            themes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            themes.layout(0, 0, 1080, 300);
            RecyclerView.ViewHolder holder = themes.findViewHolderForAdapterPosition(i);
            // Rows of any other holder type are skipped without a click.
            if (holder instanceof ViewHolders$ThemeVH) {
                holder.itemView.performClick();
                ColorTheme selected = (ColorTheme) activity.getSelectedTheme();
                if (!selected.name.equals(before)) {
                    picked = selected;
                }
            }
        }
        assertTrue(picked != null);
        // Nothing is saved before the accept button.
        assertEquals(before, ((ColorTheme) ThemeManager.getInstance().getCurrentTheme()).name);

        // get(2) takes the third dark accent style and throws if fewer than three exist.
        AccentStyle accent = ThemeManager.getInstance().getDarkAccentStyles().get(2);
        activity.onAccentSelected(accent);
        activity.findViewById(R.id.iv_bt_accept).performClick();
        // Idling the main looper runs the work posted by the accept click before the saved state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(picked.name, ((ColorTheme) ThemeManager.getInstance().getCurrentTheme()).name);
        // Confirms the saved theme really changed, not just that the same name was saved again.
        assertNotEquals(before, picked.name);
        assertEquals(accent.accentId, ThemeManager.getInstance().getCurrentStyle().accentId);
        assertTrue(activity.isFinishing());
    }
}
