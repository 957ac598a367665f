/*
 * Connects the album row views held by ItemAlbumSelectionAdapter.ViewHolder to the inflated row,
 * and later disconnects them. The constructor looks up each view by id and stores it in a holder
 * field. unbind nulls those fields and drops the holder reference, so the holder no longer keeps
 * the views.
 */
package com.obralix.music.ui.album.list.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemAlbumSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemAlbumSelectionAdapter.ViewHolder holder;

  public ItemAlbumSelectionAdapter$ViewHolder_ViewBinding(ItemAlbumSelectionAdapter.ViewHolder holder, View view) {
    this.holder = holder;
    holder.ivItemAlbumArt = Utils.findRequiredViewAsType(view, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
    holder.tvItemAlbumName = Utils.findRequiredViewAsType(view, R.id.tv_item_album_name, "field 'tvItemAlbumName'", AutoLinkTextView.class);
    holder.tvItemAlbumInfo = Utils.findRequiredViewAsType(view, R.id.tv_item_album_info, "field 'tvItemAlbumInfo'", AutoLinkTextView.class);
    holder.ibItemAlbumMore = Utils.findRequiredViewAsType(view, R.id.iv_album_more, "field 'ibItemAlbumMore'", AppCompatImageButton.class);
    // The checkbox id comes from the com.utility R class, not the app's own R, so the row layout
    // has to include that library's checkbox id.
    holder.checkBox = Utils.findRequiredViewAsType(view, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    // Unlike the other lookups, this one is optional: plain findViewById returns null when the
    // layout has no divider, and setPosition checks for that null before using it.
    holder.vDivLine = view.findViewById(R.id.v_div_line);
  }

  @Override
  public void unbind() {
    ItemAlbumSelectionAdapter.ViewHolder holder = this.holder;
    // The holder reference is cleared before the fields are nulled, so a second unbind call
    // reaches this check and throws.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivItemAlbumArt = null;
    holder.tvItemAlbumName = null;
    holder.tvItemAlbumInfo = null;
    holder.ibItemAlbumMore = null;
    holder.checkBox = null;
    holder.vDivLine = null;
  }
}
