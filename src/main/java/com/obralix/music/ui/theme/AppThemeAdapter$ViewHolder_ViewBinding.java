/*
 * Looks up the theme art image in an AppThemeAdapter item view, and that lookup throws if the id
 * is missing or is not an ImageView. Nothing is stored on the holder, so unbind has nothing to
 * release and reports the bindings as already cleared.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class AppThemeAdapter$ViewHolder_ViewBinding implements Unbinder {
    public AppThemeAdapter$ViewHolder_ViewBinding(AppThemeAdapter$ViewHolder target, View view) {
        ImageView ivItemThemeArt = Utils.findRequiredViewAsType(view, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
