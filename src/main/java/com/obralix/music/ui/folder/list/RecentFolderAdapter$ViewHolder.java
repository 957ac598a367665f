/*
 * A view holder whose constructor hands its base a null item view.
 */
package com.obralix.music.ui.folder.list;

import app.base.BaseViewHolder;

public class RecentFolderAdapter$ViewHolder extends BaseViewHolder {
  protected RecentFolderAdapter$ViewHolder() {
    super(null);
  }
}
