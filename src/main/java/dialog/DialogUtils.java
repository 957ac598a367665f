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

import v2.f_2;

public class DialogUtils {
    //Dang su dung
    public static f_2.e_2 createBaseBuilder(Context context) {
        f_2.e_2 builder = new f_2.e_2(context)
                .e(SongUtils.getContextThemeData(context, R.attr.ctx_menu_bg_color))
                .V(SongUtils.getContextThemeData(context, R.attr.home_text_main_color))
                .n(SongUtils.getContextThemeData(context, R.attr.home_text_main_color))
                .B(R.color.line)
                .M(SongUtils.getContextThemeData(context, R.attr.home_accent_color))
                .E(SongUtils.getContextThemeData(context, R.attr.home_accent_color));
        // Dialogs built outside this method, as in showNoticeDialog, do not get these two event
        // hooks.
        builder.S(DialogUtils::onDialogShown);
        builder.q(DialogUtils::onDialogDismissed);
        return builder;
    }

    private static void onDialogShown(DialogInterface dialog) {
        vi.c_2.c().m(EventType.DIALOG_SHOWING);
    }

    private static void onDialogDismissed(DialogInterface dialog) {
        vi.c_2.c().m(EventType.DIALOG_DISMISS);
    }

    /**
     * Ignores the click and only dismisses.
     */
    private static void dismissDialog(f_2 dialog, v2.b_2 action) {
        dialog.dismiss();
    }

    private static void onPositiveClick(f_2.k_2 listener, f_2 dialog, v2.b_2 action) {
        // The listener runs while the dialog is still open; a null listener just dismisses.
        if (listener != null) listener.a(dialog, action);
        dialog.dismiss();
    }

    private static void onNeutralClick(f_2.k_2 listener, f_2 dialog, v2.b_2 action) {
        if (listener != null) listener.a(dialog, action);
        dialog.dismiss();
    }

    private static void onDismissClick(f_2.k_2 listener, f_2 dialog, v2.b_2 action) {
        // Reverse order from onPositiveClick: the dialog is dismissed before the listener runs.
        dialog.dismiss();
        if (listener != null) listener.a(dialog, action);
    }

    /**
     * A null context or dialog, a hidden dialog or a finishing activity makes this a no-op.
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
                        // Failures are printed, not rethrown, so callers never see them.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static CommonDialogFragment newCommonDialog(androidx.appcompat.app.d_2 activity, DialogConfig dialogConfig) {
        return CommonDialogFragment.newInstance(activity, dialogConfig);
    }

    public static f_2 showConfirmDialog(Context context, int titleRes, int messageRes, f_2.k_2 listener) {
        // Strings are resolved with the given context, so its locale applies; the dialog is
        // cancelable with the default OK label.
        return showFullDialog(context, context.getString(titleRes), context.getString(messageRes), true, null, listener, null, null);
    }

    public static f_2 showMessageDialog(Context context, int messageRes, f_2.k_2 listener) {
        return showFullDialog(context, null, context.getString(messageRes), true, null, listener, null, null);
    }

    public static f_2 showDialogWithOkText(Context context, String title, String message, String okText, f_2.k_2 mListener) {
        return showFullDialog(context, title, message, true, okText, mListener, null, null);
    }

    public static f_2 showTitledDialog(Context context, String title, String message, f_2.k_2 listener) {
        return showFullDialog(context, title, message, true, null, listener, null, null);
    }

    public static f_2 showFullDialog(Context context, String title, String message, boolean cancelable, String positiveText, f_2.k_2 positiveListener,
                                     String neutralText, f_2.k_2 neutralListener) {
        f_2.e_2 dialogBuilder = createBaseBuilder(context);
        if (title != null) {
            // A null title shows no title; an empty one is still set.
            dialogBuilder.U(title);
        }
        dialogBuilder.m(message);
        if (positiveText != null) {
            dialogBuilder.P(positiveText);
        } else {
            // Without custom text the positive button uses str_ok.
            dialogBuilder.O(R.string.str_ok);
        }
        dialogBuilder.C(R.string.cancel)
                .g(cancelable)
                .J(DialogUtils::dismissDialog)
                .L((dialog, action) -> onPositiveClick(positiveListener, dialog, action));

        if (neutralText != null) {
            // The neutral button exists only with text; its listener may be null.
            dialogBuilder.I(neutralText)
                    .K((dialog, action) -> onNeutralClick(neutralListener, dialog, action));
        }

        f_2 appDialog = dialogBuilder.f();

        try {
            // A failed show is logged and the dialog is still returned, so callers may hold one
            // that is not showing.
            appDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return appDialog;
    }


    public static f_2 showMessageTextDialog(Context context, String message, f_2.k_2 listener) {
        return showFullDialog(context, null, message, true, null, listener, null, null);
    }

    public static boolean showPrivacyPolicy(Activity activity, f_2.k_2 listener) {
        try {
            // Returns false when the policy was already shown, and also when anything below
            // throws.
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
            tvContent.setAutoLinkModes(a3.a_2.MODE_CUSTOM);
            tvContent.setCustomModeColor(SongUtils.getContextThemeData(activity, R.attr.home_accent_color));
            tvContent.w();
            tvContent.u(title);
            // Title comes last, e.g. "A B\nC Privacy Policy" from the three parts and the title.
            String message = footerText1 + " " + footerText2 + "\n" + footerText3 + " " + title;
            tvContent.setText(message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvContent.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
            } else {
                // Plain setTextSize takes sp units.
                tvContent.setTextSize(15);
            }
            tvContent.w();

            f_2 dialog = createBaseBuilder(activity)
                    .U(title)
                    .p(tvContent, true)
                    .g(false)
                    .P(activity.getString(R.string.ok_got_it).replaceAll("\\.", ""))
                    .L((appDialog, dialogAction) -> DialogUtils.onDismissClick(listener, appDialog, dialogAction)).f();

            tvContent.setAutoLinkOnClickListener(new a3.b_2() {
                @Override
                public void a(a3.a_2 autoLinkMode, String matchedText) {
                    // Any matched link opens the policy page, then closes the dialog if it is
                    // still showing.
                    SongUtils.openUrl(activity, "https://www.app.example/apps/music-player/privacy-policy");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

            // Marked only after show succeeds, so a failure here lets it appear again next time.
            PreferenceHelper.setPrivacyPolicyShown(activity);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void showNoticeDialog(Context context, String title, String message, String positiveCaption,
                                        f_2.k_2 onClickListener) {
        // Built without createBaseBuilder, so no theme colors and no show or dismiss events.
        f_2.e_2 dialogBuilder = new f_2.e_2(context)
                .h(false)
                .m(message)
                .d(false);
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.U(title);
        }
        dialogBuilder.m(message);
        // With an empty caption there is no positive button and onClickListener is never set.
        if(!TextUtils.isEmpty(positiveCaption)) {
            dialogBuilder.P(positiveCaption);
            dialogBuilder.L(onClickListener);
        }
        f_2 appDialog = dialogBuilder.f();
        LanguageSelector.styleDialogText(appDialog).show();
    }
}
