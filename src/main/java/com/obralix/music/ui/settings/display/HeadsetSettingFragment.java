/*
 * Shows headset settings: Bluetooth autoplay and pausing music when headphones are unplugged. The
 * headphone switch works like a normal switch, with its listener saving the preference. The
 * Bluetooth switch has no listener and is set only in code, because turning it on may first need a
 * runtime permission request on Android 12 and later. That path runs from a row tap to
 * setBluetoothAutoPlay, to the permission launcher if needed, and back through
 * onPermissionsResult, which retries the enable once every permission is granted.
 */
package com.obralix.music.ui.settings.display;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ads.FirebaseEventTracker;

import adsmanager.AdManager;

import app.util.FeatureGate;

import com.blankj.utilcode.util.PermissionUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

public class HeadsetSettingFragment extends BaseFragment {

    @BindView(R.id.toolbar)                        Toolbar        toolbar;
    @BindView(R.id.sw_via_bluetooth)               SwitchCompat   swViaBluetooth;
    @BindView(R.id.sw_headphone)                   SwitchCompat   swHeadphone;
    @BindView(R.id.fr_ad_top_container)            ViewGroup      frAdTopContainer;
    @BindView(R.id.fr_bottom_native_ads)           ViewGroup frBottomNativeAd;

    private Unbinder unbinder;
    /**
     * Captured in onCreate, once the fragment is attached; preference reads and writes use it.
     */
    private Context  context;

    /**
     * On Android 12 and later, autoplay shows as on only when the Bluetooth permissions are
     * granted; if they are missing, a stored true is overwritten with false. Example: a true
     * preference with the permission revoked gives a stored false and an unchecked switch, and it
     * stays false after the permission is granted again.
     */
    private void loadSwitchStates() {
        boolean allowAutoplay = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            allowAutoplay = PermissionUtils.isGranted(MusicPlayer.getBluetoothPermissions());
            if (!allowAutoplay) {
                if (PreferenceHelper.isAllowAutoplay(context)) {
                    PreferenceHelper.setAllowAutoplay(context, false);
                }
            } else {
                allowAutoplay = PreferenceHelper.isAllowAutoplay(context);
            }
        } else {
            allowAutoplay = PreferenceHelper.isAllowAutoplay(context);
        }

        boolean headphoneDetach = PreferenceHelper.isHeadphoneDetach(context);
        swViaBluetooth.setChecked(allowAutoplay);
        swHeadphone.setChecked(headphoneDetach);
    }

    private void setupListeners() {
        // Binding listeners
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        // Only the headphone switch gets a listener, so setChecked on the Bluetooth switch runs no
        // handler.
        swHeadphone.setOnCheckedChangeListener(this::onHeadphoneToggled);
    }

    private void onNavigationClicked(View v) {
        getBaseActivity().onBackPressed();
    }

    private void onHeadphoneToggled(CompoundButton button, boolean isChecked) {
        setPauseMusicOnHeadset(isChecked);
    }

    /**
     * An empty or all-true map enables autoplay through setBluetoothAutoPlay, which checks the
     * permissions again before enabling. Any false leaves the switch and preference unchanged.
     */
    private void onPermissionsResult(Map<String, Boolean> permissionState) {
        // Accept if all permissions are granted
        for (boolean result : permissionState.values()) {
            if (!result) {
                return; // Stop if any permission is not granted
            }
        }
        setBluetoothAutoPlay(true);
    }

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult during
     * fragment initialization, before the fragment is created; results go to onPermissionsResult.
     */
    ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionsResult);

    /**
     * Enabling on Android 12 and later without the permissions launches a request and returns
     * without touching the switch; the result callback calls back here. Once permitted, the switch
     * is checked, the preference is written and the event logged only if autoplay was off, and
     * MusicPlayer is told true on every enable. Disabling always writes false, notifies
     * MusicPlayer and logs. Any thrown Exception or Error is printed, and the switch stays as it
     * was at that point.
     */
    private void setBluetoothAutoPlay(boolean isChecked) {
        try {
            if (isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    boolean permissionsGranted = PermissionUtils.isGranted(
                            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);

                    if (!permissionsGranted) {
                        String[] permissions = new String[]{
                                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT
                        };
                        permissionLauncher.launch(permissions);
                        return;
                    }
                }
                swViaBluetooth.setChecked(true);
                if (!PreferenceHelper.isAllowAutoplay(context)) {
                    PreferenceHelper.setAllowAutoplay(context, true);
                    FirebaseEventTracker.logExtraValueEvent("settings_function",
                            "st_headset_auto_play_enable");
                }
                MusicPlayer.onBluetoothPermissionResult(true);
            } else {
                swViaBluetooth.setChecked(false);
                PreferenceHelper.setAllowAutoplay(context, false);
                MusicPlayer.onBluetoothPermissionResult(false);
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_headset_auto_play_disable");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes and logs only when the stored value differs from the requested one, so repeated
     * same-state calls do nothing.
     */
    private void setPauseMusicOnHeadset(boolean isChecked) {
        if (isChecked) {
            if (!PreferenceHelper.isHeadphoneDetach(context)) {
                PreferenceHelper.setHeadphoneDetach(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_headset_pause_music_enable");
            }

        } else {
            if (PreferenceHelper.isHeadphoneDetach(context)) {
                PreferenceHelper.setHeadphoneDetach(context, false);
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_headset_pause_music_disable");
            }
        }
    }

    @OnClick({
            R.id.rl_via_bluetooth,
            R.id.rl_headphone
    })
    public void onClickedView(View v) {
        // The Bluetooth row asks for the opposite of the switch's current state through
        // setBluetoothAutoPlay, so the permission flow runs. The headphone row flips its switch
        // and lets the listener save.
        switch (v.getId()) {
            case R.id.rl_via_bluetooth:
                setBluetoothAutoPlay(!swViaBluetooth.isChecked());
                break;
            case R.id.rl_headphone:
                swHeadphone.setChecked(!swHeadphone.isChecked());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_headset_setting, container, false);
        this.unbinder = ButterKnife.bind(this, v);
        getBaseActivity().updateTheme(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Unlike the display screen, there is no getView check here; unbind throws if the bindings
        // were already cleared.
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FeatureGate.isFeatureAvailable(getContext())) {
            // Requests the bottom native ad on every resume, when FeatureGate allows.
            AdManager.getInstance().showBottomNativeAd(frBottomNativeAd);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Switch states are set before listeners attach, so loading runs no handler.
        loadSwitchStates();
        setupListeners();
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "setting_headset");
    }
}
