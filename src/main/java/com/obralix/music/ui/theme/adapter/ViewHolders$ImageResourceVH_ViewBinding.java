/*
 * Looks up the packaged-image row's art view and check mark by id when ButterKnife.bind runs in
 * that holder, and nulls both on unbind. Each lookup throws if the layout lacks the id or holds a
 * different view type.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ViewHolders$ImageResourceVH_ViewBinding implements Unbinder {
    private ViewHolders$ImageResourceVH target;

    public ViewHolders$ImageResourceVH_ViewBinding(ViewHolders$ImageResourceVH target, View source) {
        this.target = target;

        target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ViewHolders$ImageResourceVH target = this.target;
        if (target == null) {
            // The target is cleared on the first unbind, so calling unbind twice reaches this
            // branch.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.ivItemThemeArt = null;
            target.rbSelected = null;
        }
    }
}
