/*
 * Fills the folder row holder's view fields by id from an inflated item view, and clears them
 * again on unbind. The constructor must run against a view that has every listed id, because each
 * lookup is required. unbind drops the holder reference and nulls the same nine fields.
 */
package com.obralix.music.ui.folder.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class FolderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FolderAdapter.ViewHolder holder;

  /**
   * Each required lookup fails if the id is missing or the view has another type. vDivLine is
   * taken as a plain View, so any view type is accepted there.
   */
  public FolderAdapter$ViewHolder_ViewBinding(FolderAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    holder.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", TextView.class);
    holder.tvPinFolder = Utils.findRequiredViewAsType(source, R.id.tv_pin_folder, "field 'tvPinFolder'", TextView.class);
    holder.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
    holder.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
    holder.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    holder.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
    holder.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
    holder.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    FolderAdapter.ViewHolder holder = this.holder;
    // A null holder means unbind already ran, so a second call throws instead of passing silently.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.ivItemFolderAvatar = null;
    holder.tvItemFolderTitle = null;
    holder.tvPinFolder = null;
    holder.ibItemFolderMore = null;
    holder.ibItemAdd = null;
    holder.tvCount = null;
    holder.contentFolder = null;
    holder.containerFolder = null;
    holder.vDivLine = null;
  }
}
