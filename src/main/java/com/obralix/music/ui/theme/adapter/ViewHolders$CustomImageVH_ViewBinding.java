/*
 * Fills the custom image holder's four view fields from the inflated row by id, and clears them
 * again on unbind. ButterKnife.bind in the holder finds this class by the holder's class name plus
 * the _ViewBinding suffix.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ViewHolders$CustomImageVH_ViewBinding implements Unbinder {
    private ViewHolders$CustomImageVH target;

    public ViewHolders$CustomImageVH_ViewBinding(ViewHolders$CustomImageVH target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when the view is missing or of another
        // type, so the layout must contain all four ids.
        target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
        target.imgAdd = Utils.findRequiredViewAsType(source, R.id.ivAddIcon, "field 'imgAdd'", ImageView.class);
        target.imgEdit = Utils.findRequiredViewAsType(source, R.id.ivEditIcon, "field 'imgEdit'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The local copy lets the field be nulled first; a second unbind finds null and throws.
        ViewHolders$CustomImageVH target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.ivItemThemeArt = null;
            target.rbSelected = null;
            target.imgAdd = null;
            target.imgEdit = null;
        }
    }
}
