/*
 * Shows two headset toggles: pause music when a headphone is detached, and autoplay over
 * Bluetooth. onCreate inflates and binds the layout, loads both check states, and then attaches a
 * check-change listener to the headphone item only. The Bluetooth row is driven by setViaBluetooth
 * instead. On Android 12 and above it checks the Bluetooth permissions, requests them through a
 * launcher owned by SettingsFragment2, and reports the outcome to MusicPlayer. setFragment must be
 * called beforehand for that request to be made, and the fragment reference is dropped on detach.
 */
package com.obralix.music.ui.settings.subView;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.PermissionUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.settings.ItemSettingView;
import com.obralix.music.ui.settings.SettingsFragment2;
import com.utility.DebugLog;

import ads.FirebaseEventTracker;
import app.lifecycle.LifecycleView;

public class HeadsetSettingSubView extends LifecycleView {
    @BindView(R.id.rl_via_bluetooth)
    ItemSettingView itemViaBluetooth;
    @BindView(R.id.rl_headphone)
    ItemSettingView itemHeadphone;

    private Unbinder unbinder;

    private Context context;
    private Fragment fragment;

    public HeadsetSettingSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null when no fragment was set or it is not a SettingsFragment2; in that case no
     * permission request can be made.
     */
    private ActivityResultLauncher<String[]> getRequestBluetooth() {
        if (fragment instanceof SettingsFragment2) {
            return ((SettingsFragment2) fragment).permissionLauncher;
        }
        return null;
    }

    /**
     * Compare-then-write, so the analytics event is logged only when the stored value changes.
     */
    private void setPauseMusic(boolean pauseMusic) {
        if (pauseMusic) {
            if (!PreferenceHelper.isHeadphoneDetach(context)) {
                PreferenceHelper.setHeadphoneDetach(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_headset_pause_music_enable");
            }
        } else {
            if (PreferenceHelper.isHeadphoneDetach(context)) {
                PreferenceHelper.setHeadphoneDetach(context, false);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_headset_pause_music_disable");
            }
        }
    }

    private void bindListeners() {
        itemHeadphone.setOnCheckChangeListener((buttonView, isChecked) -> onHeadphoneChecked(buttonView, isChecked));
    }

    /**
     * On Android 12 and above, a stored autoplay value without granted Bluetooth permissions is
     * reset to false, so the item and the preference agree when the screen opens. Runs before
     * bindListeners, so any callback from setChecked here reaches no listener.
     */
    private void initCheckStates() {
        boolean isViaBluetooth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean bluetoothGranted = PermissionUtils.isGranted(MusicPlayer.getBluetoothPermissions());
            if (bluetoothGranted) {
                isViaBluetooth = PreferenceHelper.isAllowAutoplay(context);
            } else {
                if (PreferenceHelper.isAllowAutoplay(context)) {
                    PreferenceHelper.setAllowAutoplay(context, false);
                }
                isViaBluetooth = false;
            }
        } else {
            isViaBluetooth = PreferenceHelper.isAllowAutoplay(context);
        }
        itemViaBluetooth.setChecked(isViaBluetooth);
        itemHeadphone.setChecked(PreferenceHelper.isHeadphoneDetach(context));
    }

    private void onHeadphoneChecked(CompoundButton buttonView, boolean isChecked) {
        setPauseMusic(isChecked);
    }

    /**
     * The headphone row flips its item and leaves saving to the check listener. The Bluetooth row
     * has no check listener, so it calls setViaBluetooth with the opposite of the current state.
     */
    @OnClick({R.id.rl_headphone, R.id.rl_via_bluetooth})
    public void onClickedView(View view) {
        switch (view.getId()) {
            case R.id.rl_headphone:
                itemHeadphone.setChecked(!itemHeadphone.isChecked());
                break;

            case R.id.rl_via_bluetooth:
                setViaBluetooth(!itemViaBluetooth.isChecked());
                break;
        }
    }

    @Override
    public void onCreate() {
        context = getBaseActivity();
        if (context == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.subview_headset_setting, this);
        unbinder = ButterKnife.bind(this, rootView);

        initCheckStates();
        bindListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
            fragment = null;
        } catch (IllegalStateException e) {
            DebugLog.loge(e.getLocalizedMessage());
        }

        super.onDetachedFromWindow();
    }

    /**
     * Public, so it can be driven from outside this view as well as by the row click. When
     * enabling needs permissions that are missing, it launches the request if a launcher exists
     * and returns without checking the item or storing anything. Disabling always writes false,
     * notifies MusicPlayer and logs, even if autoplay was already off.
     */
    public void setViaBluetooth(boolean viaBluetooth) {
        try {
            if (viaBluetooth) {
                // On Android 12 and above, the Bluetooth permissions are required before enabling autoplay
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    boolean bluetoothGranted = PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
                    if (!bluetoothGranted) {
                        if (getRequestBluetooth() != null) {
                            getRequestBluetooth().launch(
                                    new String[]{Manifest.permission.BLUETOOTH_ADMIN,
                                            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT});
                        }
                        return;
                    }
                }

                itemViaBluetooth.setChecked(true);
                if (!PreferenceHelper.isAllowAutoplay(context)) {
                    PreferenceHelper.setAllowAutoplay(context, true);
                    FirebaseEventTracker.logExtraValueEvent("settings_function", "st_headset_auto_play_enable");
                }
                // The service is told on every successful enable, even when autoplay was already
                // stored as true.
                MusicPlayer.onBluetoothPermissionResult(true);
            } else {
                itemViaBluetooth.setChecked(false);
                PreferenceHelper.setAllowAutoplay(context, false);

                MusicPlayer.onBluetoothPermissionResult(false);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_headset_auto_play_disable");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before a Bluetooth enable on Android 12 and above can request permissions;
     * the reference is cleared in onDetachedFromWindow.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
