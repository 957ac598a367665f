/*
 * Connects PlayerThemeManagerActivity's annotated fields to views in the given root and routes
 * taps on ivSave to onClickSave. The constructor fills every field and fails at once if a required
 * view is absent or of the wrong type. unbind reverses this and may run only once.
 */
package com.obralix.music.ui.player.player_theme_manager;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class PlayerThemeManagerActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PlayerThemeManagerActivity target;

    private View ivSaveView;

    public PlayerThemeManagerActivity_ViewBinding(final PlayerThemeManagerActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        // One lookup serves both the field and the click handler, so the error text names both.
        view = Utils.findRequiredView(source, R.id.ivSave, "field 'ivSave' and method 'onClickSave'");
        target.ivSave = Utils.castView(view, R.id.ivSave, "field 'ivSave'", AppCompatImageView.class);
        ivSaveView = view;
        // The debouncing listener drops rapid repeat taps, so onClickSave does not run twice
        // before the activity finishes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSave();
            }
        });
        target.frBottomNativeAds = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAds'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        PlayerThemeManagerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.viewPager = null;
        target.ivSave = null;
        target.frBottomNativeAds = null;

        // Detaching the listener drops the anonymous class's captured reference to the activity.
        ivSaveView.setOnClickListener(null);
        ivSaveView = null;

        super.unbind();
    }
}
