/*
 * Binds FolderDetailsFragment2's toolbar field to the layout's toolbar view and clears it on
 * unbind; the lookup fails if the layout has no toolbar, and a second unbind throws.
 */
package com.obralix.music.ui.folder.details;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class FolderDetailsFragment2_ViewBinding extends BaseFragment_ViewBinding {
    private FolderDetailsFragment2 target;

    public FolderDetailsFragment2_ViewBinding(FolderDetailsFragment2 target, View source) {
        super(target, source);
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        FolderDetailsFragment2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulled before the base binding is released.
        target.toolbar = null;

        super.unbind();
    }
}
