/*
 * Looks up each child view of a folder selection row, stores it on the adapter's view holder, and
 * nulls those fields again on unbind. ButterKnife.bind in the holder's constructor creates this
 * binding, so the fields are set before any row is bound.
 */
package com.obralix.music.ui.folder.list.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemFolderSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemFolderSelectionAdapter.ViewHolder target;

  /**
   * Each required lookup throws if the id is missing or the view has another type. The checkbox id
   * comes from the utility library's resources rather than this app's.
   */
  public ItemFolderSelectionAdapter$ViewHolder_ViewBinding(ItemFolderSelectionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", AutoLinkTextView.class);
    target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
    target.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ItemFolderSelectionAdapter.ViewHolder target = this.target;
    // A second unbind throws here, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.ibItemFolderMore = null;
    target.ibItemAdd = null;
    target.tvCount = null;
    target.vDivLine = null;
    target.checkBox = null;
  }
}
