/*
 * Connects DisplaySettingFragment to its layout. The constructor looks up each required view by
 * id, assigns the fragment's bound fields, and gives each settings row a click listener that
 * forwards to onClickedView. unbind reverses this by nulling the fragment's fields and the row
 * listeners, and it can run only once.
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

public class DisplaySettingFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Cleared by unbind and used as the marker that bindings are already gone.
     */
    private DisplaySettingFragment target;

    /**
     * Kept only so unbind can detach the click listeners from these rows.
     */
    private View viewSortTab;
    private View viewHideDivider;
    private View viewOpenPlayer;
    private View viewRememberPosition;

    public DisplaySettingFragment_ViewBinding(final DisplaySettingFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type, so a layout missing any of these views fails at bind time.
        target.swHideDivLine = Utils.findRequiredViewAsType(source, R.id.sw_hide_divider, "field 'swHideDivLine'", SwitchCompat.class);
        target.swOpenPlayer = Utils.findRequiredViewAsType(source, R.id.sw_open_player, "field 'swOpenPlayer'", SwitchCompat.class);
        target.swRememberTab = Utils.findRequiredViewAsType(source, R.id.sw_remember_position, "field 'swRememberTab'", SwitchCompat.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
        target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.rl_sort_tab, "method 'onClickedView'");
        viewSortTab = view;
        // DebouncingOnClickListener drops further clicks until the main thread resets it, so a
        // fast double tap on a row does not toggle its switch twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_hide_divider, "method 'onClickedView'");
        viewHideDivider = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_open_player, "method 'onClickedView'");
        viewOpenPlayer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_remember_position, "method 'onClickedView'");
        viewRememberPosition = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads, then clears, target, so a second call finds null and throws
        // IllegalStateException.
        DisplaySettingFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.swHideDivLine = null;
        target.swOpenPlayer = null;
        target.swRememberTab = null;
        target.toolbar = null;
        target.frAdTopContainer = null;
        target.frBottomNativeAd = null;

        // Removing the listeners stops the rows from calling into a fragment whose view fields are
        // now null.
        viewSortTab.setOnClickListener(null);
        viewSortTab = null;
        viewHideDivider.setOnClickListener(null);
        viewHideDivider = null;
        viewOpenPlayer.setOnClickListener(null);
        viewOpenPlayer = null;
        viewRememberPosition.setOnClickListener(null);
        viewRememberPosition = null;

        super.unbind();
    }
}
