/*
 * Checks that ThemeManager keeps the chosen theme and accent and returns the same objects it was
 * given. The default is a ColorTheme named like createDefaultTheme(). Saving an image theme makes
 * it both current and saved. Clearing it and saving a color theme leaves no saved image theme. A
 * saved accent style, applied through a ContextThemeWrapper, resolves home_accent_color to the
 * blue accent colour.
 */
package app.theme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.obralix.music.mp3.mp3player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void chosenThemeAndAccentAreStoredAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        ThemeManager manager = ThemeManager.getInstance();
        // The cast requires the default current theme to be a ColorTheme.
        assertEquals(ThemeManager.createDefaultTheme().name, ((ColorTheme) manager.getCurrentTheme()).name);

        // An image theme, as the theme screen saves it, reads back as the object of the list.
        ImageTheme custom = manager.getCustomThemes().get(0);
        manager.saveImageTheme(custom);
        assertSame(custom, manager.getCurrentTheme());
        assertSame(custom, manager.getSavedImageTheme());

        // A color theme replaces it.
        ColorTheme color = manager.getExtraColorThemes().get(0);
        manager.clearCustomTheme();
        manager.saveColorTheme(color);
        assertSame(color, manager.getCurrentTheme());
        assertNull(manager.getSavedImageTheme());

        // The accent is a theme style whose attributes the screens read.
        AccentStyle accent = manager.getLightAccentStyles().get(1);
        manager.saveStyle(accent);
        assertSame(accent, manager.getCurrentStyle());
        Context themed = new ContextThemeWrapper(app, manager.getCurrentStyle().styleResId);
        assertEquals(ContextCompat.getColor(app, R.color.theme_accent_blue),
                ThemeManager.resolveColor(themed, R.attr.home_accent_color));
    }
}
