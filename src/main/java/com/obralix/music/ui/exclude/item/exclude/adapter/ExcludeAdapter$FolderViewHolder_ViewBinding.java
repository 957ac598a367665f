/*
 * Gives an ExcludeAdapter.FolderViewHolder its row views by looking each one up by id in the
 * inflated row and storing it in the holder's matching field. unbind later clears those fields.
 * The constructor needs a row that contains every listed id, and each binding can be unbound only
 * once.
 */
package com.obralix.music.ui.exclude.item.exclude.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ExcludeAdapter$FolderViewHolder_ViewBinding implements Unbinder {
  private ExcludeAdapter.FolderViewHolder target;

  /**
   * Each lookup throws an exception naming the field if its id is missing from source or the view
   * is not the requested type. A layout lacking any of these ids therefore cannot produce a folder
   * holder.
   */
  public ExcludeAdapter$FolderViewHolder_ViewBinding(ExcludeAdapter.FolderViewHolder target,
      View source) {
    this.target = target;

    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    target.ibItemDelete = Utils.findRequiredViewAsType(source, R.id.ib_delete, "field 'ibItemDelete'", ImageView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.ivFolderMore = Utils.findRequiredView(source, R.id.ib_item_folder_more, "field 'ivFolderMore'");
    // The checkbox id comes from the com.utility resource class, not the app's own R.
    target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
    target.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
    target.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ExcludeAdapter.FolderViewHolder target = this.target;
    // The first call sets target to null, so a second unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.ibItemDelete = null;
    target.tvCount = null;
    target.vDivLine = null;
    target.ivFolderMore = null;
    target.checkBox = null;
    target.ibItemAdd = null;
    target.contentFolder = null;
    target.containerFolder = null;
  }
}
