/*
 * Gives a theme list row's view holder its two views: the constructor looks up the image and the
 * checkbox by id in the row view, and unbind clears both fields again.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ThemeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ThemeAdapter.ViewHolder target;

  public ThemeAdapter$ViewHolder_ViewBinding(ThemeAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemThemeArt = Utils.findRequiredViewAsType(source, R.id.iv_item_theme_art, "field 'ivItemThemeArt'", ImageView.class);
    target.rbSelected = Utils.findRequiredViewAsType(source, R.id.rbSelected, "field 'rbSelected'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ThemeAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemThemeArt = null;
    target.rbSelected = null;
  }
}
