/*
 * Assigns PreviewPlayerThemeFragment's ivSelected, ivPreview and layoutPremium from the inflated
 * item view and sends taps on ivPreview to onClickLayoutContent. A missing or mistyped view fails
 * in the constructor. unbind clears the fields and the listener, and throws if it is called twice.
 */
package com.obralix.music.ui.player.player_theme_manager;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class PreviewPlayerThemeFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PreviewPlayerThemeFragment target;

    private View ivPreviewView;

    public PreviewPlayerThemeFragment_ViewBinding(final PreviewPlayerThemeFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.ivSelected = Utils.findRequiredViewAsType(source, R.id.ivSelected, "field 'ivSelected'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.ivPreview, "field 'ivPreview' and method 'onClickLayoutContent'");
        target.ivPreview = Utils.castView(view, R.id.ivPreview, "field 'ivPreview'", AppCompatImageView.class);
        ivPreviewView = view;
        // Debouncing drops rapid repeat taps, so one tap cannot open the upgrade dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutContent();
            }
        });
        // layoutPremium is bound as a plain View, since only its visibility is changed.
        target.layoutPremium = Utils.findRequiredView(source, R.id.layoutPremium, "field 'layoutPremium'");
    }

    @Override
    public void unbind() {
        PreviewPlayerThemeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivSelected = null;
        target.ivPreview = null;
        target.layoutPremium = null;

        // Clearing the listener releases the fragment captured by the anonymous class.
        ivPreviewView.setOnClickListener(null);
        ivPreviewView = null;

        super.unbind();
    }
}
