/*
 * Fills a plain option row holder's icon and label from its row view using class-checked lookups,
 * and clears both on unbind. A missing id or a wrong view type throws in the constructor.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class CommonBottomMenuAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private CommonBottomMenuAdapter.ItemViewHolder target;

  public CommonBottomMenuAdapter$ItemViewHolder_ViewBinding(CommonBottomMenuAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonBottomMenuAdapter.ItemViewHolder target = this.target;
    // A second unbind throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvLabel = null;
  }
}
