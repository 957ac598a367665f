/*
 * Runs a first-launch theme picker with three choices: keep the default color theme, an older
 * built-in theme, or an image theme. Two shared preferences drive it: a boolean that enables the
 * dialog and a counter that incrementSetupCounter and showSetupDialog raise to at most 2.
 * shouldShowSetupThemeDialog is true only while the boolean is set, the counter is exactly 1 and
 * the default color theme is active; with counter 1 and any other theme it clears the boolean. In
 * the dialog, tapping a preview moves the check mark and sets selectedIndex; OK clears the
 * boolean, dismisses, then applies and logs the choice after a delay.
 */
package app.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ads.FirebaseEventTracker;

import app.theme2.ColorTheme;
import app.theme2.ImageTheme;
import app.theme2.Theme;
import app.theme2.ThemeManager;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.theme.ThemeManagementActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import dialogs.ShortcutDialog;
import dialogs.WidgetsDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class SetupThemeDialog {
    /**
     * 0 keeps the default, 1 is the old theme, 2 the image theme; applySelectedTheme treats any
     * other value like 0.
     */
    private int selectedIndex = 0;

    /**
     * Example: flag true, counter 1, default color theme active, so true; flag true, counter 1, an
     * image theme active, so the flag is saved false and later calls return false at once; counter
     * 0 or 2 gives false with nothing saved.
     */
    public static boolean shouldShowSetupThemeDialog(Context context) {
        if (!SharedPreference.getBoolean(context, ".SETUP_THEME_DIALOG", true)){
            return false;
        }

        if (SharedPreference.getBoolean(context, ".SETUP_THEME_DIALOG", true)) {
            if (SharedPreference.getInt(context, ".NEW_SETUP_THEME_DIALOG", 0) == 1) {
                // Check if current theme is default
                Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
                // check default theme
                ColorTheme defaultTheme = ThemeManager.createDefaultTheme();

                if ((currentTheme instanceof ColorTheme) && TextUtils.equals(defaultTheme.name, ((ColorTheme)currentTheme).name)) {
                    return true;
                } else {
                    SharedPreference.setBoolean(context, ".SETUP_THEME_DIALOG", false);
                }
            }
        } else {
            SharedPreference.setInt(context, ".NEW_SETUP_THEME_DIALOG", 2);
        }
        return false;
    }

    public static void incrementSetupCounter(Context context) {
        // A stored 0 becomes 1; at 1 or more nothing changes, so repeated calls stop at 1.
        int counter = SharedPreference.getInt(context, ".NEW_SETUP_THEME_DIALOG", 0);

        if (counter < 1) {
            SetupThemeDialog.saveSetupCounter(context, counter);
        }
    }

    private static void saveSetupCounter(Context context, int value) {
        // Writes value + 1 only when value is at most 1: 0 becomes 1, 1 becomes 2, and 2 is left
        // as it is.
        if (value <= 1) SharedPreference.setInt(context, ".NEW_SETUP_THEME_DIALOG", value + 1);
    }

    public static boolean hasSetupCounterExceeded(Context context) {
        // True once the counter is 2, which here happens when showSetupDialog runs with the
        // counter at 1.
        return SharedPreference.getInt(context, ".NEW_SETUP_THEME_DIALOG", 0) > 1;
    }

    /**
     * Each of the three selectors leaves exactly one check mark visible and sets selectedIndex to
     * match it.
     */
    private void selectDefaultTheme(ImageView defaultView, ImageView oldView, ImageView favoriteView, View v) {
        defaultView.setVisibility(View.VISIBLE);
        oldView.setVisibility(View.INVISIBLE);
        favoriteView.setVisibility(View.INVISIBLE);
        selectedIndex = 0;
    }

    private void selectOldTheme(ImageView defaultView, ImageView oldView, ImageView favoriteView, View v) {
        defaultView.setVisibility(View.INVISIBLE);
        oldView.setVisibility(View.VISIBLE);
        favoriteView.setVisibility(View.INVISIBLE);
        selectedIndex = 1;
    }

    private void selectFavoriteTheme(ImageView defaultView, ImageView oldView, ImageView favoriteView, View v) {
        defaultView.setVisibility(View.INVISIBLE);
        oldView.setVisibility(View.INVISIBLE);
        favoriteView.setVisibility(View.VISIBLE);
        selectedIndex = 2;
    }

    /**
     * Only a MainActivityBase host is handled: its video-suggest flag is set before theme
     * management opens; the setup flag is not cleared here.
     */
    private static void openMoreThemesScreen(Activity activity, MaterialDialog dialog, DialogAction which) {
        if (activity instanceof MainActivityBase) {
            MainActivityBase mainActivity = (MainActivityBase) activity;
            mainActivity.videoSuggestPending = true;
            mainActivity.openThemeManagement();
        }
    }

    private void finishThemeSetup(Activity activity) {
        // The activity may be destroyed during the delay; the later cast assumes the host is a
        // MainActivityBase, otherwise it throws ClassCastException.
        if (activity == null || activity.isDestroyed()) return;
        applySelectedTheme();
        ((MainActivityBase) activity).showVideoSuggestIfNeeded();
    }

    /**
     * The flag is cleared before dismissal, so shouldShowSetupThemeDialog returns false from now on.
     * The theme is applied 250 ms later on the calling thread's looper.
     */
    private void onSetupConfirmed(Activity activity, MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(activity, ".SETUP_THEME_DIALOG", false);
        dialog.dismiss();
        new Handler().postDelayed(() -> finishThemeSetup(activity), 250);
    }

    /**
     * Example: selectedIndex 2 builds an image theme from image_01 and logs
     * setup_dialog_bg_image_01; index 0 applies nothing and logs setup_dialog_keep_default, so the
     * current theme stays.
     */
    private void applySelectedTheme() {
        Theme selectedTheme = null;
        String animGroup = "setup_dialog_";

        String selectedTab;

        if (selectedIndex == 1) { // Old theme selected
            selectedTheme = ThemeManager.createTheme11();
            selectedTab = animGroup + "bg_old_7.6";
        } else if (selectedIndex == 2) { // Favorite image theme selected
            selectedTheme = new ImageTheme(1, false, R.drawable.image_01);
            selectedTab = animGroup + "bg_image_01";
        } else { // default theme (keep default)
            selectedTab = animGroup + "keep_default";
        }

        FirebaseEventTracker.logExtraValueEvent("theme_selected", selectedTab);

        //Apply selected theme
        if (selectedTheme!= null) ThemeManagementActivity.applyTheme(selectedTheme, null);

    }

    public View createSetupView(Context context) {
        // Inflated without a parent; the initial check mark is on the default preview, matching
        // selectedIndex's starting 0 on a new instance.
        View setupView = LayoutInflater.from(context).inflate(R.layout.dialog_setup_theme, null);

        // Setup welcome text
        TextView tvWelcome = setupView.findViewById(R.id.tv_welcome);
        String welcomeText = String.format("%s\n%s",
                context.getString(R.string.lbl_welcome_to),
                context.getString(R.string.str_app_name));

        tvWelcome.setText(welcomeText);

        ImageView defaultTheme = setupView.findViewById(R.id.default_theme);
        ImageView oldTheme = setupView.findViewById(R.id.old_theme);
        ImageView favoriteTheme = setupView.findViewById(R.id.favorite_theme);

        ImageView selectedDefaultTheme = setupView.findViewById(R.id.selected_default_theme);
        ImageView selectedOldTheme = setupView.findViewById(R.id.selected_old_theme);
        ImageView selectedFavoriteTheme = setupView.findViewById(R.id.selected_favorite_theme);

        selectedDefaultTheme.setVisibility(View.VISIBLE);
        selectedOldTheme.setVisibility(View.INVISIBLE);
        selectedFavoriteTheme.setVisibility(View.INVISIBLE);

        // Setup click listeners
        defaultTheme.setOnClickListener(v -> selectDefaultTheme(selectedDefaultTheme, selectedOldTheme, selectedFavoriteTheme, v));
        oldTheme.setOnClickListener(v -> selectOldTheme(selectedDefaultTheme, selectedOldTheme, selectedFavoriteTheme, v));
        favoriteTheme.setOnClickListener(v -> selectFavoriteTheme(selectedDefaultTheme, selectedOldTheme, selectedFavoriteTheme, v));

        return setupView;
    }

    public MaterialDialog showSetupDialog(Activity activity) {
        // Not cancelable, so it closes only through OK or the more-themes button.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .customView(createSetupView(activity), true)
                .negativeText(R.string.action_more_themes)
                .onNegative((dialogObj, which) -> openMoreThemesScreen(activity, dialogObj, which))
                .positiveText(R.string.str_ok)
                .onPositive((d, which) -> onSetupConfirmed(activity, d, which));

        // Raised before showing: after a show at counter 1 the counter is 2 and
        // shouldShowSetupThemeDialog returns false.
        saveSetupCounter(activity, SharedPreference.getInt(activity, ".NEW_SETUP_THEME_DIALOG", 0));

        MaterialDialog dialog = builder.build();

        // The widgets and shortcut dialogs are requested before this dialog's show call.
        WidgetsDialog.showWidgetsDialogIfNeeded(activity);
        ShortcutDialog.showShortcutDialogIfNeeded(activity);
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "show_setup_theme_dialog");
        // If show throws, the error is only logged and the unshown dialog is still returned.
        try {
            dialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return dialog;
    }

}
