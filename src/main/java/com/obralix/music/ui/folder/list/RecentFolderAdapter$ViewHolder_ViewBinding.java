/*
 * Binding for the recent-folder view holder. The constructor requires the avatar image view to
 * exist in the source view, and unbind throws IllegalStateException on every call.
 */
package com.obralix.music.ui.folder.list;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class RecentFolderAdapter$ViewHolder_ViewBinding implements Unbinder {
  public RecentFolderAdapter$ViewHolder_ViewBinding(RecentFolderAdapter$ViewHolder target,
      View source) {
    Utils.findRequiredViewAsType(source, R.id.iv_item_folder_avatar, "field 'ivItemFolderAvatar'", ImageView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
