/*
 * Binds the seven views of a folder row holder to their layout ids when constructed, and nulls
 * them again on unbind. Each lookup is required, so a row layout without one of these ids fails at
 * bind time instead of leaving a null field. The holder reference is kept only so unbind can clear
 * the same fields. A second unbind throws because that reference is already cleared.
 */
package com.obralix.music.ui.settings.audio.scan.select_folder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class SelectFolderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectFolderAdapter.ViewHolder target;

  public SelectFolderAdapter$ViewHolder_ViewBinding(SelectFolderAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    // The divider is looked up as a plain View, since it is only shown or hidden and needs no
    // cast.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    // This id comes from the com.utility R class, not the app's, so the row layout has to use that
    // library's checkbox id.
    target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.tvNumberSong = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvNumberSong'", TextView.class);
    target.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
    target.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SelectFolderAdapter.ViewHolder target = this.target;
    // Unbinding twice is treated as a misuse and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.vDivLine = null;
    target.checkBox = null;
    target.tvNumberSong = null;
    target.contentFolder = null;
    target.containerFolder = null;
  }
}
