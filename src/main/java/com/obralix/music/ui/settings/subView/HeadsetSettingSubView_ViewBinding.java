/*
 * Connects HeadsetSettingSubView to its layout: ButterKnife.bind constructs it with the root view.
 * It assigns the Bluetooth and headphone rows to the target's fields and routes clicks on both
 * rows to onClickedView through debouncing listeners. unbind undoes this once; a second call
 * throws IllegalStateException.
 */
package com.obralix.music.ui.settings.subView;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.settings.ItemSettingView;

public class HeadsetSettingSubView_ViewBinding implements Unbinder {
    private HeadsetSettingSubView target;

    private View viewViaBluetooth;
    private View viewHeadphone;

    public HeadsetSettingSubView_ViewBinding(HeadsetSettingSubView target, View source) {
        this.target = target;

        View view;

        // findRequiredView and castView fail with the given description if the id is missing or
        // the view is not an ItemSettingView.
        view = Utils.findRequiredView(source, R.id.rl_via_bluetooth, "field 'itemViaBluetooth' and method 'onClickedView'");
        target.itemViaBluetooth = Utils.castView(view, R.id.rl_via_bluetooth, "field 'itemViaBluetooth'", ItemSettingView.class);
        viewViaBluetooth = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });


        view = Utils.findRequiredView(source, R.id.rl_headphone, "field 'itemHeadphone' and method 'onClickedView'");
        target.itemHeadphone = Utils.castView(view, R.id.rl_headphone, "field 'itemHeadphone'", ItemSettingView.class);
        viewHeadphone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });

    }

    @Override
    public void unbind() {
        HeadsetSettingSubView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the rest, so a repeated unbind hits the check above.
        this.target = null;

        target.itemViaBluetooth = null;
        target.itemHeadphone = null;

        // Removing the listeners stops late clicks from reaching the detached subview.
        viewViaBluetooth.setOnClickListener(null);
        viewViaBluetooth = null;
        viewHeadphone.setOnClickListener(null);
        viewHeadphone = null;
    }
}
