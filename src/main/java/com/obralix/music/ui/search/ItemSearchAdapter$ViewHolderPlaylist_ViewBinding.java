/*
 * Finds the views of a playlist search row in source, using the album row's ids, and assigns them
 * to ItemSearchAdapter.ViewHolderPlaylist. unbind nulls them and may run only once.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemSearchAdapter$ViewHolderPlaylist_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderPlaylist target;

  @UiThread
  public ItemSearchAdapter$ViewHolderPlaylist_ViewBinding(
      ItemSearchAdapter.ViewHolderPlaylist target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the view is absent or of
    // another class.
    target.tvItemPlaylistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemPlaylistName'", AutoLinkTextView.class);
    target.ivItemPlaylistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemPlaylistArt'", ImageView.class);
    target.tvItemPlaylistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemPlaylistInfo'", TextView.class);
    target.ibItemPlaylistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemPlaylistMore'", AppCompatImageButton.class);
    // Unlike the artist and genre bindings, the type icon is required here. A layout without
    // iv_item_type makes this constructor throw instead of leaving ivItemType null.
    target.ivItemType = Utils.findRequiredViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchAdapter.ViewHolderPlaylist target = this.target;
    // The first unbind nulls target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvItemPlaylistName = null;
    target.ivItemPlaylistArt = null;
    target.tvItemPlaylistInfo = null;
    target.ibItemPlaylistMore = null;
    target.ivItemType = null;
    target.vDivLine = null;
  }
}
