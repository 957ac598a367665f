/*
 * Gates and shows a home-shortcut dialog from a persisted counter under the ".SHORTCUT_DIALOG"
 * key, with every step gated by a remote popup flag. showShortcutDialogIfNeeded only advances the
 * counter, and shouldShowShortcutDialog reports true once it reaches 2. createShortcutDialog
 * builds and shows the dialog, then advances the counter past 2 so it is not offered again. On
 * dismissal the activity moves on to the video-suggestion dialog or to its overlay and permission
 * checks.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;

import ads.RemoteAdsConfig;

import app.ui.home.SetupThemeDialog;
import app.util.DisplayUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.HomeShortcutView;
import com.obralix.music.ui.main.MainActivityBase;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class ShortcutDialog {

    /**
     * Check if ShortcutDialog should be shown or not
     *
     * @param context Application context or Activity context
     * @return <code>true</code> if ShortcutDialog should be shown and vice versa
     */
    public static boolean shouldShowShortcutDialog(Context context) {
        if (!RemoteAdsConfig.getSharedInstance().isPopupShortcutEnabled()) return false;

        // The counter defaults to 0 when never stored, and only the exact value 2 means show, so
        // 0, 1 and 3 all return false.
        int counter = SharedPreference.getInt(context, ".SHORTCUT_DIALOG", 0);
        return counter == 2;
    }

    public static void showShortcutDialogIfNeeded(Context context) {
        if (!RemoteAdsConfig.getSharedInstance().isPopupShortcutEnabled()) return;

        // No counting happens once the theme-setup counter is exceeded, so the dialog can never
        // become due past that point.
        if (SetupThemeDialog.hasSetupCounterExceeded(context)) return;

        int counter = SharedPreference.getInt(context, ".SHORTCUT_DIALOG", 0);
        incrementShortcutDialogCount(context, counter);
    }

    private static void incrementShortcutDialogCount(Context context, int counter) {
        // Caps the stored value at 3: starting from 0, successive calls store 1, 2 and then 3, and
        // a call at 3 writes nothing.
        if (counter <= 2) {
            counter++;
            SharedPreference.setInt(context, ".SHORTCUT_DIALOG", counter);
        }
    }

    private static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public Dialog createShortcutDialog(final MainActivityBase activity) {
        HomeShortcutView homeScreenWidgetView = HomeShortcutView.create(activity).setMargin(R.dimen.margin_0);
        Dialog widgetsDialog = new Dialog(activity);
        widgetsDialog.setContentView(homeScreenWidgetView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside taps cannot dismiss it; only the view's callback does.
        widgetsDialog.setCancelable(false);

        homeScreenWidgetView.setCallback(() -> dismissDialog(widgetsDialog));

        homeScreenWidgetView.setBackgroundColor(Color.TRANSPARENT);

        widgetsDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_widget_dialog);
        widgetsDialog.getWindow().setDimAmount(0.8f);
        // Width is the screen width less 32dp; for example, 1080px minus 96px at 3x density gives
        // 984px.
        widgetsDialog.getWindow().setLayout(DisplayUtils.getScreenWidth(activity) - ConvertUtils.dp2px(32), ViewGroup.LayoutParams.WRAP_CONTENT);
        widgetsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DebugLog.loge("ShortcutDialog - OnDismissListener");
                if (activity != null) {
                    if (VideoSuggestedDialog.shouldShowVideoSuggestedDialog(activity)) {
                        activity.showVideoSuggestIfNeeded();
                    } else {
                        activity.checkOverlayOrPerms();
                    }
                }
            }
        });

        try {
            widgetsDialog.show();
            // The counter is advanced only after show() returns, so if show() throws it is left
            // unchanged.
            incrementShortcutDialogCount(activity, SharedPreference.getInt(activity, ".SHORTCUT_DIALOG", 0));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return widgetsDialog;
    }
}
