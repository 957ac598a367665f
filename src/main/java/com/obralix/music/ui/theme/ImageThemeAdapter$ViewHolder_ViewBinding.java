/*
 * Binds the art image and the selection checkbox of an ImageThemeAdapter row to its holder's
 * fields, and clears them again on unbind.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ImageThemeAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound; it is null after unbind.
     */
    private ImageThemeAdapter.ViewHolder target;

    public ImageThemeAdapter$ViewHolder_ViewBinding(ImageThemeAdapter.ViewHolder target, View view) {
        this.target = target;

        // Both lookups throw if the id is missing from the row or the view belongs to another
        // class.
        target.ivItemThemeArt = Utils.findRequiredViewAsType(view, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        target.rbSelected = Utils.findRequiredViewAsType(view, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ImageThemeAdapter.ViewHolder target = this.target;
        // Only the first unbind succeeds; later calls throw because target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemThemeArt = null;
        target.rbSelected = null;
    }
}
