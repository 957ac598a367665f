/*
 * Fills the color row's art view and check mark by id when ButterKnife.bind runs in ThemeVH, and
 * nulls both on unbind. A missing id or a mismatched view type makes the lookup throw, and a
 * second unbind throws because the target has already been cleared.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ViewHolders$ThemeVH_ViewBinding implements Unbinder {
    private ViewHolders$ThemeVH target;

    public ViewHolders$ThemeVH_ViewBinding(ViewHolders$ThemeVH target, View source) {
        this.target = target;

        target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ViewHolders$ThemeVH target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.ivItemThemeArt = null;
            target.rbSelected = null;
        }
    }
}
