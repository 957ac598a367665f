/*
 * Connects MainActivity's annotated view fields and its loading overlay click handler to the views
 * under a given root, on top of the bindings the base class makes. The constructor throws, naming
 * the field, if a required view is missing or has the wrong type. unbind nulls each field, removes
 * the overlay's click listener and then releases the base bindings. Calling unbind a second time
 * throws.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
    private MainActivity target;

    /**
     * The overlay view is kept so that unbind can remove its click listener.
     */
    private View progressView;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        // Base-class fields are bound first, so the base class finishes its setup before the
        // subclass binds its own fields.
        super(target, source);

        this.target = target;

        target.mainScreen = Utils.findRequiredView(source, R.id.main_screen, "field 'mainScreen'");
        target.frBottomBanner = Utils.findRequiredViewAsType(source, R.id.fr_bottom_banner, "field 'frBottomBanner'", ViewGroup.class);
        target.pagerTab = Utils.findRequiredViewAsType(source, R.id.pager_tab, "field 'pagerTab'", SmartTabLayout.class);
        target.pagerMain = Utils.findRequiredViewAsType(source, R.id.pager_main, "field 'pagerMain'", ViewPager.class);
        target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
        // A single lookup serves both the mProgressLoading field and the click handler, and the
        // error message names both uses.
        View view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClickProgress'");
        target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        progressView = view;
        // The debouncing listener drops clicks that follow too quickly after one already handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fakeClickProgress();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainScreen = null;
        target.frBottomBanner = null;
        target.pagerTab = null;
        target.pagerMain = null;
        target.frPlayerControls = null;
        target.mProgressLoading = null;

        progressView.setOnClickListener(null);
        progressView = null;

        // The base class is unbound last, after this class has cleared its own fields and
        // listener.
        super.unbind();
    }
}
