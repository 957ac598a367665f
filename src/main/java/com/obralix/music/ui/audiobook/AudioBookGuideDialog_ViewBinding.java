/*
 * Connects the guide dialog's cancel text view to its field and to its onCancel handler. It uses
 * ButterKnife's debouncing click listener, which drops rapid repeat clicks. The view is kept so
 * unbind can detach that listener and clear the field.
 */
package com.obralix.music.ui.audiobook;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class AudioBookGuideDialog_ViewBinding implements Unbinder {
    private AudioBookGuideDialog target;

    /**
     * Cancel view that carries the click listener; held only so unbind can remove it.
     */
    private View view;

    public AudioBookGuideDialog_ViewBinding(AudioBookGuideDialog sources, View targets) {
        this.target = sources;
        // A single lookup serves both the field and the click handler, so the id must exist in the
        // dialog layout.
        View view2 = Utils.findRequiredView(targets, R.id.tv_cancel, "field 'tvCancel' and method 'onCancel'");
        sources.tvCancel = Utils.castView(view2, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        this.view = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View p0) {
                sources.onCancel(p0);
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        AudioBookGuideDialog sources = this.target;
        if (sources != null) {
            this.target = null;
            sources.tvCancel = null;
            // The listener is removed from the view so it stops reaching the dialog after
            // unbinding. A second unbind call throws instead.
            this.view.setOnClickListener(null);
            this.view = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
