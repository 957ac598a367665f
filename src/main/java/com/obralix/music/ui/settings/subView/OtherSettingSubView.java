/*
 * A settings panel with four rows: the lock screen, clearing the notification on quit, the track
 * limit and a battery-permission row. onCreate inflates the layout into this view, binds the rows
 * through ButterKnife and loads the stored values, and onClickedView routes each row's click. The
 * lock screen can only be turned on with overlay permission. Without it, a dialog leads to the
 * permission request or to the system settings and sets awaitingSettingsReturn, and onResume
 * rechecks the permission and applies the result. The ButterKnife binding is released when the
 * view detaches.
 */
package com.obralix.music.ui.settings.subView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.settings.ItemSettingView;
import com.obralix.music.ui.settings.display.SmartPlayListTracking;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import ads.FirebaseEventTracker;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import app.lifecycle.LifecycleView;
import app.lockscreen.LockScreenManager;
import permission.BatteryPermission;
import overlay.OverlayPermission;
import settings.AppSettings;

public class OtherSettingSubView extends LifecycleView {

    @BindView(R.id.rl_lock_screen)
    ItemSettingView itemOwnLock;

    @BindView(R.id.rl_clear_notification_when_quit)
    ItemSettingView itemClearNotification;

    @BindView(R.id.rl_track_limit)
    ItemSettingView itemTrackLimit;

    @BindView(R.id.rl_xiaomi_perms)
    ViewGroup rlXiaomiPerm;

    private Unbinder unbinder;

    /**
     * Holds the BaseActivity captured in onCreate. It is null before then, or when there is no
     * activity.
     */
    private Context context;

    private MaterialDialog overlayDialog;
    /**
     * Set when the user is sent to a permission or settings screen, and consumed once by the next
     * onResume.
     */
    private boolean awaitingSettingsReturn;

    public OtherSettingSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreate() {
        BaseActivity baseActivity = getBaseActivity();
        this.context = baseActivity;
        // Without an activity nothing is inflated or bound, and loadSettings is skipped because
        // the row fields would still be null.
        if (baseActivity == null) return;
        LayoutInflater inflater = LayoutInflater.from(baseActivity);
        View root = inflater.inflate(R.layout.subview_other_setting, this);
        // Binding must come before loadSettings, because it fills the @BindView fields that
        // loadSettings writes to.
        unbinder = ButterKnife.bind(this, root);

        loadSettings();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // A second unbind throws IllegalStateException, so unbinder is nulled after the first
            // call and any exception is only logged.
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        } catch (IllegalStateException e) {
            DebugLog.loge(e.getLocalizedMessage());
        }
        super.onDetachedFromWindow();
    }

    private void loadSettings() {
        // The lock row reads PreferenceHelper, while the clear-notification row reads AppSettings,
        // so the two rows use different stores.
        itemOwnLock.setChecked(PreferenceHelper.isPlayLockscreen(context));
        itemClearNotification.setChecked(AppSettings.getInstance(context).isClearNotificationWhenQuit());
        String intervalSummary = AppSettings.getInstance(context).getAddedIntervalSummary(context);
        itemTrackLimit.setSubTitle(intervalSummary);
    }

    @OnClick({R.id.rl_lock_screen,
            R.id.rl_xiaomi_perms,
            R.id.rl_clear_notification_when_quit,
            R.id.rl_track_limit})
    public void onClickedView(View v) {
        int id = v.getId();
        if (id == R.id.rl_lock_screen) {
            // Each toggle passes the inverse of the row's current check state, so the visible
            // state decides the direction and not the stored value.
            setOverlayLockEnabled(!itemOwnLock.isChecked());
        } else if (id == R.id.rl_xiaomi_perms) {
            BatteryPermission.openSettings(context);
        } else if (id == R.id.rl_clear_notification_when_quit) {
            setClearNotificationEnabled(!itemClearNotification.isChecked());
        } else if (id == R.id.rl_track_limit) {
            showTrackLimitPicker();
        }
    }

    /**
     * When turning on without overlay permission, the row stays unchecked and the preference is
     * left unchanged until a later recheck. When permission is present, the row is checked, the
     * value is stored, the event is logged and the screen receiver is registered. On Xiaomi
     * devices, battery permission is also requested if it is missing, and the battery row is
     * shown. Turning off reverses each of these steps and hides the battery row.
     */
    public void setOverlayLockEnabled(boolean on) {
        if (on) {
            if (!OverlayPermission.getInstance().hasPermission(getContext())) {
                itemOwnLock.setChecked(false);
                showOverlayPermissionDialog();
            } else {
                itemOwnLock.setChecked(true);
                PreferenceHelper.setPlayLockscreen(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_other_lock_screen_enable");
                // Register and unregister both use the application context, so the pair refers to
                // the same context whichever activity hosts the view.
                LockScreenManager.registerScreenReceiver(context.getApplicationContext());
                if (BatteryPermission.isXiaomi()) {
                    if (!BatteryPermission.isGranted(context)) {
                        BatteryPermission.requestPermission(context);
                    }
                    rlXiaomiPerm.setVisibility(VISIBLE);
                }
            }
        } else {
            itemOwnLock.setChecked(false);
            rlXiaomiPerm.setVisibility(GONE);
            PreferenceHelper.setPlayLockscreen(context, false);
            FirebaseEventTracker.logExtraValueEvent("settings_function", "st_other_lock_screen_disable");
            LockScreenManager.unregisterScreenReceiver(context.getApplicationContext());
        }
    }

    public void showTrackLimitPicker() {
        // A new helper is created on each click, and its listener writes the newly chosen summary
        // into the row subtitle.
        SmartPlayListTracking helper = new SmartPlayListTracking(getBaseActivity());
        helper.setTrackLimitListener(this::updateTrackLimitSubtitle);
        helper.createTrackLimitDialog();
    }

    public void setClearNotificationEnabled(boolean on) {
        if (on) {
            // The value is written and the event logged only when the stored value actually
            // changes, so repeated calls with the same value log nothing.
            if (!AppSettings.getInstance(context).isClearNotificationWhenQuit()) {
                AppSettings.getInstance(context).setClearNotificationWhenQuit(true);
                itemClearNotification.setChecked(true);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_other_clear_notify_enable");
            }
        } else {
            if (AppSettings.getInstance(context).isClearNotificationWhenQuit()) {
                AppSettings.getInstance(context).setClearNotificationWhenQuit(false);
                itemClearNotification.setChecked(false);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_other_clear_notify_disable");
            }
        }
    }

    public void showOverlayPermissionDialog() {
        try {
            // This guard and the one in showOverlayErrorDialog share overlayDialog, so only one of
            // the two dialogs can be shown at a time.
            if (overlayDialog != null && overlayDialog.isShowing()) {
                return;
            }
            overlayDialog = new MaterialDialog.Builder(context)
                    .cancelable(false)
                    .title(R.string.title_request_overlay_permission)
                    .content(R.string.content_request_overlay_permission)
                    .negativeText(R.string.action_cancel)
                    .onNegative((dialog, which) -> cancelOverlayDialog(dialog, which))
                    .positiveText(R.string.action_allow)
                    .onPositive((dialog, which) -> onOverlayAllowClicked(dialog, which))
                    .build();
            overlayDialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-check the overlay permission after coming back from the system settings screen
        if (awaitingSettingsReturn) {
            awaitingSettingsReturn = false;
            if (BatteryPermission.isXiaomi()) {
                // On Xiaomi devices the recheck is posted 1000 ms later instead of running at
                // once. It can therefore run after the view has detached.
                new Handler().postDelayed(this::recheckOverlayPermission, 1000);
            } else {
                recheckOverlayLock();
            }
        }

        // The battery row is shown again on resume whenever lock screen is stored as on. Only
        // setOverlayLockEnabled(false) hides it.
        if (BatteryPermission.isXiaomi() && PreferenceHelper.isPlayLockscreen(context)) {
            rlXiaomiPerm.setVisibility(VISIBLE);
        }
    }

    private void onOverlayAllowClicked(MaterialDialog dialog1, DialogAction which) {
        // Where overlay permission cannot be requested, an error dialog offers the general system
        // settings instead. This dialog is cancelled first, on both paths, so that the error
        // dialog's guard does not find it still showing.
        dialog1.cancel();
        if (!OverlayPermission.getInstance().isSupported()) {
            showOverlayErrorDialog();
        } else {
            OverlayPermission.getInstance().requestPermission(getContext());
            // The flag is set after the request starts.
            awaitingSettingsReturn = true;
        }
    }

    /**
     * Negative handler for the permission dialog. It matches cancelOverlayDialogNegative, which
     * serves the error dialog.
     */
    private static void cancelOverlayDialog(MaterialDialog dialog, DialogAction which) {
        dialog.cancel();
    }

    private static void cancelOverlayDialogNegative(MaterialDialog dialog, DialogAction which) {
        dialog.cancel();
    }

    /**
     * Shown when overlay permission cannot be requested. Its positive button opens the general
     * system settings instead.
     */
    private void showOverlayErrorDialog() {
        try {
            if (overlayDialog != null && overlayDialog.isShowing()) {
                return;
            }
            overlayDialog = new MaterialDialog.Builder(getContext())
                    .cancelable(false)
                    .title(R.string.title_request_overlay_permission)
                    .content(R.string.msg_error_device_not_support_overlay_permission)
                    .negativeText(R.string.action_cancel)
                    .onNegative((dialog, which) -> cancelOverlayDialogNegative(dialog, which))
                    .positiveText(R.string.action_allow)
                    .onPositive((dialog, which) -> openSystemSettings(dialog, which))
                    .build();
            overlayDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void openSystemSettings(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
        dialog.cancel();
        // Setting the flag here as well means onResume also rechecks overlay permission after the
        // user comes back from the general settings.
        awaitingSettingsReturn = true;
    }

    private void recheckOverlayPermission() {
        recheckOverlayLock();
    }

    private void recheckOverlayLock() {
        // After detach, ButterKnife has nulled itemOwnLock, so a delayed recheck returns here.
        if (itemOwnLock == null || context == null) return;
        // If permission was denied, the disable path runs, which stores false and unregisters the
        // receiver, and then the toast explains why. If it was granted, the full enable path runs.
        if (!OverlayPermission.getInstance().hasPermission(getContext())) {
            setOverlayLockEnabled(false);
            UtilsLib.showToast(getContext(), context.getString(R.string.str_msg_overlay_permission_denied));
        } else {
            setOverlayLockEnabled(true);
        }
    }

    /**
     * Listener target for the track-limit dialog. It shows the new summary that the dialog
     * reports.
     */
    private void updateTrackLimitSubtitle(String newSubTitle) {
        itemTrackLimit.setSubTitle(newSubTitle);
    }
}
