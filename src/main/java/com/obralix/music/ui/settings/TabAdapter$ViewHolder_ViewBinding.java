/*
 * Binds the three views of a tab row holder to their layout ids when constructed, and clears them
 * again on unbind. The holder is kept so that unbind can null the same fields, and a second unbind
 * throws because that reference is already gone.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class TabAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TabAdapter.ViewHolder target;

  public TabAdapter$ViewHolder_ViewBinding(TabAdapter.ViewHolder target, View source) {
    this.target = target;

    // A required lookup fails when the row layout lacks this id or the view has another type, so
    // the layout must contain all three views.
    target.checkBoxTab = Utils.findRequiredViewAsType(source, R.id.checkbox_tab, "field 'checkBoxTab'", CheckBox.class);
    target.tvTabName = Utils.findRequiredViewAsType(source, R.id.tv_tab_name, "field 'tvTabName'", TextView.class);
    target.ivDrag = Utils.findRequiredViewAsType(source, R.id.iv_item_drag, "field 'ivDrag'", ImageView.class);
  }

  @Override
  public void unbind() {
    TabAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBoxTab = null;
    target.tvTabName = null;
    target.ivDrag = null;
  }
}
