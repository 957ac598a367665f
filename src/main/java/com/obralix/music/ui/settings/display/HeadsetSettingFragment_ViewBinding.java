/*
 * Connects HeadsetSettingFragment to its layout. Required views are looked up by id into the
 * fragment's fields, and the two rows get debounced click listeners that forward to onClickedView.
 * unbind clears those fields and listeners and throws if called a second time.
 */
package com.obralix.music.ui.settings.display;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class HeadsetSettingFragment_ViewBinding extends BaseFragment_ViewBinding {
    private HeadsetSettingFragment target;

    private View viewViaBluetooth;
    private View viewHeadphone;

    public HeadsetSettingFragment_ViewBinding(final HeadsetSettingFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has a different type, so layout
        // errors surface at bind time.
        target.swViaBluetooth = Utils.findRequiredViewAsType(source, R.id.sw_via_bluetooth, "field 'swViaBluetooth'", SwitchCompat.class);
        target.swHeadphone = Utils.findRequiredViewAsType(source, R.id.sw_headphone, "field 'swHeadphone'", SwitchCompat.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
        target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.rl_via_bluetooth, "method 'onClickedView'");
        viewViaBluetooth = view;
        // The debouncing listener ignores clicks until the main thread resets it, so a quick
        // double tap sends one request through setBluetoothAutoPlay.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_headphone, "method 'onClickedView'");
        viewHeadphone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // target doubles as the bound flag: it is cleared first, so a second call throws.
        HeadsetSettingFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.swViaBluetooth = null;
        target.swHeadphone = null;
        target.toolbar = null;
        target.frAdTopContainer = null;
        target.frBottomNativeAd = null;

        // Detaching the listeners stops taps from reaching a fragment whose view fields are now
        // null.
        viewViaBluetooth.setOnClickListener(null);
        viewViaBluetooth = null;
        viewHeadphone.setOnClickListener(null);
        viewHeadphone = null;

        super.unbind();
    }
}
