/*
 * Static helpers that build and show themed MaterialDialogs. createBaseBuilder applies theme
 * colours and posts DIALOG_SHOWING and DIALOG_DISMISS on the default EventBus. The simple show
 * methods all funnel into showFullDialog, which always adds a positive button and a Cancel button.
 * showPrivacyPolicy shows a non-cancelable policy dialog once, guarded by a preference flag.
 * showNoticeDialog uses a plain builder with auto-dismiss turned off, and dismissSafely closes a
 * dialog only when its host can still take it.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;
import com.utility.DebugLog;

import app.event.EventType;
import app.language.LanguageSelector;
import app.util.SongUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {
    //Dang su dung
    public static MaterialDialog.Builder createBaseBuilder(Context context) {
        // Colours come from theme attributes of the given context, so the dialog follows that
        // context's theme. The negative button is the one exception, using a fixed colour
        // resource.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .backgroundColor(SongUtils.getContextThemeData(context, R.attr.ctx_menu_bg_color))
                .titleColor(SongUtils.getContextThemeData(context, R.attr.home_text_main_color))
                .contentColor(SongUtils.getContextThemeData(context, R.attr.home_text_main_color))
                .negativeColorRes(R.color.line)
                .positiveColor(SongUtils.getContextThemeData(context, R.attr.home_accent_color))
                .neutralColor(SongUtils.getContextThemeData(context, R.attr.home_accent_color));
        // Every dialog built from this builder reports being shown and dismissed as EventBus
        // events.
        builder.showListener(DialogUtils::onDialogShown);
        builder.dismissListener(DialogUtils::onDialogDismissed);
        return builder;
    }

    private static void onDialogShown(DialogInterface dialog) {
        org.greenrobot.eventbus.EventBus.getDefault().post(EventType.DIALOG_SHOWING);
    }

    private static void onDialogDismissed(DialogInterface dialog) {
        org.greenrobot.eventbus.EventBus.getDefault().post(EventType.DIALOG_DISMISS);
    }

    /**
     * Handler for the negative button: it closes the dialog and calls no caller callback.
     */
    private static void dismissDialog(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
        dialog.dismiss();
    }

    /**
     * The caller's callback runs before dismiss(), so it still sees a showing dialog. A null
     * listener only dismisses.
     */
    private static void onPositiveClick(MaterialDialog.SingleButtonCallback listener, MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
        if (listener != null) listener.onClick(dialog, action);
        dialog.dismiss();
    }

    private static void onNeutralClick(MaterialDialog.SingleButtonCallback listener, MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
        if (listener != null) listener.onClick(dialog, action);
        dialog.dismiss();
    }

    /**
     * This runs in the reverse order to onPositiveClick: dismiss() is called first, and only then
     * is the callback invoked.
     */
    private static void onDismissClick(MaterialDialog.SingleButtonCallback listener, MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
        dialog.dismiss();
        if (listener != null) listener.onClick(dialog, action);
    }

    /**
     * Does nothing if either argument is null or the dialog is not showing. With an Activity
     * context, a finishing Activity skips the dismiss. With any other context, the dismiss runs
     * inside try/catch and a failure is only printed.
     */
    public static void dismissSafely(Context context, Dialog mDialog) {
        if (context != null && mDialog != null) {
            if (mDialog.isShowing()) {
                // Check for what ever context, before dismissing...
                if (context instanceof Activity) {
                    //if Activity is still around, close the dialog
                    if (!((Activity) context).isFinishing()) {
                        mDialog.dismiss();
                    }
                } else {
                    //not an activity, dismiss regardless
                    try {
                        mDialog.dismiss();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only creates the fragment through CommonDialogFragment.newInstance and returns it; nothing
     * is shown here.
     */
    public static CommonDialogFragment newCommonDialog(androidx.appcompat.app.AppCompatActivity activity, DialogConfig dialogConfig) {
        return CommonDialogFragment.newInstance(activity, dialogConfig);
    }

    /**
     * Both ids are resolved through the context. The result is cancelable, with the default OK and
     * Cancel buttons and no neutral button.
     */
    public static MaterialDialog showConfirmDialog(Context context, int titleRes, int messageRes, MaterialDialog.SingleButtonCallback listener) {
        return showFullDialog(context, context.getString(titleRes), context.getString(messageRes), true, null, listener, null, null);
    }

    /**
     * Same as showConfirmDialog, but with no title.
     */
    public static MaterialDialog showMessageDialog(Context context, int messageRes, MaterialDialog.SingleButtonCallback listener) {
        return showFullDialog(context, null, context.getString(messageRes), true, null, listener, null, null);
    }

    public static MaterialDialog showDialogWithOkText(Context context, String title, String message, String okText, MaterialDialog.SingleButtonCallback mListener) {
        return showFullDialog(context, title, message, true, okText, mListener, null, null);
    }

    public static MaterialDialog showTitledDialog(Context context, String title, String message, MaterialDialog.SingleButtonCallback listener) {
        return showFullDialog(context, title, message, true, null, listener, null, null);
    }

    /**
     * A null title leaves the title out, and a null positiveText falls back to the str_ok string.
     * A neutral button appears only when neutralText is non-null, and its callback may still be
     * null. Example: showMessageDialog(ctx, id, cb) arrives here as (ctx, null, message, true,
     * null, cb, null, null), which gives an untitled, cancelable dialog with OK and Cancel
     * buttons.
     */
    public static MaterialDialog showFullDialog(Context context, String title, String message, boolean cancelable, String positiveText, MaterialDialog.SingleButtonCallback positiveListener,
                                     String neutralText, MaterialDialog.SingleButtonCallback neutralListener) {
        MaterialDialog.Builder dialogBuilder = createBaseBuilder(context);
        if (title != null) {
            dialogBuilder.title(title);
        }
        dialogBuilder.content(message);
        if (positiveText != null) {
            dialogBuilder.positiveText(positiveText);
        } else {
            dialogBuilder.positiveText(R.string.str_ok);
        }
        // Cancel always just dismisses. The positive button runs positiveListener, if there is
        // one, and then dismisses.
        dialogBuilder.negativeText(R.string.cancel)
                .cancelable(cancelable)
                .onNegative(DialogUtils::dismissDialog)
                .onPositive((dialog, action) -> onPositiveClick(positiveListener, dialog, action));

        if (neutralText != null) {
            dialogBuilder.neutralText(neutralText)
                    .onNeutral((dialog, action) -> onNeutralClick(neutralListener, dialog, action));
        }

        MaterialDialog appDialog = dialogBuilder.build();

        // Any exception from show() is logged and the built dialog is still returned, so a caller
        // may receive a dialog that is not showing.
        try {
            appDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return appDialog;
    }


    /**
     * Takes the message as a String instead of a resource id; otherwise it matches
     * showMessageDialog.
     */
    public static MaterialDialog showMessageTextDialog(Context context, String message, MaterialDialog.SingleButtonCallback listener) {
        return showFullDialog(context, null, message, true, null, listener, null, null);
    }

    public static boolean showPrivacyPolicy(Activity activity, MaterialDialog.SingleButtonCallback listener) {
        try {
            // Returns false without showing anything once the preference records the policy as
            // already shown.
            if (!PreferenceHelper.isPrivacyPolicyNotShown(activity)) {
                return false;
            }

            String title = activity.getString(R.string.lbl_privacy_policy);
            String footerText1 = activity.getString(R.string.lbl_privacy_policy_content_1);
            String footerText2 = activity.getString(R.string.lbl_privacy_policy_content_2);
            String footerText3 = activity.getString(R.string.lbl_privacy_policy_content_3);

            //policy content
            AutoLinkTextView tvContent = new AutoLinkTextView(activity);
            tvContent.setTextColor(SongUtils.getContextThemeData(activity, R.attr.home_text_main_color));
            tvContent.setAutoLinkModes(com.auto.link.textview.AutoLinkMode.MODE_CUSTOM);
            tvContent.setCustomModeColor(SongUtils.getContextThemeData(activity, R.attr.home_accent_color));
            tvContent.enableUnderline();
            // The title is used as the link pattern, so each occurrence of the title text in the
            // message is drawn as a link, including the one appended at the end.
            tvContent.setCustomRegex(title);
            // The first two parts share one line, and the third part plus the title go on the next
            // line.
            String message = footerText1 + " " + footerText2 + "\n" + footerText3 + " " + title;
            tvContent.setText(message);
            // On API 23 and up the Material Subhead text appearance is applied; older versions
            // only set a 15sp text size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvContent.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
            } else {
                tvContent.setTextSize(15);
            }
            tvContent.enableUnderline();

            MaterialDialog dialog = createBaseBuilder(activity)
                    .title(title)
                    .customView(tvContent, true)
                    .cancelable(false)
                    .positiveText(activity.getString(R.string.ok_got_it).replaceAll("\\.", ""))
                    .onPositive((appDialog, dialogAction) -> DialogUtils.onDismissClick(listener, appDialog, dialogAction)).build();

            // Clicking the link opens the policy URL and closes the dialog directly, without going
            // through onDismissClick, so the caller's listener does not run on this path.
            tvContent.setAutoLinkOnClickListener(new com.auto.link.textview.AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(com.auto.link.textview.AutoLinkMode autoLinkMode, String matchedText) {
                    SongUtils.openUrl(activity, "https://www.app.example/apps/music-player/privacy-policy");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

            // The flag is saved only after show() returns. If anything above throws, the catch
            // makes the method return false and the policy can be offered again next time.
            PreferenceHelper.setPrivacyPolicyShown(activity);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static MaterialDialog showNoticeDialog(Context context, String title, String message, String positiveCaption,
                                        MaterialDialog.SingleButtonCallback onClickListener) {
        // This does not use createBaseBuilder, so it gets no theme colours and posts no EventBus
        // events. With autoDismiss(false), pressing the positive button does not close the dialog,
        // so onClickListener has to dismiss it itself.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .content(message)
                .autoDismiss(false);
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.title(title);
        }
        dialogBuilder.content(message);
        // An empty or null caption adds neither a positive button nor the click callback.
        if(!TextUtils.isEmpty(positiveCaption)) {
            dialogBuilder.positiveText(positiveCaption);
            dialogBuilder.onPositive(onClickListener);
        }
        MaterialDialog appDialog = dialogBuilder.build();
        // The dialog returned by LanguageSelector.styleDialogText is the one shown, but this
        // method returns appDialog.
        LanguageSelector.styleDialogText(appDialog).show();
        return appDialog;
    }
}
