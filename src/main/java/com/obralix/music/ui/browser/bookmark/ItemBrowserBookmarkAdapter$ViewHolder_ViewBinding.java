/*
 * Looks up the bookmark row's four views by id when constructed and stores them in the holder's
 * fields. unbind() nulls those fields and drops the holder reference.
 */
package com.obralix.music.ui.browser.bookmark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ItemBrowserBookmarkAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemBrowserBookmarkAdapter.ViewHolder target;

  public ItemBrowserBookmarkAdapter$ViewHolder_ViewBinding(ItemBrowserBookmarkAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given class,
    // and names the field in the message.
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'itemContainer'", ViewGroup.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvUrl = Utils.findRequiredViewAsType(source, R.id.tv_url, "field 'tvUrl'", TextView.class);
    target.ivMoreMenu = Utils.findRequiredViewAsType(source, R.id.iv_menu_more, "field 'ivMoreMenu'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    ItemBrowserBookmarkAdapter.ViewHolder target = this.target;
    // A second unbind() fails fast, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemContainer = null;
    target.tvName = null;
    target.tvUrl = null;
    target.ivMoreMenu = null;
  }
}
