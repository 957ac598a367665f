/*
 * Fills a switcher row holder's icon, icon wrapper, label and radio button from the row view, and
 * nulls all four on unbind so the holder drops its references to that row. A missing id or a view
 * of the wrong class throws during the constructor.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class CommonBottomMenuAdapter$ItemSwitcherViewHolder_ViewBinding implements Unbinder {
  private CommonBottomMenuAdapter.ItemSwitcherViewHolder target;

  public CommonBottomMenuAdapter$ItemSwitcherViewHolder_ViewBinding(
      CommonBottomMenuAdapter.ItemSwitcherViewHolder target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    // The wrapper is looked up as a plain View because the holder only changes its visibility.
    target.layoutWrapIcon = Utils.findRequiredView(source, R.id.layout_wrap_icon, "field 'layoutWrapIcon'");
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.rdOption = Utils.findRequiredViewAsType(source, R.id.rd_option, "field 'rdOption'", RadioButton.class);
  }

  @Override
  public void unbind() {
    CommonBottomMenuAdapter.ItemSwitcherViewHolder target = this.target;
    // Clearing target first makes any repeat unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.layoutWrapIcon = null;
    target.tvLabel = null;
    target.rdOption = null;
  }
}
