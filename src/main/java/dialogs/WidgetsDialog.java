/*
 * Offers a home-screen widget dialog once, tracked by a persisted counter under ".WIDGETS_DIALOG"
 * and gated by a remote popup flag. showWidgetsDialogIfNeeded advances the counter to 1, and
 * shouldShowWidgetsDialog is true at 1 while the 4x1 classic widget is not yet added.
 * createWidgetsDialog shows the dialog and advances the counter to 2 so it is not offered again.
 * Dismissal leads to the video-suggestion dialog or to the activity's overlay and permission
 * checks.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import ads.RemoteAdsConfig;

import app.ui.home.SetupThemeDialog;
import app.util.DisplayUtils;
import app.util.SongUtils;
import app.widget.AppWidgetSize;

import com.blankj.utilcode.util.ConvertUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.home.HomeScreenWidgetView;
import com.obralix.music.ui.main.MainActivityBase;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class WidgetsDialog {

    public static boolean shouldShowWidgetsDialog(Context context) {
        if (!RemoteAdsConfig.getSharedInstance().isPopupWidgetEnabled()) return false;

        int counter = SharedPreference.getInt(context, ".WIDGETS_DIALOG", 0);
        // For example, a counter of 1 with the 4x1 classic widget already placed returns false, so
        // a user who has added it is never asked.
        return counter == 1 && !SongUtils.isWidgetAdded(AppWidgetSize.APP_WIDGET_SIZE_4x1_CLASSIC);
    }

    /**
     * @param context Application context or Activity context
     */
    public static void showWidgetsDialogIfNeeded(Context context) {
        if (!RemoteAdsConfig.getSharedInstance().isPopupWidgetEnabled()) return;

        // Once the theme-setup counter is exceeded, the counter is frozen, so a value of 0 never
        // reaches 1.
        if (SetupThemeDialog.hasSetupCounterExceeded(context)) return;

        int counter = SharedPreference.getInt(context, ".WIDGETS_DIALOG", 0);
        incrementWidgetsDialogCount(context, counter);
    }

    private static void incrementWidgetsDialogCount(Context context, int counter) {
        // Caps the stored value at 2: a call at 0 stores 1, a call at 1 stores 2, and a call at 2
        // or more writes nothing.
        if (counter <= 1) {
            counter++;
            SharedPreference.setInt(context, ".WIDGETS_DIALOG", counter);
        }
    }

    private static void dismissWidgetsDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void dismissWidgetsDialogOnCancel(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public HomeScreenWidgetView createHomeScreenWidgetView(Context context) {
        return HomeScreenWidgetView.create(context).asDialog().setMargin(R.dimen.margin_0);
    }

    public Dialog createWidgetsDialog(final MainActivityBase activity) {
        HomeScreenWidgetView homeScreenWidgetView = createHomeScreenWidgetView(activity);
        Dialog widgetsDialog = new Dialog(activity);
        widgetsDialog.setContentView(homeScreenWidgetView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        widgetsDialog.setCancelable(false);

        // Close and add both dismiss the dialog the same way, so either path runs the dismiss
        // listener below.
        homeScreenWidgetView
                .setOnCloseListener(() -> dismissWidgetsDialog(widgetsDialog))
                .setOnAddListener(() -> dismissWidgetsDialogOnCancel(widgetsDialog));

        widgetsDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_widget_dialog);
        widgetsDialog.getWindow().setDimAmount(0.8f);
        // Width is the screen width minus 32dp of margin, and height wraps the widget view.
        widgetsDialog.getWindow().setLayout(DisplayUtils.getScreenWidth(activity) - ConvertUtils.dp2px(32), ViewGroup.LayoutParams.WRAP_CONTENT);
        widgetsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DebugLog.loge("WidgetsDialog - OnDismissListener");
                if (VideoSuggestedDialog.shouldShowVideoSuggestedDialog(activity)) {
                    activity.showVideoSuggestIfNeeded();
                } else {
                    activity.checkOverlayOrPerms();
                }
            }
        });

        try {
            widgetsDialog.show();
            // Rereads the stored counter rather than trusting the gate. The step is skipped when
            // show() throws, so a failed show leaves the counter at 1 and the dialog can be
            // offered again.
            incrementWidgetsDialogCount(activity, SharedPreference.getInt(activity, ".WIDGETS_DIALOG", 0));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return widgetsDialog;
    }
}
