/*
 * Wires the folder row's views into FileMemoryAdapter2.ViewHolder and later releases them. The
 * constructor finds each view in the inflated row by id, casts it to the type of the holder field
 * and stores it. unbind nulls the same fields so the holder no longer refers to the views.
 * ButterKnife.bind in the holder's constructor leads here, and unbind works only once per binding.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class FileMemoryAdapter2$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is nulled on unbind, which is how a repeated unbind is detected.
   */
  private FileMemoryAdapter2.ViewHolder target;

  public FileMemoryAdapter2$ViewHolder_ViewBinding(FileMemoryAdapter2.ViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw with the quoted field name, so
    // item_folder_directory must keep all these ids.
    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
    target.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
    // Some fields differ in name from their ids, as here and for tvCount, so renaming one side
    // alone breaks the lookup.
    target.ibItemDelete = Utils.findRequiredViewAsType(source, R.id.ib_delete, "field 'ibItemDelete'", ImageButton.class);
    target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
    target.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    FileMemoryAdapter2.ViewHolder target = this.target;
    // Calling unbind twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.ibItemFolderMore = null;
    target.ibItemAdd = null;
    target.ibItemDelete = null;
    target.checkBox = null;
    target.tvCount = null;
    target.vDivLine = null;
    target.contentFolder = null;
    target.containerFolder = null;
  }
}
