/*
 * Builds the app's accent styles, color backgrounds and image backgrounds once, in a singleton
 * created on first use, and maps the ids and names kept in shared preferences back to those
 * objects. A saved image theme takes precedence over the saved color theme, and storing -1 as the
 * image id lets the color choice apply again. Preferences are read through the application context
 * from Utils, so callers pass no context. Lookups return the list elements themselves, so a
 * current theme can be compared with list items by reference.
 */
package app.theme2;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.obralix.music.mp3.mp3player.R;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's themes: the background (a color or image theme) and the accent style, both kept in
 * the preferences. The theme objects are made once, so a saved theme reads back as the same
 * object that the lists hold.
 */
public class ThemeManager {

    /**
     * All three preference keys share this prefix. Changing the prefix or a key name makes every
     * saved choice read back as unset, so the defaults return.
     */
    private static final String PREFIX = "com.obralix.music.mp3.mp3player";
    private static final String KEY_COLOR_THEME = PREFIX + ".THEME_COLOR_NAME";
    private static final String KEY_IMAGE_THEME = PREFIX + ".THEME_IMAGE_ID";
    private static final String KEY_ACCENT_STYLE = PREFIX + ".THEME_ACCENT_ID";
    /**
     * Custom image themes are these slots, ids 51 to 55.
     */
    private static final int FIRST_CUSTOM_ID = 51;
    /**
     * Sets how many slots the constructor makes, counting up from FIRST_CUSTOM_ID. A built-in
     * image id must stay outside that range, because findImageThemeById scans the custom slots
     * first and would return the slot.
     */
    private static final int CUSTOM_SLOTS = 5;

    /**
     * Created on the first getInstance call and then reused.
     */
    private static ThemeManager instance;

    /**
     * Dark accent ids are 1 to 3 and light ones are 11 to 13, so a single preference int
     * identifies a style in either list.
     */
    private final List<AccentStyle> darkAccentStyles = new ArrayList<>();
    private final List<AccentStyle> lightAccentStyles = new ArrayList<>();
    private final List<ColorTheme> colorThemes = new ArrayList<>();
    /**
     * These color themes are left out of getColorThemes, yet getCurrentTheme still finds them when
     * their name is saved.
     */
    private final List<ColorTheme> extraColorThemes = new ArrayList<>();
    /**
     * Holds the same ImageTheme objects that open imageThemes, so a slot reached through either
     * list is one instance.
     */
    private final List<ImageTheme> customThemes = new ArrayList<>();
    private final List<ImageTheme> imageThemes = new ArrayList<>();

    private ThemeManager() {
        darkAccentStyles.add(new AccentStyle(1, R.style.AccentTheme_Dark_Orange));
        darkAccentStyles.add(new AccentStyle(2, R.style.AccentTheme_Dark_Blue));
        darkAccentStyles.add(new AccentStyle(3, R.style.AccentTheme_Dark_Green));
        lightAccentStyles.add(new AccentStyle(11, R.style.AccentTheme_Light_Orange));
        lightAccentStyles.add(new AccentStyle(12, R.style.AccentTheme_Light_Blue));
        lightAccentStyles.add(new AccentStyle(13, R.style.AccentTheme_Light_Green));

        // The default sits first. getCurrentTheme uses its name as the preference default and
        // returns it when a saved name matches nothing.
        colorThemes.add(createDefaultTheme());
        colorThemes.add(new ColorTheme("theme_1", R.color.theme_1_top, R.color.theme_1_bottom));
        colorThemes.add(createTheme11());
        colorThemes.add(new ColorTheme("color_black", R.color.theme_black, R.color.theme_black));
        extraColorThemes.add(new ColorTheme("light_1", R.color.theme_light_1_top, R.color.theme_light_1_bottom));
        extraColorThemes.add(new ColorTheme("color_white", R.color.theme_white, R.color.theme_white));

        for (int i = 0; i < CUSTOM_SLOTS; i++) {
            customThemes.add(new ImageTheme(FIRST_CUSTOM_ID + i, true, 0));
        }
        // Custom slots come first, then the built-in picture is appended after them.
        imageThemes.addAll(customThemes);
        imageThemes.add(new ImageTheme(1, false, R.drawable.image_01));
    }

    /**
     * synchronized stops two threads from each building a ThemeManager on the first call.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Each call returns a new object. Only the instance placed in colorThemes is what
     * getCurrentTheme returns, so compare other copies by name.
     */
    public static ColorTheme createDefaultTheme() {
        return new ColorTheme("theme_0", R.color.theme_0_left, R.color.theme_0_right);
    }

    /**
     * The single color background of the older app versions.
     */
    public static ColorTheme createTheme11() {
        return new ColorTheme("theme_11", R.color.theme_11_color, R.color.theme_11_color);
    }

    /**
     * Exact opposite of isThemeColor. For example, color_black uses the same resource twice and is
     * single color, while theme_1 is a theme color.
     */
    public static boolean isSingleColor(ColorTheme theme) {
        return theme.topColor == theme.bottomColor;
    }

    public static boolean isThemeColor(ColorTheme theme) {
        return theme.topColor != theme.bottomColor;
    }

    /**
     * A theme attribute is read from the context's theme; a color resource is read as a color.
     */
    public static int resolveColor(Context context, int resId) {
        // getResourceTypeName gives "attr" for an R.attr id and "color" for an R.color id, and
        // that picks the branch. Resolving with true follows references, so data holds the final
        // value.
        if ("attr".equals(context.getResources().getResourceTypeName(resId))) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(resId, value, true);
            return value.data;
        }
        return ContextCompat.getColor(context, resId);
    }

    private static Context context() {
        return Utils.getApp();
    }

    public List<AccentStyle> getDarkAccentStyles() {
        return darkAccentStyles;
    }

    public List<AccentStyle> getLightAccentStyles() {
        return lightAccentStyles;
    }

    public List<ColorTheme> getColorThemes() {
        return colorThemes;
    }

    public List<ColorTheme> getExtraColorThemes() {
        return extraColorThemes;
    }

    /**
     * The custom slots, then the pictures that ship with the app.
     */
    public List<ImageTheme> getImageThemes() {
        return imageThemes;
    }

    public List<ImageTheme> getCustomThemes() {
        return customThemes;
    }

    public ImageTheme findImageThemeById(int id) {
        for (ImageTheme theme : imageThemes) {
            if (theme.id == id) {
                return theme;
            }
        }
        return null;
    }

    public AccentStyle getCurrentStyle() {
        // With nothing saved, the default is id 1, the first dark style. A stored id found in
        // neither list also ends at that style.
        int accentId = SharedPreference.getInt(context(), KEY_ACCENT_STYLE, darkAccentStyles.get(0).accentId);
        for (AccentStyle style : darkAccentStyles) {
            if (style.accentId == accentId) return style;
        }
        for (AccentStyle style : lightAccentStyles) {
            if (style.accentId == accentId) return style;
        }
        return darkAccentStyles.get(0);
    }

    public void saveStyle(AccentStyle style) {
        SharedPreference.setInt(context(), KEY_ACCENT_STYLE, style.accentId);
    }

    /**
     * The saved image theme, or null while a color theme is in use.
     */
    public ImageTheme getSavedImageTheme() {
        // -1 matches no theme id, so an unset or cleared key gives null.
        return findImageThemeById(SharedPreference.getInt(context(), KEY_IMAGE_THEME, -1));
    }

    public void saveImageTheme(ImageTheme theme) {
        SharedPreference.setInt(context(), KEY_IMAGE_THEME, theme.id);
    }

    /**
     * Drops the saved image theme, so the saved color theme applies again.
     */
    public void clearCustomTheme() {
        SharedPreference.setInt(context(), KEY_IMAGE_THEME, -1);
    }

    public void saveColorTheme(ColorTheme theme) {
        // The name is stored, not an index, so reordering the lists keeps the saved choice.
        SharedPreference.setString(context(), KEY_COLOR_THEME, theme.name);
    }

    /**
     * The saved image theme, else the saved color theme, else the default theme.
     */
    public Theme getCurrentTheme() {
        ImageTheme imageTheme = getSavedImageTheme();
        if (imageTheme != null) {
            return imageTheme;
        }
        // Both lists are searched. For example, a saved "color_white" is found in the extra list.
        String name = SharedPreference.getString(context(), KEY_COLOR_THEME, colorThemes.get(0).name);
        for (ColorTheme theme : colorThemes) {
            if (theme.name.equals(name)) return theme;
        }
        for (ColorTheme theme : extraColorThemes) {
            if (theme.name.equals(name)) return theme;
        }
        return colorThemes.get(0);
    }

    public Object getCurrentThemeObject() {
        return getCurrentTheme();
    }
}
