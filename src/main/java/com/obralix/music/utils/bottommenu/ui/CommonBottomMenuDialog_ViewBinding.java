/*
 * Fills the bottom menu dialog's ten view fields from its root view, checking each against its
 * expected class, and nulls them all on unbind. A missing id or a wrong view type throws
 * immediately, and the message names the field. After unbind the fields are null, so code such as
 * setPositiveEnabled must check for null before touching them.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class CommonBottomMenuDialog_ViewBinding implements Unbinder {
  private CommonBottomMenuDialog target;

  public CommonBottomMenuDialog_ViewBinding(CommonBottomMenuDialog target, View source) {
    this.target = target;

    target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", ViewGroup.class);
    target.tvBtdTitle = Utils.findRequiredViewAsType(source, R.id.tv_btd_title, "field 'tvBtdTitle'", TextView.class);
    target.btBtdNegative = Utils.findRequiredViewAsType(source, R.id.bt_btd_negative, "field 'btBtdNegative'", TextView.class);
    target.btBtdPositive = Utils.findRequiredViewAsType(source, R.id.bt_btd_positive, "field 'btBtdPositive'", TextView.class);
    target.layoutButtons = Utils.findRequiredViewAsType(source, R.id.layout_buttons, "field 'layoutButtons'", ViewGroup.class);
    // The spacer is looked up as a plain View because the dialog only changes its visibility.
    target.viewButtonSpacing = Utils.findRequiredView(source, R.id.view_button_spacing, "field 'viewButtonSpacing'");
    target.btBtdShare = Utils.findRequiredViewAsType(source, R.id.bt_btd_share, "field 'btBtdShare'", AppCompatImageView.class);
    target.btBtdInfo = Utils.findRequiredViewAsType(source, R.id.bt_btd_info, "field 'btBtdInfo'", AppCompatImageView.class);
    target.rvBtdItems = Utils.findRequiredViewAsType(source, R.id.rv_btd_items, "field 'rvBtdItems'", RecyclerView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.ctl_content_view, "field 'contentView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CommonBottomMenuDialog target = this.target;
    // Because target is nulled first, a repeat unbind throws instead of clearing the fields a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llTitle = null;
    target.tvBtdTitle = null;
    target.btBtdNegative = null;
    target.btBtdPositive = null;
    target.layoutButtons = null;
    target.viewButtonSpacing = null;
    target.btBtdShare = null;
    target.btBtdInfo = null;
    target.rvBtdItems = null;
    target.contentView = null;
  }
}
