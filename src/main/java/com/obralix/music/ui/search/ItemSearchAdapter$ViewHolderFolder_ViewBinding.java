/*
 * Finds the eight views of a folder search row in source and assigns them to
 * ItemSearchAdapter.ViewHolderFolder; unbind nulls them and may run only once. The adapter uses
 * this holder for both file folders and video folders, so both kinds of row rely on these lookups.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemSearchAdapter$ViewHolderFolder_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderFolder target;

  @UiThread
  public ItemSearchAdapter$ViewHolderFolder_ViewBinding(ItemSearchAdapter.ViewHolderFolder target,
      View source) {
    this.target = target;

    // Every lookup is required and throws IllegalStateException naming the quoted field when the
    // id is absent or the view has the wrong class.
    target.ivItemFolderAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    target.tvItemFolderTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_title, "field 'tvItemFolderTitle'", AutoLinkTextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_item_folder_size, "field 'tvCount'", TextView.class);
    target.ibItemFolderMore = Utils.findRequiredViewAsType(source, R.id.ib_item_folder_more, "field 'ibItemFolderMore'", ImageButton.class);
    target.ibItemAdd = Utils.findRequiredViewAsType(source, R.id.ib_item_add, "field 'ibItemAdd'", ImageButton.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    // The two containers are typed only as ViewGroup, so any layout class satisfies the cast; the
    // adapter toggles their clickable and enabled state.
    target.contentFolder = Utils.findRequiredViewAsType(source, R.id.rl_folder_content, "field 'contentFolder'", ViewGroup.class);
    target.containerFolder = Utils.findRequiredViewAsType(source, R.id.container_folder, "field 'containerFolder'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchAdapter.ViewHolderFolder target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemFolderAvatar = null;
    target.tvItemFolderTitle = null;
    target.tvCount = null;
    target.ibItemFolderMore = null;
    target.ibItemAdd = null;
    target.vDivLine = null;
    target.contentFolder = null;
    target.containerFolder = null;
  }
}
