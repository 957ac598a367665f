/*
 * Runs the "other settings" screen, which holds a lock-screen switch, a switch for clearing the
 * notification on quit, and the recently-added playlist time limit. Turning the lock screen on
 * needs the overlay permission. If it is missing, a dialog sends the user either to the system
 * permission request or to the general Settings screen, and awaitingOverlayResult is set to true.
 * The next onResume consumes that flag and checks the permission again. It waits 1000 ms first
 * when BatteryPermission.isXiaomiDevice() is true. Views are bound by ButterKnife in onCreateView
 * and unbound in onDestroyView, so bound fields are null outside that window.
 */
package com.obralix.music.ui.settings.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import overlay.OverlayPermission;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import adsmanager.AdManager;

import settings.AppSettings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import ads.FirebaseEventTracker;
import app.lockscreen.LockScreenManager;
import app.util.FeatureGate;
import permission.BatteryPermission;

public class OtherSettingFragment extends BaseFragment {

    /**
     * Filled with a native ad on each onResume, but only when FeatureGate allows it.
     */
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAd;

    @BindView(R.id.sw_own_lock)
    SwitchCompat swOwnLock;

    @BindView(R.id.sw_clear_notify)
    SwitchCompat swClearNotification;

    @BindView(R.id.rl_xiaomi_perms)
    ViewGroup rlXiaomiPerm;

    @BindView(R.id.tv_track_limit)
    TextView tvTrackLimit;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    private Unbinder unbinder;
    private Context context;
    /**
     * Shared by both permission dialogs: the isShowing guard in each builder keeps either dialog
     * from opening while the other is still on screen.
     */
    private MaterialDialog overlayDialog;
    /**
     * Set to true only when the user is sent out of the app to grant the permission. onResume
     * clears it on the first resume that follows, so the permission is checked again only once per
     * trip.
     */
    private boolean awaitingOverlayResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once for the preference and AppSettings calls, while the permission checks and
        // toasts read getContext() at call time.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_setting, container, false);
        // Binding must happen here, before onViewCreated, because loadSettings and setupToolbar
        // read the bound views.
        unbinder = ButterKnife.bind(this, view);
        getBaseActivity().updateTheme(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // After unbind the bound fields are null, which is why verifyOverlayPermission tests
        // swOwnLock before using it.
        if (unbinder != null) unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the check, so a later resume that did not come back from a
        // permission screen does not check again.
        if (awaitingOverlayResult) {
            awaitingOverlayResult = false;
            if (BatteryPermission.isXiaomiDevice()) {
                // recheckOverlayPermission runs after a 1000 ms delay on this branch, and right
                // away on every other device.
                new Handler().postDelayed(this::recheckOverlayPermission, 1000);
            } else {
                verifyOverlayPermission();
            }
        }

        if (FeatureGate.isFeatureAvailable(getContext())) {
            AdManager.getInstance().showNativeAd(frBottomNativeAd);
        }

        // The panel is only ever made visible here. It is hidden when setOwnLockEnabled(false)
        // runs.
        if (BatteryPermission.isXiaomiDevice() && PreferenceHelper.isPlayLockscreen(context)) {
            rlXiaomiPerm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the stored values into the switches and the summary text before the toolbar is
        // wired.
        loadSettings();
        setupToolbar();
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "setting_other");
    }

    @OnClick({R.id.rl_lock_screen, R.id.rl_track_limit, R.id.rl_clear_notification_when_quit, R.id.rl_xiaomi_perms})
    public void onClickedView(View view) {
        // Each switch row flips the current switch state. For example, tapping the lock row while
        // its switch is off calls setOwnLockEnabled(true), and the switch stays off if the
        // permission is still missing.
        switch (view.getId()) {
            case R.id.rl_lock_screen:
                setOwnLockEnabled(!swOwnLock.isChecked());
                break;
            case R.id.rl_xiaomi_perms:
                BatteryPermission.openPermissionScreen(context);
                break;
            case R.id.rl_track_limit:
                showTrackLimitDialog();
                break;
            case R.id.rl_clear_notification_when_quit:
                setClearNotificationEnabled(!swClearNotification.isChecked());
                break;
            default:
                break;
        }
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    private void onNavigationClicked(View view) {
        getBaseActivity().onBackPressed();
    }

    private void loadSettings() {
        // The lock-screen flag lives in PreferenceHelper, while the notification flag and the
        // interval summary come from AppSettings.
        swOwnLock.setChecked(PreferenceHelper.isPlayLockscreen(context));
        swClearNotification.setChecked(AppSettings.getInstance(context).isClearNotificationWhenQuit());
        String trackLimitTime = AppSettings.getInstance(context).getAddedIntervalSummary(context);
        tvTrackLimit.setText(trackLimitTime);
    }

    public void showOverlayPermissionDialog() {
        try {
            // Returns early if a permission dialog is already showing, so repeated taps do not
            // stack dialogs.
            if (overlayDialog != null && overlayDialog.isShowing()) return;
            // Not cancelable, so only the two buttons close it. Any exception while building or
            // showing it is ignored, and the switch stays off.
            overlayDialog = new MaterialDialog.Builder(context)
                    .cancelable(false)
                    .title(R.string.title_request_overlay_permission)
                    .content(R.string.content_request_overlay_permission)
                    .negativeText(R.string.action_cancel)
                    .onNegative(OtherSettingFragment::cancelOverlayDialog)
                    .positiveText(R.string.action_allow)
                    .onPositive(this::requestOverlayPermission)
                    .build();
            overlayDialog.show();
        } catch (Exception ignore) {
        }
    }

    /**
     * Called once the user returns from a permission screen. A denial turns the feature fully off
     * and shows a toast. A grant goes back through setOwnLockEnabled(true), which now passes its
     * permission test.
     */
    private void verifyOverlayPermission() {
        if (swOwnLock != null) {
            if (!OverlayPermission.getInstance().hasPermission(getContext())) {
                setOwnLockEnabled(false);
                UtilsLib.showToast(getContext(), getString(R.string.str_msg_overlay_permission_denied));
            } else {
                setOwnLockEnabled(true);
            }
        }
    }

    /**
     * The switch is checked only after the permission is confirmed. Enabling saves true, logs an
     * event and registers the screen receiver. Disabling always saves false, hides the extra panel
     * and unregisters the receiver, even if the feature was already off.
     */
    public void setOwnLockEnabled(boolean enabled) {
        if (enabled) {
            if (!OverlayPermission.getInstance().hasPermission(getContext())) {
                swOwnLock.setChecked(false);
                showOverlayPermissionDialog();
            } else {
                swOwnLock.setChecked(true);
                PreferenceHelper.setPlayLockscreen(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_other_lock_screen_enable");
                // Registers with the application context, which outlives this fragment.
                LockScreenManager.registerScreenReceiver(context.getApplicationContext());
                if (BatteryPermission.isXiaomiDevice()) {
                    // Battery permission is requested only when it is not granted yet. The panel
                    // is shown in both cases so the user can open that screen later.
                    if (!BatteryPermission.isPermissionGranted(context)) {
                        BatteryPermission.requestPermission(context);
                    }
                    rlXiaomiPerm.setVisibility(View.VISIBLE);
                }
            }
        } else {
            swOwnLock.setChecked(false);
            rlXiaomiPerm.setVisibility(View.GONE);
            PreferenceHelper.setPlayLockscreen(context, false);
            FirebaseEventTracker.logExtraValueEvent("settings_function", "st_other_lock_screen_disable");
            LockScreenManager.unregisterScreenReceiver(context.getApplicationContext());
        }
    }

    public void showTrackLimitDialog() {
        // A new helper is made for each dialog. Its listener puts the saved interval summary back
        // into tvTrackLimit.
        SmartPlayListTracking trackLimitDialogHelper = new SmartPlayListTracking(getBaseActivity());
        trackLimitDialogHelper.setTrackLimitListener(this::setTrackLimitText);
        trackLimitDialogHelper.createTrackLimitDialog();
    }

    private static void cancelOverlayDialog(MaterialDialog appDialog, DialogAction dialogAction) {
        appDialog.cancel();
    }

    private void requestOverlayPermission(MaterialDialog appDialog, DialogAction dialogAction) {
        // Cancelled first, so that showOverlaySettingsDialog does not find this dialog still showing.
        appDialog.cancel();
        // When isSettingsAvailable() is false, the fallback dialog is shown instead of the system
        // request, and the flag is left unset.
        if (!OverlayPermission.getInstance().isSettingsAvailable()) {
            showOverlaySettingsDialog();
        } else {
            OverlayPermission.getInstance().requestPermission(getContext());
            // Set after the request so the next onResume checks whether the permission was
            // granted.
            awaitingOverlayResult = true;
        }
    }

    private void setTrackLimitText(String trackLimitText) {
        tvTrackLimit.setText(trackLimitText);
    }

    /**
     * Writes, updates the switch and logs only when the value actually changes. Calling it with
     * the value already stored does nothing.
     */
    public void setClearNotificationEnabled(boolean enabled) {
        if (enabled) {
            if (!AppSettings.getInstance(context).isClearNotificationWhenQuit()) {
                AppSettings.getInstance(context).setClearNotificationWhenQuit(true);
                swClearNotification.setChecked(true);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_other_clear_notify_enable");
            }
        } else {
            if (AppSettings.getInstance(context).isClearNotificationWhenQuit()) {
                AppSettings.getInstance(context).setClearNotificationWhenQuit(false);
                swClearNotification.setChecked(false);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_other_clear_notify_disable");
            }
        }
    }

    /**
     * Same guard and button layout as showOverlayPermissionDialog, but with a different message.
     * Its positive button opens the general Settings screen, and exceptions are logged instead of
     * ignored.
     */
    private void showOverlaySettingsDialog() {
        try {
            if (overlayDialog != null && overlayDialog.isShowing()) return;
            overlayDialog = new MaterialDialog.Builder(getContext())
                    .cancelable(false)
                    .title(R.string.title_request_overlay_permission)
                    .content(R.string.msg_error_device_not_support_overlay_permission)
                    .negativeText(R.string.action_cancel)
                    .onNegative(OtherSettingFragment::cancelSettingsDialog)
                    .positiveText(R.string.action_allow)
                    .onPositive(this::openSettingsScreen)
                    .build();
            overlayDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static void cancelSettingsDialog(MaterialDialog appDialog, DialogAction dialogAction) {
        appDialog.cancel();
    }

    private void openSettingsScreen(MaterialDialog appDialog, DialogAction dialogAction) {
        // Opens the general system Settings screen, not a permission-specific page.
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        startActivity(intent);
        appDialog.cancel();
        // Makes the next onResume check the overlay permission again.
        awaitingOverlayResult = true;
    }

    /**
     * Used as the Runnable for the delayed check posted from onResume.
     */
    private void recheckOverlayPermission() {
        verifyOverlayPermission();
    }
}
