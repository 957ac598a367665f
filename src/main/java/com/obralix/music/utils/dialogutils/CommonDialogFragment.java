package com.obralix.music.utils.dialogutils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;

import app.event.EventType;

import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogManager;
import dialog.DialogUtils;
import dialog.DismissListener;

/**
 * Dialog built from a DialogConfig: its title, custom view and up to three actions (positive,
 * negative, neutral in that order). The config comes from the DialogManager singleton rather than
 * from fragment arguments, so a recreated fragment with no config closes itself.
 */
public class CommonDialogFragment extends DialogFragment {
    public static final String TAG = "CommonDialogFragment";

    private DialogConfig config;
    private DismissListener dismissListener;

    /**
     * Shows the dialog at once. Returns null when the activity can no longer show it.
     */
    public static CommonDialogFragment newInstance(AppCompatActivity activity, DialogConfig config) {
        DialogManager.getInstance().setConfig(config);
        CommonDialogFragment fragment = new CommonDialogFragment();
        try {
            fragment.show(activity.getSupportFragmentManager(), TAG);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
        return fragment;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        setDismissListener(dismissListener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        config = DialogManager.getInstance().getConfig();
        MaterialDialog.Builder builder = DialogUtils.createBaseBuilder(requireActivity());
        // The action listeners close the dialog themselves.
        builder.autoDismiss(false);
        if (config == null) {
            // Recreated without its config: nothing to show.
            dismissAllowingStateLoss();
            return builder.build();
        }
        setCancelable(config.isCancelable());
        if (config.getTitle() != null) builder.title(config.getTitle());
        View customView = config.getCustomView();
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            builder.customView(customView, true);
        }
        DialogItem[] actions = config.getActions();
        if (actions != null) {
            if (actions.length > 0) {
                builder.positiveText(actions[0].getTitle()).positiveColor(actions[0].getColor())
                        .onPositive((dialog, which) -> onActionClick(actions[0], dialog, which));
            }
            if (actions.length > 1) {
                builder.negativeText(actions[1].getTitle()).negativeColor(actions[1].getColor())
                        .onNegative((dialog, which) -> onActionClick(actions[1], dialog, which));
            }
            if (actions.length > 2) {
                builder.neutralText(actions[2].getTitle()).neutralColor(actions[2].getColor())
                        .onNeutral((dialog, which) -> onActionClick(actions[2], dialog, which));
            }
        }
        return builder.build();
    }

    /**
     * An action with no listener only closes the dialog.
     */
    private void onActionClick(DialogItem item, MaterialDialog dialog, DialogAction which) {
        if (item.getListener() != null) {
            item.getListener().onDialogView(dialog.getActionButton(which), dialog);
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Torn down only for recreation: keep the config for the recreated dialog.
        if (getActivity() != null && getActivity().isChangingConfigurations()) return;
        EventBus.getDefault().post(EventType.DIALOG_DISMISS);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
        dismissListener = null;
        // A newer dialog may have replaced the config in the meantime; that one stays.
        if (config != null && DialogManager.getInstance().getConfig() == config) {
            DialogManager.getInstance().release();
        }
        config = null;
    }
}
