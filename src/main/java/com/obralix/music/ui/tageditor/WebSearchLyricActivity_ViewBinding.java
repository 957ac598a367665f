/*
 * Binds the activity's toolbar back button to onToolbarBackClicked through a debouncing click
 * listener, and keeps the view so that unbind can detach it. unbind throws if called a second
 * time, clears the listener and then releases the base binding.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class WebSearchLyricActivity_ViewBinding extends BaseActivity_ViewBinding {
    private WebSearchLyricActivity target;

    private View viewToolbarBack;

    public WebSearchLyricActivity_ViewBinding(final WebSearchLyricActivity target, View source) {
        super(target, source);
        this.target = target;

        // Required lookup: binding fails if the layout has no view with this id.
        View view = Utils.findRequiredView(source, R.id.bt_toolbar_back, "method 'onToolbarBackClicked'");
        this.viewToolbarBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onToolbarBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        WebSearchLyricActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        viewToolbarBack.setOnClickListener(null);
        viewToolbarBack = null;
        super.unbind();
    }
}
