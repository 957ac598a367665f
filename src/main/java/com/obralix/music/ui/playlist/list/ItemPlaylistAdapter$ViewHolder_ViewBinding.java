/*
 * Fills the six view fields of an ItemPlaylistAdapter.ViewHolder from a row inflated from the
 * album list layout, using the album ids for the playlist name, art, info and more button. unbind
 * sets the same six fields back to null, and it can run only once.
 */
package com.obralix.music.ui.playlist.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ItemPlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemPlaylistAdapter.ViewHolder target;

  public ItemPlaylistAdapter$ViewHolder_ViewBinding(ItemPlaylistAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a row layout missing one of these ids fails here, when the
    // holder is created, not later during binding.
    target.tvItemPlaylistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemPlaylistName'", TextView.class);
    target.ivItemPlaylistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemPlaylistArt'", ImageView.class);
    target.tvItemPlaylistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemPlaylistInfo'", TextView.class);
    target.ibItemPlaylistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemPlaylistMore'", AppCompatImageButton.class);
    // The divider is kept as a plain View, since setPosition only toggles its visibility.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    target.ivItemType = Utils.findRequiredViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    ItemPlaylistAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvItemPlaylistName = null;
    target.ivItemPlaylistArt = null;
    target.tvItemPlaylistInfo = null;
    target.ibItemPlaylistMore = null;
    target.vDivLine = null;
    target.ivItemType = null;
  }
}
