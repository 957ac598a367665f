/*
 * Fills the divider view of a line row holder from its row view and clears it on unbind. The
 * lookup throws at construction if the row has no view_line.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class CommonBottomMenuAdapter$ItemLineViewHolder_ViewBinding implements Unbinder {
  private CommonBottomMenuAdapter.ItemLineViewHolder target;

  public CommonBottomMenuAdapter$ItemLineViewHolder_ViewBinding(
      CommonBottomMenuAdapter.ItemLineViewHolder target, View source) {
    this.target = target;

    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
  }

  @Override
  public void unbind() {
    CommonBottomMenuAdapter.ItemLineViewHolder target = this.target;
    // Because target is nulled first, a second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewLine = null;
  }
}
